package privaza.android.baselib.customView;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Image-load callback that hides the image's progress indicator when the load ends either way;
 * subclasses add what else must happen.
 */
public abstract class PicassoImageLoadedCallback implements Callback {

    protected DotProgressBar progressBar;

    public PicassoImageLoadedCallback(DotProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
