/*
 * Builds a form at runtime from the JSON returned for the "init" request, checks it locally, and
 * submits the entered values under submitTag(). Subclasses override messageCode, submitTag,
 * headerTitle, submitLabel and onSubmitSuccess to reuse the same flow with another request, as
 * GuestLoginActivity does. formModels and formFields are parallel lists: buildForm fills them
 * together, and submit reads them by index. ResponseHandler tells an init reply from a submit
 * reply by the TAG returned in the reply.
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce_503.android.app.R;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;

/**
 * Registration over message 20: "init" returns the form as JSON ({"form":[{id,label,input_type,
 * required}]}), "register" sends the filled fields. Callers read "register" == 10 as success.
 */
public class LoginRegisterActivity extends BaseActivity {

    private static final int REGISTER_SUCCESS = 10;

    private Messenger mReceiver;
    private LinearLayout formLayout;
    private ProgressBar progressBar;
    /**
     * Index i of formModels and index i of formFields describe the same field; the two lists are
     * always cleared and filled together.
     */
    private final ArrayList<FormModel> formModels = new ArrayList<>();
    private final ArrayList<EditText> formFields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        mReceiver = new Messenger(new ResponseHandler());
        formLayout = findViewById(R.id.register_form_layout);
        progressBar = findViewById(R.id.register_progressbar);
        Button submitButton = findViewById(R.id.register_submit_button);
        // The overridable label is read in onCreate, before any form data exists, so an override
        // can only use resources or fixed values.
        submitButton.setText(submitLabel());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // The header is set and the form requested only once the service is connected. The
        // progress bar stays visible until the reply arrives.
        setHeaderText(Html.fromHtml(headerTitle()));
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.init));
        progressBar.setVisibility(View.VISIBLE);
        sendMessage(messageCode(), bundle, mReceiver);
    }

    /** Message code of the form requests. */
    protected int messageCode() {
        return 20;
    }

    /** TAG that submits the filled form. */
    protected String submitTag() {
        return getString(R.string.register);
    }

    protected String headerTitle() {
        return getString(R.string.screens_create_account);
    }

    protected String submitLabel() {
        return getString(R.string.screens_create_account);
    }

    /** Called with a successful submit reply. */
    protected void onSubmitSuccess(Bundle data) {
        Intent intent = new Intent();
        intent.putExtra("register", REGISTER_SUCCESS);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    private void buildForm(String formJson) {
        formLayout.removeAllViews();
        formModels.clear();
        formFields.clear();
        try {
            // getString("id") throws when a field has no id. The exception ends the loop: fields
            // already added stay on screen, and the error is reported. For example, if the third
            // field has no id, only the first two are shown.
            JSONArray form = new JSONObject(formJson).getJSONArray("form");
            for (int i = 0; i < form.length(); i++) {
                JSONObject field = form.getJSONObject(i);
                FormModel model = new FormModel();
                model.setId(field.getString("id"));
                // Defaults: a missing label gives an empty hint, a missing input_type becomes
                // "text" (plain text input), and a missing required flag makes the field optional.
                model.setLabel(field.optString("label", ""));
                model.setInput_type(field.optString("input_type", "text"));
                model.setRequired(field.optBoolean("required", false));

                EditText editText = new EditText(this);
                editText.setHint(model.getLabel());
                editText.setInputType(inputTypeOf(model.getInput_type()));
                formLayout.addView(editText, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                formModels.add(model);
                formFields.add(editText);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * confirm_password is masked like password, and phone and number both get the phone keypad;
     * any other type, including "text", gets plain text input.
     */
    private int inputTypeOf(String type) {
        if ("email".equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if ("password".equalsIgnoreCase(type) || "confirm_password".equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if ("phone".equalsIgnoreCase(type) || "number".equalsIgnoreCase(type)) {
            return InputType.TYPE_CLASS_PHONE;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    private void submit() {
        // Nothing is sent when the form never loaded or failed to parse.
        if (formModels.isEmpty()) return;
        ArrayList<FormModel> values = new ArrayList<>();
        String password = null;
        String confirmPassword = null;
        EditText confirmField = null;
        for (int i = 0; i < formModels.size(); i++) {
            FormModel model = formModels.get(i);
            EditText field = formFields.get(i);
            String value = field.getText().toString().trim();
            // Validation stops at the first failing field, so only that field shows an error. The
            // message is please_enter followed directly by the label.
            if (model.isRequired() && TextUtils.isEmpty(value)) {
                field.setError(getString(R.string.please_enter) + model.getLabel());
                return;
            }
            String type = model.getInput_type();
            // An empty optional email passes; the format is checked only when something was typed.
            if ("email".equalsIgnoreCase(type) && !TextUtils.isEmpty(value)
                    && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                field.setError(getString(R.string.please_enter_valid_email));
                return;
            }
            // The confirmation is checked here and not sent.
            if ("confirm_password".equalsIgnoreCase(type)) {
                confirmPassword = value;
                confirmField = field;
                continue;
            }
            if ("password".equalsIgnoreCase(type)) {
                password = value;
            }
            // The value is stored on the model object itself, so the same objects held in
            // formModels are the ones sent.
            model.setValue(value);
            values.add(model);
        }
        if (confirmField != null && !TextUtils.equals(password, confirmPassword)) {
            confirmField.setError(getString(R.string.unmatch_password_msg));
            return;
        }
        // Connectivity is checked last, so field errors still show while offline.
        if (!ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            showToast(getString(R.string.check_internet));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("TAG", submitTag());
        // ArrayList is Serializable, which lets the whole list of models go into the bundle as one
        // value.
        bundle.putSerializable(getString(R.string.data), values);
        progressBar.setVisibility(View.VISIBLE);
        sendMessage(messageCode(), bundle, mReceiver);
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies with another message code are ignored. messageCode() is read again here, so
            // a subclass's code applies to replies as well.
            if (msg.what != messageCode()) return;
            progressBar.setVisibility(View.GONE);
            Bundle data = msg.getData();
            // The "" default makes a reply without a TAG fall through to the submit branch.
            String tag = data.getString("TAG", "");
            // A failed init reply builds no form, and submit then returns at once because
            // formModels is empty.
            if (tag.equalsIgnoreCase(getString(R.string.init))) {
                if (data.getBoolean("REQUEST_STATUS", false)) {
                    // If the reply has no form data, the "" default makes the JSON parse throw;
                    // buildForm catches and reports that, leaving an empty form.
                    buildForm(data.getString(getString(R.string.data), ""));
                }
                return;
            }
            if (data.getBoolean("REQUEST_STATUS", false)) {
                // The reply bundle is handed on so subclasses can read it.
                onSubmitSuccess(data);
            } else {
                // Failure text is under message_key, or under error_message when offline.
                String message = data.getString(getString(R.string.message_key));
                if (TextUtils.isEmpty(message)) message = data.getString(getString(R.string.error_message));
                if (TextUtils.isEmpty(message)) message = getString(R.string.something_went_wrong);
                showToast(message);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
