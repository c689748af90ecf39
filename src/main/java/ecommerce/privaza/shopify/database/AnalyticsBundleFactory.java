package ecommerce.privaza.shopify.database;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.Map;

import ecommerce.privaza.shopify.R;

import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.prefs.EventTracker;

/**
 * Builds the reply to an add-to-cart request and records the addition for the app's analytics.
 */
public class AnalyticsBundleFactory {

    private static AnalyticsBundleFactory instance;

    public static synchronized AnalyticsBundleFactory getInstance() {
        if (instance == null) {
            instance = new AnalyticsBundleFactory();
        }
        return instance;
    }

    /**
     * The reply carries the request's own values (its TAG and the screen's analytics feature
     * name), REQUEST_STATUS true and the item added; message is the reply the bundle is set on.
     */
    public Bundle buildAddToCartBundle(Context context, Message message, ShoppingCartItem item, Bundle requestData) {
        Bundle bundle = requestData != null ? new Bundle(requestData) : new Bundle();
        bundle.putBoolean("REQUEST_STATUS", true);
        bundle.putParcelable(context.getString(R.string.key_cart_item_object), item);

        Map<String, Object> properties = new LinkedHashMap<>();
        if (item.getProduct() != null) {
            properties.put("product_id", item.getProduct().getProduct_id());
            properties.put("title", item.getProduct().getTitle());
        }
        properties.put("variant_id", item.getVariant_id());
        properties.put("quantity", item.getQuantity());
        String featureName = bundle.getString(context.getString(R.string.tag_analytics_feature_name));
        if (featureName != null) {
            properties.put("source", featureName);
        }
        EventTracker.getInstance(context).trackEvent("add_to_cart", properties);
        return bundle;
    }
}
