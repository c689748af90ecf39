/*
 * The user types a code, and onCodeRead checks it and hands a search request to
 * BaseActivity.sendMessage, with mReceiver as the reply address. ResponseHandler takes the reply
 * with what 57, hides the progress bar and either shows a not-found toast or opens
 * ProductDetailsActivity with the product and a matching variant id, then finishes this screen.
 * The progress bar is the only state shared between sending and replying. onCreate must create
 * mReceiver before the button can send anything.
 */
package ecommerce_503.android.app.vision.barcode;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Plain stand-in for the camera scanner: the code is typed instead of scanned. As with a scan,
 * the code is looked up over message 57 and the matching product opens in
 * ProductDetailsActivity. The "AutoFocus" and "UseFlash" extras only concern the camera.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    /**
     * Wraps ResponseHandler, which is built on the main thread in onCreate, so replies run on the
     * main thread and may touch views.
     */
    private Messenger mReceiver;
    private EditText codeEditText;
    /**
     * Shown while a lookup is pending. Only a reply with what 57 hides it again.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        // Created before the click listener is set, so every request has a reply target.
        mReceiver = new Messenger(new ResponseHandler());
        codeEditText = findViewById(R.id.barcode_code_edittext);
        progressBar = findViewById(R.id.barcode_progressbar);
        Button searchButton = findViewById(R.id.barcode_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty.
                onCodeRead(codeEditText.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // Only sets the header text, read from an HTML string resource. A lookup does not wait on
        // this callback.
        setHeaderText(Html.fromHtml(getString(R.string.screens_scan_barcode)));
    }

    private void onCodeRead(String code) {
        // Empty input marks the field with an error and sends nothing.
        if (TextUtils.isEmpty(code)) {
            codeEditText.setError(getString(R.string.screens_enter_barcode));
            return;
        }
        // Without a network a toast is shown and the progress bar stays hidden, since it is shown
        // only after this check.
        if (!ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            showToast(getString(R.string.check_internet));
            return;
        }
        Bundle bundle = new Bundle();
        // The query travels under a key read from a string resource, so the handling side must use
        // the same key.
        bundle.putString(getString(R.string.search_query), code);
        progressBar.setVisibility(View.VISIBLE);
        sendMessage(57, bundle, mReceiver);
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are ignored and leave the progress bar visible.
            if (msg.what != 57) return;
            progressBar.setVisibility(View.GONE);
            Bundle data = msg.getData();
            ProductModel product = null;
            // A failed status and a missing product both end in the same not-found toast.
            if (data.getBoolean("REQUEST_STATUS", false)) {
                product = data.getParcelable(getString(R.string.product_key));
            }
            if (product == null) {
                showToast(getString(R.string.screens_barcode_not_found));
                return;
            }
            Intent intent = new Intent(BarcodeCaptureActivity.this, ProductDetailsActivity.class);
            // The cast selects the Parcelable overload of putExtra.
            intent.putExtra("TAG", (Parcelable) product);
            // "0" is sent when no variant's barcode matches.
            String variantId = "0";
            // Each match overwrites variantId, so with duplicate barcodes the last matching
            // variant wins. A reply without a barcode compares "", which matches only a variant
            // whose barcode is "".
            for (Variant variant : product.getVariantList()) {
                if (data.getString(getString(R.string.barcode_key), "").equals(variant.getBarcode())) variantId = variant.getVariants_Id();
            }
            intent.putExtra("ID", variantId);
            startActivity(intent);
            finish();
            // Called after startActivity, so the slide animation replaces the default transition.
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }
}
