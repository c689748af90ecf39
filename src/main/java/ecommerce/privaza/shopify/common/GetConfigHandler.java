/*
 * Builds a ConfigModel for one screen type from the stored app configuration. sendRequest wraps
 * the work in an Observable, so nothing is read until subscription. getConfiguration picks the
 * JSON source, and build fills object1 to object4 in the shape that screen expects. integrations
 * and typed turn the integration arrays into IntegrationsModel lists. Screen types are matched by
 * literal names or by string resources, and the first matching branch wins.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;

import io.reactivex.Observable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * Reads the configuration of one screen of the loaded app config and hands it on as a
 * ConfigModel shaped for that screen. The configuration is the app feature's
 * elements_json.configuration when the payload names an app_feature_id, and otherwise the json
 * stored in the encrypted prefs under the screen's type.
 */
public class GetConfigHandler {

    private final Context context;
    private final String type;
    private final JSONObject payload;

    public GetConfigHandler(Context context, String type, JSONObject payload) {
        this.context = context;
        this.type = type;
        // A null payload becomes an empty object, so every optString and optBoolean below works
        // and app_feature_id reads as absent.
        this.payload = payload == null ? new JSONObject() : payload;
    }

    /**
     * Runs on the subscribing thread; a screen with no configuration gets an empty ConfigModel.
     */
    public Observable<ConfigModel> sendRequest() {
        // fromCallable runs the work again for each subscription, so every subscriber rereads the
        // configuration. An exception such as a JSONException from malformed stored json reaches
        // the subscriber as onError.
        return Observable.fromCallable(() -> build(getConfiguration()));
    }

    private JSONObject getConfiguration() throws Exception {
        String appFeatureId = payload.optString("app_feature_id", "");
        // The feature's configuration is used only when elements_json.configuration is an object;
        // otherwise control falls through to the prefs lookup.
        if (!TextUtils.isEmpty(appFeatureId)) {
            JSONObject feature = PlobalFunctions.getInstance(context).getAppFeatureJson(appFeatureId);
            JSONObject elements = feature.optJSONObject("elements_json");
            if (elements != null && elements.optJSONObject("configuration") != null) {
                return elements.getJSONObject("configuration");
            }
        }
        // The prefs file is named after the package and keyed by the screen type. An empty stored
        // value yields an empty object, so every screen still gets a ConfigModel.
        String stored = new EncryptedPrefs(context, context.getPackageName()).getString2(type, "");
        return TextUtils.isEmpty(stored) ? new JSONObject() : new JSONObject(stored);
    }

    private ConfigModel build(JSONObject configuration) {
        ConfigModel configModel = new ConfigModel();
        if (is("home")) {
            // send_list defaults to true. Only an explicit false leaves object1 null, while
            // object2 still carries the whole configuration.
            if (payload.optBoolean("send_list", true)) {
                configModel.object1 = configuration.optJSONArray("arrangement");
            }
            configModel.object2 = configuration;
        } else if (is(R.string.product) || is(R.string.tag_analytics_pdp) || is("order_details_page")) {
            configModel.object1 = configuration;
            configModel.object2 = integrations(configuration.optJSONArray("integrations"));
            configModel.object3 = configuration;
        } else if (is(R.string.cart)) {
            // Footer integrations go in object1 and ordinary integrations in object2. object3 is
            // null when title is missing or not an object.
            configModel.object1 = integrations(configuration.optJSONArray("footer_integrations"));
            configModel.object2 = integrations(configuration.optJSONArray("integrations"));
            configModel.object3 = configuration.optJSONObject("title");
        } else if (is("account")) {
            configModel.object1 = integrations(configuration.optJSONArray("integrations"));
            configModel.object2 = configuration;
            configModel.object3 = configuration.optJSONArray("profile");
        } else if (is("more_page_configuration")) {
            // The more page gets its configuration as a JSON string rather than a JSONObject.
            configModel.object1 = configuration.toString();
        } else if (is(R.string.search)) {
            // Only the first readable integration of each list is kept. An empty list sets the
            // slot to null instead of an empty list.
            ArrayList<IntegrationsModel> searchIntegrations = integrations(configuration.optJSONArray("integrations"));
            configModel.object1 = searchIntegrations.isEmpty() ? null : searchIntegrations.get(0);
            configModel.object2 = configuration;
            ArrayList<IntegrationsModel> filterIntegrations = integrations(configuration.optJSONArray("filter_integrations"));
            configModel.object3 = filterIntegrations.isEmpty() ? null : filterIntegrations.get(0);
        } else if (is(R.string.category_tab)) {
            DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
            configModel.object1 = layoutUtility.getCategoryThemeConfig(configuration, null);
            JSONArray arrangement = configuration.optJSONArray("arrangement");
            // A missing arrangement is passed on as an empty array, so getCategoryElementsList
            // always receives an array.
            configModel.object2 = layoutUtility.getCategoryElementsList(context, arrangement == null ? new JSONArray() : arrangement, "-1");
            configModel.object3 = configuration.optString("layout_id", "");
            configModel.object4 = configuration.optJSONObject("api");
        } else if (is("checkout_complete_page")) {
            // track_order_status defaults to false and is stored as a Boolean.
            configModel.object1 = configuration.optBoolean("track_order_status", false);
            configModel.object2 = integrations(configuration.optJSONArray("integrations"));
            configModel.object3 = configuration;
        } else {
            // Any other screen type gets only the raw configuration, in object1.
            configModel.object1 = configuration;
        }
        return configModel;
    }

    private boolean is(String name) {
        // equals is called on the name, so a null type matches nothing instead of throwing.
        return name.equals(type);
    }

    private boolean is(int nameId) {
        // The resource is resolved through the context on each check, so type must equal the
        // resolved string exactly.
        return context.getString(nameId).equals(type);
    }

    /**
     * Entries the integration parser cannot read are left out. An entry that names its own type (a product strip:
     * shopify_recommendation, nosto, YouMayLike …) keeps it, with its label, value and extra_details; the others are
     * web view blocks. A typed entry keeps its url too (a search integration's endpoint), and a local delivery one
     * the url of its time slot service ("time_slot_api") in its details.
     */
    private ArrayList<IntegrationsModel> integrations(JSONArray array) {
        ArrayList<IntegrationsModel> models = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array gives an empty list, never
        // null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject integration = array.optJSONObject(i);
            // Non-object entries are skipped. An entry with a type key is built by typed, any
            // other entry goes to GetConfigHandlerNew, and a null from either is dropped.
            IntegrationsModel model = integration == null ? null : integration.has("type") ? typed(integration)
                    : GetConfigHandlerNew.INSTANCE.getIntegrationModel(context, integration);
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }

    private IntegrationsModel typed(JSONObject integration) {
        // An entry without show set to true is dropped, because optBoolean reads a missing key as
        // false.
        if (!integration.optBoolean("show")) {
            return null;
        }
        IntegrationsModel model = new IntegrationsModel();
        model.setType(integration.optString("type"));
        model.setLabel(integration.optString("label"));
        // value, url and extra_details stay null when absent, whereas type and label become empty
        // strings.
        model.setValue(integration.optString("value", null));
        model.setUrl(integration.optString("url", null));
        model.extra_details = integration.optString("extra_details", null);
        // Only the url of time_slot_api is kept, wrapped in a CartLocalDeliveryModel as the
        // details object.
        if (integration.optJSONObject("time_slot_api") != null) {
            CartLocalDeliveryModel delivery = new CartLocalDeliveryModel();
            delivery.setUrl(integration.optJSONObject("time_slot_api").optString("url"));
            model.setDetailsObject(delivery);
        }
        return model;
    }
}
