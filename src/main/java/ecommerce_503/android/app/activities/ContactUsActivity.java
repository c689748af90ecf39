/*
 * Fetches the shop's contact details from the background service with request 21 and lists each
 * non-empty entry as a row, where the phone and email rows open the dialer or the mail app.
 * Replies arrive at ResponseHandler through the Messenger made in onCreate. If the first
 * successful reply carries no contact JSON, the request is sent once more. A later empty or failed
 * reply, or a reply that yields no rows, shows the load-failed message.
 */
package ecommerce_503.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import ecommerce_503.android.app.R;

import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;

/**
 * Shows the shop's address, phone and emails from message 21. Phone and email rows open the
 * dialer and the mail app.
 */
public class ContactUsActivity extends BaseActivity {

    private Messenger mReceiver;
    private LinearLayout contactLayout;
    private ProgressBar progressBar;
    private TextView errorText;
    // Without a cached shop the first reply only loads it; the request is then sent once more.
    private boolean shopRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // ResponseHandler receives every reply to request 21 through this Messenger, so it must
        // exist before the request is sent.
        mReceiver = new Messenger(new ResponseHandler());
        contactLayout = findViewById(R.id.contact_us_layout);
        progressBar = findViewById(R.id.contact_us_progressbar);
        errorText = findViewById(R.id.contact_us_error_textview);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        setHeaderText(Html.fromHtml(getString(R.string.contact_us)));
        requestContactDetails();
    }

    private void requestContactDetails() {
        // Runs for the first request and for the repeat sent from ResponseHandler, so the spinner
        // shows again and an earlier error is hidden.
        progressBar.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        sendMessage(21, new Bundle(), mReceiver);
    }

    private void showContactDetails(String json) {
        // Clears earlier rows so that a repeated call does not add them twice.
        contactLayout.removeAllViews();
        try {
            JSONObject contact = new JSONObject(json);
            // optString gives an empty string for a missing key, and addRow skips empty values.
            // For example, a reply holding only a phone entry yields exactly one row.
            addRow(R.string.screens_contact_address, contact.optString(getString(R.string.contact_address)), null);
            String phone = contact.optString(getString(R.string.contact_phone));
            addRow(R.string.screens_contact_phone, phone, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            String email = contact.optString(getString(R.string.contact_email));
            addRow(R.string.screens_contact_email, email, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
            String customerEmail = contact.optString(getString(R.string.contact_customer_email));
            addRow(R.string.screens_contact_customer_email, customerEmail, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + customerEmail)));
        } catch (Exception e) {
            // A parse failure stops the remaining rows, but rows added before it stay on screen;
            // the error text appears only when no row was added.
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
        // Also true when the JSON parsed but every value was empty.
        if (contactLayout.getChildCount() == 0) {
            showError();
        }
    }

    /**
     * Entries the shop does not have are left out of the reply, so an empty value adds no row.
     */
    private void addRow(int labelId, String value, final Intent action) {
        if (TextUtils.isEmpty(value)) return;
        View row = LayoutInflater.from(this).inflate(R.layout.item_contact_us, contactLayout, false);
        ((TextView) row.findViewById(R.id.contact_us_label_textview)).setText(labelId);
        // The address lines are joined with <br>.
        ((TextView) row.findViewById(R.id.contact_us_value_textview)).setText(Html.fromHtml(value));
        if (action != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(action);
                    } catch (Exception e) {
                        showToast(getString(R.string.something_went_wrong));
                    }
                }
            });
        }
        contactLayout.addView(row);
    }

    private void showError() {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(R.string.loadFailedMessage);
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies to any other request code are ignored.
            if (msg.what != 21) return;
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS", false);
            String contactJson = data.getString("TAG");
            // Trace: the first reply has status true and an empty TAG, so shopRequested becomes
            // true, the request is sent again and the spinner stays visible. A second reply of the
            // same kind skips this branch and reaches showError.
            if (status && TextUtils.isEmpty(contactJson) && !shopRequested) {
                shopRequested = true;
                requestContactDetails();
                return;
            }
            progressBar.setVisibility(View.GONE);
            // A failed status shows the error even when TAG holds data.
            if (status && !TextUtils.isEmpty(contactJson)) {
                showContactDetails(contactJson);
            } else {
                showError();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
