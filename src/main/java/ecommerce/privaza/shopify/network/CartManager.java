package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.buy3.products.VariantFetcher;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.search.ProductFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PreferenceStore;

/**
 * Each instance answers for one request id and one messenger. Which constructor is used decides
 * which entry point can run: variant ids for loadCart, url parameters for fetchProductsForCart, or
 * only a Context for calls that report through a TaskListener.
 */
public class CartManager extends BaseResponseHandler
{

    /**
     * Reloaded from AppDataHandler or the database at the start of most steps, so it holds
     * whichever snapshot the latest step read. The insert error handler matches against the list
     * read before its request was sent.
     */
    ArrayList<ShoppingCartItem> cartItems;
    /**
     * Must be set by one of the first two constructors before any step that sends a reply. With
     * the Context-only constructor it stays null, and the send throws inside the surrounding
     * catch.
     */
    private Messenger messenger = null;
    private Context context = null;
    /**
     * Used as Message.what on every reply so the receiver can tell which request is being
     * answered. It is 0 when the Context-only constructor is used.
     */
    private int requestWhat;
    /**
     * requestParams must hold a "url" for fetchProductsForCart. When it is null, that method goes
     * to loadCart instead. extras is handed unchanged to ProductFetcher.
     */
    private JSONObject requestParams, extras;
    /**
     * Comma-joined ids handed to VariantFetcher by loadCart. It comes from the first constructor,
     * or collectVariantIds rebuilds it from the database before loadCart(true).
     */
    private String variantIds;
    /**
     * updateCartLines always overwrites this; removeCartLinesById sets it only when it is still
     * empty. applyCartDiscounts calls it with SDKUtility's cart after rewriting the database.
     */
    TaskListener cartListener;
    private SDKUtility sdkUtility;
    PreferenceStore preferences = PreferenceStore.getInstance();
    /**
     * Static, so every CartManager adds to and clears the same set. Only loadCart, refreshCart,
     * removeAllCartLines and insertCartItems register their subscriptions here, so only those are
     * cancelled by clearDisposables.
     */
    private static final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Used for loadCart: the variant ids fetched are the ones given here, unless collectVariantIds
     * replaces them.
     */
    public CartManager(int what, Messenger messenger, Context context, String variantIds) {

        this.requestWhat = what;
        this.messenger = messenger;
        this.context = context;
        this.variantIds = variantIds;
        sdkUtility = SDKUtility.getInstance(context);
    }

    /**
     * Used for fetchProductsForCart, where params supplies the product url and extras is passed
     * through to the fetcher.
     */
    public CartManager(int what, Messenger messenger, Context context, JSONObject params, JSONObject extras) {

        this.requestWhat = what;
        this.messenger = messenger;
        this.context = context;
        this.requestParams = params;
        this.extras = extras;
        sdkUtility = SDKUtility.getInstance(context);
    }

    /**
     * Leaves the messenger, requestWhat, variantIds and request parameters unset.
     */
    public CartManager(Context context) {

        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
    }

    /**
     * First cancels every registered subscription. With url parameters, it fetches products and
     * calls onProductsLoaded(products, true), which syncs availability and sends only a status
     * reply. Without them, it runs the full loadCart(false) chain.
     */
    public void fetchProductsForCart() {
        clearDisposables();
        if (requestParams != null) {
            try {
                // The "{shop_url}" placeholder is replaced with the configured shop domain. A
                // missing "url" key throws a JSONException, which the outer catch turns into a
                // failure reply.
                String url = requestParams.getString("url").replace("{shop_url}", AppConfig.instance.getMyshopify_domain());
                // The fetch runs on the io scheduler and the callbacks run on the Android main
                // thread, so the database writes and messenger sends that follow happen on the
                // main thread.
                new ProductFetcher(context, url, extras).fetchProducts()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onNext(Object response) {
                                // The fetcher is expected to emit an ArrayList of ProductModel;
                                // any other type throws here.
                                ArrayList<ProductModel> mProducts = (ArrayList<ProductModel>) response;
                                handleProducts(mProducts);
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    // Exceptions thrown while sending the failure reply are
                                    // swallowed.
                                    sendCartFailure();
                                } catch (Exception e1) {

                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            // Passing true makes syncCartItems skip its list reply, so the caller
                            // receives only REQUEST_STATUS true from onProductsLoaded.
                            public void handleProducts(ArrayList<ProductModel> mProducts) {
                                try {
                                    onProductsLoaded(mProducts, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                sendCartFailure();
            }
        } else {

            loadCart(false);
        }

    }

    /**
     * Sends a reply with REQUEST_STATUS false and no "list", and logs the failure.
     */
    public void sendCartFailure() {
        Logger.logError("shopify", "Failed to get the cart response");

        // The message comes from Android's pool with no target handler, because delivery is done
        // by messenger.send.
        Message m = Message.obtain(null, requestWhat);
        Bundle data = new Bundle();
        data.putString("TAG", context.getString(StringIds.cart_tag));
        data.putBoolean("REQUEST_STATUS", false);
        data.putString("TAG", "list");
        m.setData(data);
        try {
            // If the send fails, the exception is reported through ErrorReportTask and no other
            // reply is tried.
            messenger.send(m);
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName());
        }

    }

    /**
     * The added flag is passed on to syncCartItems as doObtain. With true, syncCartItems sends
     * nothing and this method sends a bare success status. With false, syncCartItems sends the
     * full list and nothing is sent here.
     */
    public void onProductsLoaded(ArrayList<ProductModel> mProducts, boolean added)  {

        try {

            syncCartItems(mProducts, added);

            if (added) {
                Message m = Message.obtain(null, requestWhat);

                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", added);
                m.setData(data);
                messenger.send(m);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * For every stored cart item, searches all variants of all fetched products for its variant
     * id. A match marks the database row available, stores the full product JSON, and gives the
     * item a copy of the product holding only that variant. No match marks the row unavailable.
     * For example, an item with variant "v2" against product P with variants [v1, v2] matches at
     * k=1: variantIndex becomes 1 and the variant list becomes [v2].
     */
    private void syncCartItems(ArrayList<ProductModel> mProducts, boolean doObtain)  {
        try {
            AppDataHandler appData = AppDataHandler.getInstance(context);
            ShopifyDatabaseHelper db = ShopifyDatabaseHelper.getInstance(context);

            cartItems = appData.getCartItems();

            Gson gson = new Gson();
            ArrayList<ShoppingCartItem> cartItemsNew = new ArrayList<ShoppingCartItem>();
            // A null or empty stored cart skips the loop, but the database rows are still
            // republished and, when doObtain is false, the list reply is still sent.
            if (cartItems != null && cartItems.size() > 0) {
                for (int i = 0; i < cartItems.size(); i++) {
                    ShoppingCartItem cartItem = cartItems.get(i);
                    String currentVariantID = cartItem.getVariant_id();
                    boolean foundVariant = false;

                    // With an empty product list nothing matches, so every item that carries a
                    // product is written as unavailable.
                    if (mProducts.size() > 0) {

                        for (int j = 0; j < mProducts.size(); j++) {
                            ProductModel productModel = mProducts.get(j);
                            ArrayList<Variant> mVariants = productModel.getVariantList();

                            for (int k = 0; k < mVariants.size(); k++) {
                                Variant variant = mVariants.get(k);

                                String newVariantID = variant.getVariants_Id();

                                // A stored item with a null variant id throws here, and the whole
                                // sync ends in the outer catch without sending a reply.
                                if (currentVariantID.equals(newVariantID)) {

                                    try {
                                        if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                            String ca = appData.serializeAttributes(cartItem.getCustomAttributes()).toString();
                                        }
                                    } catch (Exception e) {

                                    }

                                    // The row is written before the product is narrowed, so the
                                    // database gets the product JSON with all of its variants.
                                    db.updateCartAvailability(cartItem.getProduct().getProduct_id(),
                                            currentVariantID, gson.toJson(productModel), true, cartItem.getCustomAttributes());
                                    try{
                                        // The variant list is narrowed on the clone, not on
                                        // productModel, because later cart items holding other
                                        // variants of the same product still search that product's
                                        // full list.
                                        ProductModel clonedProduct = (ProductModel) productModel.clone();
                                        ArrayList<Variant> mVariantsClone = new ArrayList<Variant>();
                                        mVariantsClone.add(variant);
                                        if(cartItem.getProduct() != null) {
                                            String productType = cartItem.getProduct().getProduct_type();
                                            if(!TextUtils.isEmpty(productType)){
                                                // The stored product type is kept only when it is
                                                // non-empty; otherwise the fetched product's type
                                                // stays.
                                                clonedProduct.setProduct_type(productType);
                                            }
                                        }
                                        clonedProduct.setVariantList(mVariantsClone);

                                        cartItem.setProduct(clonedProduct);

                                    } catch (Exception e){
                                        // If cloning fails, the item keeps the full product with
                                        // all of its variants, and variantIndex still points into
                                        // that list.
                                        cartItem.setProduct(productModel);
                                    }
                                    foundVariant = true;
                                    if (cartItem.getProduct() != null) {
                                        cartItem.setVariant_id(newVariantID);
                                        cartItem.setVariantIndex(k);
                                        // This leaves only the variant loop; the product loop
                                        // keeps going. If the same variant id appears in two
                                        // products, the item ends with the last matching product
                                        // and index.
                                        break;
                                    }

                                }
                            }
                        }
                    }

                    if (!foundVariant) {
                        // Items with no product are skipped here, so their database rows are not
                        // touched.
                        if (cartItem.getProduct() != null) {

                            try {
                                if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                    String ca = appData.serializeAttributes(cartItem.getCustomAttributes()).toString();
                                }

                            } catch (Exception e) {

                            }
                            db.updateCartAvailability(cartItem.getProduct().getProduct_id(),
                                    currentVariantID, gson.toJson(cartItem.getProduct()), false, cartItem.getCustomAttributes());

                        }
                    }

                    // The flag is set only on the in-memory item. The line below republishes the
                    // database rows, so callers of AppDataHandler see the availability the
                    // database holds.
                    cartItem.setAvailableForSale(foundVariant);
                    cartItemsNew.add(cartItem);
                }
            }
            appData.setCartItems(db.getCartItems());
            // doObtain false means this method owns the reply: the refreshed database list with
            // REQUEST_STATUS true and the cart tag.
            if(!doObtain){
                Message m = Message.obtain(null, requestWhat);
                Bundle data = new Bundle();
                ArrayList<ShoppingCartItem> mItems = db.getCartItems();
                data.putParcelableArrayList("list", mItems);
                data.putBoolean("REQUEST_STATUS", true);
                data.putString("TAG", context.getString(StringIds.cart_tag));
                m.setData(data);
                messenger.send(m);
            }
        } catch (Exception e) {
            // Any exception is reported and ends the sync; no failure reply is sent to the
            // messenger.
            new ErrorReportTask(context, e,
                    AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rewrites the local rows from the remote cart's line items in four ordered steps: reset the
     * stored line ids, save each line, update the available quantities, then delete unavailable
     * rows. After that it reloads the rows, publishes them, notifies cartListener, and sends the
     * list with "update_cart_discount_ui" set.
     */
    private void applyCartDiscounts(List<CartLineItem> lineItems)  {
        try {

            AppDataHandler appData = AppDataHandler.getInstance(context);

            ShopifyDatabaseHelper db = ShopifyDatabaseHelper.getInstance(context);

            cartItems = appData.getCartItems();

            // With no stored items, or with an empty line list, the database is left as it is, but
            // the reply is still sent with the current rows.
            if (cartItems != null && cartItems.size() > 0) {
                // The same map is passed to the save pass and the quantity pass, so whatever the
                // save pass records in it is there when quantities are updated.
                HashMap<String, Integer> updatedPositions = new HashMap<String, Integer>();
                if (lineItems.size() > 0) {
                    db.resetCartLineItemIds();
                    for (int i = 0; i < lineItems.size(); i++) {
                        CartLineItem lineItem = lineItems.get(i);
                        db.saveCartItem(lineItem, updatedPositions, lineItem.customAttributes);
                    }

                    // The quantity pass starts only after every line has been saved, so it sees
                    // the whole saved cart.
                    for (int i = 0; i < lineItems.size(); i++) {
                        CartLineItem lineItem = lineItems.get(i);
                        db.updateAvailQuantity(lineItem, updatedPositions, (LinkedHashMap<String, String>) lineItem.customAttributes);
                    }
                    // Deletion comes last, after both passes have set availability.
                    db.deleteUnavailableCartItems();
                }

            }

            cartItems = db.getCartItems();

            appData.setCartItems(cartItems);
            if (cartListener != null) {
                // Receives SDKUtility's cart, which updateCart or buyerUpdateCart cached just
                // before calling this method.
                cartListener.onTaskCompleted(sdkUtility.getCart());
            }

            Message m = Message.obtain(null, requestWhat);
            Bundle data = new Bundle();
            data.putParcelableArrayList("list", cartItems);
            // This flag lets the receiver tell a discount refresh apart from the plain list reply
            // sent by syncCartItems.
            data.putBoolean("update_cart_discount_ui", true);
            data.putBoolean("REQUEST_STATUS", true);
            data.putString("TAG", context.getString(StringIds.cart_tag));
            m.setData(data);
            messenger.send(m);
        } catch (Exception e) {
            new ErrorReportTask(context, e,
                    AppConfig.instance.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Creates a new remote cart from the given items. On success it saves the cart id under
     * pref_cart_id, so the next loadCart takes the refresh or buyer-update path instead of
     * creating again, then runs updateCart. Failure sends the failure reply. This is the only call
     * that subscribes on a new thread rather than on the io scheduler.
     */
    private void createCart(List<ShoppingCartItem> cartItems) {
        ecommerce.privaza.shopify.cart.CartManager cartService = new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient());

        io.reactivex.Single<Cart> cartObservable = cartService.createCart(cartItems, "", null, null);
        cartObservable.toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        Cart cart = (Cart) o;
                        handleCart(cart);
                    }

                    public void handleCart(Cart cart) {
                        Logger.logDebug("ShopifyCart", "CreateSuccess");
                        preferences.putString(context, context.getPackageName(), context.getResources()
                                .getString(StringIds.pref_cart_id), cart.id);
                        updateCart(cart);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.logDebug("ShopifyCartCreateErr", e.getMessage());
                        sendCartFailure();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends changed line quantities and keeps taskListener as cartListener, so applyCartDiscounts
     * will notify it later too. On success the cart is cached. With useCallback false, the variant
     * ids are rebuilt and loadCart(true) re-syncs and re-inserts lines, ending in a list reply.
     * With true, the listener gets the cart directly. A null cart triggers nothing.
     */
    public void updateCartLines(List<ShoppingCartItem> shoppingCartItems, boolean useCallback, TaskListener taskListener) {
        cartListener = taskListener;
        ecommerce.privaza.shopify.cart.CartManager cartService = new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient());

        io.reactivex.Single<Cart> cartObservable = cartService.updateLines(shoppingCartItems);
        cartObservable.toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        Cart cart = (Cart) o;
                        handleCart(cart);
                    }

                    public void handleCart(Cart cart) {
                        if (cart != null) {
                            Logger.logDebug("ShopifyCart", "CartUpdateSuccess...." + cart.lineItems.size() + "...."+shoppingCartItems.size());
                            sdkUtility.setCart(cart);

                            if (!useCallback) {
                                // Must run before loadCart so the variant fetch covers the items
                                // now stored in the database.
                                collectVariantIds();
                                loadCart(true);
                            } else {
                                taskListener.onTaskCompleted(cart);
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.logDebug("ShopifyCartLineUpdatErr", e.getMessage());
                        // On failure the listener is told only when it is non-null; no messenger
                        // reply is sent.
                        if (taskListener != null) {
                            taskListener.onTaskFailed("failed");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the current remote cart. If one exists, it is cached and every remote line is
     * removed and then re-added from the database. If the result is null or the fetch fails, a new
     * cart is created from the stored items, but only when there are any. With an empty store,
     * nothing is sent.
     */
    public void refreshCart() {
        ecommerce.privaza.shopify.cart.CartManager cartService = new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient());

        io.reactivex.Single<Cart> cartObservable = cartService.fetchCart();
        cartObservable.toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Registered so that a later clearDisposables cancels the fetch.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        Cart cart = (Cart) o;
                        handleCart(cart);
                    }

                    public void handleCart(Cart cart) {
                        if (cart != null) {

                            // an existing cart is emptied and filled again from the stored items
                            sdkUtility.setCart(cart);
                            removeAllCartLines();
                        }else{
                            AppDataHandler appData = AppDataHandler.getInstance(context);
                            cartItems = appData.getCartItems();
                            if(cartItems!=null && cartItems.size()>0) {
                                createCart(cartItems);
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.logDebug("ShopifyCartFetchErr", e.getMessage());
                        AppDataHandler appData = AppDataHandler.getInstance(context);
                        cartItems = appData.getCartItems();
                        if(cartItems!=null && cartItems.size()>0) {
                            createCart(cartItems);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Precondition: SDKUtility holds a cart, which refreshCart sets just before calling this. The
     * line ids are read from that cart, the cache is cleared while the removal is pending, and
     * insertCartItems runs on success. On error the previous cart is restored and no reply or
     * insert follows.
     */
    private void removeAllCartLines() {
        Cart prevCart = sdkUtility.getCart();
        List<ID> lineIds = new ArrayList<ID>();
        // The ids must be collected before the cache is set to null below, because each step reads
        // the cart from SDKUtility.
        for(int i=0; i<sdkUtility.getCart().lineItems.size(); i++) {
            lineIds.add(new ID(sdkUtility.getCart().lineItems.get(i).cartLineItemId));
            Logger.logDebug("CartRemoveId" + i, sdkUtility.getCart().lineItems.get(i).cartLineItemId+"...."+sdkUtility.getCart().lineItems.get(i).variantId);
        }
        sdkUtility.setCart(null);
        new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient())
                .removeLines(lineIds).toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        Cart cart = (Cart) o;
                        handleCart(cart);
                    }

                    public void handleCart(Cart cart) {
                        Logger.logDebug("ShopifyCart", "CartRemoveSuccess");
                        insertCartItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        sdkUtility.setCart(prevCart);
                        Logger.logDebug("ShopifyCartRemoveErr", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Removes every line of the cached cart. On success the stored items are republished from the
     * database. If any remain, variant ids are rebuilt and loadCart(true) re-adds them. If none
     * remain, the discount is recalculated for the returned cart and the listener gets "removed".
     * On error the previous cart is restored and the listener gets "fail".
     */
    public void removeCartLinesById(TaskListener taskListener) {
        Cart prevCart = sdkUtility.getCart();
        // A listener already stored, for example by updateCartLines, is kept in place of the one
        // passed here.
        if(cartListener==null) {
            cartListener = taskListener;
        }
        List<ID> lineIds = new ArrayList<ID>();
        lineIds.clear();
        for(int i=0; i<sdkUtility.getCart().lineItems.size(); i++) {
            lineIds.add(new ID(sdkUtility.getCart().lineItems.get(i).cartLineItemId));
            Logger.logDebug("CartRemoveId" + i, sdkUtility.getCart().lineItems.get(i).cartLineItemId+"...."+sdkUtility.getCart().lineItems.get(i).variantId);
        }
        sdkUtility.setCart(null);
        new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient())
                .removeLines(lineIds).toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        Cart cart = (Cart) o;
                        handleCart(cart);
                    }

                    public void handleCart(Cart cart) {

                        // A null cart is ignored, so neither the listener nor the messenger hears
                        // about it.
                        if (cart != null) {


                            ShopifyDatabaseHelper db = ShopifyDatabaseHelper.getInstance(context);
                            AppDataHandler appData = AppDataHandler.getInstance(context);
                            appData.setCartItems(db.getCartItems());
                            Logger.logDebug("ShopifyCart", "CartRemoveByIdSuccess..." + appData.getCartItems().size());
                            if (appData.getCartItems().size() > 0) {
                                collectVariantIds();
                                loadCart(true);
                            } else {
                                // On this branch the returned cart is used only for the discount
                                // calculation and is not cached.
                                sdkUtility.calculateDiscountAmount(cart);
                                if (taskListener != null) {
                                    taskListener.onTaskCompleted("removed");
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        sdkUtility.setCart(prevCart);
                        if (taskListener != null) {
                            taskListener.onTaskFailed("fail");
                        }
                        Logger.logDebug("ShopifyCartRemoveBIdErr", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Adds the current database rows to the remote cart as lines, then runs updateCart, which
     * leads to applyCartDiscounts and the list reply. With no stored rows, no request is made and
     * nothing is sent.
     */
    private void insertCartItems() {
        AppDataHandler appData = AppDataHandler.getInstance(context);
        ShopifyDatabaseHelper db = ShopifyDatabaseHelper.getInstance(context);

        cartItems = db.getCartItems();
        if(cartItems!=null && cartItems.size()>0) {
            ecommerce.privaza.shopify.cart.CartManager cartService = new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient());
            io.reactivex.Single<Cart> cartObservable = cartService.addLines(cartItems);
            cartObservable.toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Object o) {
                            Cart cart = (Cart) o;
                            handleCart(cart);
                        }

                        public void handleCart(Cart cart) {
                            if (cart != null) {
                                Logger.logDebug("ShopifyCart", "CartInsertSuccess..." + cart.lineItems.size());

                                updateCart(cart);
                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            Logger.logDebug("ShopifyCartInsertErr", e.getMessage());
                            boolean badVariants = false;
                            try {
                                // variants named in the error message are marked unavailable
                                String error = e.getMessage();
                                String[] errArr = error.split("\\.");

                                for (int i = 0; i < errArr.length; i++) {
                                    String str = errArr[i];
                                    // A piece without the prefix throws here and jumps to the
                                    // catch. Variants later in the message are then not checked
                                    // and refreshCart is not called, although rows already marked
                                    // stay marked.
                                    String variantId = str.split("gid://shopify/ProductVariant/")[1].split("\\s+")[0];
                                    Log.e("VariantId", variantId);
                                    for (int j = 0; j < cartItems.size(); j++) {
                                        ShoppingCartItem cartItem = cartItems.get(j);
                                        // Matches only when the stored variant id equals the text
                                        // taken from the message exactly.
                                        if (variantId.trim().equals(cartItem.getVariant_id())) {

                                            try {
                                                if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                                    String ca = appData.serializeAttributes(cartItem.getCustomAttributes()).toString();
                                                }

                                            } catch (Exception ee) {

                                            }
                                            db.updateCartAvailability(cartItem.getProduct().getProduct_id(),
                                                    variantId.trim(), new Gson().toJson(cartItem.getProduct()), false, cartItem.getCustomAttributes());

                                            badVariants = true;
                                        }

                                    }
                                }
                                // After at least one row is marked unavailable, the rows are
                                // republished and refreshCart rebuilds the remote cart from them.
                                if (badVariants) {
                                    appData.setCartItems(db.getCartItems());
                                    refreshCart();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            Logger.logDebug("onComplete", "onComplete");
                        }
                    });
        }
    }

    /**
     * Adds only the given items as new remote lines, not the stored rows. The parameter hides the
     * cartListener field, so the field is not changed. On success the listener gets the cart
     * before updateCart rewrites the database and sends the list. A null or empty list does
     * nothing and never calls the listener.
     */
    public void addToCart(ArrayList<ShoppingCartItem> addCartList, TaskListener cartListener) {

        if(addCartList!=null && addCartList.size()>0) {
            ecommerce.privaza.shopify.cart.CartManager cartService = new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient());
            io.reactivex.Single<Cart> cartObservable = cartService.addLines(addCartList);
            // The cached cart stays null until this request succeeds; on failure it is not
            // restored.
            sdkUtility.setCart(null);

            cartObservable.toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(Object o) {
                            Cart cart = (Cart) o;
                            handleCart(cart);
                        }

                        public void handleCart(Cart cart) {
                            if (cart != null) {
                                Logger.logDebug("ShopifyCart", "CartInsertSuccess..." + cart.lineItems.size());

                                sdkUtility.setCart(cart);
                                sdkUtility.calculateDiscountAmount(cart);
                                if (cartListener != null) {
                                    cartListener.onTaskCompleted(cart);
                                }
                                updateCart(cart);
                            }
                        }


                        @Override
                        public void onError(Throwable e) {
                            Logger.logDebug("ShopifyCartInsertErrdir", e.getMessage());
                            e.printStackTrace();
                            if(cartListener !=null){
                                cartListener.onTaskFailed("error");
                            }
                        }

                        @Override
                        public void onComplete() {
                            Logger.logDebug("onComplete", "onComplete");
                        }
                    });
        }
    }

    /**
     * Caches the cart, computes its discount, then applies the line items of the cached cart,
     * which is the same object that was passed in.
     */
    public void updateCart(Cart cart){
        sdkUtility.setCart(cart);
        sdkUtility.calculateDiscountAmount(cart);
        applyCartDiscounts(sdkUtility.getCart().lineItems);
    }

    /**
     * Sends the buyer identity to the remote cart. With isRefresh false, the returned cart is
     * cached and its lines applied directly. With true, refreshCart does a full remove-and-re-add.
     * A null cart or an error sends no reply.
     */
    public void buyerUpdateCart(boolean isRefresh){
        new ecommerce.privaza.shopify.cart.CartManager(context, SDKUtility.getNoCacheGraphClient()).updateBuyerIdentity().toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        Cart cart = (Cart) o;
                        handleCart(cart);
                    }

                    public void handleCart(Cart cart) {
                        if (cart != null) {
                            Logger.logDebug("ShopifyCart", "cartBuyerUpdateSuccess");
                            if(!isRefresh) {
                                sdkUtility.setCart(cart);
                                sdkUtility.calculateDiscountAmount(cart);
                                applyCartDiscounts(sdkUtility.getCart().lineItems);
                            }else{
                                refreshCart();
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        Logger.logDebug("ShopifyCartBuyerUpdtErr", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Logger.logDebug("BuyerUpdate", "onComplete");
                    }
                });
    }

    /**
     * Fetches variants for variantIds; the results go to onProductsLoaded(false), so syncCartItems
     * sends the list reply. onComplete then picks the remote step. For example, with
     * insertCartItemsFirst false, a saved cart id and a logged-in user, the chain is
     * buyerUpdateCart(true), then refreshCart, removeAllCartLines, insertCartItems, and finally
     * applyCartDiscounts.
     */
    public void loadCart(boolean insertCartItemsFirst) {
        // The login state is read when loading starts, not when the fetch completes.
        boolean isLoggedIn = preferences.getBoolean(context, context.getPackageName(),
                context.getString(StringIds.pref_logged_in), false);

        io.reactivex.observers.DisposableObserver productRequest = new VariantFetcher(SDKUtility.getNoCacheGraphClient(), context).fetchVariants(variantIds)
                .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object response) {
                        handleProducts((ArrayList<ProductModel>) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After onError, RxJava does not call onComplete, so a failed fetch sends
                        // the failure reply and starts no remote step.
                        try {
                            sendCartFailure();
                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onComplete() {
                        if (insertCartItemsFirst) {
                            insertCartItems();
                        } else {
                            AppDataHandler appData = AppDataHandler.getInstance(context);
                            cartItems = appData.getCartItems();
                            // no stored cart id: create a cart from the stored items
                            if (preferences.getString(context, context.getPackageName(), context.getResources()
                                    .getString(StringIds.pref_cart_id), "").isEmpty()) {
                                // Without a saved cart id, a cart is created only when there are
                                // stored items; otherwise nothing more happens.
                                if(cartItems!=null && cartItems.size()>0) {
                                    createCart(cartItems);
                                }
                            } else if (isLoggedIn) {
                                // update the cart with the buyer identity
                                buyerUpdateCart(true);
                            } else {
                                refreshCart();
                            }
                        }
                    }

                    public void handleProducts(ArrayList<ProductModel> mProducts) {
                        try {
                            onProductsLoaded(mProducts, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Registered so that fetchProductsForCart's clear can cancel a pending load.
        disposables.add(productRequest);
    }

    /**
     * Rebuilds variantIds from the database rows: each row's own variant id, plus every non-empty
     * "variant_id" listed in its "pa_linked_products" attribute. The attribute named by the
     * product's exclude setting is dropped first. The HashSet removes duplicates and does not keep
     * order; for example, rows v1 (linked to v7) and v2 give the three ids joined in set order.
     */
    public void collectVariantIds(){
        HashSet<String> variantIds = new HashSet<String>();
        ShopifyDatabaseHelper db = ShopifyDatabaseHelper.getInstance(context);
      cartItems = db.getCartItems();

      for(int i=0; i<cartItems.size(); i++) {
        // Each stored row must carry a product, because getExcludeProperties is called on it
        // without a null check.
        ProductModel product=cartItems.get(i).getProduct();
        variantIds.add(cartItems.get(i).getVariant_id());
        LinkedHashMap<String, String> customProperties = cartItems.get(i).getCustomAttributes();
        LinkedHashMap<String, String> customPropertiesFiltered = new LinkedHashMap<String, String>();
        boolean hasExcludedProperty = false;
        if(product.getExcludeProperties()!=null){
          String excludedProperty = product.getExcludeProperties();
          if(!TextUtils.isEmpty(excludedProperty) && customProperties!=null){
            for (Map.Entry<String, String> caEntry : customProperties.entrySet()) {
              String key = caEntry.getKey();
              String value = caEntry.getValue();
              // The match ignores case. Only one attribute key is dropped; if that key is
              // "pa_linked_products", the linked ids of that row are skipped.
              if(!excludedProperty.equalsIgnoreCase(key)){
                customPropertiesFiltered.put(key, value);
              }
            }
            // Set whenever filtering ran, even if no key matched; in that case the filtered map
            // holds the same entries.
            hasExcludedProperty = true;
          }
        }

        if(hasExcludedProperty){
          customProperties = customPropertiesFiltered;
        }

        // add the variant ids of linked products
        if(customProperties!=null && customProperties.containsKey("pa_linked_products")){
          try {
            String linkedProdJsonArray = customProperties.get("pa_linked_products");
            // Malformed JSON, or an entry without "variant_id", ends the loop for this row only.
            // Ids added before the failure stay in the set.
            JSONArray linkedProductJArray = new JSONArray(linkedProdJsonArray);
            for (int j = 0; j < linkedProductJArray.length(); j++) {
              JSONObject prodPivot = linkedProductJArray.getJSONObject(j);
              String variantId = prodPivot.getString("variant_id");
              if(!TextUtils.isEmpty(variantId)){
                variantIds.add(variantId);
              }
            }
          } catch (Exception ex){

          }
        }

        // Assigned inside the loop, so the field holds the full set after the last row. With no
        // stored rows, the loop never runs and the previous value remains.
        this.variantIds = TextUtils.join(",", variantIds);
      }
    }

    /**
     * Disposes every subscription registered by any instance, since the set is static.
     */
    private void clearDisposables () {
        disposables.clear();
    }
}
