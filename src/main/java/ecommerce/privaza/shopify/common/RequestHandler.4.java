package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.network.CustomerRegistrationTask;
import ecommerce.privaza.shopify.network.OrderHistoryTask;
import ecommerce.privaza.shopify.network.DiscountCodeTask;
import ecommerce.privaza.shopify.network.CustomerAccountTask;
import ecommerce.privaza.shopify.network.DiscountTask;
import ecommerce.privaza.shopify.network.CategoryTask;
import ecommerce.privaza.shopify.network.BannerFetcher;
import ecommerce.privaza.shopify.network.LogoutHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Routes Messenger requests to handlers. Each handler replies through msg.replyTo with a Bundle,
 * and most replies carry a "REQUEST_STATUS" flag. The context and data handler are static, so
 * every instance shares them.
 */
public class RequestHandler implements Config {

    private static Context mContext;
    private static AppDataHandler appDataHandler;

    /**
     * Always replies with what = 50, whatever msg.what was. A custom view takes priority and skips
     * the CSS wrapping. The CSS template is applied only when no custom view was chosen.
     */
    private void _handlePDPDescriptionRequest(final Message msg) {
        // An empty setting leaves the product description unchanged in the reply.
        String descriptionParameters = new EncryptedPrefs(mContext, mContext.getPackageName()).getString2(mContext.getString(AppResources.StringIds.pdp_description_settings), "");
        try {
            Message reply = Message.obtain(null, 50);
            Bundle bundle = new Bundle();
            ProductModel model = (ProductModel) msg.getData().getParcelable("product");
            String description = model.getDescription();
            // The translated description is used only when multi-language is on, the language call
            // has been made and the translated text is non-empty.
            if (AppConfig.MultiLanguage.enabled && model.language_api_called && !TextUtils.isEmpty(model.product_selected_lang_description)) {
                description = model.product_selected_lang_description;
            }
            boolean isFinalDescription = false;
            // Starts as true. Only a failure while reading the settings sets it to false, and the
            // description is still sent in that case.
            bundle.putBoolean("REQUEST_STATUS", true);
            if (!TextUtils.isEmpty(descriptionParameters)) {
                try {
                    Utility utility = Utility.getInstance(mContext);
                    JSONObject jsonObject = new JSONObject(descriptionParameters);
                    if (jsonObject.has("view")) {
                        String view = jsonObject.getString("view");
                        // A custom product view is shown as the store's own product page
                        if (!TextUtils.isEmpty(view) && !view.equalsIgnoreCase("default")) {
                            String shop_url = utility.getShop_url();
                            // The stored shop URL is used first. The shop domain is the fallback
                            // when the URL is empty.
                            String shop_domain = TextUtils.isEmpty(shop_url) ? utility.getShopDomain() : shop_url;
                            description = "https://" + shop_domain + "/products/" + model.getProductHandle() + "?view=" + view;
                            bundle.putBoolean(mContext.getResources().getString(AppResources.StringIds.is_description_url), true);
                            isFinalDescription = true;
                        }
                    }
                    // The template is ignored unless it contains the placeholder string.
                    if (!isFinalDescription && jsonObject.has("default_css")) {
                        String css_html = jsonObject.getString("default_css");
                        if (!TextUtils.isEmpty(css_html) && css_html.contains(mContext.getString(AppResources.StringIds.description_placeholder))) {
                            // Every occurrence of the placeholder is replaced with the
                            // description.
                            description = css_html.replace(mContext.getString(AppResources.StringIds.description_placeholder), description);
                            bundle.putBoolean(mContext.getString(AppResources.StringIds.is_description_styled), true);
                        }
                    }
                } catch (Exception e) {
                    bundle.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }
            }


            bundle.putString(mContext.getResources().getString(AppResources.StringIds.description), description);
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            // If anything fails, such as a null product or a null replyTo, the error is reported
            // and no reply is sent.
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * A null bundle sends no request and no reply. A missing page number is passed on as an empty
     * string.
     */
    private void _handleMyOrderRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String pageNumber = "";
            if (bundle.containsKey("pageNumber")) {
                pageNumber = bundle.getString("pageNumber");
            }
            new OrderHistoryTask(msg.what, msg.replyTo, mContext, pageNumber).execute();
        }
    }

    /**
     * The "TAG" value picks the branch. A null TAG throws inside the try, so the error is reported
     * and no reply goes out. An unknown TAG gets a reply with an empty bundle.
     */
    private void _handlePaymentOperationRequest(Message msg) {
        Bundle msgData = msg.getData();
        if(msgData!=null){
            String cmd  = msgData.getString("TAG");
            Message reply = Message.obtain(null, msg.what);
            try {
                Bundle bundle = new Bundle();
                if(cmd.equalsIgnoreCase(mContext.getString(AppResources.StringIds.data))){
                    ArrayList<PaymentOptionsModel> paymentOptionsModels = new ArrayList<>();
                    SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                    // When there is no checkout, the reply is still sent, but its bundle has no
                    // REQUEST_STATUS.
                    if (sdkUtility.getCheckoutNew() != null) {
                        String paymentDescription = new EncryptedPrefs(mContext, mContext.getPackageName()).getString2(mContext.getString(AppResources.StringIds.payment_options_settings), "");
                        if(!TextUtils.isEmpty(paymentDescription)){
                            JSONArray jsnArr = new JSONArray(paymentDescription);
                            // An option needs status "active" and an id other than the excluded
                            // one. The display name comes from the "Label" key, which starts with
                            // a capital letter.
                            for(int i = 0; i < jsnArr.length(); i++){
                                JSONObject jsnObj = jsnArr.getJSONObject(i);
                                String id = jsnObj.getString("id");
                                String status = jsnObj.getString("status");
                                String label = "";
                                if(jsnObj.has("android_pay_key")){
                                    label = jsnObj.getString("android_pay_key");
                                    // Options with an Android Pay key are only offered in the preview app
                                    if(!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                if(!id.equalsIgnoreCase(mContext.getString(AppResources.StringIds.excluded_payment_id)) && status.equalsIgnoreCase("active")){
                                    PaymentOptionsModel paymentOption = new PaymentOptionsModel();
                                    paymentOption.setName(jsnObj.getString("Label"));
                                    paymentOption.setId(id);
                                    paymentOption.setLabel(label);
                                    paymentOptionsModels.add(paymentOption);
                                }
                            }

                            // This replaces the bundle created earlier, so the flags below go onto
                            // the checkout's order details.
                            bundle = sdkUtility.getOrderDetailsFromCheckOut();
                            bundle.putBoolean("REQUEST_STATUS",true);
                            bundle.putString("TAG",mContext.getString(AppResources.StringIds.data));
                            bundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.data), paymentOptionsModels);
                        }else{
                            bundle.putBoolean("REQUEST_STATUS",false);
                            bundle.putString("TAG", mContext.getString(AppResources.StringIds.data));
                        }
                    }
                }
                else if(cmd.equalsIgnoreCase(mContext.getString(AppResources.StringIds.checkout_options))){
                    EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                    String shopResponse = encryptedPrefs.getString2("SHOP_RESPONSE", "");
                    // Needs the cached "SHOP_RESPONSE". When it is absent, the reply reports
                    // failure.
                    if(!TextUtils.isEmpty(shopResponse)){
                        try {
                            JSONObject shop = new JSONObject(shopResponse);
                            shop = shop.getJSONObject("shop");
                            // A missing or null "has_gift_cards" leaves that key out of the reply.
                            if(!shop.isNull("has_gift_cards")) {
                                boolean hasGiftCard = shop.getBoolean("has_gift_cards");
                                bundle.putBoolean(mContext.getString(AppResources.StringIds.has_gift_cards),hasGiftCard);
                            }

                            // A stored "plobal_has_discounts" value takes priority over the shop's
                            // own "has_discounts".
                            if(encryptedPrefs.contains("plobal_has_discounts") ){
                                boolean hasDiscount = encryptedPrefs.getBoolean2("plobal_has_discounts", false);
                                bundle.putBoolean(mContext.getString(AppResources.StringIds.has_discounts),hasDiscount);
                            }
                            else if(!shop.isNull("has_discounts")) {
                                boolean hasDiscount = shop.getBoolean("has_discounts");
                                bundle.putBoolean(mContext.getString(AppResources.StringIds.has_discounts),hasDiscount);
                            }
                            bundle.putBoolean("REQUEST_STATUS",true);
                        } catch (Exception e) {
                            // On a parse error the reply is still sent with its TAG, but
                            // REQUEST_STATUS is not set.
                            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
                        }
                    }else{
                        bundle.putBoolean("REQUEST_STATUS",false);
                    }
                    bundle.putString("TAG", mContext.getString(AppResources.StringIds.checkout_options));
                }
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
            }
        }
        else{
            // With no request data, a failure reply is sent under the caller's msg.what.
            try {
                Message reply = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS",false);
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Replies use what = 42 regardless of msg.what.
     */
    private void _handleCustomerAccountRequest(Message msg) {
        try {
            final Messenger replyTo = msg.replyTo;
            new CustomerAccountTask(msg.what, msg.replyTo, mContext).fetchCustomerAccount()
                    .a(AndroidSchedulers.mainThread())
                    .b(io.a.h.a_2.b())
                    .a(new Observer<Bundle>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                Message reply = Message.obtain(null, 42);
                                // onNext drops the result when replyTo is null. onError sends
                                // without that check.
                                if (replyTo != null) {
                                    reply.setData(bundle);
                                    replyTo.send(reply);
                                }
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, 42);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                reply.setData(bundle);
                                replyTo.send(reply);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * A TAG that matches neither command sends no reply. A null TAG throws.
     */
    private void handleCouponRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {

            String cmd = bundle.getString("TAG");
            if (cmd.equalsIgnoreCase(mContext.getString(AppResources.StringIds.apply_discount))) {
                new DiscountTask(msg.what, msg.replyTo, mContext, bundle, null).applyDiscount();
            } else if (cmd.equalsIgnoreCase(mContext.getString(AppResources.StringIds.discount_code))) {
                new DiscountCodeTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            }
        }
    }

    /**
     * "init" returns the guest form. Offline "guest_login" requests get a failure reply carrying
     * the no-internet message. A null bundle gets no reply.
     */
    private void _handleGuestLoginRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String cmd = bundle.getString("TAG");
            if (cmd.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.init))) {
                _handleInitGuestLoginRequest(msg);
            } else if (cmd.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.guest_login))) {
                if(ConnectivityHelper.getInstance(mContext).isNetworkAvailable()){
                    ArrayList<FormModel> args = (ArrayList<FormModel>) bundle.getSerializable(mContext.getResources().getString(AppResources.StringIds.data));
                }
                else{
                    try {
                        Message reply = Message.obtain(null, msg.what);
                        Bundle bundleR = new Bundle();
                        bundleR.putBoolean("REQUEST_STATUS", false);
                        bundleR.putString("TAG", cmd);
                        bundleR.putString(mContext.getResources().getString(AppResources.StringIds.error_message),mContext.getResources().getString(AppResources.StringIds.no_internet_message));
                        reply.setData(bundleR);
                        msg.replyTo.send(reply);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }

            }
        }
    }

    /**
     * Replies with what = 37 and the guest login form string under the data key.
     */
    private void _handleInitGuestLoginRequest(Message msg) {
        try {
            Message reply = Message.obtain(null, 37);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(AppResources.StringIds.init));
            bundle.putString(mContext.getString(AppResources.StringIds.data), mContext.getString(AppResources.StringIds.guest_login_form));
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * When the logout extra is absent, an empty command is passed to the logout handler.
     */
    private void _handleNativeLogoutRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            String cmd = "";
            if (data != null && data.containsKey(mContext.getString(AppResources.StringIds.logout_extra))) {
                cmd = data.getString(mContext.getString(AppResources.StringIds.logout_extra),"");
            }
            new LogoutHandler(msg.what, msg.replyTo, mContext, cmd).logout();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * "init" returns the registration form. "register" needs a network connection. Offline
     * requests get a failure reply with the no-internet message.
     */
    private void _handleNativeRegisterRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String cmd = bundle.getString("TAG");
            if (cmd.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.init))) {
                _handleInitRegisterFormRequest(msg);
            } else if (cmd.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.register))) {
                if(ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
                    ArrayList<FormModel> args = (ArrayList<FormModel>) bundle.getSerializable(mContext.getResources().getString(AppResources.StringIds.data));
                    // A non-empty contact number is added to the submitted form fields as an extra
                    // "contact_number" field.
                    if (bundle.containsKey("contact_number")) {
                        String phone = bundle.getString("contact_number");
                        if (!TextUtils.isEmpty(phone)) {
                            FormModel formModel = new FormModel();
                            formModel.setId("contact_number");
                            formModel.setValue(phone);
                            args.add(formModel);
                        }
                    }
                    new CustomerRegistrationTask(msg.what, msg.replyTo, mContext, args, null).registerFromForm();
                }
                else{
                    try {
                        Message reply = Message.obtain(null, msg.what);
                        Bundle bundleR = new Bundle();
                        bundleR.putBoolean("REQUEST_STATUS", false);
                        bundleR.putString("TAG", cmd);
                        bundleR.putString(mContext.getResources().getString(AppResources.StringIds.error_message),mContext.getResources().getString(AppResources.StringIds.no_internet_message));
                        reply.setData(bundleR);
                        msg.replyTo.send(reply);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    /**
     * Replies with what = 20. The base form comes from the bundled JSON, with its fields under
     * "form".
     */
    private void _handleInitRegisterFormRequest(Message msg) {
        try {
            Message reply = Message.obtain(null, 20);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(AppResources.StringIds.init));
                JSONObject jsonObject1 = new JSONObject(mContext.getString(AppResources.StringIds.register_form_json));
            String str = new EncryptedPrefs(mContext, mContext.getPackageName()).getString2(mContext.getString(AppResources.StringIds.register_custom_fields),"");

            // Appends the configured extra fields that are marked to be shown
            if(!TextUtils.isEmpty(str)) {
                // A malformed entry stops the loop. Fields added before it stay in the form, and
                // the form is still sent.
                try {
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("form");
                    JSONArray jsonArray2 = new JSONArray(str);
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject obj = jsonArray2.getJSONObject(i);
                        if (obj.getBoolean("show")) {
                            jsonArray1.put(obj);
                        }
                    }
                }
                catch(Exception ignore){}
            }
            bundle.putString(mContext.getString(AppResources.StringIds.data), jsonObject1.toString());
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Always replies with a failure status.
     */
    private void _handleCustomCollectionRequest(Message msg) {
        try {
            Message reply = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, "shopify", "", this.getClass().getSimpleName());
        }
    }

    /**
     * Both banner settings default to true when they were never stored.
     */
    private void _handleBannerDataRequest(Message msg) {
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
        boolean isTopBannerEnabled = encryptedPrefs
                .getBoolean2(mContext.getString(AppResources.StringIds.show_top_banner), true);
        boolean isBannerEnabled = encryptedPrefs.getBoolean2(mContext.getString(AppResources.StringIds.show_banner), true);

        // When both banners are off, the same failure bundle with SHOW = false is sent twice: once
        // under msg.what and once under what = 3.
        if (!isTopBannerEnabled && !isBannerEnabled) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putBoolean("SHOW", false);
            Message reply = Message.obtain(null, msg.what);
            reply.setData(bundle);

            Message replyHomeFragment = Message.obtain(null, 3);
            replyHomeFragment.setData(bundle);

            try {
                msg.replyTo.send(reply);
                msg.replyTo.send(replyHomeFragment);
            } catch (RemoteException e) {
                new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
            }
        } else new BannerFetcher(msg.what, msg.replyTo, mContext).loadBanners();

    }

    private void _handleCartOutOfStockRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            ArrayList<String> arrList = data.getStringArrayList(mContext.getString(AppResources.StringIds.data));
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Results are replied under the caller's msg.what.
     */
    private void _handleCategoryResponse(final Message msg) {

        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;
        new CategoryTask(mContext).fetchCategories().a(AndroidSchedulers.mainThread())
                .b(io.a.h.a_2.c())
                .a(new Observer<Bundle>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Bundle bundle) {
                        try {
                            Message reply = Message.obtain(null, id);
                            reply.setData(bundle);
                            replyTo.send(reply);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Marks the fetch as failed and empties the cached category list before
                        // replying, so the cache never holds a partial result after an error.
                        AppDataHandler.categoryFetchFailed = true;
                        appDataHandler.getCategoryList().clear();
                        appDataHandler.setCategoryLoaded(false);

                        try {
                            Message reply = Message.obtain(null, id);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("REQUEST_STATUS", false);
                            reply.setData(bundle);
                            replyTo.send(reply);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
