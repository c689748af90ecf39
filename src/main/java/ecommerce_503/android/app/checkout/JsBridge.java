/*
 * Methods marked @JavascriptInterface, for a page in a WebView to call: open product details, open
 * a collection, share text and show a toast. Each method except shareData parses a JSON string,
 * copies known keys into models or extras, and starts an activity or shows a toast with the held
 * context. Every exception, including malformed JSON, is caught and ignored, so a bad call from
 * the page does nothing.
 */
package ecommerce_503.android.app.checkout;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;
import android.os.Parcelable;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;

import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

public class JsBridge {
    private Context context;

    public JsBridge(Context context) {
        // Activities are started without FLAG_ACTIVITY_NEW_TASK, so they open only with an
        // Activity context; otherwise the thrown exception is swallowed.
        this.context = context;
    }

    @JavascriptInterface
    public void openProductDetails(String string) {
        try {
            Intent productDetailsIntent = new Intent(context, ProductDetailsActivity.class);
            ProductModel productModel = new ProductModel();

            // Expects input like {"product_id":"123","title":"Shirt"}. Missing keys leave those
            // model fields unset.
            JSONObject object = new JSONObject(string);
            if ( object.has("product_id")) productModel.setProduct_id(object.getString("product_id"));
            if ( object.has("title")) productModel.setTitle(object.getString("title"));

            // The cast selects the Parcelable overload of putExtra.
            productDetailsIntent.putExtra("TAG", (Parcelable) productModel);
            productDetailsIntent.putExtra("ID", 0);
            context.startActivity(productDetailsIntent);
        } catch (Exception e) {}
    }

    @JavascriptInterface
    public void openCollection(String string) {
        try {
            JSONObject object = new JSONObject(string);
            Intent intent = new Intent(context, ProductActivity.class);
            String id;
            CategoryModel cm = new CategoryModel();
            // Without collection_id there is no "ID" extra and the category id stays unset; the
            // activity still starts.
            if ( object.has("collection_id")){
                id = object.getString("collection_id");
                cm.setCategory_id(id);
                intent.putExtra("ID", id);
            }
            if ( object.has("title")){
                String str = object.getString("title");
                cm.setCategory_name( str );
                intent.putExtra(context.getString(R.string.title), str);
            }
            if ( object.has("sort_order")){
                cm.setSortOrder( object.getString("sort_order") );
            }
            // Categories opened this way are always marked available at position 0.
            cm.setIsAvailable(true);
            cm.setPosition(0);
            intent.putExtra(context.getString(R.string.categorymodel), (Parcelable) cm);
            context.startActivity(intent);
        } catch (Exception e) {}
    }

    @JavascriptInterface
    public void shareData(String string) {
        try{
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, string);

            // The chooser title is "Sharing via " followed by the app name.
            context.startActivity(Intent.createChooser(share, "Sharing via " + context.getString(R.string.app_name)));
        } catch (Exception e) {}
    }

    @JavascriptInterface
    public void showToast(String string) {
        try {
            JSONObject object = new JSONObject(string);
            // isNull is true for a missing key and for JSON null, so only a present, non-null
            // message shows a toast.
            if ( !object.isNull("message") ) {
                String message = object.getString("message");
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {}
    }
}
