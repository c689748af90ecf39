package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PreferenceStore;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Answers configuration requests that arrive as Messages, keyed by the "TAG" string in the message
 * data, by sending one reply Bundle back through the sender's replyTo. The static mContext must be
 * set before any request is handled, because every branch reads resources and preferences through
 * it.
 */
public class RequestHandler implements Config {
    private static Context mContext;

    /**
     * Each branch compares the incoming TAG with a string resource and replies with that
     * resource's own config TAG plus REQUEST_STATUS true. Any exception thrown anywhere below,
     * including a null replyTo or a failed send, is caught by the outer handler and reported, so
     * the caller then gets no reply at all.
     */
    private void _handleConfigRequest(Message msg) {
        try {
            Bundle inputBundle = msg.getData();
            // A message without data or without a TAG is dropped silently and no reply is sent.
            if(inputBundle == null){
                return;
            }
            if(!inputBundle.containsKey("TAG")){
                return;
            }

            // Keys are matched with equals, so a TAG that matches no resource string falls through
            // every branch and gets no reply.
            String key = inputBundle.getString("TAG");

            // The multicurrency flag is always sent as false. Only the Stripe payment setting is
            // read from preferences.
            if (key.equals(mContext.getResources().getString(R.string.gMULTICURRENCY))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputBundle.putBoolean(mContext.getResources().getString(R.string.gMULTICURRENCY), false);
                PreferenceStore prefs = PreferenceStore.getInstance();
                outputBundle.putBoolean(mContext.getResources().getString(R.string.gSTRIPE), prefs.getBoolean(mContext, mContext.getPackageName(), mContext.getString(R.string.cPAYMENT_METHOD_STRIPE), false));
                outputMessage.setData(outputBundle);
                // This branch has no return, so execution goes on to the later key checks after
                // this reply is sent.
                msg.replyTo.send(outputMessage);
            }
            if (key.equals(mContext.getResources().getString(R.string.gMULTIVM))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                outputBundle.putBoolean("REQUEST_STATUS", true);
                PreferenceStore prefs = PreferenceStore.getInstance();
                outputBundle.putBoolean(mContext.getResources().getString(R.string.gSTRIPE), prefs.getBoolean(mContext, mContext.getPackageName(), mContext.getString(R.string.cPAYMENT_METHOD_STRIPE), false));

                // When the preference was never stored, it defaults to true, so only default
                // variants are shown.
                outputBundle.putBoolean("show_default_variant_only", prefs.getBoolean(mContext, mContext.getPackageName(), "show_default_variant_only", true));
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
            if (key.equals(mContext.getResources().getString(R.string.gCATEGORY))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                // Without send_list the reply carries just the TAG and the status, with no
                // category elements or config.
                if (inputBundle.getBoolean("send_list")) {
                    PlobalFunctions shoppingCartApp = PlobalFunctions.getInstance(mContext.getApplicationContext());
                    JSONObject shoppingCartAppJson = null;
                    // The feature looked up by this fixed id is the fallback. A non-empty
                    // app_feature_id replaces it with the JSON that getMenuPosition returns for
                    // that id.
                    shoppingCartAppJson = shoppingCartApp.findFeatureById("25");
                    if (inputBundle.containsKey("app_feature_id")) {
                        String app_feature_id = inputBundle.getString("app_feature_id");
                        if (!TextUtils.isEmpty(app_feature_id)) {
                            String category_feature_json = shoppingCartApp.getMenuPosition(app_feature_id);
                            // If that JSON does not parse, the exception goes to the outer handler
                            // and no reply is sent.
                            shoppingCartAppJson = new JSONObject(category_feature_json);
                        }
                    }

                    if (shoppingCartAppJson != null) {
                        PreferenceStore prefs = PreferenceStore.getInstance();
                        // A missing or JSON-null layout_id becomes "", which never matches the
                        // comparison below.
                        String layoutId = !shoppingCartAppJson.isNull("layout_id") ? shoppingCartAppJson.getString("layout_id") : "";
                        if (layoutId.equalsIgnoreCase("34")) {
                            // For this layout the stored category_json is cleared to an empty
                            // string before the elements are built.
                            prefs.putString(mContext, mContext.getPackageName(), "category_json", "");
                        }

                        DynamicLayoutUtility dLayoutUtility = DynamicLayoutUtility.getInstance();
                        JSONArray arrangement = new JSONArray();
                        JSONObject configuration = null;

                        // If elements_json, configuration or arrangement is missing, arrangement
                        // stays an empty array. configuration stays null when it is the object
                        // that could not be read.
                        try {
                            configuration = shoppingCartAppJson.getJSONObject("elements_json").getJSONObject("configuration");
                            arrangement = configuration.getJSONArray("arrangement");
                        } catch (Exception e) {
                        }

                        // This runs even with an empty arrangement, so an element list is always
                        // put in the reply once a feature JSON was found.
                        ArrayList<LayoutModel> elementModels = dLayoutUtility.getCategoryElementsList(mContext, arrangement, "-1");
                        outputBundle.putParcelableArrayList(mContext.getString(R.string.ckCATEGORY_ELEMENTS_LIST), elementModels);

                        // configuration may be null here. The theme config is only added when a
                        // non-null model comes back.
                        CategoryConfigModel themeConfig = dLayoutUtility.getCategoryThemeConfig(configuration, null);
                        if (themeConfig != null) {
                            outputBundle.putParcelable(mContext.getString(R.string.ckCATEGORY_CONFIG), themeConfig);
                        }
                    }
                }
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
            if (key.equals(mContext.getResources().getString(R.string.gTHEMECONFIGS))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                EncryptedPrefs prefs = new EncryptedPrefs(mContext,mContext.getPackageName());

                // These flags are read from EncryptedPrefs and fall back to the defaults given
                // here when unset.
                boolean showNavigationbar = prefs.getBoolean2(mContext.getString(R.string.cSHOW_NAVIGATION_BAR), true);
                boolean showToolbar = prefs.getBoolean2(mContext.getString(R.string.cSHOW_TOOLBAR), true);
                // The toolbar and navigation bar flags are sent under the a-prefixed keys, not the
                // c-prefixed keys used for storage.
                outputBundle.putBoolean(mContext.getString(R.string.aSHOW_TOOLBAR), showToolbar);

                outputBundle.putString(mContext.getString(R.string.cBUTTON_STYLE), prefs.getString2(mContext.getString(R.string.cBUTTON_STYLE), "external"));
                boolean isLangEnabled = prefs.getBoolean2(mContext.getString(R.string.cMULTILANGUAGE), false);
                outputBundle.putBoolean(mContext.getString(R.string.cMULTILANGUAGE), isLangEnabled);
                boolean cartCaching = prefs.getBoolean2(mContext.getString(R.string.cCART_CACHE_KEY), false);
                outputBundle.putBoolean(mContext.getString(R.string.cCART_CACHE_KEY), cartCaching);
                // The languages data is only sent when multilanguage is enabled. If it was never
                // stored, an empty string is sent.
                if(isLangEnabled){
                    String str_languages_detais = prefs.getString2(mContext.getString(R.string.cLANGUAGES_DATA), "");
                    outputBundle.putString(mContext.getString(R.string.cLANGUAGES_DATA),str_languages_detais);
                }

                outputBundle.putBoolean(mContext.getString(R.string.cIS_COUNTRY_ENABLED_KEY), AppConfig.FeatureFlags.COUNTRY_SELECTOR);
                if(AppConfig.FeatureFlags.COUNTRY_SELECTOR){
                    // No country data is stored, so the languages list is never filled in
                    String countries = "";
                    // countries is always empty here, so this block never runs.
                    if (!TextUtils.isEmpty(countries)) {
                        try {
                            JSONObject countriesJson = new JSONObject(countries);
                            if (!countriesJson.isNull("languages")) {
                                JSONArray languages = countriesJson.getJSONArray("languages");
                                if (languages.length() > 0) {
                                    outputBundle.putString(mContext.getString(R.string.cCOUNTRY_LANGUAGES), languages.toString());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                String navigationL1 = prefs.getString2(mContext.getString(R.string.cNAVIGATION_L1), "");
                String navigationL2 = prefs.getString2(mContext.getString(R.string.cNAVIGATION_L2), "");
                String toolbar = prefs.getString2(mContext.getString(R.string.cTOOLBAR), "");
                String navigation = prefs.getString2(mContext.getString(R.string.cNAVIGATION_BAR), "");
                // A value stored as the literal text "null", compared case-insensitively, is left
                // out of the reply. An empty string is still sent.
                if (navigationL1 != null && !navigationL1.equalsIgnoreCase("null")) {
                    outputBundle.putString(mContext.getString(R.string.cNAVIGATION_L1), navigationL1);
                }
                if (navigationL2 != null && !navigationL2.equalsIgnoreCase("null")) {
                    outputBundle.putString(mContext.getString(R.string.cNAVIGATION_L2), navigationL2);
                }
                if (toolbar != null && !toolbar.equalsIgnoreCase("null")) {
                    outputBundle.putString(mContext.getString(R.string.cTOOLBAR), toolbar);
                }
                if (navigation != null && !navigation.equalsIgnoreCase("null")) {
                    outputBundle.putString(mContext.getString(R.string.cNAVIGATION_BAR), navigation);
                }

                outputBundle.putBoolean(mContext.getString(R.string.aSHOW_NAVIGATION_BAR), showNavigationbar);

                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
            if (key.equals(mContext.getResources().getString(R.string.gCART_ELEMENTS))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));

                // The cart feature is looked up by the id held in a string resource. When none is
                // found, the reply only carries the status and the login flag.
                JSONObject cartJson = PlobalFunctions.getInstance(mContext.getApplicationContext())
                        .findFeatureById(mContext.getString(R.string.cCART_FEATURE_ID));

                if (cartJson != null) {
                    try {
                        // A missing elements_json, integrations object or arrangement array throws
                        // into the catch below. That drops every integration, but the reply is
                        // still sent.
                        JSONObject integrataion = cartJson.getJSONObject("elements_json").getJSONObject("integrations");
                        if (integrataion.has("name")) {
                            outputBundle.putString(mContext.getResources().getString(R.string.cCART_NOTE_NAME), integrataion.getString("name"));
                        }

                        JSONArray arrangement = integrataion.getJSONArray("arrangement");

                        ArrayList<IntegrationsModel> integrationsModelArrayList = new ArrayList<>();
                        for (int i = 0; i < arrangement.length(); i++) {
                            JSONObject integrationJson = arrangement.getJSONObject(i);
                            String type = integrationJson.getString("type");
                            // Note attributes are added whatever their show flag says. Only the
                            // entries after them are filtered by show.
                            if (type.equals("note_attributes")) {
                                // Note attributes carry their own nested list of integrations
                                JSONArray noteIntegrations = integrationJson.getJSONArray("integrations");
                                for (int j = 0; j < noteIntegrations.length(); j++) {
                                    IntegrationsModel noteModel = new IntegrationsModel();
                                    JSONObject noteJson = noteIntegrations.getJSONObject(j);
                                    if (noteJson.has("required")) {
                                        noteModel.setRequired(noteJson.getBoolean("required"));
                                    }
                                    String noteType = noteJson.getString("type");
                                    noteModel.setType(noteType);
                                    // Only a local delivery note gets an id, taken from its name,
                                    // and a delivery model, and the model only when time_slot_api
                                    // has a url. Every other note type keeps just its type and its
                                    // required flag.
                                    if (noteType.equals("local_delivery")) {
                                        if (noteJson.has("time_slot_api")) {
                                            JSONObject timeSlotApi = noteJson.getJSONObject("time_slot_api");
                                            if (timeSlotApi.has("url")) {
                                                CartLocalDeliveryModel localDeliveryModel = new CartLocalDeliveryModel();
                                                localDeliveryModel.setUrl(timeSlotApi.getString("url"));
                                                noteModel.setDetailsObject(localDeliveryModel);
                                            }
                                        }
                                        noteModel.setId(noteJson.getString("name"));
                                    }
                                    integrationsModelArrayList.add(noteModel);
                                }
                                continue;
                            }
                            // show must be present on non-note entries. Without it getBoolean
                            // throws and the whole integration list is lost.
                            if (integrationJson.getBoolean("show")) {
                                IntegrationsModel integrationsModel = new IntegrationsModel();
                                if(integrationJson.has("required")){
                                    integrationsModel.setRequired(integrationJson.getBoolean("required"));
                                }
                                integrationsModel.setType(type);
                                switch (type) {
                                    case "text":
                                        // Text fields default to 3 lines when no_of_lines is
                                        // absent.
                                        int line = 3;
                                        if (integrationJson.has("no_of_lines")) {
                                            line = integrationJson.getInt("no_of_lines");
                                        }
                                        integrationsModel.setDetailsObject(line);
                                        break;
                                    case "checkbox":
                                        if (integrationJson.has("attribute_value")) {
                                            integrationsModel.setDefault_values(integrationJson.getString("attribute_value"));
                                        }
                                        if (integrationJson.has("attribute_id")) {
                                            integrationsModel.setId(integrationJson.getString("attribute_id"));
                                        }
                                        if (integrationJson.has("error_message")) {
                                            integrationsModel.setError_message(integrationJson.getString("error_message"));
                                        }
                                        break;
                                }
                                // label is required for every shown entry, whatever its type. A
                                // missing label aborts the parsing.
                                integrationsModel.setLabel(integrationJson.getString("label"));
                                integrationsModelArrayList.add(integrationsModel);
                            }
                        }
                        // Entries without a type, or with a JSON-null type, are skipped. The list
                        // is only attached when at least one entry remains.
                        if (AppConfig.RemoteFlags.LIMESPOT) {
                            if (integrataion.has("limespot")) {
                                ArrayList<IntegrationsModel> list = new ArrayList<IntegrationsModel>();
                                JSONObject integrationsJson = integrataion.getJSONObject("limespot");
                                JSONArray arrangementJson = integrationsJson.getJSONArray("arrangement");
                                for (int j = 0; j < arrangementJson.length(); j++) {
                                    JSONObject arrangementChild = arrangementJson.getJSONObject(j);
                                    if (arrangementChild.getBoolean("show") && !arrangementChild.isNull("type")) {
                                        IntegrationsModel mLimespot = new IntegrationsModel();
                                        mLimespot.setType(arrangementChild.getString("type"));
                                        mLimespot.setLabel(arrangementChild.getString("label"));
                                        list.add(mLimespot);
                                    }
                                }
                                if (list.size() > 0) {
                                    outputBundle.putSerializable(mContext.getString(R.string.aLIMESPOT_BELOW_INTEGRATION), list);
                                }
                            }
                        }
                        // The integrations key is left out of the reply entirely when the list is
                        // empty, rather than sent as an empty list.
                        if (integrationsModelArrayList.size() > 0) {
                            outputBundle.putSerializable(mContext.getString(R.string.aINTEGRATIONS), integrationsModelArrayList);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                outputBundle.putBoolean("REQUEST_STATUS", true);
                // App login is always reported as disabled in this reply.
                outputBundle.putBoolean(mContext.getResources().getString(R.string.cAPP_LOGIN_ENABLED), false);
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }

            if (key.equals(mContext.getResources().getString(R.string.gREQUEST_SCRIPTS))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                JSONObject dataObject = new JSONObject();
                // Each script source below is parsed in its own try block, so a malformed source
                // only drops its own entries. The entries are added in this order: webviews,
                // in-page scripts, reviews, then the quantity selector.
                outputBundle.putBoolean("REQUEST_STATUS", true);

                EncryptedPrefs prefs = new EncryptedPrefs(mContext,mContext.getPackageName());
                boolean showFacebook = prefs.getBoolean2(mContext.getString(R.string.cSHOW_FACEBOOK), true);
                boolean showSocial = prefs.getBoolean2(mContext.getString(R.string.cSHOW_SOCIAL), true);
                // Note the different defaults: the GA flag defaults to true while GA-enabled
                // defaults to false.
                boolean googleAnalyics = prefs.getBoolean2(mContext.getString(R.string.cGA), true);
                boolean googleAnalyicsEnabled = prefs.getBoolean2(mContext.getString(R.string.cGA_ENABLED), false);

                dataObject.put(mContext.getString(R.string.cGA_ENABLED), googleAnalyicsEnabled);
                dataObject.put(mContext.getString(R.string.aSHOW_FACEBOOK), showFacebook);
                dataObject.put(mContext.getString(R.string.aSHOW_SOCIAL), showSocial);
                dataObject.put(mContext.getString(R.string.cGA), googleAnalyics);
                ArrayList<IntegrationsModel> list = new ArrayList<IntegrationsModel>();

                // Every script source is stored under the request-scripts string followed by a
                // suffix, such as "scripts" here.
                String scripts = prefs.getString2(mContext.getString(R.string.gREQUEST_SCRIPTS) + "scripts", "");

                if (!TextUtils.isEmpty(scripts)) {
                    try {
                        JSONObject scripts_json = new JSONObject(scripts);
                        if (!scripts_json.isNull("webviews")) {
                            JSONArray webviews = scripts_json.getJSONArray("webviews");
                            if (webviews != null && webviews.length() > 0) {
                                for (int i = 0; i < webviews.length(); i++) {
                                    JSONObject webViewJson = webviews.getJSONObject(i);
                                    if (webViewJson.getBoolean("show")) {
                                        IntegrationsModel mWebviews_below_integration = new IntegrationsModel();
                                        mWebviews_below_integration.setType("webview");
                                        mWebviews_below_integration.setValue(webViewJson.getString("link"));
                                        // Webview entries keep the position stored with them. The
                                        // other entries below are placed at below_description.
                                        mWebviews_below_integration.setPosition(webViewJson.getString("position"));
                                        list.add(mWebviews_below_integration);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.RemoteFlags.LIMESPOT) {
                    String inPageScripts = prefs.getString2(mContext.getString(R.string.gREQUEST_SCRIPTS) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(inPageScripts)) {
                        try {
                            JSONObject inpageScriptsJSON = new JSONObject(inPageScripts);
                            if (!inpageScriptsJSON.isNull("arrangement")) {
                                JSONArray arrangementArraay = inpageScriptsJSON.getJSONArray("arrangement");
                                if (arrangementArraay != null && arrangementArraay.length() > 0) {
                                    for (int i = 0; i < arrangementArraay.length(); i++) {
                                        JSONObject arrangemetObject = arrangementArraay.getJSONObject(i);
                                        if (arrangemetObject.getBoolean("show")) {
                                            IntegrationsModel mLimespot = new IntegrationsModel();
                                            mLimespot.setPosition("below_description");
                                            mLimespot.setType(arrangemetObject.getString("type"));
                                            mLimespot.setLabel(arrangemetObject.getString("label"));
                                            list.add(mLimespot);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                String reviews = prefs.getString2(mContext.getString(R.string.gREQUEST_SCRIPTS) + "reviews", "");

                if (!TextUtils.isEmpty(reviews)) {
                    try {
                        JSONObject reviewsJson = new JSONObject(reviews);
                        // A missing or JSON-null show counts as hidden. The review type string is
                        // stored as the model's id.
                        if (!reviewsJson.isNull("show") && reviewsJson.getBoolean("show")) {
                            IntegrationsModel mReviews = new IntegrationsModel();
                            mReviews.setType("reviews");
                            String id = reviewsJson.getString("type");
                            mReviews.setId(id);

                            mReviews.setPosition("below_description");
                            list.add(mReviews);
                        }
                    } catch (Exception e) {
                    }
                }

                String quantity_selector = prefs.getString2(mContext.getString(R.string.gREQUEST_SCRIPTS) + "quantity_selector", "");

                if (!TextUtils.isEmpty(quantity_selector)) {
                    try {
                        JSONObject quantitySelectorJson = new JSONObject(quantity_selector);
                        // The quantity selector entry carries only its type, with no label or
                        // position.
                        if (quantitySelectorJson.getBoolean("show")) {
                            IntegrationsModel mReviews = new IntegrationsModel();
                            mReviews.setType("quantity_selector");
                            list.add(mReviews);
                        }
                    } catch (Exception e) {
                    }
                }

                if (list.size() > 0) {
                    outputBundle.putSerializable(mContext.getResources().getString(R.string.aINTEGRATIONS), list);
                }

                // The flags travel as a JSON string under the config key, beside the serialized
                // integration list. This reply carries no TAG.
                outputBundle.putString(mContext.getString(R.string.gCONFIG), dataObject.toString());

                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }

            if (key.equals(mContext.getResources().getString(R.string.gSEARCH))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));

                EncryptedPrefs prefs = new EncryptedPrefs(mContext,mContext.getPackageName());

                // The search settings are stored under the integrations string followed by the
                // search string.
                String searchStore = prefs.getString2(mContext.getString(R.string.aINTEGRATIONS) + mContext.getString(R.string.gSEARCH), "");

                if (!TextUtils.isEmpty(searchStore)) {
                    try {
                        JSONObject storeJson = new JSONObject(searchStore);
                        if (storeJson.has("searchanise")) {
                            JSONObject jsonObject = storeJson.getJSONObject("searchanise");
                            // Searchanise is added only when it is enabled and has a non-null url.
                            // The url goes into the details object.
                            if (jsonObject.getBoolean("enabled") && !jsonObject.isNull("url")) {
                                IntegrationsModel integrationsModel = new IntegrationsModel();
                                integrationsModel.setType("searchanise");
                                integrationsModel.setDetailsObject(jsonObject.getString("url"));
                                outputBundle.putSerializable(mContext.getString(R.string.aINTEGRATIONS), integrationsModel);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // An empty app_feature_id is sent when none was stored.
                outputBundle.putString("app_feature_id", prefs.getString2(mContext.getString(R.string.gSEARCH) + "app_feature_id", ""));

                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputMessage.setData(outputBundle);

                msg.replyTo.send(outputMessage);
                return;
            }

            if (key.equals(mContext.getResources().getString(R.string.gLIMESPOT_SCRIPTS))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                // dataObject is never filled in, so the config value in this reply is always "{}".
                JSONObject dataObject = new JSONObject();
                outputBundle.putBoolean("REQUEST_STATUS", true);

                EncryptedPrefs prefs = new EncryptedPrefs(mContext,mContext.getPackageName());
                if (AppConfig.RemoteFlags.LIMESPOT) {
                    String limespotScripts = prefs.getString2(mContext.getString(R.string.gLIMESPOT_SCRIPTS) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(limespotScripts)) {
                        try {
                            JSONObject limespotJson = new JSONObject(limespotScripts);
                            if (!limespotJson.isNull("arrangement")) {
                                JSONArray arrangementArray = limespotJson.getJSONArray("arrangement");
                                if (arrangementArray != null && arrangementArray.length() > 0) {
                                    ArrayList<IntegrationsModel> list = new ArrayList<IntegrationsModel>();
                                    for (int i = 0; i < arrangementArray.length(); i++) {
                                        JSONObject arrangementObject = arrangementArray.getJSONObject(i);
                                        // Each shown entry needs both a type and a label. A
                                        // missing value throws and drops the whole list, though
                                        // the reply is still sent.
                                        if (arrangementObject.getBoolean("show")) {
                                            IntegrationsModel mLimespot = new IntegrationsModel();
                                            mLimespot.setType(arrangementObject.getString("type"));
                                            mLimespot.setLabel(arrangementObject.getString("label"));
                                            list.add(mLimespot);
                                        }
                                    }
                                    if (list.size() > 0) {
                                        outputBundle.putSerializable(mContext.getResources().getString(R.string.aINTEGRATIONS), list);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                outputBundle.putString(mContext.getString(R.string.gCONFIG), dataObject.toString());
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
        } catch (Exception e) {
            // Every error ends up here, and the caller gets no reply for that request.
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
