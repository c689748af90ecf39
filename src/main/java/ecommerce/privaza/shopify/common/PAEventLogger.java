/*
 * Turns shop activity such as product shares, category and banner views, searches, checkout steps,
 * payment results, screen views and feature-link taps into analytics events. Each public method
 * builds its own payloads and sends them through the PlobalFunctions helper: an attribute map plus
 * a JSON tag object for trackAnalytics, a Firebase bundle, and a Facebook event when that SDK is
 * initialized. The product share also posts a Limespot activity log. Apart from the singleton
 * reference, the class keeps no state, so the methods can be called in any order. They read shared
 * data from AppConfig (currency), AppDataHandler (cart and buy-now item), SDKUtility (current
 * checkout) and Cart (discount), and each one catches its own exceptions.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.limespot.ActivityLogLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PostHogHelper;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Stateless fan-out point for analytics: every method takes a Context to resolve string resources
 * and to reach the PlobalFunctions helper, and none of them returns a value or throws to the
 * caller.
 */
public class PAEventLogger {

    /**
     * Single shared instance handed out by getInstance; it is the only field the class has.
     */
    private static PAEventLogger paEventLogger;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the context
     * argument is not read here.
     */
    public static PAEventLogger getInstance(Context context) {
        if (paEventLogger == null)
            paEventLogger = new PAEventLogger();
        return paEventLogger;
    }

    /**
     * Logs a product share to trackAnalytics, to Limespot when that integration is enabled, and to
     * Firebase as "share". The price always comes from the first variant, so a product with an
     * empty variant list throws at the first line, and the outer catch then drops the whole event
     * without sending anything.
     */
    public void logProductShareAnalytics(final Context context, ProductModel product, String sourcePage) {
        try {
            Variant variant = product.getVariantList().get(0);
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());

            JSONObject eventAttribute2 = new JSONObject();
            eventAttribute2.put(context.getString(AppResources.StringIds.tag_name_key), sourcePage);
            eventAttribute2.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.item_type));
            HashMap<String, Object> attributes2 = new HashMap<>();

            attributes2.put(context.getString(AppResources.StringIds.id_key), product.getProduct_id());
            attributes2.put(context.getString(AppResources.StringIds.title_key), product.getTitle());
            attributes2.put(context.getString(AppResources.StringIds.price_key), String.valueOf(variant.getPrice()));
            // The share URL is three pieces joined with no separator: the https prefix resource,
            // the product path resource, and then the product id.
            String url = context.getString(AppResources.StringIds.https_url) + context.getString(AppResources.StringIds.product_url) + product.getProduct_id();
            attributes2.put(context.getString(AppResources.StringIds.url_key), url);
            // Falls back to an empty string when the product has no image info or its src is
            // empty, so the image attribute is always present in the map.
            String imageUrl = (!(product.getImageInfo() == null) && !(TextUtils.isEmpty(product.getImageInfo().getSrc())))
                    ? product.getImageInfo().getSrc() : "";
            attributes2.put(context.getString(AppResources.StringIds.image_url_key), imageUrl);
            // Sent before the Limespot and Firebase steps, so it still goes out if either of those
            // fails later.
            plobalFunctions.trackAnalytics(attributes2, eventAttribute2);

            // Report the share to Limespot
            if (AppConfig.LimespotFlags.enabled) {
                // Limespot parameters are keyed partly by literal strings, and the activity type
                // value is the same literal that names the key holding "ItemShare".
                Bundle params = new Bundle();
                params.putString("TAG", "LIMESPOT");
                params.putString(context.getString(AppResources.StringIds.activity_type_key), "ACTIVTY_LOG");
                params.putString("ID", product.getProduct_id());
                params.putString("SOURCE PAGE", sourcePage);
                params.putString("ACTIVTY_LOG", "ItemShare");
                ActivityLogLoader loaderItemShare = new ActivityLogLoader(context, params);
                // The post runs on a new thread and its results are delivered on the Android main
                // thread. Every observer callback is empty, so the returned bundle is ignored, and
                // any error is ignored as well.
                loaderItemShare.postActivityLog()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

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
            }

            // This inner try keeps a Firebase failure from being swallowed silently. That failure
            // goes to ErrorReportTask, while failures in the earlier steps only reach the outer
            // catch.
            try {
                Bundle params = new Bundle();
                params.putString("item_id", product.getProduct_id());
                params.putString("item_list_name", product.getTitle());
                // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
                // 4217. That exception lands in the inner catch and is reported, and the share
                // event is not logged.
                params.putString("currency", String.valueOf(Currency.getInstance(AppConfig.config.getCurrency())));
                params.putString("price", String.valueOf(variant.getPrice()));
                params.putString("content_type", context.getString(AppResources.StringIds.product));
                plobalFunctions.logFirebaseEvent("share", params);
            } catch (Exception e) {
                new ErrorReportTask(context, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Logs a category view to trackAnalytics, to Facebook as a content view, and to Firebase as
     * "view_item". A non-null subCategory switches the tag type to the sub-category type and adds
     * sub-category fields.
     */
    public void sendCategoryAnalytics(Context context, CategoryModel mainCategory, CategoryModel subCategory) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
            HashMap<String, Object> attributes = new HashMap<>();
            Bundle params = new Bundle();
            attributes.put(context.getString(AppResources.StringIds.category_id_key), mainCategory.getCategory_id());
            attributes.put(context.getString(AppResources.StringIds.category_name_key), mainCategory.getCategory_name());
            if (subCategory != null) {
                // The sub-category fields come from the first child returned by
                // subCategory.getSubCategories(), not from subCategory itself. If that list is
                // empty, get(0) throws, and the method stops before it logs anything.
                CategoryModel subCategoryModel = subCategory.getSubCategories().get(0);
                attributes.put(context.getString(AppResources.StringIds.sub_category_id_key), subCategoryModel.getCategory_id());
                attributes.put(context.getString(AppResources.StringIds.sub_category_name_key), subCategoryModel.getCategory_name());
                // These sub-category keys are written into the same Bundle that later receives the
                // main category fields, so one Firebase event carries both levels.
                params.putString("sub_category_id", subCategoryModel.getCategory_id());
                params.putString("sub_category_name", subCategoryModel.getCategory_name());
            }
            JSONObject eventAttribute = new JSONObject();
            eventAttribute.put(context.getString(AppResources.StringIds.tag_name_key), context.getString(AppResources.StringIds.category_screen));
            if (subCategory != null)
                eventAttribute.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.sub_category_type));
            else eventAttribute.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.main_category_type));

            plobalFunctions.trackAnalytics(attributes, eventAttribute);
            // Facebook logging is skipped until the SDK reports it is initialized. The -1.0 passed
            // along with the event is its numeric value argument, and this code gives no real
            // amount there.
            if (FacebookSdk.isInitialized()) {
                Bundle facebookParams = new Bundle();
                facebookParams.putString("fb_content_type", context.getString(AppResources.StringIds.fireConstant));
                facebookParams.putString("fb_content_id", mainCategory.getCategory_id());
                facebookParams.putString("Title", mainCategory.getCategory_name());
                // The handle is added only when it is non-empty, so the Facebook bundle never
                // carries an empty Handle.
                if (!TextUtils.isEmpty(mainCategory.getHandle())) {
                    facebookParams.putString("Handle", mainCategory.getHandle());
                }
                plobalFunctions.logFacebookEvent("fb_mobile_content_view", -1.0, facebookParams);
            }
            params.putString("category_id", mainCategory.getCategory_id());
            params.putString("content_type", context.getString(AppResources.StringIds.fireConstant));
            params.putString("category_name", mainCategory.getCategory_name());
            plobalFunctions.logFirebaseEvent("view_item", params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a banner or promotion tap. Nothing is sent when the banner has an empty name.
     * bannerType picks the tag type and the Firebase event name, and the banner's own
     * type_of_banner picks a coarse link type. Any exception, for example a null type_of_banner,
     * is reported through ErrorReportTask.
     */
    public void sendBannerPromoAnalytics(Context context, String bannerType, BannerModel bannerModel, int position) {
        try {
            if (!TextUtils.isEmpty(bannerModel.getBanner_name())) {
                PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
                JSONObject eventAttribute2 = new JSONObject();
                eventAttribute2.put(context.getString(AppResources.StringIds.tag_name_key), context.getString(AppResources.StringIds.banner_screen));
                String type;
                String eventName;
                // Slideshow and full banners each map to their own type string. Every other
                // bannerType falls through to the promotion type, and the same string is used as
                // the default Firebase event name.
                if (bannerType.equals(context.getString(AppResources.StringIds.slideshow_banner))) {
                    type = context.getString(AppResources.StringIds.banner_type);
                    eventName = context.getString(AppResources.StringIds.banner_type);
                } else if (bannerType.equals(context.getString(AppResources.StringIds.full_banner))) {
                    type = context.getString(AppResources.StringIds.full_banner_type);
                    eventName = context.getString(AppResources.StringIds.full_banner_type);
                } else {
                    type = context.getString(AppResources.StringIds.promotion_type);
                    eventName = context.getString(AppResources.StringIds.promotion_type);
                }
                eventAttribute2.put(context.getString(AppResources.StringIds.tag_type_key), type);
                HashMap<String, Object> data2 = new HashMap<>();
                data2.put(context.getString(AppResources.StringIds.banner_type_key), bannerType);
                String linkType = "Page";
                // The link type is chosen in order: Collection, then Page, then Product, then
                // "feature link". Because the third test also accepts any value that is not
                // "feature_link", the last branch is reached only when type_of_banner equals
                // "feature_link" (ignoring case) and matched none of the earlier resource strings.
                // Any other unmatched value, such as "custom", becomes "Product".
                if ((bannerModel.getType_of_banner()).equalsIgnoreCase(context.getString(AppResources.StringIds.fireConstant))
                        || bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(AppResources.StringIds.collection))) {
                    linkType = "Collection";
                } else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(AppResources.StringIds.page))
                        || bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(AppResources.StringIds.blog))) {
                    linkType = "Page";
                } else if (bannerModel.getType_of_banner().
                        equalsIgnoreCase(context.getString(AppResources.StringIds.product))
                        || !bannerModel.getType_of_banner().equalsIgnoreCase("feature_link")) {
                    linkType = "Product";
                } else {
                    linkType = "feature link";
                }

                // Slider and full-width banners swap the Firebase event name for a click event. A
                // full-width banner gets full_banner_clicked_event, and a slider gets
                // banner_clicked_event.
                if (bannerType.equals(context.getString(AppResources.StringIds.slider_banner)) ||
                        bannerType.equals(context.getString(AppResources.StringIds.full_width_banner))) {
                    Map<String, String> afEventValues = new LinkedHashMap<>();
                    afEventValues.put("ID", bannerModel.getBanner_id());
                    afEventValues.put("LinkType Name", bannerModel.getType_of_banner());
                    afEventValues.put("LinkType", linkType);
                    afEventValues.put("Name", bannerModel.getBanner_name());
                    // Positions are reported one-based, so the first banner, position 0, is sent
                    // as "1".
                    afEventValues.put("Position", String.valueOf(position + 1));
                    afEventValues.put("Type", bannerType);
                    if (!bannerType.equals(context.getString(AppResources.StringIds.full_width_banner))) {
                        eventName = context.getString(AppResources.StringIds.banner_clicked_event);
                    } else {
                        eventName = context.getString(AppResources.StringIds.full_banner_clicked_event);
                    }
                } else {
                    // Only non-slider, non-full-width banners get the link type, link name, banner
                    // id, name and position attributes in the trackAnalytics map.
                    eventAttribute2.put(context.getString(AppResources.StringIds.tag_type_key), type);
                    data2.put(context.getString(AppResources.StringIds.banner_type_key), bannerType);
                    data2.put(context.getString(AppResources.StringIds.link_type_key), linkType);
                    data2.put(context.getString(AppResources.StringIds.link_type_name_key), bannerModel.getType_of_banner());
                    data2.put(context.getString(AppResources.StringIds.banner_id_key), bannerModel.getBanner_id());
                    data2.put(context.getString(AppResources.StringIds.banner_name_key), bannerModel.getBanner_name());
                    data2.put(context.getString(AppResources.StringIds.position_key), String.valueOf(position + 1));
                    data2.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
                    data2.put(context.getString(AppResources.StringIds.header_category_key), context.getString(AppResources.StringIds.default_id));
                    data2.put(context.getString(AppResources.StringIds.num_of_products_key), String.valueOf(1));
                }
                // These section, header-category and product-count attributes are written for
                // every banner kind.
                data2.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
                data2.put(context.getString(AppResources.StringIds.header_category_key), context.getString(AppResources.StringIds.default_id));
                data2.put(context.getString(AppResources.StringIds.num_of_products_key), String.valueOf(1));
                plobalFunctions.trackAnalytics(data2, eventAttribute2);
                // The Firebase bundle always carries the banner id, link type, raw type_of_banner,
                // name and one-based position, whichever branch chose eventName.
                Bundle bundle = new Bundle();
                bundle.putString("item_id", bannerModel.getBanner_id());
                bundle.putString("link_type", linkType);
                bundle.putString("linktype_name", bannerModel.getType_of_banner());
                bundle.putString("item_name", bannerModel.getBanner_name());
                bundle.putString("position", String.valueOf(position + 1));
                plobalFunctions.logFirebaseEvent(eventName, bundle);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs a search term to trackAnalytics with a fixed product count of "1", to Facebook as
     * fb_mobile_search when the SDK is ready, and to Firebase as "search". Exceptions are dropped
     * silently.
     */
    public void sendSearchAnalytics(Context context, String searchTerm) {
        try {
            HashMap<String, Object> attributes = new HashMap<>();
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
            attributes.put(context.getString(AppResources.StringIds.search_term_key), searchTerm);
            JSONObject eventAttribute = new JSONObject();
            eventAttribute.put(context.getString(AppResources.StringIds.tag_name_key), context.getString(AppResources.StringIds.search_screen));
            eventAttribute.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.text_type));
            attributes.put(context.getString(AppResources.StringIds.num_of_products_key), String.valueOf(1));
            attributes.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
            attributes.put(context.getString(AppResources.StringIds.header_category_key), context.getString(AppResources.StringIds.default_id));
            plobalFunctions.trackAnalytics(attributes, eventAttribute);
            // The Facebook search event is sent with a -1.0 value and only the search string as a
            // parameter.
            if (FacebookSdk.isInitialized()) {
                Bundle params = new Bundle();
                params.putString("fb_search_string", searchTerm);
                plobalFunctions.logFacebookEvent("fb_mobile_search", -1.0, params);
            }
            Bundle bundle = new Bundle();
            bundle.putString("search_term", searchTerm);
            plobalFunctions.logFirebaseEvent("search", bundle);
        } catch (Exception ignored) {
        }

    }

    /**
     * Logs the chosen delivery address together with the order total. The same address fields go
     * to trackAnalytics and to Firebase as "select_address", but the total is only in the
     * trackAnalytics map. Any exception is swallowed, so a null address model sends nothing.
     */
    public void sendSelectAddressAnalytics(Context context, AddressModel defaultAddressModel, float totalAmount) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            HashMap<String, Object> data = new HashMap<>();
            // The full name is the first and last name joined by one space, and the address line
            // is address1 and address2 joined the same way.
            data.put(context.getString(AppResources.StringIds.full_name_key), defaultAddressModel.getFirst_name() + " " + defaultAddressModel.getLast_name());
            data.put(context.getString(AppResources.StringIds.company_key), defaultAddressModel.getCompany());
            data.put(context.getString(AppResources.StringIds.address_key), defaultAddressModel.getAddress1() + " " + defaultAddressModel.getAddress2());
            data.put(context.getString(AppResources.StringIds.city_key), defaultAddressModel.getCity());
            data.put(context.getString(AppResources.StringIds.province_key), defaultAddressModel.getState());
            data.put(context.getString(AppResources.StringIds.country_key), defaultAddressModel.getCountry());
            data.put(context.getString(AppResources.StringIds.zip_key), defaultAddressModel.getPincode());
            data.put(context.getString(AppResources.StringIds.mobile_number_key), defaultAddressModel.getMobile());
            // The float total is stored as text, so 12.5f becomes "12.5".
            data.put(context.getString(AppResources.StringIds.value_key), String.valueOf(totalAmount));
            data.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
            data.put(context.getString(AppResources.StringIds.header_category_key), context.getString(AppResources.StringIds.default_id));
            JSONObject eventData1 = new JSONObject();
            eventData1.put(context.getString(AppResources.StringIds.tag_name_key), context.getString(AppResources.StringIds.save_address_tag));
            eventData1.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.address_type));
            plobalFunctions.trackAnalytics(data, eventData1);
            Bundle params = new Bundle();
            params.putString("name", defaultAddressModel.getFirst_name() + " " + defaultAddressModel.getLast_name());
            params.putString("company", defaultAddressModel.getCompany());
            params.putString("address", defaultAddressModel.getAddress1() + " " + defaultAddressModel.getAddress2());
            params.putString("city", defaultAddressModel.getCity());
            params.putString("province", defaultAddressModel.getState());
            params.putString("country", defaultAddressModel.getCountry());
            params.putString("zipcode", defaultAddressModel.getPincode());
            params.putString("mobile_number", defaultAddressModel.getMobile());
            plobalFunctions.logFirebaseEvent("select_address", params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs the selected shipping rate and order total to trackAnalytics, then sends the rate title
     * and price to Firebase as "add_shipping_info" along with the configured currency.
     */
    public void sendSelectedShippingAnalytics(Context context, Checkout.ShippingRate selectedRate, float totalAmount) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            HashMap<String, Object> data = new HashMap<>();

            data.put(context.getString(AppResources.StringIds.shipping_name_key), selectedRate.title);
            data.put(context.getString(AppResources.StringIds.shipping_price_key), String.valueOf(selectedRate.price));
            data.put(context.getString(AppResources.StringIds.value_key), String.valueOf(totalAmount));
            data.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
            data.put(context.getString(AppResources.StringIds.header_category_key), context.getString(AppResources.StringIds.default_id));
            JSONObject eventData = new JSONObject();
            eventData.put(context.getString(AppResources.StringIds.tag_name_key), context.getString(AppResources.StringIds.shipping_tier));
            eventData.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.shipping_type));
            plobalFunctions.trackAnalytics(data, eventData);

            Bundle params = new Bundle();
            // An invalid currency code makes Currency.getInstance throw. The outer catch drops the
            // Firebase event, but trackAnalytics above has already been sent.
            params.putString("currency", String.valueOf(Currency.getInstance(AppConfig.config.getCurrency())));
            params.putString("shipping", String.valueOf(selectedRate.price));
            params.putString("shipping_tier", selectedRate.title);
            plobalFunctions.logFirebaseEvent("add_shipping_info", params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs the chosen payment method with the order total, first to trackAnalytics and then to
     * Firebase as "add_payment_info".
     */
    public void sendPaymentModeAnalytics(Context context, PaymentOptionsModel selectedPaymentModeModel,
                                         float totalamt) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            HashMap<String, Object> data = new HashMap<>();
            data.put(context.getString(AppResources.StringIds.payment_mode_key), selectedPaymentModeModel.getName());
            data.put(context.getString(AppResources.StringIds.value_key), String.valueOf(totalamt));
            data.put(context.getString(AppResources.StringIds.header_category_key), context.getString(AppResources.StringIds.default_id));
            data.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
            JSONObject eventData = new JSONObject();
            eventData.put(context.getString(AppResources.StringIds.tag_name_key), context.getString(AppResources.StringIds.payment_info));
            eventData.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.payment_mode_type));
            plobalFunctions.trackAnalytics(data, eventData);

            Bundle params = new Bundle();
            params.putString("payment_type", selectedPaymentModeModel.getName());
            // Firebase gets the total as a double, widened from the float, while the
            // trackAnalytics map holds the same total as a string.
            params.putDouble("value", totalamt);
            params.putString("currency", String.valueOf(Currency.getInstance(AppConfig.config.getCurrency())));
            plobalFunctions.logFirebaseEvent("add_payment_info", params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs a failed payment to trackAnalytics, to Facebook as "Purchase Failed", and to Firebase
     * as "conversion_failed". A null payment model is allowed and gives an empty payment mode
     * string. total is passed through as text, except for the Facebook value, where it is parsed.
     */
    public void sendPaymentFailAnalytics(Context context, String total, PaymentOptionsModel paymentOptionsModel) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            HashMap<String, Object> data = new HashMap<>();
            String paymentMode = "";
            if (paymentOptionsModel != null)
                paymentMode = paymentOptionsModel.getName();
            data.put(context.getString(AppResources.StringIds.payment_mode_key), paymentMode);
            data.put(context.getString(AppResources.StringIds.value_key), total);
            data.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
            data.put(context.getString(AppResources.StringIds.header_category_key), context.getString(AppResources.StringIds.default_id));
            JSONObject eventData = new JSONObject();
            eventData.put(context.getString(AppResources.StringIds.tag_name_key), context.getString(AppResources.StringIds.payment_failed));
            eventData.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.pay_type));
            plobalFunctions.trackAnalytics(data, eventData);
            if (FacebookSdk.isInitialized()) {
                Bundle params = new Bundle();
                AppDataHandler appDataHandler = AppDataHandler.getInstance(context);
                ShoppingCartItem shoppingCartItem = appDataHandler.getBuyNowItem();
                ArrayList<ShoppingCartItem> cartItems;
                // A pending buy-now item takes the place of the whole cart. In that case the
                // counts below cover that single item only.
                if (shoppingCartItem == null) {
                    cartItems = appDataHandler.getCartItems();
                } else {
                    cartItems = new ArrayList<>();
                    cartItems.add(shoppingCartItem);
                }
                // Quantity is the sum of unit quantities, and fb_num_items is the number of line
                // items. For example, cart lines of 2 and 3 units give Quantity "5" and
                // fb_num_items "2".
                int quantity = 0;
                for (int i = 0; i < cartItems.size(); i++) {
                    quantity += cartItems.get(i).getQuantity();
                }
                params.putString("Quantity", String.valueOf(quantity));
                if (paymentOptionsModel != null)
                params.putString("Payment Mode",
                        paymentOptionsModel.getName());
                params.putString("fb_num_items",
                        String.valueOf(cartItems.size()));
                // Float.parseFloat throws for a non-numeric total. The catch then ends the method,
                // so the Firebase conversion_failed event after this point is not sent, although
                // trackAnalytics already has been.
                plobalFunctions.logFacebookEvent("Purchase Failed", Float.parseFloat(total), params);
            }
            Bundle bundle = new Bundle();
            bundle.putString("payment_type", paymentMode);
            bundle.putString("value", total);
            bundle.putString("currency", String.valueOf(Currency.getInstance(AppConfig.config.getCurrency())));
            plobalFunctions.logFirebaseEvent("conversion_failed", bundle);
        } catch (Exception e) {
        }
    }

    /**
     * Logs a completed order to Facebook as a purchase when the SDK is ready and, only for the
     * checkout tag, to Firebase as "purchase". It combines the order JSON with the current
     * SDKUtility checkout (gift cards, order lines), the AppDataHandler cart and the Cart
     * discount. Any exception ends the method silently.
     */
    public void sendPaymentSuccessAnalytics(Context context, JSONObject orderDetailsJsonObject,
                                            PaymentOptionsModel paymentOptionsModel, String eventTag, LinkedHashMap<Integer, Bundle> items) {
        try {
            Logger.debug("##success_analytics", orderDetailsJsonObject.toString());
            SDKUtility sdkUtility = SDKUtility.getInstance(context);
            Checkout checkout_new = sdkUtility.getCheckoutNew();
            String giftcardTotalPrice = null;
            // Applied gift card amounts are summed with BigDecimal so no rounding happens. For
            // example, cards that used 10.00 and 5.50 give "15.50". With no gift cards, the total
            // stays null and later steps leave the field out.
            if (checkout_new.appliedGiftCards != null && checkout_new.appliedGiftCards.size() > 0) {
                List<Checkout.GiftCard> appliedGiftCards = checkout_new.appliedGiftCards;
                BigDecimal totalAmountGift = new BigDecimal(0);
                for (int i = 0; i < appliedGiftCards.size(); i++) {
                    totalAmountGift = totalAmountGift.add(checkout_new.appliedGiftCards.get(i).amountUsed);
                    Logger.debug("##_loop_" + i, totalAmountGift.toString());
                }
                giftcardTotalPrice = totalAmountGift.toString();
                Logger.debug("##_giftcard_total", giftcardTotalPrice);
            }
            sdkUtility.getLocalDiscount();

            Bundle orderDetailsBundle = sdkUtility.getOrderDetailsFromCheckOut();
            ArrayList<OrderDetailsItemModel> productDetailsArrayList =
                    orderDetailsBundle.getParcelableArrayList(context.getString(AppResources.StringIds.product_details_key));

            // -1 marks that no matching order line was found. The loop keeps the amount of the
            // last line whose name matches bundle_discount, ignoring case.
            Float taxAmount = -1f;

            for (OrderDetailsItemModel orderDetailsItemModel : productDetailsArrayList) {
                if (orderDetailsItemModel.getName().equalsIgnoreCase(context.getString(AppResources.StringIds.bundle_discount))) {
                    taxAmount = orderDetailsItemModel.getAmount();
                }
            }

            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            HashMap<String, Object> data = new HashMap<>();
            // The order id key is required. JSONObject.getString throws when it is absent, and
            // that ends the method before anything is sent.
            String orderId = orderDetailsJsonObject.getString(context.getString(AppResources.StringIds.order_id_key));
            data.put(context.getString(AppResources.StringIds.order_id_attribute_key), orderId);
            if (paymentOptionsModel != null)
                 data.put(context.getString(AppResources.StringIds.payment_mode_key), paymentOptionsModel.getName());

            if (orderDetailsJsonObject.has(context.getString(AppResources.StringIds.order_detail_key))) {
                data.put(context.getString(AppResources.StringIds.order_detail_key), orderDetailsJsonObject.getString(context.getString(AppResources.StringIds.order_detail_key)));
            }
            // A discount in the order JSON takes precedence. Otherwise, the Cart discount amount
            // is used only when a discount exists and its code is non-empty.
            if (orderDetailsJsonObject.has(context.getString(AppResources.StringIds.discount_key))) {
                data.put(context.getString(AppResources.StringIds.discount_key), orderDetailsJsonObject.getString(context.getString(AppResources.StringIds.discount_key)));
            }else if (Cart.discount != null && !Cart.getDiscount().code.isEmpty()) {
                data.put(context.getString(AppResources.StringIds.discount_key), Cart.discount.amount);
            }

            if (giftcardTotalPrice != null) {
                data.put(context.getString(AppResources.StringIds.gift_card_total_key), giftcardTotalPrice);
            }
            if (orderDetailsJsonObject.has(context.getString(AppResources.StringIds.value_key))) {
                data.put(context.getString(AppResources.StringIds.value_key), orderDetailsJsonObject.getString(context.getString(AppResources.StringIds.value_key)));
            }
            data.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
            data.put(context.getString(AppResources.StringIds.header_category_key), context.getString(AppResources.StringIds.default_id));
            JSONObject eventData = new JSONObject();
            eventData.put(context.getString(AppResources.StringIds.tag_name_key), context.getString(AppResources.StringIds.success_tag));
            eventData.put(context.getString(AppResources.StringIds.tag_type_key), eventTag);
            // The Facebook purchase value is the order JSON's value field parsed as a BigDecimal.
            // A missing or non-numeric value throws, and that stops the Firebase purchase event as
            // well.
            if (FacebookSdk.isInitialized()) {
                AppEventsLogger logger = plobalFunctions.getAnalyticsLogger();
                Bundle params = new Bundle();
                AppDataHandler appDataHandler = AppDataHandler.getInstance(context);
                ShoppingCartItem shoppingCartItem = appDataHandler.getBuyNowItem();
                ArrayList<ShoppingCartItem> cartItems;
                // As in the failure event, a buy-now item replaces the cart for the quantity and
                // item-count parameters.
                if (shoppingCartItem == null) {
                    cartItems = appDataHandler.getCartItems();
                } else {
                    cartItems = new ArrayList<>();
                    cartItems.add(shoppingCartItem);
                }
                int quantity = 0;
                for (int i = 0; i < cartItems.size(); i++) {
                    quantity += cartItems.get(i).getQuantity();
                }
                params.putString("Quantity", String.valueOf(quantity));
                if (paymentOptionsModel != null)
                params.putString("Payment Mode",
                        paymentOptionsModel.getName());
                params.putString("fb_num_items",
                        String.valueOf(cartItems.size()));
                params.putString("fb_currency",
                        AppConfig.config.getCurrency());
                logger.logPurchase(new BigDecimal(orderDetailsJsonObject.getString(context.getString(AppResources.StringIds.value_key))),
                        Currency.getInstance(AppConfig.config.getCurrency()), params);

            }
            // Only the checkout tag leads to a Firebase purchase event. Other tags stop after the
            // Facebook step.
            if (eventTag.equalsIgnoreCase(context.getString(AppResources.StringIds.checkout_tag))) {
                Bundle bundle = new Bundle();
                AppDataHandler appDataHandler = AppDataHandler.getInstance(context);
                ShoppingCartItem shoppingCartItem = appDataHandler.getBuyNowItem();
                ArrayList<ShoppingCartItem> cartItems;
                if (shoppingCartItem == null) {
                    cartItems = appDataHandler.getCartItems();
                } else {
                    cartItems = new ArrayList<>();
                    cartItems.add(shoppingCartItem);
                }
                ArrayList<Bundle> bundles = new ArrayList<>();
                // items is read by Integer keys 0 to size-1, so the map must hold consecutive keys
                // starting at 0. A gap returns null, the next line throws, and the method ends.
                for (int i = 0; i < items.size(); i++) {
                    Bundle product = items.get(i);
                    // Html.fromHtml removes markup and decodes entities from the title and variant
                    // title. Newlines left by that conversion are then stripped.
                    String title = Html.fromHtml(product.getString(context.getString(AppResources.StringIds.title_key))).toString();
                    if (title.contains("\n")) {
                        title = title.replace("\n", "");
                    }

                    String variant = Html.fromHtml(product.getString(context.getString(AppResources.StringIds.variant_title_key))).toString();
                    if (variant.contains("\n")) {
                        variant = variant.replace("\n", "");
                    }

                    Bundle itemAf = new Bundle();
                    itemAf.putString("item_id",
                            product.getString(context.getString(AppResources.StringIds.id_key)));
                    itemAf.putString("item_name", title);
                    itemAf.putString("item_variant", variant);
                    itemAf.putString("item_variant",
                            product.getString(context.getString(AppResources.StringIds.variant_id_key)));
                    itemAf.putDouble("price",
                            product.getFloat(context.getString(AppResources.StringIds.price_key)));
                    // The quantity string is parsed as a float and truncated to a whole number, so
                    // "2.0" becomes 2 and "2.7" becomes 2.
                    itemAf.putLong("quantity",
                            (int) Float.parseFloat(product.getString(context.getString(AppResources.StringIds.quantity_key))));
                    itemAf.putString("currency", AppConfig.config.getCurrency());
                    bundles.add(itemAf);
                }
                // getDouble requires the value field to be numeric or a numeric string, otherwise
                // it throws.
                bundle.putDouble("value", orderDetailsJsonObject.getDouble(context.getString(AppResources.StringIds.value_key)));
                bundle.putString("order_id", orderDetailsJsonObject.getString(context.getString(AppResources.StringIds.order_id_key)));
                bundle.putString("currency", String.valueOf(Currency.getInstance(AppConfig.config.getCurrency())));
                if (orderDetailsJsonObject.has(context.getString(AppResources.StringIds.discount_key))) {
                    bundle.putString("discount", orderDetailsJsonObject.getString(context.getString(AppResources.StringIds.discount_key)));
                }else if (Cart.discount != null && !Cart.getDiscount().code.isEmpty()) {
                    bundle.putString("discount", Cart.discount.amount);
                }
                if (paymentOptionsModel != null)
                    bundle.putString("payment_type", paymentOptionsModel.getName());
                // This quantity is the number of line items in items, not the sum of their unit
                // quantities.
                bundle.putString("quantity", String.valueOf(items.size()));
                bundle.putParcelableArrayList("items", bundles);
                if (giftcardTotalPrice != null) {
                    bundle.putString("gift_card_price", giftcardTotalPrice);
                }
                // The tax field is added only when the order-line loop above found a matching
                // entry.
                if (taxAmount != -1f) {
                    bundle.putFloat("tax", taxAmount);
                }
                plobalFunctions.logFirebaseEvent("purchase", bundle);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Records a screen view through trackAnalytics2, tagged with the given name, the screen type
     * and the catalog section. Failures are reported through ErrorReportTask using the configured
     * app id.
     */
    public void trackScreen(Context context, String tagname) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject eventData = new JSONObject();
            eventData.put(context.getString(AppResources.StringIds.tag_name_key), tagname);
            eventData.put(context.getString(AppResources.StringIds.tag_type_key), context.getString(AppResources.StringIds.screen_type));
            HashMap<String, Object> trackData = new HashMap<>();
            trackData.put(context.getString(AppResources.StringIds.product_page_section_key), context.getString(AppResources.StringIds.catalog));
            plobalFunctions.trackAnalytics2(trackData, eventData);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Identifies the current customer in PostHog with an Identity attribute equal to the customer
     * id, then logs each attribute it sent. Exceptions, such as having no signed-in customer, are
     * printed and not rethrown.
     */
    public void setUsersNotification(Context context, boolean notification_status) {
        try {
            Customer customer = SDKUtility.getCustomer();
            HashMap<String, Object> attributes = new HashMap<>();
            attributes.put("Identity", customer.id);
            PostHogHelper.identify(customer.id, attributes);
            Logger.info("TAG_ANALYTICS", "Analytics : PostHog");
            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                Logger.info("TAG_ANALYTICS", entry.getKey() + " : " + entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendReOrderAnalytics(Context context, String orderId) {
        try {
            PlobalFunctions plobalFunction = PlobalFunctions.getInstance(context);
            Map<String, String> afEventValues = new LinkedHashMap<>();
            afEventValues.put("Order ID", orderId);
        } catch (Exception ignored) {
        }
    }



    /**
     * Logs a tap on a feature link to Firebase and to the trackEvent sink under an event name
     * built from the link name. Nothing is sent when the name is empty.
     */
    public void sendFeatureLinkedEvent(Context context, String id, String name, String source) {
        try {
            if (!TextUtils.isEmpty(name)) {
                PlobalFunctions plobalFunction = PlobalFunctions.getInstance(context);
                LinkedHashMap<String, String> afEventValues = new LinkedHashMap<>();
                afEventValues.put("ID", id);
                afEventValues.put("LinkType", "feature_link");
                afEventValues.put("Name", name);
                afEventValues.put("Source", source);
                Bundle params = new Bundle();
                params.putString("item_id", id);
                params.putString("link_type", "feature_link");
                params.putString("item_name", name);
                params.putString("source", source);
                // The event name is the lowercased name with spaces turned into underscores, plus
                // "_clicked". For example, "Gift Cards" gives "gift_cards_clicked". Only spaces
                // are replaced, so other characters pass through unchanged.
                String first_name = name.toLowerCase().replace(" ", "_");
                plobalFunction.logFirebaseEvent(first_name+"_clicked", params);

                // The trackEvent payload stores the normalized name, while the Firebase bundle
                // above keeps the original name.
                Map<String, Object> afValues = new HashMap<>();
                afValues.put("af_content_id", id);
                afValues.put("link_type", "feature_link");
                afValues.put("name", first_name);
                afValues.put("source", source);
                plobalFunction.trackEvent(first_name+"_clicked", afValues);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any exception raised here is printed to the stack trace and not reported or rethrown.
     */
    public void sendInAppUpdateClickedEvent(Context context, String lastscreen, long version){
        try{
            PlobalFunctions plobalFunction = PlobalFunctions.getInstance(context);
            LinkedHashMap<String , Object> afValues = new LinkedHashMap<>();
            afValues.put("screen-name",lastscreen);
            afValues.put("live-version",version);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
