/*
 * Loads one page of a collection's products and sends it to a Messenger as a Message whose what
 * value is messageCode. execute builds a loader from the graph client and the shop domain and asks
 * for the page after cursor, using sortKey. A result goes to deliverProducts, while an error or a
 * missing graph client goes to deliverFailure. pageNumber is a numeric string that both paths
 * parse to decide end-of-list and whether a first-page failure is shown as an empty list.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.buy3.callback.Callbacks.QuadResponseCallback;
import ecommerce.privaza.shopify.buy3.loader.CollectionProductsLoader;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.api.ConnectivityHelper;

public class FeaturedProductsTask extends BaseResponseHandler {
    private Messenger messenger = null;
    private Context context = null;
    private int messageCode;
    private Utility utility;
    private SDKUtility sdkUtility;
    private AppDataHandler appSettings;
    /**
     * Page position passed to the loader; the next cursor the loader returns is not passed on to
     * the receiver.
     */
    private String cursor;
    private String collectionId;
    private String pageNumber;
    /**
     * The caller's bundle; deliverFailure writes the shop domain into it, so the caller sees that
     * change.
     */
    private Bundle extras;
    private String sortKey;
    private boolean featuredOnly;

    public FeaturedProductsTask(int messageCode, Messenger messenger, Context context, String collectionId, String cursor, String pageNumber, Bundle extras, String sortKey, boolean featuredOnly) {
        this.messageCode = messageCode;
        this.messenger = messenger;
        this.context = context;
        this.collectionId = collectionId;
        this.cursor = cursor;
        this.pageNumber = pageNumber;
        this.extras = extras;
        this.sortKey = sortKey;
        this.utility = Utility.getInstance(this.context);
        this.sdkUtility = SDKUtility.getInstance(this.context);
        this.appSettings = AppDataHandler.getInstance(this.context);
        this.featuredOnly = featuredOnly;
    }

    public void execute() {
        // Without a graph client no request is made and the failure path runs at once.
        if (SDKUtility.graphClient() != null) {
            // An empty model handed to the loader; the model the loader returns as data is ignored
            // here.
            ConfigModel configModel = new ConfigModel();
            CollectionProductsLoader productsLoader = new CollectionProductsLoader(ClientFactory.create(),
                    SDKUtility.graphClient(), this.context, this.context.getString(StringIds.shopDomain), featuredOnly);
            productsLoader.loadCollection(this.collectionId, configModel, this.cursor, this.sortKey,
                    new QuadResponseCallback() {
                        @Override
                        public void onError(Throwable throwable) {
                            deliverFailure();
                        }

                        @Override
                        public void onResponse(Object products, Object nextCursor, Object lastPage, Object data) {
                            // The loader returns untyped values, which are cast to the list,
                            // cursor, last-page flag and model, though only the list is used.
                            this.deliverProducts((ArrayList<ProductModel>) products, (String) nextCursor, (Boolean) lastPage, (ConfigModel) data);
                        }

                        public void deliverProducts(ArrayList<ProductModel> productList, String cursor, Boolean isLastPage, ConfigModel data) {
                            FeaturedProductsTask.this.deliverProducts(productList);
                        }
                    });
            return;
        } else {
            deliverFailure();
            return;
        }
    }

    private void deliverProducts(ArrayList<ProductModel> productList) {
        try {
            Message message = Message.obtain(null, this.messageCode);
            Bundle bundle = new Bundle();
            // A non-numeric pageNumber throws here, and the exception is reported to
            // ErrorReportTask instead of a message being sent.
            int page = Integer.parseInt(this.pageNumber);
            // An empty page counts as the end only after the first page: page 3 with no items
            // gives true, page 1 with no items gives false.
            if (productList.size() == 0 && page > 1) {
                bundle.putBoolean("products_end", true);
            } else {
                bundle.putBoolean("products_end", false);
            }
            // The flag is left unset only for an empty first page.
            if (productList.size() > 0 || page > 1) {
                bundle.putBoolean("is_featured_product", true);
            }
            bundle.putParcelableArrayList(this.context.getResources().getString(StringIds.productsKey), productList);
            // The page number is sent as TAG so the receiver can match the reply to its request.
            bundle.putString("TAG", this.pageNumber);
            bundle.putBoolean("REQUEST_STATUS", true);
            message.setData(bundle);
            this.messenger.send(message);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * A failure on the first page while online is reported as a success, with an empty list,
     * "products_end" true and response type "no_api_call"; the message text then stays empty.
     * Later pages, no network, or a bad page number give the load-failed message with
     * REQUEST_STATUS false.
     */
    private void deliverFailure() {
        try {
            Logger.log("appdebug", "Failed to get customer details");
            Message message = Message.obtain(null, this.messageCode);
            Bundle bundle = new Bundle();
            String errorMessage = "";
            boolean requestStatus = false;
            // An inner try, so that a non-numeric page number still produces a failure message
            // instead of no reply.
            try {
                int page = Integer.parseInt(this.pageNumber);
                ConnectivityHelper connectivityHelper = ConnectivityHelper.getInstance(this.context);
                // First page while online: report an empty list instead of an error
                if (page < 2 && connectivityHelper.isNetworkAvailable()) {
                    // Writes to the caller's extras, not to the outgoing bundle.
                    this.extras.putString(this.context.getString(StringIds.shopDomainKey), this.context.getString(StringIds.shopDomain));
                    bundle.putString(this.context.getString(StringIds.responseTypeKey), "no_api_call");
                    bundle.putBoolean("products_end", true);
                    bundle.putParcelableArrayList(this.context.getString(StringIds.productsKey), new ArrayList<ProductModel>());
                    requestStatus = true;
                } else {
                    errorMessage = this.context.getResources().getString(StringIds.loadFailedMessage);
                }
            } catch (Exception e) {
                errorMessage = this.context.getResources().getString(StringIds.loadFailedMessage);
            }
            bundle.putString(this.context.getResources().getString(StringIds.messageKey), errorMessage);
            bundle.putBoolean("REQUEST_STATUS", requestStatus);
            message.setData(bundle);
            this.messenger.send(message);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass()
                    .getSimpleName());
        }
    }
}
