package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.database.WishListRepository;
import ecommerce.privaza.shopify.network.WishListProductTask;
import ecommerce.privaza.shopify.wishlist.WishListService;
import ecommerce.privaza.shopify.wishlist.WishlistManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import org.json.JSONException;

import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartCounter;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.WishListItem;

public class RequestHandler implements Config {

    private static AppDataHandler appDataHandler;
    private static Context mContext;

    /**
     * Prepares the library: sets config flags, loads stored wishlist and cart data,
     * applies the cached shop response and replies with a successful status.
     * @param message - the request; the reply goes to its replyTo
     */
    private void initLibData(Message message) {
        // These flags are forced on every init, whatever the stored shop settings say.
        AppConfig.config.setIs_myaccount_webview(true);
        AppConfig.config.setIs_dependant_product_options(true);

        initFromDatabase();

        try {
            // The cached shop response is applied only when non-empty. On a first run with no
            // cache, the defaults stay and success is still reported.
            String shopSettings = new EncryptedPrefs(mContext, mContext.getPackageName()).getString("SHOP_RESPONSE", "");

            if (!TextUtils.isEmpty(shopSettings)) {
                PlobalFunctions.getInstance(mContext).applyShopSettings(shopSettings);
            }
            // The reply echoes the request's what, so the client can match it to its request. Any
            // failure, including a null replyTo, is only reported and no reply is sent.
            Message msg = Message.obtain(null, message.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            message.replyTo.send(msg);
        } catch (Exception e) {
            // The error is reported and the client gets no reply, so a caller waiting on
            // REQUEST_STATUS will not hear back.
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }



    /**
     * This method is used to initialise all the wishlist items saved in database to local memory.
     * It also loads the cart items saved in the database into the local cart.
     */
    private void initFromDatabase() {

        // Loading is asynchronous, so the wishlist may not yet be in appDataHandler when
        // initLibData sends its success reply. Errors are ignored, and on error the in-memory
        // wishlist keeps whatever it held.
        WishListRepository.getInstance().getWishListItems(mContext).a(AndroidSchedulers.mainThread()).a(new io.a.f.a_2<ArrayList<WishListItem>>() {
            @Override
            public void onNext(ArrayList<WishListItem> products) {
                appDataHandler.setWishListItems(products);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        CartService cartService = new CartService(mContext);
        cartService.fetchAllItemsFromDBToLocalCart();
    }


    /**
     * Handles the complete-checkout request.
     * When reset is requested (the default), only the stored checkout id and checkout type are cleared.
     * Otherwise the cart is cleared from the database first; if that succeeds, the local cart and
     * the stored checkout are cleared too. The reply tells whether the clearing succeeded.
     * @param message - the request; the reply goes to its replyTo
     */
    private void _handleCompleteCheckoutRequest(Message message){
        try {
            Bundle bundle = message.getData();

            if (bundle != null) {
                String tag = bundle.getString("TAG");
                // The returned instance is not used. The call only makes sure the singleton exists
                // with the application context before the checkout is cleared.
                PlobalFunctions.getInstance(mContext.getApplicationContext());

                // A bundle without "TAG" gives a null tag, and the NullPointerException here is
                // caught below and reported, so no reply is sent. A non-matching tag also sends no
                // reply.
                if (tag.equalsIgnoreCase(mContext.getString(AppResources.StringIds.complete_checkout_tag))) {

                    Bundle bb = new Bundle();
                    boolean result;
                    boolean resetData;

                    // Absent key means reset: only the stored checkout id and type are cleared,
                    // and the cart tables and local cart are left as they are.
                    if (bundle.containsKey(mContext.getString(AppResources.StringIds.reset_checkout_data))) {
                        resetData = bundle.getBoolean(mContext.getString(AppResources.StringIds.reset_checkout_data));
                    } else {
                        resetData = true;
                    }

                    //flag to indicate whether current checkout is cleared or not
                    boolean isClearCartSuccessful;

                    ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);


                    //reset requested: only the stored checkout is cleared
                    if (resetData) {

                        //clears and notifies checkoutid and checkout type
                        EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                        prefs.remove("checkout_id");
                        prefs.remove("checkout_type");
                        SDKUtility.getInstance(mContext).clearCheckOut();

                        isClearCartSuccessful = true;

                    } else {

                        // local cart and checkout are cleared only if the database was cleared
                        if (dbHelper.clearCart()) {

                            isClearCartSuccessful = true;
                            CartCounter.CartItemUtils.clearLocalCart(LocalCart.getInstance());
                            appDataHandler.clearCartData();

                            //clears and notifies checkoutid and checkout type
                            EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                            prefs.remove("checkout_id");
                            prefs.remove("checkout_type");
                            SDKUtility.getInstance(mContext).clearCheckOut();

                        } else {
                            isClearCartSuccessful = false;
                        }

                    }

                    // The reply always uses what 9, whatever the request's what was, unlike
                    // initLibData, which echoes message.what.
                    Message msg = Message.obtain(null, 9);

                    result = isClearCartSuccessful;
                    bb.putBoolean("REQUEST_STATUS", result);
                    msg.setData(bb);
                    message.replyTo.send(msg);

                }
            }
        } catch (Exception e) {
            // Errors here, including a send failure, are reported only and no reply is sent.
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Loads the wishlist items. When there are any, they are handed to WishListProductTask,
     * which replies to the client; otherwise, or on error, a failed status is sent together
     * with the out-of-stock display setting.
     */
    private void _wishListProductGetRequestApi(final int id, final Messenger replyTo, final Context context) throws JSONException {
        Observer<ArrayList<WishListItem>> observer1 = new Observer<ArrayList<WishListItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<WishListItem> wishListItems) {
                try {
                    // Only a non-empty list starts WishListProductTask, which gets replyTo and
                    // sends the reply itself. An empty list gets an immediate failed status.
                    if (wishListItems.size() > 0) {
                        WishListProductTask wplt = new WishListProductTask(id, replyTo, context, wishListItems, "");
                        wplt.start();
                    } else {
                        boolean outOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.out_of_stock_setting));
                        Message msg = Message.obtain(null, 10);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putBoolean(mContext.getString(AppResources.StringIds.out_of_stock_flag), outOfStockProducts);
                        msg.setData(bundle);
                        replyTo.send(msg);

                    }
                } catch (Exception e) {
                    // Same failed reply as the empty-list branch, so the client always gets the
                    // out-of-stock flag with a false status. A send failure here is only printed,
                    // because nothing else can be done from inside onNext.
                    boolean outOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.out_of_stock_setting));
                    Message msg = Message.obtain(null, 10);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    bundle.putBoolean(mContext.getString(AppResources.StringIds.out_of_stock_flag), outOfStockProducts);
                    msg.setData(bundle);

                    try {
                        replyTo.send(msg);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // Same failed reply when the wishlist source itself reports an error, so the
                // client is answered on every path except onComplete with no onNext.
                boolean outOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.out_of_stock_setting));
                Message msg = Message.obtain(null, 10);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putBoolean(mContext.getString(AppResources.StringIds.out_of_stock_flag), outOfStockProducts);
                msg.setData(bundle);
                try {
                    replyTo.send(msg);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onComplete() {

            }
        };
        // Both sources feed the same observer, so the reply format does not depend on which one is
        // chosen by the flag.
        if (AppConfig.Flags.useWishlistManager){
            WishlistManager.instance.fetchWishlistItems(context)
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.c())
                    .a(observer1);
        } else {
            WishListService.INSTANCE.getWishList(context)
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.c())
                    .a(observer1);
        }
    }
}
