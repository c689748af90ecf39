/*
 * Checks email and password locally, then sends message 8 to log in or message 52 to ask for a
 * password reset; ResponseHandler routes each reply by its code. The screen can also end through a
 * child screen: registration counts as a login when it returns "register" == 10, and a guest
 * screen's RESULT_OK is passed on unchanged. A successful login and a successful registration both
 * end through finishWithLogin, so both return the same "login" extra.
 */
package ecommerce_503.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ecommerce_503.android.app.R;

import privaza.android.baselib.api.ConnectivityHelper;

/**
 * Email and password login (message 8) with forgot password (message 52). Callers open it for a
 * result and read "login" == 10 as success.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The two request codes let onActivityResult tell the registration result from the guest
     * result.
     */
    private static final int REGISTER_REQUEST = 202;
    private static final int GUEST_LOGIN_REQUEST = 203;
    /**
     * Also the value the registration screen puts under "register" on success, which
     * onActivityResult compares against.
     */
    private static final int LOGIN_SUCCESS = 10;

    /**
     * Passed with each request as the reply target, so the results come back to ResponseHandler.
     */
    private Messenger mReceiver;
    private EditText emailEditText;
    private EditText passwordEditText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mReceiver = new Messenger(new ResponseHandler());

        emailEditText = findViewById(R.id.login_email_edittext);
        passwordEditText = findViewById(R.id.login_password_edittext);
        progressBar = findViewById(R.id.login_progressbar);
        Button loginButton = findViewById(R.id.login_button);
        TextView forgotPassword = findViewById(R.id.login_forgot_password_textview);
        TextView register = findViewById(R.id.login_register_textview);
        Button guestButton = findViewById(R.id.login_guest_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, LoginRegisterActivity.class), REGISTER_REQUEST);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });

        // The guest option is offered only when the caller allows checkout without an account.
        if (getIntent().getBooleanExtra("is_guest_login", false)) {
            guestButton.setVisibility(View.VISIBLE);
            guestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, GuestLoginActivity.class);
                    // All of this screen's launch extras are forwarded to the guest screen,
                    // including "is_guest_login" and anything else the caller set.
                    intent.putExtras(getIntent());
                    startActivityForResult(intent, GUEST_LOGIN_REQUEST);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });
        } else {
            guestButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        setHeaderText(Html.fromHtml(getString(R.string.title_login)));
    }

    private void login() {
        // The email is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // isValidEmail puts the error on the email field itself, so the method only needs to stop
        // here.
        if (!isValidEmail(email)) return;
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.please_enter_password));
            return;
        }
        // Connectivity is checked after local validation, so field errors show even while offline.
        if (!ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            showToast(getString(R.string.check_internet));
            return;
        }
        // A bundle without TAG is a login attempt for the handler.
        Bundle bundle = new Bundle();
        bundle.putString("EMAIL", email);
        bundle.putString("PASSWORD", password);
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar is hidden again when the message 8 reply reaches the handler.
        sendMessage(8, bundle, mReceiver);
    }

    private void forgotPassword() {
        String email = emailEditText.getText().toString().trim();
        if (!isValidEmail(email)) return;
        if (!ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            showToast(getString(R.string.check_internet));
            return;
        }
        Bundle bundle = new Bundle();
        // The reset request carries the email under the key_username string, not under "EMAIL" as
        // the login request does.
        bundle.putString(getString(R.string.key_username), email);
        progressBar.setVisibility(View.VISIBLE);
        sendMessage(52, bundle, mReceiver);
    }

    private boolean isValidEmail(String email) {
        // The empty check comes first, so blank input gets the "please enter" prompt rather than
        // the "valid email" one.
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.please_enter_email));
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.setError(getString(R.string.please_enter_valid_email));
            return false;
        }
        return true;
    }

    /**
     * finishWithLogin is reached from a successful message 8 reply and from a successful
     * registration.
     */
    private void finishWithLogin() {
        Intent intent = new Intent();
        intent.putExtra("login", LOGIN_SUCCESS);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * The reply text is under message_key; the offline reply of message 8 puts it under the
     * IOException key instead.
     */
    private String replyMessage(Bundle data) {
        String message = data.getString(getString(R.string.message_key));
        // Example: a failed reply with no message_key but with text under the IOException key
        // shows that text; with neither key set, the generic something_went_wrong text is shown.
        if (TextUtils.isEmpty(message)) message = data.getString(getString(R.string.IOException));
        if (TextUtils.isEmpty(message)) message = getString(R.string.something_went_wrong);
        return message;
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 8:
                    progressBar.setVisibility(View.GONE);
                    // Both outcomes toast the reply text. On success the toast is raised before
                    // finish, and a toast stays on screen after the activity closes.
                    if (data.getBoolean("REQUEST_STATUS", false)) {
                        showToast(replyMessage(data));
                        finishWithLogin();
                    } else {
                        showToast(replyMessage(data));
                    }
                    break;
                // The reset reply toasts its text whatever its REQUEST_STATUS, so failures and
                // successes look alike apart from the wording.
                case 52:
                    progressBar.setVisibility(View.GONE);
                    showToast(replyMessage(data));
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new account is logged in by the registration, so it counts as a login here.
        if (requestCode == REGISTER_REQUEST && data != null && data.getIntExtra("register", 0) == LOGIN_SUCCESS) {
            finishWithLogin();
        } else if (requestCode == GUEST_LOGIN_REQUEST && resultCode == RESULT_OK) {
            // The guest screen's intent is passed through as it is, so the caller reads the guest
            // screen's own "login" extra.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
