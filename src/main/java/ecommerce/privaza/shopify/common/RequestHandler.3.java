package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.TextUtils;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.network.NonIntegrationFilterTask;
import ecommerce.privaza.shopify.network.ProductByBarcodeTask;
import ecommerce.privaza.shopify.filter.CategoryFilterPresenter;
import ecommerce.privaza.shopify.events.ActivityLogger;
import ecommerce.privaza.shopify.events.ProfileSync;
import ecommerce.privaza.shopify.search.FacetFetcher;
import ecommerce.privaza.shopify.search.SearchClient;
import ecommerce.privaza.shopify.search.SearchRepository;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Routes incoming Messages by type: activity and profile sync events, filter lists for the
 * configured search integration, and product lookup by barcode. Replies go to the sender's replyTo
 * Messenger.
 */
public class RequestHandler implements Config {
    private static final String TAG;
    private static Context mContext;
    // Each entry of the array maps a metafield key to its namespace.
    private ArrayList<Storefront.HasMetafieldsIdentifier> getMetafieldIdentifierList(ArrayList<Storefront.HasMetafieldsIdentifier> list, JSONArray keys) {
        try {
            for (int i = 0; i < keys.length(); i++) {
                JSONObject object = keys.getJSONObject(i);
                if (object != null){
                    Iterator<String> keyIterator = object.keys();
                    // Only the first key of each object is read. Extra keys in the same object are
                    // ignored, and an empty object makes next() throw, which ends the loop for all
                    // remaining entries.
                    String key = keyIterator.next();
                    String namespace = object.getString(key);
                    Storefront.HasMetafieldsIdentifier identifier = new Storefront.HasMetafieldsIdentifier(key).setNamespace(namespace);
                    list.add(identifier);
                }
            }
        } catch (Exception e) {
            // On any failure the identifiers added so far stay in the list and that partial list
            // is returned.
            Logger.log(TAG, e.getMessage());
        }
        // The same list passed in is returned with the new identifiers appended, so the caller's
        // list is changed in place.
        return list;
    }
    private void _handleKlaviyoRequest(final Message msg){
        try {
            Bundle bundle = msg.getData();
            String key = bundle.getString(mContext.getString(AppResources.StringIds.klaviyo_event));
            // A missing event key gives a null string, and switching on null throws
            // NullPointerException. The empty catch below swallows it, so the request is dropped
            // silently.
            switch(key){
                case "ACTIVTY_LOG":
                    Utility utility = Utility.getInstance(mContext);
                    // Without a guest setting, activity is only logged for a logged-in user.
                    // Otherwise the event is dropped with no reply.
                    if(AppConfig.Settings.allowGuestActivity||utility.IsUserLoggedIn())
                    new ActivityLogger(mContext,bundle).logActivity()
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.h.a_2.c())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }
                                @Override
                                public void onNext(Bundle bundle) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                // Profile sync sends no reply of its own. Its only effect beyond syncing is the
                // activity log it may trigger in onNext.
                case "User Login":
                    new ProfileSync(mContext,bundle).syncProfile()
                            .a(AndroidSchedulers.mainThread())
                            .b(io.a.h.a_2.c())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {}
                                @Override
                                public void onNext(Bundle bundle) {
                                    // After login, the returned activity is sent on as an activity log request.
                                    if(bundle.containsKey(mContext.getString(AppResources.StringIds.klaviyo_activity_log))){
                                        String value = bundle.getString(mContext.getString(AppResources.StringIds.klaviyo_activity_log));
                                        // The bundle is rewritten so the recursive call takes the
                                        // "ACTIVTY_LOG" branch. The value must go under the key
                                        // "ACTIVTY_LOG", because that branch reads it there.
                                        bundle.putString("TAG","klaviyo");
                                        bundle.putString(mContext.getString(AppResources.StringIds.klaviyo_event),"ACTIVTY_LOG");
                                        bundle.putString( "ACTIVTY_LOG",value);
                                        // The original message is reused as the carrier, so its
                                        // data is replaced by the sync result bundle.
                                        msg.setData(bundle);
                                        // The recursion is one level deep. The activity branch
                                        // never calls back into the login branch, and the
                                        // guest/login check still applies.
                                        _handleKlaviyoRequest(msg);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {}
                                @Override
                                public void onComplete() {}
                            });



                    break;
            }
        }catch (Exception e){

        }
    }
    private void _handleFilterRequest(Message msg){
        try {
            Bundle bundle = msg.getData();
            Messenger messenger = msg.replyTo;
            String app_details = bundle.getString("app_details");
            final JSONObject appDetails = new JSONObject(app_details);
            // Category, query and command are all optional. A missing category becomes null and a
            // missing query becomes an empty string, and the downstream requests must accept both.
            CategoryModel categoryModel = bundle.containsKey(mContext.getString(AppResources.StringIds.category_model))?
                    bundle.getParcelable(mContext.getString(AppResources.StringIds.category_model)) : null;
            final String query = bundle.containsKey(mContext.getString(AppResources.StringIds.search_query))?
                    bundle.getString(mContext.getString(AppResources.StringIds.search_query)) : "";
            String command="";
            FilterModel filterModel=null;
            if (bundle.containsKey(mContext.getString(AppResources.StringIds.filter_command))){
                command = bundle.getString(mContext.getString(AppResources.StringIds.filter_command));
                // A filter model is only read when a non-empty command is present. An empty
                // command leaves it null.
                if (!TextUtils.isEmpty(command)){
                    filterModel = bundle.getParcelable(mContext.getString(AppResources.StringIds.filter_model));
                }
            }
            // With no integration model, the non-integration path runs with a null integration.
            // There the query is not passed on, unlike the searchanise path.
            if(bundle.containsKey(mContext.getString(AppResources.StringIds.integration_model))){
                IntegrationsModel integrationsModel = (IntegrationsModel)bundle.getSerializable(mContext.getString(AppResources.StringIds.integration_model));
                integrationFilterRequest(msg,integrationsModel,appDetails,categoryModel,command,filterModel,query);
            }else {
                nonIntegrationFilterRequest(msg,appDetails,categoryModel,command,filterModel,null);
            }
        }catch (Exception e){

        }
    }
    private void integrationFilterRequest(final Message msg, IntegrationsModel integrationsModel, final JSONObject appDetails, final CategoryModel categoryModel, String command, FilterModel filterModel, final String query) {
        try {
            final Messenger messenger = msg.replyTo;
            // Integration types other than the ones listed fall through to the non-integration
            // task with the integration passed along, the same as "algolia".
            switch (integrationsModel.getType()){
                case "algolia":
                    nonIntegrationFilterRequest(msg,appDetails,categoryModel,command,filterModel,integrationsModel);
                    break;
                case "shopify_filters":
                    shopifyFilterRequest(msg,categoryModel);
                    break;
                case "searchspring":
                    searchSpringFilterRequest(msg,categoryModel,integrationsModel);
                    break;
                case "boost_commerce":
                    boostCommerceFilterRequest(msg,categoryModel,integrationsModel);
                    break;
                case "searchanise":
                    // A missing category yields an empty handle, so filters are fetched for the
                    // query alone.
                    String handle = categoryModel!=null?categoryModel.getHandle() : "";
                    FacetFetcher fetcher = new FacetFetcher(mContext,integrationsModel,mContext.getString(AppResources.StringIds.searchanise_filter_request),"","",handle);
                    fetcher.fetchFilters(query)
                            .a(AndroidSchedulers.mainThread()).b(io.a.h.a_2.b()).subscribe(new Observer<ArrayList<FilterModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ArrayList<FilterModel> filterModels) {
                            try {
                                // Filter replies use what = 33 and tag filter_list on success and
                                // on failure alike. The receiver tells them apart by
                                // REQUEST_STATUS.
                                Message message = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                                bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.filter_list),
                                        filterModels);
                                message.setData(bundle);
                                // Send failures are ignored. If the client's Messenger is gone, no
                                // reply arrives and nothing is logged.
                                messenger.send(message);
                            }catch (Exception e){
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // The failure reply carries no list, only REQUEST_STATUS false, so
                                // the receiver must not expect the filter_list entry.
                                Message message = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                                message.setData(bundle);
                                messenger.send(message);
                            }catch (Exception ex){}
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    break;
                default:
                    nonIntegrationFilterRequest(msg,appDetails,categoryModel,command,filterModel,integrationsModel);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void shopifyFilterRequest(Message msg,CategoryModel categoryModel){
        // The presenter gets the reply Messenger directly and sends its own reply. Nothing in this
        // class sends for this path.
        new CategoryFilterPresenter(msg.replyTo,mContext,categoryModel).loadFilters();
    }

    private void nonIntegrationFilterRequest(final Message msg , JSONObject appDetails, final CategoryModel categoryModel, String command, FilterModel filterModel, IntegrationsModel integrationsModel){
        try {
            final Messenger messenger = msg.replyTo;
            // The reply goes through the Observer below. The task also receives replyTo, so it may
            // reply to the same Messenger as well.
            new NonIntegrationFilterTask(msg.replyTo,mContext,appDetails,categoryModel,command,filterModel,integrationsModel).fetchFilters()
                    .a(AndroidSchedulers.mainThread()).b(io.a.h.a_2.b()).subscribe(new Observer<ArrayList<FilterModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ArrayList<FilterModel> filterModels) {
                    try {
                        Message message = Message.obtain(null, 33);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.filter_list),
                                filterModels);
                        message.setData(bundle);
                        messenger.send(message);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        Message message = Message.obtain(null, 33);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                        message.setData(bundle);
                        messenger.send(message);
                    }catch (Exception ex){}
                }

                @Override
                public void onComplete() {

                }
            });

        }catch (Exception e){

        }
    }
    private void searchSpringFilterRequest(Message msg, CategoryModel categoryModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger messenger = msg.replyTo;
            // The arguments "1", "", "" and true are passed as fixed values for every filter
            // request made through this path.
            SearchClient.getInstance().searchByCategory(mContext, integrationsModel, categoryModel, "1", "", "", true,
                    mContext.getString(AppResources.StringIds.filter_category_request))
                .a(AndroidSchedulers.mainThread()).b(io.a.h.a_2.b()).subscribe(new Observer<ConfigModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ConfigModel configModel) {
                    try {
                        Message message = Message.obtain(null, 33);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.filter_list),
                                (ArrayList<? extends Parcelable>) configModel.object5);
                        message.setData(bundle);
                        messenger.send(message);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                // Unlike the non-integration path, errors here send no reply, so the sender gets
                // no message when the search fails.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }catch (Exception e){

        }

    }

    /**
     * This mirrors the searchspring request but goes through SearchRepository. It has the same
     * object5 cast and the same lack of a reply on error.
     */
    private void boostCommerceFilterRequest(Message msg, CategoryModel categoryModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger messenger = msg.replyTo;
            SearchRepository.getInstance().searchByCategory(mContext, integrationsModel, categoryModel, "1", "", "", true,
                    mContext.getString(AppResources.StringIds.filter_category_request))
                .a(AndroidSchedulers.mainThread()).b(io.a.h.a_2.b()).subscribe(new Observer<ConfigModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ConfigModel configModel) {
                    try {
                        Message message = Message.obtain(null, 33);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.filter_list),
                                (ArrayList<? extends Parcelable>) configModel.object5);
                        message.setData(bundle);
                        messenger.send(message);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                // No reply is sent on error, so the sender waits with no answer.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }catch (Exception e){

        }

    }

    private void _handleQRCodeRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // The barcode is read under the search_query key, the same key used for text
                // search in filter requests.
                String barCode = bundle.getString(mContext.getString(AppResources.StringIds.search_query));
                Messenger messenger = msg.replyTo;
                // The task receives the original what code and replyTo and sends the reply itself.
                // The final true is passed unchanged on every call.
                new ProductByBarcodeTask(msg.what, msg.replyTo, mContext,
                        barCode, bundle, true).fetchProduct();
            } else {
                try{
                    // Without data, a failure reply with what = 7 and REQUEST_STATUS false is
                    // sent, with no tag.
                    Message message = Message.obtain(null, 7);
                    Bundle bundle_error = new Bundle();
                    bundle_error.putBoolean("REQUEST_STATUS", false);
                    message.setData(bundle_error);
                    msg.replyTo.send(message);
                }catch(Exception e){
                    // If even the failure reply cannot be sent, the exception is reported through
                    // ErrorReportTask instead.
                    new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),
                            "", RequestHandler.this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {

        }
    }
}
