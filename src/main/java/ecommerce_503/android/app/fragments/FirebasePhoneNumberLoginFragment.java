/*
 * Implements sign-in by phone number. The screen loads a list of dial codes, from persistent
 * storage or from a remote endpoint, into an autocomplete field. It sends a verification SMS
 * through Firebase PhoneAuthProvider for the chosen code plus the typed number, then signs in with
 * the resulting credential, whether auto-completed or built from the typed code. After sign-in it
 * posts the phone number to a customer-search endpoint and finishes the host activity with
 * RESULT_OK. Callbacks share mVerificationId, mResendToken, selected_pos and one lazily created
 * progress dialog that each async step shows and dismisses. A send only proceeds once the dial
 * list has built autoCompleteTextView.
 */
package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import ecommerce.privaza.shopify.network.JsonPoster;
import ecommerce.privaza.shopify.network.ShopApiGet;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.ProductUtils;

import io.reactivex.Observer;

import privaza.android.baselib.prefs.AppConfig;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the whole phone login flow; the connection-failure listener it implements is left empty
 * below.
 */
public class FirebasePhoneNumberLoginFragment extends PlobalBaseFragment implements GoogleApiClient.OnConnectionFailedListener {
    private View rootView;
    private EditText editText_phoneNumber;
    private EditText editTxt_edit_otp_number;
    private TextInputLayout phone_number_TextInputLayout;
    private TextView resend_otp;
    private TextView btn_send_otp;
    private TextView btn_verify_otp;
    private LinearLayout layout_login_phone_number;
    private LinearLayout layout_login_otp_enter;
    private LayoutInflater mInflater;
    private ProgressBar progressbar_getotp;
    private ProgressBar progressbar_verify_otp;
    /**
     * Set by onCodeSent in both the send and resend paths; stays null until a code has been sent,
     * and the verify button passes it on unchecked.
     */
    private String mVerificationId;
    /**
     * Token from the latest onCodeSent, handed to setForceResendingToken when the user asks for a
     * resend.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Created on first use by whichever path needs it, then reused; every callback dismisses it
     * only if it is showing.
     */
    private AlertDialog customProgressDialog;
    /**
     * Filled from the credential that Firebase delivers in onVerificationCompleted, in either
     * verification path.
     */
    private String sms_code;

    //firebase dial code list..
    private LinearLayout spinner_view;
    /**
     * Stays null until showList parses a non-empty dial list; the send button treats null as a
     * signal to load the list again.
     */
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * Index of the chosen dial code, with -1 meaning none. showList sets it from the list's
     * "selected" flag, an item click sets it, and getIndex recomputes it before each send.
     */
    private int selected_pos = -1;
    private TextView txtView_verification_message;
    private TextView text_resend_message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        rootView = inflater.inflate(R.layout.fragment_firebase_phone_number_login, container, false);
        // Kept because showList runs later, after an async fetch, and needs an inflater for the
        // autocomplete row.
        mInflater = inflater;
        editText_phoneNumber = (EditText) rootView.findViewById(R.id.editTxt_edit_phone_number);
        progressbar_getotp = (ProgressBar) rootView.findViewById(R.id.progressbar_getotp);
        progressbar_verify_otp = (ProgressBar) rootView.findViewById(R.id.progressbar_verify_otp);
        // Raises both progress bars above their sibling views so they are not hidden behind the
        // input fields.
        progressbar_getotp.bringToFront();
        progressbar_verify_otp.bringToFront();
        editTxt_edit_otp_number = (EditText) rootView.findViewById(R.id.editTxt_edit_otp_number);
        phone_number_TextInputLayout = (TextInputLayout) rootView.findViewById(R.id.phone_number_TextInputLayout);
        txtView_verification_message = (TextView) rootView.findViewById(R.id.txtView_verification_message);
        text_resend_message = (TextView) rootView.findViewById(R.id.text_resend_message);
        // The "replace_string" placeholder in the resource text is swapped for bold black HTML
        // around the phrase, and Html.fromHtml then turns it into styled text.
        String message = getString(R.string.send_otp_message).replace("replace_string", "<b><font color=\"#000000\">" + getString(R.string.one_time_password) + "</font></b>");
        Spanned send_message = Html.fromHtml(message);
        txtView_verification_message.setText(send_message);
        String after_message = getString(R.string.send_otp_after_message).replace("replace_string", "<b><font color=\"#000000\">" + getString(R.string.sms) + "</font></b>");
        Spanned after_send_message = Html.fromHtml(after_message);
        text_resend_message.setText(after_send_message);

        resend_otp = (TextView) rootView.findViewById(R.id.resend_otp);
        btn_send_otp = (TextView) rootView.findViewById(R.id.btn_send_otp);
        btn_verify_otp = (TextView) rootView.findViewById(R.id.btn_verify_otp);
        layout_login_phone_number = (LinearLayout) rootView.findViewById(R.id.layout_login_phone_number);
        layout_login_otp_enter = (LinearLayout) rootView.findViewById(R.id.layout_login_otp_enter);
        spinner_view = (LinearLayout) rootView.findViewById(R.id.spinner_view);

        // Verify step: builds a credential from the stored verification id and the typed code, but
        // only when online and the code field is not empty.
        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetworkStatus.isConnected()) {
                    String code = editTxt_edit_otp_number.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        myToast(getString(R.string.enter_otp));
                        return;
                    }
                    // Null here means no code was ever sent; it goes straight into
                    // verifyPhoneNumberWithCode, which swallows any exception from building the
                    // credential.
                    String id = mVerificationId;
                    verifyPhoneNumberWithCode(id, code);
                } else {
                    myToast(getString(R.string.check_internet));
                }
            }
        });

        // Send step. The whole body sits in a try, so any exception is only printed and no message
        // reaches the user.
        btn_send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (checkNetworkStatus.isConnected()) {
                        String number = editText_phoneNumber.getText().toString();
                        // When the dial field was never built (no cache and the fetch failed or is
                        // still pending), the click only restarts loading and returns; the user
                        // must press send again.
                        if (autoCompleteTextView == null) {
                            getDialList();
                            return;
                        }
                        // Recomputes selected_pos from the stored list before validating. With
                        // nothing stored, the previous value stays.
                        getIndex();
                        if (plobalFunctions.isValidMobileNumber(number) && selected_pos > -1) {
                            if (customProgressDialog == null) {
                                customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
                            }
                            customProgressDialog.show();
                            // The number sent is the dial field text concatenated with the typed
                            // digits, e.g. "+44" + "7700900123" gives "+447700900123".
                            startPhoneNumberVerification(autoCompleteTextView.getText().toString() + number);
                        } else {
                            myToast(getString(R.string.please_enter_valid_mobile_no));
                        }
                    } else {
                        myToast(getString(R.string.check_internet));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Resend checks the typed number with Patterns.PHONE and reuses mResendToken from the last
        // onCodeSent.
        resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkNetworkStatus.isConnected()) {
                    if (!isValidPhoneNumber(editText_phoneNumber.getText().toString().trim())) {
                        return;
                    } else {
                        if (customProgressDialog == null) {
                            customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
                        }
                        customProgressDialog.show();
                        // Builds the full number the same way as the send step: dial field text
                        // followed by the typed number.
                        resendVerificationCode(autoCompleteTextView.getText().toString() + editText_phoneNumber.getText().toString(), mResendToken);
                    }
                } else {
                    myToast(getString(R.string.check_internet));
                }
            }
        });
        // The list is fetched here only when online at view creation; otherwise the first send
        // click loads it.
        if (checkNetworkStatus.isConnected()) {
            getDialList();
        }
        return rootView;
    }

    /**
     * Common failure path: a toast when offline, otherwise a popup through logoutPopup. It then
     * logs out of Facebook if that SDK is initialized and holds a profile, so a Facebook session
     * never outlives a failed attempt.
     */
    private void fbLoginFailed(String errMessage) {
        if (!checkNetworkStatus.isConnected()) {
            myToast(getString(R.string.check_internet));
        } else {
            logoutPopup(errMessage, false, null);
        }
        if (FacebookSdk.isInitialized()) {
            if (Profile.getCurrentProfile() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts verification with a zero-second timeout and the host activity. Each callback checks
     * isAdded first, so nothing touches views after the fragment is detached.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(phoneNumber)
                .setTimeout(Long.valueOf(0L), TimeUnit.SECONDS)
                .setActivity(fragmentActivity)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    // Stores the id and token for verify and resend, then swaps from the phone
                    // layout to an emptied, focused code field.
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        try {
                            if (isAdded()) {
                                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                    customProgressDialog.dismiss();
                                }
                                mVerificationId = verificationId;
                                mResendToken = token;
                                layout_login_phone_number.setVisibility(View.GONE);
                                layout_login_otp_enter.setVisibility(View.VISIBLE);
                                editTxt_edit_otp_number.setText("");
                                editTxt_edit_otp_number.requestFocus();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Firebase can hand over a finished credential without the user typing a code;
                    // this path skips the code screen and signs in directly.
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        try {
                            if (isAdded()) {
                                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                    customProgressDialog.dismiss();
                                }
                                //Getting the code send by SMS
                                sms_code = phoneAuthCredential.getSmsCode();
                                signInWithPhoneAuthCredential(phoneAuthCredential);
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Reports a failure only when the phone layout is still visible, meaning
                    // onCodeSent never switched to the code screen; otherwise it just dismisses
                    // the dialog.
                    @Override
                    public void onCodeAutoRetrievalTimeOut(String s) {
                        super.onCodeAutoRetrievalTimeOut(s);
                        try {
                            if (isAdded()) {

                                if (layout_login_phone_number.getVisibility() == View.VISIBLE) {
                                    fbLoginFailed(getString(R.string.facebook_login_failed));
                                }
                                if (customProgressDialog != null) {
                                    if (customProgressDialog.isShowing())
                                        customProgressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Returns to the phone entry layout. Only invalid-credential and
                    // too-many-requests errors show a message; any other error just goes back to
                    // the phone screen.
                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        try {
                            if (isAdded()) {
                                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                    customProgressDialog.dismiss();
                                }
                                layout_login_phone_number.setVisibility(View.VISIBLE);
                                layout_login_otp_enter.setVisibility(View.GONE);
                                if (e instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                                    fbLoginFailed(getString(R.string.invalid_phone_number));
                                } else if (e instanceof FirebaseTooManyRequestsException) {
                                    fbLoginFailed(getString(R.string.login_attempts_limit));
                                }
                            }
                        } catch (Exception e1) {

                        }
                    }
                })
                .build());
    }

    /**
     * Shows the dialog, builds a credential from the verification id and the typed code, keeps app
     * verification enabled, and hands off to signInWithPhoneAuthCredential.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        try {
            if (customProgressDialog == null) {
                customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
            }
            customProgressDialog.show();
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            mAuth.getFirebaseAuthSettings().setAppVerificationDisabledForTesting(false);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {

        }
    }


    /**
     * Same request as startPhoneNumberVerification plus the force-resending token. Its callbacks
     * match, except that a timeout here only dismisses the dialog.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        try {
            PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                    .setPhoneNumber(phoneNumber)
                    .setTimeout(Long.valueOf(0L), TimeUnit.SECONDS)
                    .setActivity(fragmentActivity)
                    .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        @Override
                        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                            try {
                                if (isAdded()) {
                                    if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                        customProgressDialog.dismiss();
                                    }
                                    mVerificationId = verificationId;
                                    mResendToken = token;
                                    layout_login_phone_number.setVisibility(View.GONE);
                                    layout_login_otp_enter.setVisibility(View.VISIBLE);
                                    editTxt_edit_otp_number.setText("");
                                    editTxt_edit_otp_number.requestFocus();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                            // Unlike the first request's callbacks, this one has no try, so an
                            // exception during sign-in setup is not caught here.
                            if (isAdded()) {
                                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                    customProgressDialog.dismiss();
                                }
                                //Getting the code send by SMS
                                sms_code = phoneAuthCredential.getSmsCode();
                                signInWithPhoneAuthCredential(phoneAuthCredential);
                            }
                        }

                        // No failure message on timeout in the resend path, whichever layout is
                        // visible.
                        @Override
                        public void onCodeAutoRetrievalTimeOut(String s) {
                            super.onCodeAutoRetrievalTimeOut(s);
                            if (isAdded()) {
                                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                    customProgressDialog.dismiss();
                                }
                            }
                        }

                        // Same error mapping as the first request: back to the phone layout, with
                        // messages only for the two known exception types.
                        @Override
                        public void onVerificationFailed(FirebaseException e) {
                            if (isAdded()) {
                                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                    customProgressDialog.dismiss();
                                }
                                layout_login_phone_number.setVisibility(View.VISIBLE);
                                layout_login_otp_enter.setVisibility(View.GONE);
                                if (e instanceof com.google.firebase.auth.FirebaseAuthInvalidCredentialsException) {
                                    fbLoginFailed(getString(R.string.invalid_phone_number));
                                } else if (e instanceof FirebaseTooManyRequestsException) {
                                    fbLoginFailed(getString(R.string.login_attempts_limit));
                                }
                            }
                        }
                    })
                    .setForceResendingToken(token)
                    .build());
        } catch (Exception e) {

        }
    }

    /**
     * Signs in with either kind of credential. The listener is tied to fragmentActivity, so the
     * Task API drops it when that activity stops.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            if (customProgressDialog == null) {
                customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
            }
            customProgressDialog.show();
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(fragmentActivity, new OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                @Override
                public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                    try {
                        if (isAdded()) {
                            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                customProgressDialog.dismiss();
                            }
                            // On success with a user, looks the customer up; on failure shows
                            // otp_error through fbLoginFailed, which also clears any Facebook
                            // session.
                            if (task.isSuccessful()) {
                                FirebaseUser firebaseUser = task.getResult().getUser();
                                if (firebaseUser != null) {
                                    // Firebase's phone number goes first and the uid second.
                                    // Inside getUserDetailsPost these land in the parameters named
                                    // id and phoneNo, in that order.
                                    getUserDetailsPost(firebaseUser.getPhoneNumber(), firebaseUser.getUid());

                                }
                            } else {
                                fbLoginFailed(getString(R.string.otp_error));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Signs out of Firebase whenever the fragment is destroyed, so the sign-in only lasts while
     * the lookup runs and the outcome leaves through the activity result.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signOut();
    }

    /**
     * Looks up a customer by phone number. The post runs on a new thread, its result is observed
     * on the main thread, and onNext receives the response body as a String.
     */
    private void getUserDetailsPost(String id, String phoneNo) {
        try {
            String mobile_number = "mobile_number";
            if (customProgressDialog == null) {
                customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
            }
            customProgressDialog.show();
            // Replacing the whole literal with id makes query simply equal to id, which holds the
            // phone number.
            String query = mobile_number.replace(mobile_number, id);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("query", query);
            new JsonPoster(fragmentActivity, jsonObject, "https://scripts.shop-app.example/AppScripts/customer-search").post().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    handleResponse((String) o);
                }

                public void handleResponse(String s) {
                    try {
                        if (isAdded()) {
                            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                customProgressDialog.dismiss();
                            }
                            // getCustomerData is called twice: once to test for a match and once
                            // to build the extra.
                            if (plobalFunctions.getCustomerData(s) != null) {
                                Intent intent = new Intent();
                                // A customer was found: the result carries "login" 10 with the
                                // customer JSON, code -1 (RESULT_OK), and the activity closes with
                                // a slide transition.
                                intent.putExtra("login", 10);
                                intent.putExtra("user_data", plobalFunctions.getCustomerData(s).toString());
                                fragmentActivity.setResult(-1, intent);
                                fragmentActivity.finish();
                                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } else {
                                // No customer: "login" 11 with the phone number, the dial field
                                // text as "code", and the Firebase uid under "id".
                                Intent intent = new Intent();
                                intent.putExtra("login", 11);
                                intent.putExtra("mobile_number", id);
                                intent.putExtra("code", autoCompleteTextView.getText().toString());
                                intent.putExtra("id", phoneNo);
                                fragmentActivity.setResult(-1, intent);
                                fragmentActivity.finish();
                                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                // On a network error it sets the same "login" 11 result but adds no "id" extra.
                @Override
                public void onError(Throwable e) {

                    try {
                        if (isAdded()) {

                            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                customProgressDialog.dismiss();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("login", 11);
                            intent.putExtra("mobile_number", id);
                            intent.putExtra("code", autoCompleteTextView.getText().toString());
                            fragmentActivity.setResult(-1, intent);
                            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e1) {

                    }
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Uses the cached dial list from persistent storage when present; otherwise fetches it with
     * the shop's domain from AppConfig.shopDetails as a query parameter.
     */
    private void getDialList() {
        try {
            String dial_code_list = persistentStorage.getString(AppConfig.DIAL_CODE_LIST_KEY, "");
            if (!TextUtils.isEmpty(dial_code_list)) {
                showList(dial_code_list);
            } else {
                String url = "https://scripts.shop-app.example/AppScripts/dial_list?shop=" + AppConfig.shopDetails.getMyshopify_domain();
                new ShopApiGet(url, fragmentActivity).fetch().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String s) {
                        showList(s);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed fetch empties the container, so no dial field is shown and
                        // autoCompleteTextView keeps its previous value.
                        spinner_view.removeAllViews();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

        } catch (Exception e) {
            try {
                spinner_view.removeAllViews();
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Null or empty input is rejected; anything else must fully match Patterns.PHONE.
     */
    private boolean isValidPhoneNumber(CharSequence target) {
        if (!TextUtils.isEmpty(target)) {
            return Patterns.PHONE.matcher(target).matches();
        } else {
            return false;
        }
    }

    /**
     * Expects a JSON array of objects with a "dial_code" string and an optional boolean
     * "selected". It rebuilds the autocomplete row and swaps it into spinner_view.
     */
    private void showList(String s) {
        try {
            JSONArray checkout = new JSONArray(s);
            ArrayList<String> country_code_list = new ArrayList<>();
            // An empty array leaves the current container content and field untouched.
            if (checkout.length() > 0) {
                spinner_view.removeAllViews();
                for (int i = 0; i < checkout.length(); i++) {
                    JSONObject jsonObject = checkout.getJSONObject(i);
                    if (jsonObject.has("dial_code")) {
                        country_code_list.add(jsonObject.getString("dial_code"));
                    }
                    // Only the first entry flagged selected counts, and only when nothing is
                    // chosen yet, so reloading the list keeps an earlier choice.
                    if (selected_pos == -1) {
                        if (jsonObject.has("selected")) {
                            if (jsonObject.getBoolean("selected")) {
                                selected_pos = i;
                            }
                        }
                    }
                }
                // Inflated without a parent, so explicit WRAP_CONTENT params with zero margins are
                // set before it is added.
                View view = mInflater.inflate(R.layout.ui_autocompletetextview, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                view.setLayoutParams(lp);
                autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
                autoCompleteTextView.setBackground(null);
                final CountryCodeAdapter adapter = new CountryCodeAdapter(fragmentActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, country_code_list);
                // Suggestions start after one typed character.
                autoCompleteTextView.setThreshold(1); //will start working from first character
                autoCompleteTextView.setAdapter(adapter);
                // Any touch opens the full dropdown; returning false lets normal focus and cursor
                // handling continue.
                autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        autoCompleteTextView.showDropDown();
                        return false;
                    }
                });
                // Re-runs the adapter filter with the field text on every change, which also
                // updates the highlight text used by getView.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            adapter.getFilter().filter(autoCompleteTextView.getText().toString());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };

                autoCompleteTextView.addTextChangedListener(textWatcher);
                autoCompleteTextView.setAdapter(adapter);

                // The position is within the list as currently filtered; getIndex recomputes
                // selected_pos from the stored list before each send.
                autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        selected_pos = position;
                    }
                });

                if (selected_pos > -1) {
                    // Passing false to setText fills the field without starting filtering, so the
                    // dropdown does not pop up on load.
                    autoCompleteTextView.setText(autoCompleteTextView.getAdapter().getItem(selected_pos).toString(), false);
                }

                if (view != null) {
                    // Clears the container first so repeated loads never stack more than one dial
                    // field.
                    spinner_view.removeAllViews();
                    spinner_view.addView(view);
                }
            }

        } catch (Exception e) {
            // A parse error or a missing view leaves the container empty.
            spinner_view.removeAllViews();
        }
    }

    /**
     * Scans the stored list; every entry whose dial_code contains the field text overwrites
     * selected_pos, so the last match wins. E.g. with "+1", "+91", "+971" and text "1", all three
     * match and selected_pos ends at 2.
     */
    private void getIndex() {
        try {
            String spinner_list = persistentStorage.getString(AppConfig.DIAL_CODE_LIST_KEY, "");
            if (!TextUtils.isEmpty(spinner_list)) {
                JSONArray checkout = new JSONArray(spinner_list);
                for (int i = 0; i < checkout.length(); i++) {
                    JSONObject jsonObject = checkout.getJSONObject(i);
                    if (jsonObject.has("dial_code")) {
                        if (jsonObject.getString("dial_code").contains(autoCompleteTextView.getText().toString())) {
                            selected_pos = i;
                        }
                    }
                }
                // With no match and nothing chosen before, it falls back to index 0; a previous
                // non-negative value is kept instead.
                if (selected_pos == -1) {
                    selected_pos = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by GoogleApiClient.OnConnectionFailedListener; does nothing.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * getCount, getItem and getView read visibleItems, which the filter replaces, while allItems
     * keeps the full set to filter from.
     */
    public static class CountryCodeAdapter extends ArrayAdapter implements Filterable {
        LayoutInflater inflater;
        String filterText = "";
        private ArrayList<String> visibleItems;
        private ArrayList<String> allItems;
        private CountryCodeFilter filter;

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        public CountryCodeAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
            // visibleItems starts as the caller's own list; allItems is a separate copy, so
            // replacing visibleItems never loses entries.
            this.visibleItems = (ArrayList<String>) objects;
            this.allItems = new ArrayList<String>(visibleItems);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        public String itemAt(int position) {
            return visibleItems.get(position);
        }

        /**
         * Reuses the recycled row when given, otherwise inflates the stock one-line dropdown row,
         * then shows the item with the current filter text highlighted.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String item = itemAt(position);
            Log.d("item", "" + item);
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(highlightMatch(filterText, item));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new CountryCodeFilter();

            return filter;
        }

        /**
         * Matching runs on the item with accents stripped (NFD decomposition, then combining marks
         * removed) and lowercased, and the spans are set on the original item. Indices are clamped
         * to its length. E.g. filter "9" on "+91" colours index 1 to 2 black, then the search from
         * 2 finds nothing.
         */
        public static CharSequence highlightMatch(String filter, String item) {
            String nItem = Normalizer.normalize(item, Normalizer.Form.NFD);
            nItem = nItem.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "").toLowerCase(Locale.ENGLISH);

            int start = nItem.indexOf(filter.toLowerCase(Locale.ENGLISH));
            if (start < 0) // not found, nothing to to
                return item;

            Spannable highlighted = new SpannableString(item);
            while (start >= 0) {
                int spanStart = Math.min(start, item.length());
                int spanEnd = Math.min(start + filter.length(), item.length());

                highlighted.setSpan(new ForegroundColorSpan(Color.BLACK), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = nItem.indexOf(filter, spanEnd);
            }

            return highlighted;
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the UI thread;
         * filterLock guards the copies taken from allItems.
         */
        private class CountryCodeFilter extends Filter {
            private Object filterLock = new Object();

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // A null prefix keeps the previous highlight text.
                if (prefix != null)
                    filterText = prefix.toString();

                // lazily initialize allItems, will not be re-initialized
                if (allItems == null) {
                    synchronized (filterLock) {
                        allItems = new ArrayList<String>(visibleItems);
                    }
                }

                // An empty prefix restores a copy of every item.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (filterLock) {
                        ArrayList<String> list = new ArrayList<String>(allItems);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    // Case-insensitive substring test, not a prefix test: "4" matches both "+44"
                    // and "+49".
                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList<String> allValues = allItems;
                    int count = allValues.size();

                    ArrayList<String> newValues = new ArrayList<String>(count);

                    for (int i = 0; i < count; i++) {
                        String item = allValues.get(i);

                        if (item.toLowerCase().contains(prefixString)) {
                            newValues.add(item);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values become an empty list. A count of zero calls notifyDataSetInvalidated
                // instead of notifyDataSetChanged.
                if (results.values != null)
                    visibleItems = (ArrayList<String>) results.values;
                else
                    visibleItems = new ArrayList<String>();
                if (results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
        }
    }
}
