/*
 * Refreshes a list of wishlist items against the store. load collects the distinct product ids of
 * items that carry a product and asks ProductApi for the full product nodes. On the main thread,
 * onProducts converts the nodes, gives each item its fresh product and sets whether the item is
 * available. The items are then saved, a local broadcast is sent, and reply reports the outcome to
 * the optional Messenger. A failure while building the request, or an error from the request
 * itself, goes straight to reply(false) with nothing saved.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.convert.EventTracker;
import ecommerce.privaza.shopify.buy3.query.FullProductQuery;
import ecommerce.privaza.shopify.buy3.repository.ProductApi;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;

/**
 * Reloads the products of the wishlist items from the store, marks each item available or not,
 * saves the items and tells the screens through the "update_on_wishlist_api_response" broadcast.
 * With a replyTo Messenger the items are also sent back under "TAG".
 */
public class WishListProductTask {
    /**
     * The message code the reply is sent with, so the receiver can tell which request finished.
     */
    private final int what;
    private final Messenger replyTo;
    private final Context context;
    /**
     * The caller's own list: onProducts changes these items in place, and the same list is saved
     * and sent back.
     */
    private final ArrayList<WishListItem> wishListItems;
    private final String source;

    public WishListProductTask(int what, Messenger replyTo, Context context, ArrayList<WishListItem> wishListItems, String source) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.wishListItems = wishListItems;
        this.source = source;
    }

    public void start() {
        load();
    }

    public void execute() {
        load();
    }

    public void load() {
        try {
            List<ID> ids = new ArrayList<>();
            for (WishListItem item : wishListItems) {
                if (item.getProduct() != null) {
                    // Strips the prefix before adding it again, so an id stored bare and an id
                    // stored with the prefix give the same ID, e.g. "123" and prefix+"123" both
                    // become prefix+"123".
                    ID id = new ID(LibConstants.URL.API_PRODUCT_ID + item.getProduct().getProduct_id().replace(LibConstants.URL.API_PRODUCT_ID, ""));
                    // Skips an id already listed, so two items of one product (different variants)
                    // add only one id to the request.
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
            // Both results and errors are observed on the main thread, so onProducts and the
            // failure reply run there.
            new ProductApi(SDKUtility.graphClient())
                    .getProductNodes(ids, new FullProductQuery(image -> image.id().url().altText().width().height(), null, context), source)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onProducts, error -> reply(false));
        } catch (Exception e) {
            // Exceptions thrown while building the ids or the query land here, e.g. a product
            // whose id is null; the caller still gets a failed reply.
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            reply(false);
        }
    }

    private void onProducts(List<Storefront.Node> nodes) {
        ArrayList<ProductModel> products = EventTracker.getInstance(context).a(nodes);
        for (WishListItem item : wishListItems) {
            // Availability is cleared first, so an item without a product, or whose product the
            // store did not return, ends up unavailable.
            item.setIsAvailable_onStore(false);
            if (item.getProduct() == null) {
                continue;
            }
            for (ProductModel product : products) {
                // The first converted product with an equal id replaces the item's product; the
                // break stops the search there.
                if (product.getProduct_id().equals(item.getProduct().getProduct_id())) {
                    item.setProduct(product);
                    Variant variant = Utility.getInstance(context).getVariantByVariantId(item.getVariant_id(), product.getVariantList());
                    // An item without a variant id is available once its product was returned;
                    // otherwise its variant must still be in the product's variant list.
                    item.setIsAvailable_onStore(TextUtils.isEmpty(item.getVariant_id()) || variant != null);
                    break;
                }
            }
        }
        // Saving happens only on this success path, so a failed request leaves the stored items as
        // they were.
        AppDataHandler.getInstance(context).saveWishListItems(wishListItems);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_on_wishlist_api_response"));
        reply(true);
    }

    private void reply(boolean status) {
        // Without a Messenger, the broadcast is the only notice of success, and a failure reaches
        // no caller.
        if (replyTo == null) {
            return;
        }
        try {
            Message message = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", status);
            // The out-of-stock setting goes into every reply, on success and on failure.
            bundle.putBoolean(context.getString(AppResources.StringIds.out_of_stock_flag),
                    Utility.getInstance(context).showOutOfStockProducts(context.getString(AppResources.StringIds.out_of_stock_setting)));
            if (status) {
                // The item list is attached only on success.
                bundle.putSerializable("TAG", wishListItems);
            }
            message.setData(bundle);
            replyTo.send(message);
        } catch (Exception e) {
            // A failed send, e.g. because the receiving handler is gone, is reported and not
            // rethrown.
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
