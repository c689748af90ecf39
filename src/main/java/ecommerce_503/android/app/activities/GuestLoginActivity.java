package ecommerce_503.android.app.activities;

import android.os.Bundle;

import ecommerce_503.android.app.R;

/**
 * Guest checkout form over message 37: the same form flow as registration, with the guest form
 * ("init") and the "guest_login" submit. A successful reply ends the screen with RESULT_OK.
 */
public class GuestLoginActivity extends LoginRegisterActivity {

    @Override
    protected int messageCode() {
        return 37;
    }

    @Override
    protected String submitTag() {
        return getString(R.string.guest_login);
    }

    @Override
    protected String headerTitle() {
        return getString(R.string.guest_title);
    }

    @Override
    protected String submitLabel() {
        return getString(R.string.proceed);
    }

    @Override
    protected void onSubmitSuccess(Bundle data) {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
