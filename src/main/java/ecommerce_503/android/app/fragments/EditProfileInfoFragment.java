/*
 * Lets a logged-in customer edit their email, first name and last name, and sends the changes
 * through CustomerUpdater. onCreateView fills the fields from the SDK's current customer and
 * records the names shown, which are later logged as the previous names. Pressing update validates
 * the fields in order and, when they are valid and the network is up, starts the request. A
 * successful update stores the new details, logs an analytics event, returns RESULT_OK to the
 * activity and finishes it. A failure restores the button and shows a toast.
 */
package ecommerce_503.android.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.network.CustomerUpdater;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.binding.FragmentEditProfileInfoBinding;
import ecommerce_503.android.app.view.ErrorSpan;

import java.util.LinkedHashMap;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;

public class EditProfileInfoFragment extends PlobalBaseFragment {

    private FragmentEditProfileInfoBinding fragmentEditProfileInfoBinding;


    /**
     * Created once per view and reused for every field error, so all error texts use the typeface
     * from AppConfig.
     */
    private ErrorSpan typefaceSpan;
    /**
     * Start empty and are replaced by the customer's names each time buttonEditClickHandle finds a
     * customer. They are sent as the previous names in analytics.
     */
    private String previous_FirstName = "";
    private String previous_LastName = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentEditProfileInfoBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_profile_info, container, false);

        fragmentEditProfileInfoBinding.focusHolder.requestFocus();
        typefaceSpan = new ErrorSpan(AppConfig.typeface);

        // With isReset false, this only fills the fields and records the previous names. The name
        // arguments are ignored, so the initial empty values passed here have no effect.
        buttonEditClickHandle(previous_FirstName, previous_LastName, false);

        fragmentEditProfileInfoBinding.buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email = fragmentEditProfileInfoBinding.editEmail.getText().toString();
                String firstName = fragmentEditProfileInfoBinding.editFirstName.getText().toString();
                String lastName = fragmentEditProfileInfoBinding.editLastName.getText().toString();
                fragmentEditProfileInfoBinding.editPassword.getText().toString();

                // Each later check runs only while valid is still true, so only the first empty
                // field, checked in the order email, first name, last name, gets an error and
                // focus. For example, with email and last name both empty, only email shows an
                // error, and the else branches clear the errors on the name fields.
                boolean valid = true;

                if (TextUtils.isEmpty(email)) {
                    valid = false;

                    fragmentEditProfileInfoBinding.inputLayoutEmail.setError("");
                    fragmentEditProfileInfoBinding.inputLayoutEmail.requestFocus();

                    String string_please_enter_email = getString(R.string.please_enter_email);
                    SpannableString span_please_enter_email = new SpannableString(string_please_enter_email);
                    // The span covers the whole message, so the entire error text uses the custom
                    // typeface.
                    span_please_enter_email.setSpan(typefaceSpan, 0, span_please_enter_email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fragmentEditProfileInfoBinding.inputLayoutEmail.setError(span_please_enter_email);
                    fragmentEditProfileInfoBinding.inputLayoutEmail.setErrorEnabled(true);
                } else {
                    fragmentEditProfileInfoBinding.inputLayoutEmail.setErrorEnabled(false);
                }

                if (valid && TextUtils.isEmpty(firstName)) {
                    valid = false;

                    fragmentEditProfileInfoBinding.inputLayoutFirstName.setError("");
                    fragmentEditProfileInfoBinding.inputLayoutFirstName.requestFocus();
                    String string_please_enter_firstname = getString(R.string.please_enter_firstname);
                    SpannableString span_please_enter_firstname = new SpannableString(string_please_enter_firstname);
                    span_please_enter_firstname.setSpan(typefaceSpan, 0, span_please_enter_firstname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fragmentEditProfileInfoBinding.inputLayoutFirstName.setError(span_please_enter_firstname);
                    fragmentEditProfileInfoBinding.inputLayoutFirstName.setErrorEnabled(true);
                } else {
                    fragmentEditProfileInfoBinding.inputLayoutFirstName.setErrorEnabled(false);

                }

                if (valid && TextUtils.isEmpty(lastName)) {
                    valid = false;

                    fragmentEditProfileInfoBinding.inputLayoutLastName.setError("");
                    fragmentEditProfileInfoBinding.inputLayoutLastName.requestFocus();
                    String string_please_enter_lastname = getString(R.string.please_enter_lastname);
                    SpannableString span_please_enter_lastname = new SpannableString(string_please_enter_lastname);
                    span_please_enter_lastname.setSpan(typefaceSpan, 0, span_please_enter_lastname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    fragmentEditProfileInfoBinding.inputLayoutLastName.setError(span_please_enter_lastname);
                    fragmentEditProfileInfoBinding.inputLayoutLastName.setErrorEnabled(true);
                } else {
                    fragmentEditProfileInfoBinding.inputLayoutLastName.setErrorEnabled(false);

                }

                if (valid) {

                    // The network is checked only after validation passes. When offline, a toast
                    // is shown and no request is sent.
                    if (checkNetworkStatus.isNetworkAvailable()) {
                        updateCustomer(email, firstName, lastName);
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }


                }

            }
        });



        plobalFunctions.trackScreen(getString(R.string.edit_profile), getActivity());

        return fragmentEditProfileInfoBinding.getRoot();
    }

    /**
     * Does nothing unless the user is logged in and SDKUtility holds a customer. The firstName and
     * lastName arguments are used only when isReset is true. In that case they are stored together
     * with the customer's own id and email, while the fields and previous names are still refilled
     * from the customer object.
     */
    public void buttonEditClickHandle(String firstName, String lastName, boolean isReset) {

        Utility utility = Utility.getInstance(fragmentActivity);

        if (utility.IsUserLoggedIn()) {

            if (SDKUtility.getCustomer() != null) {

                fragmentEditProfileInfoBinding.editEmail.setText(SDKUtility.getCustomer().email);
                fragmentEditProfileInfoBinding.editFirstName.setText(SDKUtility.getCustomer().firstName);
                fragmentEditProfileInfoBinding.editLastName.setText(SDKUtility.getCustomer().lastName);
                previous_FirstName = SDKUtility.getCustomer().firstName;
                previous_LastName = SDKUtility.getCustomer().lastName;
                if (isReset) {
                    utility.storeUserDetails(SDKUtility.getCustomer().id, null, SDKUtility.getCustomer().email, firstName, lastName, "", SDKUtility.getCustomer());
                }

            }

        }
    }

    public void updateCustomer(String email, String firstName, String lastName) {
        // Passing false hides the update button, so it cannot be pressed again while the request
        // runs. Both callbacks restore it.
        showProgressBar(false);
        CustomerUpdater customerUpdater = new CustomerUpdater(-1, null, fragmentActivity, email, firstName, lastName, "", "", new TaskListener() {
            @Override
            public void onTaskCompleted(Object result) {

                myToast(getString(R.string.profile_successfully_updated));
                showProgressBar(true);
                // The event is sent before buttonEditClickHandle runs, because that call
                // overwrites previous_FirstName and previous_LastName from the customer object.
                sendEventEditProfile("profile_updated", getString(R.string.profile_successfully_updated), firstName, lastName);
                buttonEditClickHandle(firstName, lastName, true);

                // The calling activity receives RESULT_OK with a success extra set to true before
                // it is finished.
                Intent intent = new Intent();
                intent.putExtra("success", true);
                fragmentActivity.setResult(Activity.RESULT_OK, intent);

                fragmentActivity.finish();
                // Called right after finish, so the right-in and left-out animation is used for
                // the closing transition.
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }

            @Override
            public void onTaskFailed(Object result) {
                // On failure the activity stays open with the entered values, so the user can try
                // again.
                showProgressBar(true);

                myToast(getString(R.string.profile_updated_failed));
                sendEventEditProfile("profile_updated", getString(R.string.profile_updated_failed), firstName, lastName);

            }
        });
        customerUpdater.updateCustomer();

    }


    /**
     * The argument names the idle state: true shows the update button and hides the spinner; false
     * does the reverse.
     */
    private void showProgressBar(boolean show) {

        if (show) {

            fragmentEditProfileInfoBinding.buttonUpdate.setVisibility(View.VISIBLE);
            fragmentEditProfileInfoBinding.progressBar.setVisibility(View.GONE);
        } else {
            fragmentEditProfileInfoBinding.buttonUpdate.setVisibility(View.GONE);
            fragmentEditProfileInfoBinding.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and logs the profile-edit analytics event with the source screen, the result message,
     * the new names and the previous names. Any exception thrown while building or logging is
     * caught and sent through ErrorReportTask with the app id and secret from AppConfig2 and the
     * class name, so analytics never breaks the update flow.
     */
    private void sendEventEditProfile(String eventName, String edit_profile, String firstname, String lastname) {

        try {

            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
            paramsMap.put(getString(R.string.tag_analytics_macro_source_screen), fragmentActivity.getString(R.string.tag_source_screen_my_profile));
            paramsMap.put(getString(R.string.title_edit_profile), edit_profile);
            paramsMap.put(getString(R.string.first_name), firstname);
            paramsMap.put(getString(R.string.last_name), lastname);
            paramsMap.put(getString(R.string.previous_first_name), previous_FirstName);
            paramsMap.put(getString(R.string.previous_last_name), previous_LastName);

            // The event is logged with the Bundle, and its keys are fixed strings, not resources.
            Bundle firebasepar = new Bundle();
            firebasepar.putString("source", fragmentActivity.getString(R.string.tag_source_screen_my_profile));
            firebasepar.putString("edit_profile", edit_profile);
            firebasepar.putString("first_name", firstname);
            firebasepar.putString("last_name", lastname);
            firebasepar.putString("previous_first_name", previous_FirstName);
            firebasepar.putString("previous_last_name", previous_LastName);

            plobalFunctions.logEvent(eventName, firebasepar);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

}
