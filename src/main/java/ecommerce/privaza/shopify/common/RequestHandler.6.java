package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.network.AddressLocalSaveTask;
import ecommerce.privaza.shopify.network.AddressRemoteSaveTask;
import ecommerce.privaza.shopify.network.CustomerAddressFetcher;
import ecommerce.privaza.shopify.data.Utils;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class RequestHandler implements Config {
    private static AppDataHandler appDataHandler;
    private static Context mContext;

    /**
     * Builds the home-screen layout models from the arrangement JSON, skipping entries whose
     * "show" flag is false and filling each model's content from banner data or the product cache
     * according to its type.
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray layoutArrangement){
        ArrayList<LayoutModel> layouts = new ArrayList<>();
        DynamicLayoutUtility dlUtility = DynamicLayoutUtility.getInstance();
        try {
            ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);
            Utility utility = Utility.getInstance(mContext);
            Utils utils = new Utils(mContext);
            int addValue = 0;
            // Menu type "7" puts a search bar in slot 0, so every configured layout is shifted
            // down by one through addValue. For example, JSON index 2 becomes position 3.
            if(!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7")){
                LayoutModel searchBarModel = new LayoutModel();
                searchBarModel.setType("HOME_DUMMY_SEARCH_BAR");
                searchBarModel.setPosition(0);
                layouts.add(searchBarModel);
                addValue = 1;
            }
            for(int position = 0;position<layoutArrangement.length();++position){
                JSONObject jsonObject = layoutArrangement.getJSONObject(position);
                // a layout without a "show" flag is shown
                boolean showLayout = (jsonObject.isNull("show")) ? true : jsonObject.getBoolean("show");
                if(showLayout){
                    LayoutModel model = new LayoutModel();
                    // Positions keep the JSON index plus the offset even when a hidden layout is
                    // skipped, so position values can have gaps. For example, if index 1 is
                    // hidden, positions run 0 and 2.
                    model.setPosition(position+addValue);
                    int limit = (jsonObject.isNull("limit")) ? 0: jsonObject.getInt("limit");
                    model.setLimit(limit);
                    // The original limit is kept so the value from the JSON survives the clamping
                    // to list size further down.
                    model.setOriginalLimit(limit);
                    String type = (jsonObject.isNull("type")) ? "" : jsonObject.getString("type");
                    model.setType(type);
                    String id = (jsonObject.isNull("id")) ? "" : jsonObject.getString("id");
                    model.setId(id);
                    String layoutId = (jsonObject.isNull("layout_id")) ? "" : jsonObject.getString("layout_id");
                    model.setLayout_id(layoutId);
                    String name = (jsonObject.isNull("name")) ? "" : jsonObject.getString("name");
                    model.setName(name);
                    String url = (jsonObject.isNull("url")) ? "" : jsonObject.getString("url");
                    model.setUrl(url);
                    // A missing cache_disabled flag means caching is on.
                    boolean cache_disabled = (jsonObject.isNull("cache_disabled")) ? false : jsonObject.getBoolean("cache_disabled");
                    model.setCache_disabled(cache_disabled);
                    switch (type){
                        case "banner":{
                            model.setList(dlUtility.getBannerList(mContext, utility , utils, jsonObject));
                            if(model.getList() == null){
                                model.setLimit(0);
                            }else{
                                int size = model.getList().size();
                                if(model.getLimit() > size)
                                    model.setLimit(size);
                            }
                            if(!jsonObject.isNull("slide_time"))
                                model.setTimer(jsonObject.getString("slide_time"));
                            break;
                        }
                        case "promo":
                        case "animated_promo":{
                            model.setList(dlUtility.getBannerList(mContext, utility, utils, jsonObject));
                            if(model.getList() == null){
                                model.setLimit(0);
                            }else{
                                int size = model.getList().size();
                                if(model.getLimit() > size)
                                    model.setLimit(size);
                            }
                            break;
                        }
                        case "announcement_promo":{
                            model.setList(dlUtility.getBannerList(mContext,utility,utils,jsonObject));
                            if(model.getList() == null){
                                model.setLimit(0);
                            }else{
                                int size = model.getList().size();
                                if(model.getLimit() > size)
                                    model.setLimit(size);
                            }
                            break;
                        }
                        case "productcollection":{
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");
                            if(!jsonObject.isNull("sort_type")){
                                categoryModel.setSortOrder(jsonObject.getString("sort_type"));
                            }
                            model.setCategoryModel(categoryModel);
                            ArrayList<ProductModel> list = utils.getProductsFromCache( dbHelper.getKeyValue(id), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.product_cache_key));
                            model.setProductModel(list);
                            if(list != null){
                                int size = list.size();
                                // Unlike the banner cases, an empty or missing cached list leaves
                                // the configured limit untouched, because the size > 0 test skips
                                // clamping. For example, limit 8 with 0 cached products stays 8,
                                // while limit 8 with 3 products becomes 3.
                                if(model.getLimit() > size && size > 0)
                                    model.setLimit(size);
                            }
                            break;
                        }
                        case "products":{
                            ArrayList<ProductModel> list = utils.getProductsFromCache( dbHelper.getKeyValue(id), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.product_cache_key));
                            if(list != null) {
                                // The cached products are reordered to follow the id string before
                                // they are stored, so the displayed order comes from the id and
                                // not from the cache.
                                list = utility.sortProductsByIds(id, list);
                                model.setProductModel(list);

                                int size = list.size();
                                // The same clamp applies here as for collections: the limit only
                                // shrinks to a non-zero product count, and a null cache result
                                // leaves both the product list and the limit as configured.
                                if (model.getLimit() > size && size > 0)
                                    model.setLimit(size);
                            }
                            break;
                        }
                        case "limespot":{
                            if(!jsonObject.isNull("end_point"))
                                model.setExtra_details(jsonObject.getString("end_point"));
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");
                            if(!jsonObject.isNull("sort_type")){
                                categoryModel.setSortOrder(jsonObject.getString("sort_type"));
                            }
                            model.setCategoryModel(categoryModel);
                            // With no id, the endpoint becomes the id. The cache key is the type
                            // followed by this id, so entries are "limespot" plus the id or
                            // endpoint. The endpoint may itself be null if the JSON has no
                            // end_point.
                            if(TextUtils.isEmpty(id))
                                id = model.getExtra_details();
                            // When caching is disabled for this layout, no product list is set
                            // here and the limit stays at its configured value.
                            if(!cache_disabled){

                                ArrayList<ProductModel> list = utils.getProductsFromCache( dbHelper.getKeyValue(model.getType()+id), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.product_cache_key));
                                model.setProductModel(list);
                                if(list != null){
                                    int size = list.size();
                                    if(model.getLimit() > size && size > 0)
                                        model.setLimit(size);
                                }
                            }
                            break;
                        }
                        case "staggered":{
                            ArrayList<LayoutModel> staggeredLayouts = new ArrayList<>();
                            // Unlike the other keys, "data" is read without a null check. A
                            // staggered entry without it throws, and the outer catch then drops
                            // this layout and every layout after it.
                            JSONArray array = jsonObject.getJSONArray("data");
                            for(int i=0;i<array.length();++i){
                                JSONObject object = array.getJSONObject(i);
                                LayoutModel staggeredModel = new LayoutModel();
                                // an item without its own limit keeps the last limit read
                                if(!object.isNull("limit"))
                                    limit = object.getInt("limit");
                                staggeredModel.setLimit(limit);
                                staggeredModel.setList(dlUtility.getBannerList(mContext, utility, utils, object));
                                if(staggeredModel.getList() == null){
                                    staggeredModel.setLimit(0);
                                }else{
                                    int size = staggeredModel.getList().size();
                                    if(staggeredModel.getLimit() > size)
                                        staggeredModel.setLimit(size);
                                }
                                staggeredLayouts.add(staggeredModel);
                            }
                            model.setLayoutModels(staggeredLayouts);
                            break;
                        }
                    }
                    layouts.add(model);
                }
            }
        }catch (Exception e){

        }
        return layouts;
    }

    /**
     * Sends address requests to a worker or answers them straight away, keyed by the "TAG" string
     * in the message bundle. Replies go to msg.replyTo with the same "what" code as the request.
     */
    private void _handleAddressRequest(Message msg){
        Bundle bundle = msg.getData();
        if(bundle != null){
            String tag = bundle.getString("TAG");
            String email = "";
            if(bundle.containsKey(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_email))){
                email = bundle.getString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_email));
            }
            // When the TAG is missing, tag is null and this call throws outside any try block, so
            // that exception reaches the caller.
            if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_get_address))){
                //handle the read address task
                try {
                    // Without an email the addresses are fetched; with one, a model holding only
                    // that email goes to the local save task instead.
                    if (TextUtils.isEmpty(email)) {
                        new CustomerAddressFetcher(msg.what, msg.replyTo, mContext, tag, null).start();
                    } else {
                        AddressModel addressModel = new AddressModel();
                        addressModel.setEmail(email);
                        new AddressLocalSaveTask(msg.what, msg.replyTo, mContext, addressModel, tag, null).start();
                    }
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_add_address))
                    || tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_edit_address))
                    || tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_save_address))){
                //handle the address post and edit task
                try {
                    // Without an email, the address held by appDataHandler is sent to the remote
                    // save task. With an email, the address parcel from the request bundle goes to
                    // the local task.
                    if (TextUtils.isEmpty(email)) {
                        AddressModel address = appDataHandler.getAddress();
                        new AddressRemoteSaveTask(msg.what, msg.replyTo, mContext, address, tag, null).start();
                    } else {
                        AddressModel addressModel = bundle.getParcelable(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.key_address_model));
                        new AddressLocalSaveTask(msg.what, msg.replyTo, mContext, addressModel, tag, null).start();
                    }
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config))){
                // The config reply is fixed: address entry and editing are always reported as
                // enabled.
                try {
                    Message replyMsg = Message.obtain(null, msg.what);
                    Bundle replyData = new Bundle();
                    replyData.putBoolean("REQUEST_STATUS", true);
                    replyData.putString("TAG", mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_address_enabled), true);
                    jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_address_editable), true);
                    replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
                    replyMsg.setData(replyData);
                    msg.replyTo.send(replyMsg);
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_address_list))){
                try {
                    // The address, region and option list tags each always get an empty list back
                    // with a success status.
                    Message replyMsg = Message.obtain(null, msg.what);
                    Bundle replyData = new Bundle();
                    replyData.putBoolean("REQUEST_STATUS", true);
                    replyData.putString("TAG", tag);
                    replyData.putSerializable(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_address_list), new ArrayList<>());
                    replyMsg.setData(replyData);
                    msg.replyTo.send(replyMsg);
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_region_list))){
                try {
                    Message replyMsg = Message.obtain(null, msg.what);
                    Bundle replyData = new Bundle();
                    replyData.putBoolean("REQUEST_STATUS", true);
                    replyData.putString("TAG", tag);
                    replyData.putSerializable(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_region_list), new ArrayList<>());
                    replyMsg.setData(replyData);
                    msg.replyTo.send(replyMsg);
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_option_list))){
                try {
                    Message replyMsg = Message.obtain(null, msg.what);
                    Bundle replyData = new Bundle();
                    replyData.putBoolean("REQUEST_STATUS", true);
                    replyData.putString("TAG", tag);
                    replyData.putSerializable(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_option_list), new ArrayList<>());
                    replyMsg.setData(replyData);
                    msg.replyTo.send(replyMsg);
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }
        }else{
            //handle the error
            try {
                // A request with no bundle gets a failure status with no TAG, so the receiver can
                // only match it by the "what" code.
                Message replyMsg = Message.obtain(null, msg.what);
                Bundle replyData = new Bundle();
                replyData.putBoolean("REQUEST_STATUS", false);
                replyMsg.setData(replyData);
                msg.replyTo.send(replyMsg);
            }catch (Exception e){
                new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Replies with the charge and note flags read from encrypted prefs, both true when unset. This
     * reply carries no TAG, unlike the other handlers.
     */
    private void _handleConfigShippingChargeRequest(Message msg) {
        try {
            Message replyMsg = Message.obtain(null, msg.what);
            Bundle replyData = new Bundle();
            JSONObject jsonObject = new JSONObject();
            replyData.putBoolean("REQUEST_STATUS", true);
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext,mContext.getPackageName());
            // Both flags default to true, so a fresh install reports charge and note as enabled.
            boolean isChargeEnabled = encryptedPrefs.getBoolean2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_charge_enabled), true);
            boolean isNoteEnabled = encryptedPrefs.getBoolean2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_note_enabled), true);
            jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_charge_enabled), isChargeEnabled);
            jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_note_enabled), isNoteEnabled);

            replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
            replyMsg.setData(replyData);
            msg.replyTo.send(replyMsg);

        }catch (Exception e){
            new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    private void _handlePaymentSuccessRequest(Message msg) {
        Bundle msgData = msg.getData();
        try {
            Message replyMsg = Message.obtain(null, msg.what);
            Bundle replyData = new Bundle();
            JSONObject jsonObject = new JSONObject();
            replyData.putBoolean("REQUEST_STATUS", true);
            replyData.putString("TAG", mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config));
            Utility utility = Utility.getInstance(mContext);
            // The payment due amount is only added when an SDK API key is set; otherwise the key
            // is left out of the reply.
            if (!TextUtils.isEmpty(utility.get_Sdk_api_key())) {
                String amountDue = SDKUtility.getInstance(mContext).getCheckoutNew().paymentDue;
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_payment_due), amountDue);
            }
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext,mContext.getPackageName());
            // A default address is reported only for a logged-in user whose stored flag is true; a
            // guest always gets false.
            if(utility.IsUserLoggedIn()){
                boolean isDefaultAddressAvailable = encryptedPrefs.getBoolean2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_default_address_available), false);
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_default_address_available), isDefaultAddressAvailable);
            }else{
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_default_address_available), false);
            }

            // The order number in the request picks the result kind: with it, the number is
            // returned as the text; without it, a default text and a different result value are
            // sent.
            if(msgData.containsKey(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_order_number))){
                String orderNumber = msgData.getString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_order_number));
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_text), orderNumber);
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_result), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.result_with_order));
                replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
                replyMsg.setData(replyData);
                msg.replyTo.send(replyMsg);
            }else{
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_text), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.default_order_text));
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_result), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.result_without_order));
                replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
                replyMsg.setData(replyData);
                msg.replyTo.send(replyMsg);
            }
        }catch (Exception e){
            new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleProductTitleRequest(Message msg) {

        try {
            // The recommendation flag defaults to false, so a request without it gets the related
            // title.
            boolean isRecommendationRequired =  msg.getData().getBoolean(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_recommendation_required),false);
            Message replyMsg = Message.obtain(null, msg.what);
            Bundle replyData = new Bundle();
            replyData.putBoolean("REQUEST_STATUS", true);
            replyData.putString("TAG", mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config));
            JSONObject jsonObject = new JSONObject();
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext,mContext.getPackageName());
            // This flag is read but does not change the reply; only the request's flag decides
            // which title is sent.
            boolean isRecommendationEnabled = encryptedPrefs.getBoolean2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_recommendation_enabled), true);
            if(isRecommendationRequired){
                //return recommendation title
                String recoTitle = encryptedPrefs.getString2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_recommendation_title),"");
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_text),recoTitle);
            }else{
                String relatedTitle = encryptedPrefs.getString2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_related_title),"");
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_text),relatedTitle);
            }
            replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
            replyMsg.setData(replyData);
            msg.replyTo.send(replyMsg);
        }catch (Exception e){
            new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }
}
