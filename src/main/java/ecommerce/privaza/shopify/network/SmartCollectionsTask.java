/*
 * Downloads the store's smart collections with a basic-auth GET and saves those with an image and
 * a publish date as banners through AppDataHandler. fetchSmartCollections sends the request with
 * AsyncRequestSender, which calls back onSuccess or onFailure on this handler. onSuccess parses
 * and saves the collections with CollectionParser, then sends a Message with REQUEST_STATUS true.
 * onFailure sends one with false and saves nothing. The saved list can be cut to a banner limit
 * read from EncryptedPrefs.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.Utility;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.api.AsyncRequestSender;
import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class SmartCollectionsTask extends BaseResponseHandler {

    private Messenger messenger = null;
    private Context context = null;
    private int messageWhat;
    private Utility utility;

    /**
     * Utility supplies the API key, token and URL used by fetchSmartCollections.
     */
    public SmartCollectionsTask(int messageId, Messenger messenger, Context context) {
        this.messageWhat = messageId;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
    }

    public void fetchSmartCollections() {
        AsyncRequestSender requestSender = new AsyncRequestSender(this);
        // The credentials and the URL both come from Utility.
        requestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());

        requestSender.get(utility.getURL(1));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Logger.log("shopify", "Failed to get the smart collection");
        Message warningMessage = Message.obtain(null, messageWhat);
        Bundle resultData = new Bundle();
        resultData.putBoolean("REQUEST_STATUS", false);
        warningMessage.setData(resultData);

        try {
            messenger.send(warningMessage);
        } catch (RemoteException e1) {
            e1.printStackTrace();
            new ErrorReportTask(context, e1, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            new CollectionParser(new String(response)).parse();
            Message warningMessage = Message.obtain(null, messageWhat);
            Bundle resultData = new Bundle();
            resultData.putBoolean("REQUEST_STATUS", true);
            warningMessage.setData(resultData);
            messenger.send(warningMessage);
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * An inner class so it can use the outer task's context. It keeps its own copy of the JSON
     * because the holder's field is private.
     */
    class CollectionParser extends RawJsonHolder {

        String jsonText = null;

        CollectionParser(String json) {
            super(json);
            jsonText = json;
        }

        /**
         * Builds, for each collection that has an image key and a published_at, a BannerModel
         * wrapping a CategoryModel, positioned at the collection's index i in the JSON array, then
         * saves the list. A collection without an image is skipped but its index still counts, so
         * positions can have gaps. For example, with images only at indexes 0 and 2, the positions
         * are 0 and 2.
         */
        public void parse() {
            String id, title, body_html, updated_at, published_at, created_at, src,sortOrder;
            ArrayList<BannerModel> bannerModels = new ArrayList<BannerModel>();
            AppDataHandler handler = AppDataHandler.getInstance(context);
            try {
                JSONObject responseObject = new JSONObject(jsonText);
                // A missing smart_collections array throws JSONException, which is caught below,
                // leaving the list empty.
                JSONArray smartCollections = responseObject.getJSONArray("smart_collections");
                for (int i = 0; i < smartCollections.length(); i++) {
                    CategoryModel categoryModel = new CategoryModel();
                    BannerModel model = new BannerModel();
                    JSONObject jsonObject = smartCollections.getJSONObject(i);
                    // Missing and JSON-null fields both become empty strings, since isNull is true
                    // for both.
                    body_html = (!jsonObject.isNull("body_html")) ? jsonObject.getString("body_html") : "";
                    id = (!jsonObject.isNull("id")) ? jsonObject.getString("id") : "";
                    published_at = (!jsonObject.isNull("published_at")) ? jsonObject.getString("published_at") : "";
                    title = (!jsonObject.isNull("title")) ? jsonObject.getString("title") : "";
                    updated_at = (!jsonObject.isNull("updated_at")) ? jsonObject.getString("updated_at") : "";
                    sortOrder = (!jsonObject.isNull("sort_order")) ? jsonObject.getString("sort_order") : "";
                    // A per-item try: a bad image object skips just this collection and the loop
                    // continues.
                    try{
                        ImageInfo imageInfoo = new ImageInfo();
                        // has() is also true for a JSON null image. getJSONObject then throws, and
                        // the inner catch skips the item.
                        if (jsonObject.has("image")) {
                            JSONObject imageObject = jsonObject.getJSONObject("image");
                            created_at = (!imageObject.isNull("created_at")) ? imageObject.getString("created_at") : "";
                            src = (!imageObject.isNull("src")) ? imageObject.getString("src") : "";
                            imageInfoo.setCreated_at(created_at);
                            imageInfoo.setSrc(src);

                            // The banner and its category share one ImageInfo instance.
                            categoryModel.setImageInfo(imageInfoo);
                            model.setImageInfo(imageInfoo);

                            model.setType_of_banner(context.getString(AppResources.StringIds.collection_banner_type));
                            // The banner id and the parent id both take the collection id.
                            model.setBanner_id(id);
                            model.setParent_id(id);
                            model.setBanner_name(title);
                            model.setDescription(body_html);
                            model.setIsAvailable(true);
                            model.setPosition(i);
                            model.setPublished_at(published_at);
                            model.setUpdated_at(updated_at);

                            categoryModel.setCategory_id(id);
                            categoryModel.setCategory_name(title);
                            categoryModel.setDescription(body_html);
                            categoryModel.setIsAvailable(true);
                            categoryModel.setPosition(i);
                            categoryModel.setPublished_at(published_at);
                            categoryModel.setUpdated_at(updated_at);
                            categoryModel.setSortOrder(sortOrder);

                            model.setCategoryModel(categoryModel);
                            // Collections without a publish date are built but not kept; the
                            // literal text "null" also counts as unpublished.
                            if(!TextUtils.isEmpty(published_at) && !published_at.equalsIgnoreCase("null")) {
                                bannerModels.add(model);
                            }
                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
                new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }
            // A limit of -1, also the default when none is stored, saves every banner. A limit N
            // saves the first N in array order; for example, limit 3 with 5 banners keeps the
            // first three. A limit of 0, or any other negative value, saves an empty list.
            if(bannerModels.size() > 0){
                EncryptedPrefs prefs = new EncryptedPrefs(context,context.getPackageName());
                int bannerLimit = prefs.getInt2(context.getString(AppResources.StringIds.banner_limit_key), -1);
                int collectionSize = bannerModels.size();
                if (bannerLimit == -1) {
                    handler.saveBanners(bannerModels);
                } else {
                    if (collectionSize > bannerLimit) {
                        ArrayList<BannerModel> models = new ArrayList<>();
                        for (int i = 0; i < bannerLimit; i++) {
                            models.add(i, bannerModels.get(i));
                        }
                        handler.saveBanners(models);
                    } else {
                        handler.saveBanners(bannerModels);
                    }
                }
            }else{
                // An empty result is still passed to saveBanners.
                handler.saveBanners(bannerModels);
            }
        }

    }

}
