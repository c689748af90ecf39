/*
 * Sends a GET to the custom-collection URL with basic auth built from Utility's app API key and
 * token. AsyncRequestSender then calls back onSuccess or onFailure on this handler. onSuccess
 * parses the body into BannerModels, saves them as promo banners and replies true. A parse error
 * is reported and replies false without saving. onFailure only logs and replies false, and every
 * reply carries just REQUEST_STATUS.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.Utility;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.api.AsyncRequestSender;
import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

/**
 * Fallback for the promo banners: fetches the custom collections over REST with basic auth and
 * stores the published ones that have an image as promo banners.
 */
public class PromoCollectionsTask extends BaseResponseHandler {
    /**
     * Message code for the reply to messenger.
     */
    private final int messageWhat;
    private final Messenger messenger;
    private final Context context;
    private final Utility utility;

    public PromoCollectionsTask(int messageWhat, Messenger messenger, Context context) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.utility = Utility.getInstance(context);
    }

    public void fetchPromoCollections() {
        AsyncRequestSender requestSender = new AsyncRequestSender(this);
        requestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        requestSender.get(utility.getURL(LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Logger.log("shopify", "Failed to get the promo collections");
        reply(false);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            // The body is decoded with the platform's default charset.
            parse(new String(response));
            reply(true);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            reply(false);
        }
    }

    /**
     * A collection counts only with an image key and a published_at. A null published_at, an empty
     * one or the text "null" all mean unpublished and are skipped.
     */
    private void parse(String json) throws Exception {
        ArrayList<BannerModel> bannerModels = new ArrayList<>();
        JSONArray collections = new JSONObject(json).getJSONArray("custom_collections");
        for (int i = 0; i < collections.length(); i++) {
            JSONObject collection = collections.getJSONObject(i);
            String publishedAt = collection.isNull("published_at") ? "" : collection.getString("published_at");
            if (!collection.has("image") || publishedAt.isEmpty() || publishedAt.equalsIgnoreCase("null")) {
                continue;
            }
            // getString returns numbers as their text, so a numeric id becomes a string here.
            String id = collection.isNull("id") ? "" : collection.getString("id");
            String title = collection.isNull("title") ? "" : collection.getString("title");
            JSONObject image = collection.getJSONObject("image");
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setSrc(image.isNull("src") ? "" : image.getString("src"));
            imageInfo.setCreated_at(image.isNull("created_at") ? "" : image.getString("created_at"));

            CategoryModel categoryModel = new CategoryModel();
            categoryModel.setCategory_id(id);
            categoryModel.setCategory_name(title);
            categoryModel.setImageInfo(imageInfo);
            categoryModel.setIsAvailable(true);
            // The position is the index in the full array, so skipped collections leave gaps.
            // Example: if the first two are skipped, the third still gets 2.
            categoryModel.setPosition(i);
            categoryModel.setPublished_at(publishedAt);

            // The banner and its CategoryModel share one ImageInfo object, and the collection id
            // serves as both banner id and parent id.
            BannerModel model = new BannerModel();
            model.setType_of_banner(context.getString(AppResources.StringIds.collection_banner_type));
            model.setBanner_id(id);
            model.setParent_id(id);
            model.setBanner_name(title);
            model.setImageInfo(imageInfo);
            model.setIsAvailable(true);
            model.setPosition(i);
            model.setPublished_at(publishedAt);
            model.setCategoryModel(categoryModel);
            bannerModels.add(model);
        }
        // Saved once after the loop, so an exception partway through saves nothing. A response
        // with no qualifying collection saves an empty list.
        AppDataHandler.getInstance(context).savePromoBanners(bannerModels);
    }

    /**
     * Only the status is sent, with no tag or data; the receiver reads the banners from
     * AppDataHandler.
     */
    private void reply(boolean status) {
        try {
            Message message = Message.obtain(null, messageWhat);
            Bundle resultData = new Bundle();
            resultData.putBoolean("REQUEST_STATUS", status);
            message.setData(resultData);
            messenger.send(message);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
