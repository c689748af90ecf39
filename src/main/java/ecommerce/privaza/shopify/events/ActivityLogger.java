/*
 * Turns one app activity, described by the Bundle given to the constructor, into a nested JSON
 * event and hands it to Analytics.track under the event's name. logActivity reads the event name
 * first, then adds a profile block when a customer is logged in, a metric block named after the
 * event, and product properties unless the event is one of the three account events. No network
 * call is made here, and the returned Observable only completes.
 */
package ecommerce.privaza.shopify.events;

import android.content.Context;
import android.os.Bundle;

import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import io.reactivex.Observable;

import java.text.DecimalFormat;

import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ActivityLogger {
    private static final String TAG = "a";
    private Context context = null;
    /**
     * Carries the event name under ACTIVTY_LOG and, for product events, the product under OBJECT
     * and an optional variant under EXTRA.
     */
    private Bundle bundle;
    private PlobalFunctions store;

    public ActivityLogger(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        this.store = PlobalFunctions.getInstance(context.getApplicationContext());
    }

    /**
     * Builds the event payload and hands it to Analytics.track; any exception while building or
     * tracking is printed and swallowed, and the returned Observable is always Observable.empty() whatever happened.
     */
    public Observable<Bundle> logActivity() {
        String url = AppConfig.EventService.baseUrl;
        JSONObject jsonBody = new JSONObject();
        try {
            // If this key is absent the name is null, so the equals check below throws; the catch
            // swallows that and nothing is tracked.
            String event_name = bundle.getString("ACTIVTY_LOG");
            JSONObject data = new JSONObject();
            JSONObject attributes = new JSONObject();
            data.put("type", "event");
            data.put("attributes", attributes);

            // The profile block is added only when both checks pass; each address field falls back
            // to an empty string when the customer has no default mailing address.
            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                Customer customer = SDKUtility.getCustomer();
                JSONObject profile_data = new JSONObject();
                profile_data.put("type", "profile");
                JSONObject profile_attributes = new JSONObject();
                profile_attributes.put("email", customer.email);
                profile_attributes.put("phone_number", customer.defaultMailingAddress != null ? customer.defaultMailingAddress.getMobile() : "");
                profile_attributes.put("first_name", customer.firstName);
                profile_attributes.put("last_name", customer.lastName);

                JSONObject location = new JSONObject();
                location.put("city", customer.defaultMailingAddress != null ? customer.defaultMailingAddress.getCity() : "");
                location.put("region", customer.defaultMailingAddress != null ? customer.defaultMailingAddress.getState() : "");
                location.put("country", customer.defaultMailingAddress != null ? customer.defaultMailingAddress.getCountry() : "");
                location.put("zip", customer.defaultMailingAddress != null ? customer.defaultMailingAddress.getPincode() : "");

                profile_attributes.put("location", location);
                profile_attributes.put("image", "");
                JSONObject properties = new JSONObject();
                properties.put("CUSTOM_PROPERTY", "CUSTOM_VALUE");
                profile_attributes.put("properties", properties);
                profile_data.put("attributes", profile_attributes);
                JSONObject profile = new JSONObject();
                profile.put("data", profile_data);
                attributes.put("profile", profile);
            }

            JSONObject metric_data = new JSONObject();
            metric_data.put("type", "metric");
            JSONObject metric_attributes = new JSONObject();
            // The metric name is the event name, and unique_id below repeats it.
            metric_attributes.put("name", event_name);
            metric_data.put("attributes", metric_attributes);
            JSONObject metric = new JSONObject();
            metric.put("data", metric_data);
            attributes.put("metric", metric);

            JSONObject properties = new JSONObject();
            properties.put("storefront", "pa_mobile_app");
            // account events carry no product details
            if (!event_name.equals("User Login") && !event_name.equals("User Registration") && !event_name.equals("User Logout")) {
                ProductModel productModel = bundle.getParcelable("OBJECT");
                Variant variant;
                // A variant passed under EXTRA takes precedence; otherwise the product's first
                // variant is used, which needs OBJECT to hold a product with at least one variant.
                if (bundle.containsKey("EXTRA")) {
                    variant = bundle.getParcelable("EXTRA");
                } else {
                    variant = productModel.getVariantList().get(0);
                }
                String image = "";
                // ImageURL falls back to an empty string when the variant has no images; otherwise
                // the first image's src is used.
                if (variant.getImageInfoArrayList() != null && !variant.getImageInfoArrayList().isEmpty()) {
                    image = variant.getImageInfoArrayList().get(0).getSrc();
                }
                properties.put("ProductName", productModel.getTitle());
                properties.put("ProductID", productModel.getProduct_id());
                properties.put("ImageURL", image);
                properties.put("URL", productModel.getProductURL());
                // Prices get exactly two decimals and no grouping, e.g. 12.5 becomes "12.50" and
                // 1999 becomes "1999.00".
                DecimalFormat formatter = new DecimalFormat("0.00");
                properties.put("Price", formatter.format(variant.getPrice()));

                // CompareAtPrice is left out when the original price is zero or negative.
                if (variant.getOriginal_price() > 0) {
                    properties.put("CompareAtPrice", formatter.format(variant.getOriginal_price()));
                }
                attributes.put("value_currency", productModel.getPrice_max_variant());
            }
            attributes.put("properties", properties);
            attributes.put("time", "");
            attributes.put("value", "");
            attributes.put("unique_id", event_name);
            jsonBody.put("data", data);
            // The body handed on has one top-level key, data, so Analytics.track turns it into a
            // single parameter holding the JSON text of the whole event.
            Analytics.getInstance().track(event_name,jsonBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Observable.empty();
    }
}
