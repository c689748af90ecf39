/*
 * Looks up a product by barcode. The barcode is sent as a search query through
 * ProductSearchLoader, and the returned products are scanned for a variant whose barcode matches
 * it exactly. The outcome goes to the messenger as a Message with what 57, carrying the barcode,
 * REQUEST_STATUS and the matching ProductModel when one is found. A missing graph client or a
 * loader error sends the same kind of Message with an error entry instead.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.ProductSearchLoader;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.util.List;

import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;

public class ProductByBarcodeTask extends BaseResponseHandler {

    private Messenger messenger = null;
    private Context context = null;
    private int messageWhat;
    private String barcode;
    private Bundle extras;
    private boolean forceRefresh;

    /**
     * barcode must be non-null, because handleProducts calls barcode.equals on it.
     */
    public ProductByBarcodeTask(int messageId, Messenger messenger, Context context, String barcode, Bundle extras, boolean forceRefresh) {
        this.messageWhat = messageId;
        this.messenger = messenger;
        this.context = context;
        this.barcode = barcode;
        this.extras = extras;
        this.forceRefresh = forceRefresh;
    }

    /**
     * Without a graph client no search is made and a failure goes out at once. Otherwise the
     * loader reports back through the callback, whose onResponse treats the result as a list of
     * ProductModel.
     */
    public void fetchProduct() {
        if (SDKUtility.graphClient() != null) {
            ConfigModel config = new ConfigModel();

            new ProductSearchLoader(ClientFactory.create(),SDKUtility.graphClient(),context,context.getString(AppResources.StringIds.loader_query_type),false)
            .loadProducts(barcode,config , new Callbacks.SingleCallback() {
                @Override
                public void onResponse(Object products) {
                    handleProducts((List<ProductModel>) products);
                }

                @Override
                public void onError(Throwable throwable) {
                    // A loader error gets the same failure reply as a missing client.
                    sendFailure();
                }
            });
        } else {
            sendFailure();
        }
    }

    /**
     * Picks the first product, in list order, that has any variant whose non-empty barcode equals
     * the scanned one exactly (case-sensitive). For example, if products A and B both match, A is
     * returned.
     */
    private void handleProducts(List<ProductModel> models) {
        try {
            ProductModel model = null;
            Message warningMessage = Message.obtain(null, 57);
            Bundle resultData = new Bundle();
            for (ProductModel productModel : models) {
                List<Variant> variantList = productModel.getVariantList();
                for (Variant variant : variantList) {
                    if (!TextUtils.isEmpty(variant.getBarcode()) && barcode.equals(variant.getBarcode())) {
                        model = productModel;
                        // break leaves only the variant loop; the check below then stops the
                        // product loop.
                        break;
                    }
                }
                if (model != null) {
                    break;
                }
            }

            // The barcode is echoed back on both the found and not-found outcomes.
            resultData.putString(context.getString(AppResources.StringIds.barcode_key), barcode);
            if (model != null) {
                resultData.putParcelable(context.getResources().getString(AppResources.StringIds.product_key), model);
                resultData.putBoolean("REQUEST_STATUS", true);
            } else {
                resultData.putBoolean("REQUEST_STATUS", false);
            }

            warningMessage.setData(resultData);
            messenger.send(warningMessage);
        } catch (Exception e) {
            // Exceptions here are only printed, so in that case no reply Message is sent.
            e.printStackTrace();
        }
    }

    /**
     * The failure reply also sets error_key to "no_api_call", on both the no-client path and the
     * loader-error path.
     */
    private void sendFailure() {
        try {
            Message warningMessage = Message.obtain(null, 57);
            Bundle resultData = new Bundle();
            resultData.putString(context.getString(AppResources.StringIds.barcode_key), barcode);
            resultData.putString(context.getString(AppResources.StringIds.error_key), "no_api_call");
            resultData.putBoolean("REQUEST_STATUS", false);
            warningMessage.setData(resultData);
            messenger.send(warningMessage);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }


}
