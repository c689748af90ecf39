/*
 * Downloads one JSON document holding both hero banners and promo banners, stores the enabled
 * lists through AppDataHandler, and reports each section to the caller's Messenger. loadBanners
 * subscribes to fetchBannerJson, whose emitter makes the blocking HTTP call. handleResponse then
 * calls parseBanners, which sets the bannersEmpty and promoBannersEmpty flags that handleResponse
 * reads right after. Message code 2 is used for banners and 3 for promo banners. A section that
 * comes back empty is handed to SmartCollectionsTask or PromoCollectionsTask under the same code,
 * a disabled section gets a message with REQUEST_STATUS and SHOW false, and a failed request goes
 * through sendFailure, which applies the same per-section fallback.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.data.Utils;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class BannerFetcher {


    private Messenger replyTo = null;
    private Context context = null;
    private int requestType;
    private Utils utils;
    private Utility utility;
    /**
     * Set to true only by parseBanners, when the enabled section parses to no entries or the JSON
     * fails; nothing here clears it again on this instance.
     */
    private boolean bannersEmpty = false;
    private boolean promoBannersEmpty = false;
    /**
     * Feature switches read once in the constructor from encrypted prefs, defaulting to true when
     * unset; they decide which sections are parsed, saved and reported.
     */
    boolean promoEnabled = false;
    boolean bannersEnabled =false;

    public BannerFetcher(int requestType,
                         Messenger replyTo, Context context) {
        this.requestType = requestType;
        this.replyTo = replyTo;
        this.context = context;
        utility = Utility.getInstance(context);
        utils = new Utils(this.context);
        final EncryptedPrefs app_pref = new EncryptedPrefs(this.context, this.context.getPackageName());
        promoEnabled = app_pref.getBoolean2(this.context.getString(R.string.featureContext_promoEnable), true);
        bannersEnabled = app_pref.getBoolean2(this.context.getString(R.string.featureContext_bannerEnable), true);
    }

    public void loadBanners() {

        // subscribeOn puts the Observable body, including the HTTP call and parsing, on a new
        // thread, while onNext and onError are handled on the main thread.
        fetchBannerJson().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object integer) {
                        // Each emitted value is a message code, and handleResponse emits up to two
                        // of them, one per section.
                        sendMessage((Integer) integer);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendFailure();
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void sendMessage(Integer integer) {
                        try {
                            // -1 means the section was already handed to a fallback task or
                            // answered directly, so nothing is sent; 2 or 3 becomes a message with
                            // REQUEST_STATUS true.
                            if (integer != -1) {
                                Message msg = Message.obtain(null, integer);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                msg.setData(bundle);
                                replyTo.send(msg);
                            }
                        }catch (Exception e){}
                    }
                });
    }

    public Observable<Integer> fetchBannerJson() {

        // Relaxes StrictMode for the calling thread so that no thread policy is enforced on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        String smartCollectionsUrl = "";
        // Preview builds add app=preview to the query; both variants append the my_key resource
        // string to the URL from getURL(19).
        if (AppConfig.appData.is_preview_app()) {
            smartCollectionsUrl = utility.getURL(19) + "&app=preview&" + context.getString(R.string.my_key);
        } else
            smartCollectionsUrl = utility.getURL(19) + "&" + context.getString(R.string.my_key);
        Logger.log("Customer URL", smartCollectionsUrl);

        // The client and request are built when fetchBannerJson is called, but the network call
        // only happens once the Observable is subscribed.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(smartCollectionsUrl)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                Response response;
                try {
                    // Blocking call that runs on the subscribing thread, which loadBanners sets to
                    // a new thread.
                    response = client.newCall(request).execute();
                    boolean isSuccessful = response.isSuccessful();

                    if (isSuccessful) {

                        String responseString = response.body().string();
                        handleResponse(responseString, emitter);
                    }
                    // A non-2xx status reaches onError with an empty message, which loadBanners
                    // turns into sendFailure.
                    if (!isSuccessful) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network or body-reading failures take the same error path to sendFailure.
                    emitter.onError(e);
                }

            }
        });
    }

    /**
     * Fallback used when the banner JSON could not be used. For each enabled section it starts the
     * dedicated task with that section's code (2 or 3); otherwise it tells the caller not to show
     * the section. The two sections are handled independently, so the caller can receive two
     * messages.
     */
    public void sendFailure() {
        Logger.log("shopify", "Failed to get promo image");

        if(bannersEnabled){
            new SmartCollectionsTask(2, replyTo, context).fetchSmartCollections();
        }else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putBoolean("SHOW", false);
            Message msg = Message.obtain(null, 2);
            msg.setData(bundle);
            try {
                replyTo.send(msg);
            } catch (RemoteException e) {
                // A failed reply is reported through ErrorReportTask instead of being rethrown.
                new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }

        if(promoEnabled){
            new PromoCollectionsTask(3, replyTo, context).fetchPromoCollections();
        }else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putBoolean("SHOW", false);
            Message msg = Message.obtain(null, 3);
            msg.setData(bundle);
            try {
                replyTo.send(msg);
            } catch (RemoteException e) {
                new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }


    }

    /**
     * Relies on parseBanners having set the empty flags first; it emits at most one code per
     * section, banners before promo.
     */
    public void handleResponse(String responseString, ObservableEmitter<Integer> emitter) {

        try {
            // parseBanners catches its own errors and turns them into empty flags, so a malformed
            // body still reaches the branches below and falls back per section.
            parseBanners(responseString);
            if(bannersEnabled) {
                if (!bannersEmpty) {

                    emitter.onNext(2);
                } else {
                    // Emits -1 so loadBanners sends nothing for banners, and SmartCollectionsTask
                    // takes over the section under code 2.
                    emitter.onNext(-1);
                    new SmartCollectionsTask(2, replyTo, context).fetchSmartCollections();
                }
            }else{
                // Disabled section: the caller is answered directly with REQUEST_STATUS and SHOW
                // both false.
                emitter.onNext(-1);
                Message msg = Message.obtain(null, 2);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putBoolean("SHOW", false);
                msg.setData(bundle);
                replyTo.send(msg);
            }

            if(promoEnabled) {
                if (!promoBannersEmpty) {

                    emitter.onNext(3);
                } else {
                    // Same pattern for promos: -1 suppresses the default reply and
                    // PromoCollectionsTask takes over code 3.
                    emitter.onNext(-1);
                    new PromoCollectionsTask(3, replyTo, context).fetchPromoCollections();
                }
            }else{
                emitter.onNext(-1);
                Message msg = Message.obtain(null, 3);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putBoolean("SHOW", false);
                msg.setData(bundle);
                replyTo.send(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, such as a failed send, errors the stream, and loadBanners then
            // runs sendFailure's per-section fallback.
            emitter.onError(new Throwable(""));
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();


        }

    }

    /*
    This functions parses banner response and gets banner details.
     */
    private void parseBanners(String response) {


        // Both arrays must be present: getJSONArray throws when either key is missing, and the
        // catch below then marks every enabled section empty, even if the other array was fine.
        AppDataHandler handler = AppDataHandler.getInstance(context);
        JSONObject object;
        try {
            object = new JSONObject(response);
            JSONArray banners = object.getJSONArray("banners");
            JSONArray promo_banners = object.getJSONArray("promo_banners");

            if(bannersEnabled) {

                ArrayList<BannerModel> bannerModels = parseBannerArray(banners);

                if (bannerModels.size() > 0) {

                    final EncryptedPrefs app_pref = new EncryptedPrefs(this.context, this.context.getPackageName());

                    // detailContext_bannerItems caps how many banners are stored, and -1, the
                    // default when unset, means no cap. Example: a cap of 3 with 5 parsed banners
                    // saves the first 3, while 2 banners with a cap of 3 are saved as they are.
                    int bannerItems = app_pref.getInt2(this.context.getString(R.string.detailContext_bannerItems), -1);

                    int bannerSize = bannerModels.size();

                    if (bannerItems == -1) {
                        handler.saveBanners(bannerModels);

                    } else if (bannerSize > bannerItems) {
                        ArrayList<BannerModel> bannerModelsTemp = new ArrayList<>();

                        // Copies the first bannerItems entries in order; the size check above
                        // keeps get(i) in range.
                        for (int i = 0; i < bannerItems; i++) {
                            bannerModelsTemp.add(i, bannerModels.get(i));

                        }
                        handler.saveBanners(bannerModelsTemp);

                    } else
                        handler.saveBanners(bannerModels);
                } else {
                    // An enabled section with no usable entries is flagged, so handleResponse
                    // falls back to SmartCollectionsTask.
                    bannersEmpty = true;

                }
            }

            if(promoEnabled) {

                ArrayList<BannerModel> promoBannerModels = parseBannerArray(promo_banners);

                if (promoBannerModels.size() > 0) {

                    final EncryptedPrefs app_pref = new EncryptedPrefs(this.context, this.context.getPackageName());

                    // The promo cap works the same way under detailContext_promoItems, with -1
                    // meaning all entries are saved.
                    int promoBannerItems = app_pref.getInt2(this.context.getString(R.string.detailContext_promoItems), -1);

                    int promoBannerSize = promoBannerModels.size();

                    if (promoBannerItems == -1) {
                        handler.savePromoBanners(promoBannerModels);

                    } else if (promoBannerSize > promoBannerItems) {
                        ArrayList<BannerModel> promoModelsTemp = new ArrayList<>();

                        for (int i = 0; i < promoBannerItems; i++) {
                            promoModelsTemp.add(i, promoBannerModels.get(i));

                        }
                        handler.savePromoBanners(promoModelsTemp);

                    } else
                        handler.savePromoBanners(promoBannerModels);
                } else {
                    // Flagged empty, so handleResponse falls back to PromoCollectionsTask.
                    promoBannersEmpty = true;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();

            // A parse failure counts as empty for every enabled section, which sends each of them
            // to its fallback task.
            if(promoEnabled)
                promoBannersEmpty = true;

            if(bannersEnabled)
                bannersEmpty = true;


        }

    }

    /**
     * Turns each raw entry into a BannerModel with an attached CategoryModel, skipping entries
     * that cannot be shown. A JSONException stops the loop and returns the entries built so far.
     */
    private ArrayList<BannerModel> parseBannerArray(JSONArray response) {

        ArrayList<BannerModel> bannerModels = new ArrayList<>();
        try {

            for (int i = 0; i < response.length(); i++) {
                CategoryModel categoryModel = new CategoryModel();
                JSONObject banner = response.getJSONObject(i);

                // Missing or JSON-null fields fall back to empty strings, so the checks below see
                // "" instead of null.
                String id = "";
                String published_at = "";
                String title = "";
                String url = "";
                String type = "";
                String image = "";
                String sort_order = "";

                if (!banner.isNull("id")) {
                    id = banner.getString("id");
                }
                if (!banner.isNull("published_at")) {
                    published_at = banner.getString("published_at");
                }
                if (!banner.isNull("title")) {
                    title = banner.getString("title");
                }
                if (!banner.isNull("url")) {
                    url = banner.getString("url");
                }
                if (!banner.isNull("type")) {
                    type = banner.getString("type");
                }
                if (!banner.isNull("image")) {
                    image = banner.getString("image");
                }
                if (!banner.isNull("sort_order")) {
                    sort_order = banner.getString("sort_order");
                }


                // Entries without an image are dropped before any other check.
                if (TextUtils.isEmpty(image))
                    continue;
                BannerModel bannerModel = new BannerModel();

                // Raw link types map to display types. Collection and product keep their own
                // types; page, http and blog links all share the pager type; a type equal to the
                // video resource stays video; no_link is kept as written. Any other type leaves
                // the banner without a type.
                if (type.equalsIgnoreCase("collection_link")) {
                    bannerModel.setType_of_banner(context.getString(R.string.collection));
                } else if (type.equalsIgnoreCase("product_link")) {
                    bannerModel.setType_of_banner(context.getString(R.string.product));
                } else if (type.equalsIgnoreCase("page_link")) {
                    bannerModel.setType_of_banner(context.getString(R.string.pager));
                } else if (type.equalsIgnoreCase("http_link")) {
                    bannerModel.setType_of_banner(context.getString(R.string.pager));
                } else if (type.equalsIgnoreCase("blog_link")) {
                    bannerModel.setType_of_banner(context.getString(R.string.pager));
                }else if (type.equalsIgnoreCase(context.getString(R.string.video))) {
                    bannerModel.setType_of_banner(context.getString(R.string.video));
                }  else if (type.equalsIgnoreCase("no_link")) {
                    bannerModel.setType_of_banner("no_link");
                }

                // http, blog and video banners are kept even without a publish date
                if(TextUtils.isEmpty(published_at) && !type.equalsIgnoreCase("http_link") && !type.equalsIgnoreCase("blog_link") && !type.equalsIgnoreCase(context.getString(R.string.video)))
                    continue;

                // Drops entries whose type matched none of the branches above.
                if (bannerModel.getType_of_banner() == null)
                    continue;
                // The same ImageInfo instance is shared by the banner and its category.
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc(image);
                categoryModel.setImageInfo(imageInfo);
                bannerModel.setImageInfo(imageInfo);
                bannerModel.setBanner_id(id);
                bannerModel.setParent_id(id);
                bannerModel.setBanner_name(title);
                bannerModel.setIsAvailable(true);
                // Position is the index in the raw array, not among kept entries, so skipped
                // entries leave gaps: if entry 1 is dropped, the kept ones get positions 0 and 2.
                bannerModel.setPosition(i);
                bannerModel.setPublished_at(published_at);
                // Absolute http or https URLs are kept as they are; anything else, such as a path,
                // is appended to the shop URL from Utility.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    bannerModel.setBanner_url(url);
                } else
                    bannerModel.setBanner_url(utility.getShop_url() + (url));
                categoryModel.setCategory_id(id);
                categoryModel.setCategory_name(title);
                categoryModel.setIsAvailable(true);
                categoryModel.setPosition(i);
                categoryModel.setPublished_at(published_at);
                categoryModel.setSortOrder(sort_order);
                // Utils receives the raw url, not the rewritten banner URL, when it adds tags to
                // the category.
                utils.addTagsFromUrlToCategory(categoryModel, url);

                bannerModel.setCategoryModel(categoryModel);
                bannerModels.add(bannerModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed entry is reported, and the entries parsed before it are still returned.
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

        return bannerModels;

    }

}
