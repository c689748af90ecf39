package ecommerce.privaza.shopify.common;

import android.net.Uri;
import android.text.TextUtils;

import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Discount;

/**
 * Builds the web checkout address that opens at Shop Pay: the checkout's web URL with
 * payment=shop_pay, and the local discount's code when that discount applies.
 */
public class ShopPayUriBuilder {

    /**
     * The access token is not added: the checkout's web URL already belongs to the shop.
     */
    public static Uri buildShopPayURI(Checkout checkout, String accessToken, Discount discount) {
        Uri.Builder builder = Uri.parse(checkout.webUrl).buildUpon()
                .appendQueryParameter("payment", "shop_pay");
        if (discount != null && !TextUtils.isEmpty(discount.code) && Boolean.TRUE.equals(discount.applicable)) {
            builder.appendQueryParameter("discount", discount.code);
        }
        return builder.build();
    }
}
