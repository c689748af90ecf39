package ecommerce_503.android.app.activities;

import android.content.Intent;
import android.os.Bundle;

import ecommerce_503.android.app.R;

/**
 * Guest checkout form over message 37: the same form flow as registration, with the guest form
 * ("init") and the "guest_login" submit. A successful reply ends the screen with a login result
 * (login == 10), as the login screen and the cart read one.
 */
public class GuestLoginActivity extends LoginRegisterActivity {

    private static final int LOGIN_SUCCESS = 10;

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
        Intent intent = new Intent();
        intent.putExtra("login", LOGIN_SUCCESS);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
