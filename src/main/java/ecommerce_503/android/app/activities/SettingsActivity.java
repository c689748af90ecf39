package ecommerce_503.android.app.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.fragments.SettingsFragment;

/**
 * Hosts SettingsFragment (the notification setting); the fragment sets the title itself.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // On a re-creation the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.settings_frame_container, new SettingsFragment());
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
