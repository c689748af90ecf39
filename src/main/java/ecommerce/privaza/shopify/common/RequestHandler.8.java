package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.network.WishListProductTask;
import ecommerce.privaza.shopify.wishlist.WishListService;
import ecommerce.privaza.shopify.wishlist.WishlistManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.WishListOperations;

public class RequestHandler implements Config {

    private static ShopifyDatabaseHelper sqlDataHelper;
    private static Context mContext;
    private static HashMap<String, CompositeDisposable> compositeDisposables;
    private static AppDataHandler appDataHandler;

    /**
     * Dispatches one wishlist or cart request by the "TAG" string in the message bundle. Replies
     * go to msg.replyTo as what=10 messages. Any exception, including a missing replyTo or a null
     * TAG, is caught at the end and sent to ErrorReportTask, so the caller then gets no reply.
     */
    private void _handleWishListRequest(Message msg) {
        Gson gson = new Gson();
        try {
            Bundle b = msg.getData();
            if (b != null) {

                String id;
                String tag = b.getString("TAG");
                boolean isDeleteAferAddToCart = (b.containsKey("delete_after_addtocart")) ?
                        b.getBoolean("delete_after_addtocart") : false;
                if (b.containsKey("VARIANT")) {
                    id = b.getString("VARIANT");
                } else {
                    id = "";
                }
                boolean isDeleteAferMessage = (b.containsKey("delete_after_message")) ?
                        b.getBoolean("delete_after_message") : false;


                // Add-or-remove toggle: when the product and variant are already in the wishlist,
                // the item is removed rather than added. With no "VARIANT" key, id is "" and the
                // item is keyed by product only.
                if (tag.equalsIgnoreCase(mContext.getString(R.string.tag_wishlist_add))) {

                    ProductModel product = b.getParcelable(mContext.getResources().getString(R.string.key_product));
                    try {
                        // If earlier remote requests for the same product id are still running,
                        // they are cancelled before a new one starts, so a quick double tap does
                        // not leave two updates racing. Failures here are swallowed so the toggle
                        // still goes ahead.
                        if (compositeDisposables.size() > 0) {
                            Set<String> productIds = compositeDisposables.keySet();
                            for (String productId : productIds
                                    ) {
                                if (productId.equalsIgnoreCase(product.getProduct_id())) {
                                    CompositeDisposable disposableContainer = compositeDisposables.get(productId);
                                    if (disposableContainer != null && disposableContainer.c() > 0) {
                                        // stop earlier requests still running for this product
                                        disposableContainer.b();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }


                    // A present but null or empty "VARIANT" is normalised to "", so every later
                    // lookup and URL gets a non-null id.
                    if (TextUtils.isEmpty(id)) {
                        id = "";
                    }
                    final String finalID = id;

                    CompositeDisposable temp = new CompositeDisposable();

                    AppDataHandler appDataHandler = new AppDataHandler();

                    // Returns -1 when the item is absent; any other value means it is present. The
                    // same value is echoed back as "ID" in every reply.
                    int isPresentInWishList = appDataHandler.getWishListItemId(product, finalID);
                    final ShopifyDatabaseHelper sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);
                    // A one-element array, so the anonymous observer could write to it. In the
                    // remote path it is never set to true, so the block below runs only for the
                    // local path.
                    final boolean[] isSend = {false};
                    if (isPresentInWishList == -1) {

                        // Remote mode: the local DB and cache change only in onNext, after the
                        // server call succeeds. On error nothing changes locally and no reply is
                        // sent.
                        if (AppConfig.Features.useRemoteWishList) {
                            Observer<String> isCompleteObserver = new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    try {
                                        // The subscription is stored under the product id, so the
                                        // cancel loop above can find it on the next toggle.
                                        temp.a(d);
                                        compositeDisposables.put(product.getProduct_id(), temp);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onNext(String s) {
                                    WishListItem item = new WishListItem();
                                    item.setProduct(product);
                                    item.setVariant_id(finalID);
                                    item.setIsAvailable_onStore(true);
                                    // Stored with the real variant id. The local-only path below
                                    // adds a cache item with variant "" instead.
                                    sqlDataHelper.upsertWishListItem(product.getProduct_id(), product.getJsonObject(), item);
                                    appDataHandler.addWishListItem(item);

                                    PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                                    Variant variant;
                                    if (!TextUtils.isEmpty(finalID)) {
                                        variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                    } else {
                                        // With no variant id, the first variant stands in for
                                        // analytics and price. This throws if the variant list is
                                        // empty.
                                        variant = product.getVariantList().get(0);
                                    }
                                    float price = variant.getPrice();
                                    // A price of 0 or below falls back to the original price.
                                    // Example: price 0.0 with original 19.99 formats "19.99". The
                                    // result is not used.
                                    plobalFunctions.formatDisplayPrice("" + ((price <= 0.0) ? variant.getOriginal_price() : price));
                                    String plobal_product_id = product.getProduct_id();
                                    try {
                                        sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_add), msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The reply is sent from the observer because, in remote mode,
                                    // the shared reply block after this chain is skipped.
                                    Message msgs = Message.obtain(null, 10);
                                    Bundle resp_bundle = new Bundle();
                                    resp_bundle.putBoolean("REQUEST_STATUS", true);
                                    resp_bundle.putInt("ID", isPresentInWishList);
                                    if (b.containsKey("adapter_position")) {
                                        resp_bundle.putInt("adapter_position", b.getInt("adapter_position"));
                                    }
                                    if (b.containsKey("product_position")) {
                                        resp_bundle.putInt("product_position", b.getInt("product_position"));
                                    }
                                    boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                                    resp_bundle.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                                    msgs.setData(resp_bundle);
                                    try {
                                        msg.replyTo.send(msgs);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    isSend[0] = false;
                                }

                                @Override
                                public void onComplete() {

                                }
                            };
                            if (AppConfig.Features.useWishlistContext) {
                                String wishlistContextURL = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + product.getProductHandle() + "?variant=" + finalID;
                                // Both chains call the two scheduler operators named a and b, then
                                // subscribe the observer. onNext therefore runs under whichever
                                // scheduler those operators select.
                                WishlistManager.instance.updateWishlistContext(mContext, product.getProduct_id(), finalID, wishlistContextURL, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_ADD)
                                        .a(AndroidSchedulers.mainThread())
                                        .b(Schedulers.c())
                                        .a(isCompleteObserver);
                            } else {
                                WishListService.INSTANCE.updateWishList(mContext, product.getProduct_id(), finalID, mContext.getString(R.string.tag_wishlist_add))
                                        .a(AndroidSchedulers.mainThread())
                                        .b(Schedulers.c())
                                        .a(isCompleteObserver);
                            }
                        } else {
                            // Local-only mode writes the DB synchronously and marks it done, so
                            // the cache update and analytics below run at once.
                            sqlDataHelper.addOrUpdateWishList(product.getProduct_id(), product.getJsonObject(), finalID);
                            isSend[0] = true;
                        }


                        if (isSend[0]) {
                            WishListItem item = new WishListItem();
                            item.setProduct(product);
                            item.setVariant_id("");
                            item.setIsAvailable_onStore(true);
                            appDataHandler.addWishListItem(item);
                            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());

                            Variant variant;
                            if (!TextUtils.isEmpty(id)) {
                                variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                            } else {
                                variant = product.getVariantList().get(0);
                            }
                            float price = variant.getPrice();
                            plobalFunctions.formatDisplayPrice("" + ((price <= 0.0) ? variant.getOriginal_price() : price));
                            String plobal_product_id = product.getProduct_id();
                            try {
                                sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_add), msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A removal caused by add-to-cart ("delete_after_addtocart") only goes
                        // ahead if the stored preference allows it, which it does by default.
                        // Otherwise the item stays in the wishlist.
                        if (!isDeleteAferAddToCart) {

                            if (AppConfig.Features.useRemoteWishList) {
                                Observer<String> completeObserver = new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        sqlDataHelper.removeWishListItem(product.getProduct_id(), finalID);
                                        appDataHandler.removeWishListItem(product.getProduct_id(), finalID);
                                        // Remove analytics are sent unless the caller passes false
                                        // for this key. When the key is absent, the default is
                                        // true.
                                        boolean delete_after_analytics_flag = (b.containsKey(mContext.getString(R.string.key_delete_after_analytics))) ? b.getBoolean(mContext.getString(R.string.key_delete_after_analytics)) : true;
                                        if (delete_after_analytics_flag) {
                                            Variant variant;
                                            if (!TextUtils.isEmpty(finalID)) {
                                                variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                            } else {
                                                variant = product.getVariantList().get(0);
                                            }

                                            sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_remove), msg);
                                        }
                                        Message msgs = Message.obtain(null, 10);
                                        Bundle resp_bundle = new Bundle();
                                        resp_bundle.putBoolean("REQUEST_STATUS", true);
                                        resp_bundle.putInt("ID", isPresentInWishList);
                                        if (b.containsKey("adapter_position")) {
                                            resp_bundle.putInt("adapter_position", b.getInt("adapter_position"));
                                        }
                                        // Lets the caller tell a plain removal from one that asked
                                        // to be flagged as deleted.
                                        if (isDeleteAferMessage) {
                                            resp_bundle.putString("deleted", "deleted");
                                        }
                                        if (b.containsKey("product_position")) {
                                            resp_bundle.putInt("product_position", b.getInt("product_position"));
                                        }
                                        boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                                        resp_bundle.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                                        msgs.setData(resp_bundle);
                                        try {
                                            msg.replyTo.send(msgs);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                };


                                if (AppConfig.Features.useWishlistContext) {
                                    String wishlistContextURL = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + product.getProductHandle() + "?variant=" + finalID;
                                    WishlistManager.instance.updateWishlistContext(mContext, product.getProduct_id(), finalID, wishlistContextURL, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_DELETE).a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(completeObserver);
                                } else {
                                    WishListService.INSTANCE.updateWishList(mContext, product.getProduct_id(), finalID, mContext.getString(R.string.tag_wishlist_remove)).a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(completeObserver);
                                }
                            } else {
                                //delete from local data db
                                sqlDataHelper.removeWishListItem(product.getProduct_id(), finalID);
                                appDataHandler.removeWishListItem(product.getProduct_id(), finalID);
                                boolean delete_after_analytics_flag = (b.containsKey(mContext.getString(R.string.key_delete_after_analytics))) ? b.getBoolean(mContext.getString(R.string.key_delete_after_analytics)) : true;
                                if (delete_after_analytics_flag) {
                                    Variant variant;
                                    if (!TextUtils.isEmpty(finalID)) {
                                        variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                    } else {
                                        variant = product.getVariantList().get(0);
                                    }

                                    sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_remove), msg);
                                }
                            }
                        } else {
                            // Read from encrypted prefs named after the package, defaulting to
                            // true. When it is false, nothing is removed, and in remote mode no
                            // reply is sent.
                            boolean canDeleteAFterAddToCart = new EncryptedPrefs(mContext, mContext.getPackageName()).getBoolean("delete_after_addtocart", true);

                            if (canDeleteAFterAddToCart) {
                                if (AppConfig.Features.useRemoteWishList) {
                                    Observer<String> completeObserver = new Observer<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(String s) {
                                            sqlDataHelper.removeWishListItem(product.getProduct_id(), finalID);
                                            appDataHandler.removeWishListItem(product.getProduct_id(), finalID);
                                            boolean delete_after_analytics_flag = (b.containsKey(mContext.getString(R.string.key_delete_after_analytics))) ? b.getBoolean(mContext.getString(R.string.key_delete_after_analytics)) : true;
                                            if (delete_after_analytics_flag) {
                                                Variant variant;
                                                if (!TextUtils.isEmpty(finalID)) {
                                                    variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                                } else {
                                                    variant = product.getVariantList().get(0);
                                                }

                                                sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_remove), msg);
                                            }
                                            Message msgs = Message.obtain(null, 10);
                                            Bundle resp_bundle = new Bundle();
                                            resp_bundle.putBoolean("REQUEST_STATUS", true);
                                            resp_bundle.putInt("ID", isPresentInWishList);
                                            if (b.containsKey("adapter_position")) {
                                                resp_bundle.putInt("adapter_position", b.getInt("adapter_position"));
                                            }
                                            if (isDeleteAferMessage) {
                                                resp_bundle.putString("deleted", "deleted");
                                            }
                                            if (b.containsKey("product_position")) {
                                                resp_bundle.putInt("product_position", b.getInt("product_position"));
                                            }
                                            boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                                            resp_bundle.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                                            msgs.setData(resp_bundle);
                                            try {
                                                msg.replyTo.send(msgs);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    };


                                    if (AppConfig.Features.useWishlistContext) {
                                        String wishlistContextURL = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + product.getProductHandle() + "?variant=" + finalID;
                                        WishlistManager.instance.updateWishlistContext(mContext, product.getProduct_id(), finalID, wishlistContextURL, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_DELETE).a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(completeObserver);
                                    } else {
                                        WishListService.INSTANCE.updateWishList(mContext, product.getProduct_id(), finalID, mContext.getString(R.string.tag_wishlist_remove)).a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(completeObserver);
                                    }
                                } else {
                                    //delete from local data db
                                    sqlDataHelper.removeWishListItem(product.getProduct_id(), finalID);
                                    appDataHandler.removeWishListItem(product.getProduct_id(), finalID);
                                    boolean delete_after_analytics_flag = (b.containsKey(mContext.getString(R.string.key_delete_after_analytics))) ? b.getBoolean(mContext.getString(R.string.key_delete_after_analytics)) : true;
                                    if (delete_after_analytics_flag) {
                                        Variant variant;
                                        if (!TextUtils.isEmpty(finalID)) {
                                            variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                        } else {
                                            variant = product.getVariantList().get(0);
                                        }

                                        sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_remove), msg);
                                    }
                                }
                            }
                        }
                    }
                    // Local mode replies once here for add and remove alike. Remote mode replies
                    // from the observers instead. Unlike those replies, a RemoteException here
                    // reaches the outer catch.
                    if (!AppConfig.Features.useRemoteWishList) {
                        Message msgs = Message.obtain(null, 10);
                        Bundle resp_bundle = new Bundle();
                        resp_bundle.putBoolean("REQUEST_STATUS", true);
                        resp_bundle.putInt("ID", isPresentInWishList);
                        if (b.containsKey("adapter_position")) {
                            resp_bundle.putInt("adapter_position", b.getInt("adapter_position"));
                        }
                        if (b.containsKey("product_position")) {
                            resp_bundle.putInt("product_position", b.getInt("product_position"));
                        }
                        boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                        resp_bundle.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);

                        msgs.setData(resp_bundle);
                        msg.replyTo.send(msgs);
                    }

                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.tag_wishlist_ignored))) {
                    //do nothing
                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.tag_clear_cart))) {
                    // Clears both the persisted cart and the in-memory cache, so the two stay in
                    // step. No reply is sent.
                    ShopifyDatabaseHelper sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);
                    sqlDataHelper.clearCart();
                    appDataHandler.clearCart();
                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.tag_wishlist_list))) {
                    // Remote list: the cached local list is sent at once, if it is not empty, so
                    // the UI can show it. Then a remote fetch is started, which replies
                    // separately, so the caller may receive two messages.
                    if (AppConfig.Features.useRemoteWishList) {
                        final ShopifyDatabaseHelper sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);

                        appDataHandler.setWishList(sqlDataHelper.getWishList());
                        ArrayList<WishListItem> localWishListItems = appDataHandler.getWishList();
                        // An empty local list sends no early reply and relies on the remote fetch
                        // to answer.
                        if (localWishListItems.size() > 0) {
                            Message msgs2 = Message.obtain(null, 10);
                            Bundle resp_bundle2 = new Bundle();
                            resp_bundle2.putBoolean("REQUEST_STATUS", true);
                            boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                            resp_bundle2.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                            resp_bundle2.putBoolean("wishlistUpdated", true);
                            resp_bundle2.putString("TAG", "list");
                            resp_bundle2.putParcelableArrayList("products", localWishListItems);
                            msgs2.setData(resp_bundle2);
                            msg.replyTo.send(msgs2);
                        }
                        _wishListProductGetRequestApi(msg.what, msg.replyTo, mContext);
                    } else {
                        final ShopifyDatabaseHelper sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);
                        appDataHandler.setWishList(sqlDataHelper.getWishList());
                        ArrayList<WishListItem> localWishListItems = appDataHandler.getWishList();
                        // Local list: the product task loads details for the stored items and does
                        // the reply. An empty list gets an immediate status-only reply with no
                        // "products" key.
                        if (localWishListItems.size() > 0) {
                            WishListProductTask pageFetcher = new WishListProductTask(msg.what, msg.replyTo, mContext, localWishListItems, "");
                            pageFetcher.load();
                        } else {
                            boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                            Message msgs2 = Message.obtain(null, 10);
                            Bundle resp_bundle2 = new Bundle();
                            resp_bundle2.putBoolean("REQUEST_STATUS", true);
                            resp_bundle2.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                            msgs2.setData(resp_bundle2);
                            msg.replyTo.send(msgs2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

}
