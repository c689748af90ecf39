package ecommerce_503.android.app.activities;

import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import ecommerce_503.android.app.R;

/**
 * Base of the checkout screen: a BaseActivity whose header starts with the app's logo.
 */
public class AppBaseActivity extends BaseActivity {

    protected ImageView appLogoView;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (toolbar != null && appLogoView == null) {
            appLogoView = new ImageView(this);
            appLogoView.setImageResource(R.drawable.ic_launcher);
            toolbar.addView(appLogoView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT));
        }
    }
}
