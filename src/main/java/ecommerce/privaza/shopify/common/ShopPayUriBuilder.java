package ecommerce.privaza.shopify.common;

import android.net.Uri;
import android.text.TextUtils;

import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Discount;

/**
 * Builds the checkout's web url that opens with Shop Pay selected, carrying the storefront key and
 * the discount code applied in the app.
 */
public class ShopPayUriBuilder {

    public static Uri buildShopPayURI(Checkout checkout, String sdkApiKey, Discount discount) {
        Uri.Builder builder = Uri.parse(checkout.webUrl).buildUpon()
                .appendQueryParameter("payment", "shop_pay");
        if (!TextUtils.isEmpty(sdkApiKey)) {
            builder.appendQueryParameter("key", sdkApiKey);
        }
        if (discount != null && !TextUtils.isEmpty(discount.code)) {
            builder.appendQueryParameter("discount", discount.code);
        }
        return builder.build();
    }
}
