package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.Utility;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;

/**
 * Loads the shop's category tree (its navigation links) from the app proxy, keeps it in
 * AppDataHandler, tells the category screen by a "category_broadcast" of the navigation-link type
 * and emits a Bundle with REQUEST_STATUS and the categories' json under "TAG".
 */
public class CategoryTask {

    private final Context context;

    public CategoryTask(Context context) {
        this.context = context;
    }

    /**
     * The call runs only on subscribe, on the subscribing thread. Preview apps ask for the
     * preview navigation.
     */
    public io.reactivex.Observable<Bundle> fetchCategories() {
        Utility utility = Utility.getInstance(context);
        String url = AppConfig.config.is_preview_app()
                ? utility.getURL(LibConstants.REQUEST_TYPE.ALL_CATEGORY_PREVIEW_REQUEST)
                : utility.getURL(LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        return io.reactivex.Observable.create(emitter -> {
            try {
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable(""));
                    }
                    return;
                }
                JSONArray categories = new JSONObject(response.body().string()).getJSONArray("data");
                ArrayList<CategoryModel> categoryModels = new ArrayList<>();
                parse(categories, "", categoryModels);
                AppDataHandler appDataHandler = AppDataHandler.getInstance(context);
                appDataHandler.saveCollections(categoryModels);
                appDataHandler.setCategoryLoaded(true);
                AppDataHandler.categoryFetchFailed = false;
                // the navigation links come whole in one reply: no collection pages follow
                AppDataHandler.categoryRequestDone = true;
                AppDataHandler.noMoreCollections = true;
                context.sendBroadcast(new Intent("category_broadcast").putExtra("type", "category_main_menu"));
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", categories.toString());
                if (!emitter.isDisposed()) {
                    emitter.onNext(bundle);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * The top entries form the list; each entry's "links" become its sub categories, which carry its id as parent.
     */
    private void parse(JSONArray categories, String parentId, ArrayList<CategoryModel> categoryModels) {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category == null) {
                continue;
            }
            CategoryModel model = new CategoryModel();
            model.setCategory_id(category.optString("id"));
            model.setCategory_name(category.optString("title"));
            model.setHandle(category.optString("handle"));
            // a collection link is what the category screens call a category, a page link their web type with the page's URL
            String type = category.optString("type");
            model.setCategoryType("collection".equals(type) ? context.getString(AppResources.StringIds.collection)
                    : "page".equals(type) ? context.getString(AppResources.StringIds.category_type_web) : type);
            if ("page".equals(type))
                model.setTags(category.optString("url"));
            model.setDescription(category.optString("body_html"));
            model.setParent_id(parentId);
            model.setPosition(i);
            model.setIsAvailable(true);
            if (!category.isNull("image")) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc(category.optString("image"));
                model.setImageInfo(imageInfo);
            }
            categoryModels.add(model);
            JSONArray links = category.optJSONArray("links");
            if (links != null) {
                parse(links, model.getCategory_id(), model.getSubCategories());
            }
        }
    }
}
