/*
 * Reads JSON configuration strings from an encrypted preference store, and for the home screen a
 * feature JSON from PlobalFunctions, and turns them into ConfigModel or IntegrationsModel values
 * for order, login, register, guest login, checkout, product listing and home screens. Each screen
 * loader wraps its work in Observable.create, so nothing is read until subscription. On
 * subscription it emits one ConfigModel and completes, or passes the thrown exception to onError.
 * getWebviews and getObservers are shared parsers: the login, register and guest login loaders
 * pass webview arrays to getWebviews, which calls getObservers for each shown entry, and the
 * checkout loader calls getObservers directly. The two directive helpers build a Storefront
 * in-context country directive list from AppConfig's selected currency or shipping country,
 * returning an empty list when no country resolves.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.Directive
import ecommerce.privaza.shopify.AppResources
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.PlobalFunctions
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ObserverModel
import privaza.android.baselib.prefs.EncryptedPrefs

/**
 * The object holds no fields; every method builds its models from scratch on each call or
 * subscription.
 */
object GetConfigHandlerNew {

    /**
     * Builds the order-screen config: object1 is the "tracking" JSON, object2 a JSON object
     * combining reorder, order-tracking type and enabled fulfillment actions, object3 the
     * cancel-order enabled flag and object4 the enabled order actions. An absent or empty value
     * leaves its slot unset. Malformed JSON under any key throws and ends the stream with onError,
     * so no partial model is emitted.
     */
    fun getMyOrderConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                // The store is opened inside the create block, so values are read when a
                // subscriber subscribes, not when the Observable is built.
                val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
                val trackingModelJSON =
                    encryptedPrefs.getString("tracking", "")

                val configModel = ConfigModel()
                // The empty-string default makes a missing key and a stored empty value alike skip
                // parsing; JSONObject would throw on an empty string.
                if (!TextUtils.isEmpty(trackingModelJSON)) {
                    configModel.object1 = JSONObject(trackingModelJSON)
                }

                // Gathers the sub-settings for object2, which is assigned even when nothing was
                // added to it.
                val orderingModelJSONObject = JSONObject()

                val reorderModelJSONString =
                    encryptedPrefs.getString("reorder", "")
                if (!TextUtils.isEmpty(reorderModelJSONString)) {
                    val reorderModelJSONObject = JSONObject(reorderModelJSONString)
                    orderingModelJSONObject.put("reorder", reorderModelJSONObject)
                }

                val cancelOrderModelJSONString = encryptedPrefs.getString("cancelorder", "")
                if (!TextUtils.isEmpty(cancelOrderModelJSONString)) {
                    val cancelorderModelJSONObject = JSONObject(cancelOrderModelJSONString)
                    // object3 is set only when "enabled" exists; getBoolean accepts a boolean or
                    // the strings "true"/"false" and throws on anything else.
                    if (cancelorderModelJSONObject.has("enabled")) {
                        configModel.object3 = cancelorderModelJSONObject.getBoolean("enabled")
                    }
                }

                var orderTrackingModelString =
                    encryptedPrefs.getString("order_tracking", "")
                // Stays empty when order_tracking is absent or has no "type"; the order-actions
                // filter below compares against it.
                var orderTrackingModelType = ""
                if (!TextUtils.isEmpty(orderTrackingModelString)) {
                    val orderTrackingModelJSONObject = JSONObject(orderTrackingModelString)
                    if (orderTrackingModelJSONObject.has("type")) {
                        orderTrackingModelType = orderTrackingModelJSONObject.getString("type")
                    }
                    // Written whenever order_tracking is stored, even without "type", in which
                    // case the value is the empty string; e.g. {"type":"fulfillment_wise"} stores
                    // "fulfillment_wise".
                    orderingModelJSONObject.put(
                        "order_tracking",
                        orderTrackingModelType
                    )
                }

                val ffallmntActionModelJSONString =
                    encryptedPrefs.getString("fulfillment_actions", "")
                if (!TextUtils.isEmpty(ffallmntActionModelJSONString)) {
                    val ffallmntActionsJSONArrayMain =
                        JSONArray(ffallmntActionModelJSONString)
                    val ffallmntActionsJSONArrayNew =
                        JSONArray()
                    // Keeps only entries whose "enabled" is true; entries without the key are
                    // dropped, and a non-object element makes getJSONObject throw.
                    for (i in 0 until ffallmntActionsJSONArrayMain.length()) {
                        val jsonObject =
                            ffallmntActionsJSONArrayMain.getJSONObject(i)
                        if (jsonObject.has("enabled")) {
                            val enabled = jsonObject.getBoolean("enabled")
                            if (enabled) {
                                ffallmntActionsJSONArrayNew.put(jsonObject)
                            }
                        }
                    }
                    // When every action is disabled, the "fulfillment_actions" key is omitted
                    // rather than stored as an empty array.
                    if (ffallmntActionsJSONArrayNew.length() > 0) {
                        orderingModelJSONObject.put("fulfillment_actions", ffallmntActionsJSONArrayNew)
                    }
                }
                configModel.object2 = orderingModelJSONObject

                // Order actions are filtered against the order-tracking type read above, so this
                // block must stay after that read.
                val orderActionJSONString = encryptedPrefs.getString("order_actions", "")
                if (!TextUtils.isEmpty(orderActionJSONString)) {
                    val actionModelsJSONArray = JSONArray()
                    val oaMainJsonModel = JSONArray(orderActionJSONString)
                    for (i in 0 until oaMainJsonModel.length()) {
                        val action = oaMainJsonModel.getJSONObject(i)
                        if (action.has("enabled")) {
                            val enabled = action.getBoolean("enabled")
                            var isAdded = false
                            // A tracking action is left out when tracking is done per fulfillment
                            if (action.has("link_type") && !TextUtils.isEmpty(orderTrackingModelString)) {
                                val linkType = action.getString("link_type")
                                // Worked cases: link_type "tracking" with type "fulfillment_wise"
                                // is dropped; "tracking" with type "" or any other type is kept,
                                // as is any other link_type. An action without link_type, or any
                                // action when no order_tracking setting is stored, is kept.
                                if (!(linkType.equals("tracking") && orderTrackingModelType.equals("fulfillment_wise"))) {
                                    isAdded = true
                                }
                            } else {
                                isAdded = true
                            }
                            // A disabled action is dropped even when the tracking check passed;
                            // actions lacking "enabled" never reach this point.
                            if (enabled && isAdded) {
                                actionModelsJSONArray.put(action)
                            }
                        }
                    }
                    // object4 stays unset rather than holding an empty array when no action
                    // survives filtering.
                    if (actionModelsJSONArray.length() > 0) {
                        configModel.object4 = actionModelsJSONArray
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any parse or store error ends the stream here with no ConfigModel emitted.
                emitter.onError(e)
            }
        }
    }

    /**
     * Loads the login config stored under the key formed by joining the settings and login string
     * resources. object1 takes "app_name" read as a boolean, object2 "is_native", object6
     * "hide_email_login_option", and object3 the shown webviews under
     * integrations.scripts.webviews. When nothing is stored, an empty ConfigModel is still emitted
     * and completed.
     */
    fun getLoginConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {

                val configModel = ConfigModel()
                val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
                val configJsonModelStr =
                    encryptedPrefs.getString(
                        mContext.getString(AppResources.StringIds.settings_key)
                                + mContext.getString(AppResources.StringIds.login_key), ""
                    )

                if (!TextUtils.isEmpty(configJsonModelStr)) {
                    val configJsonModel = JSONObject(configJsonModelStr)
                    // isNull is true for a missing key and for an explicit JSON null, so either
                    // leaves the slot unset; a present value that is not a boolean throws and
                    // fails the stream.
                    if (!configJsonModel.isNull("app_name")) {
                        configModel.object1 = configJsonModel.getBoolean("app_name")
                    }
                    if (!configJsonModel.isNull("is_native")) {
                        val isNative = configJsonModel.getBoolean("is_native")
                        configModel.object2 = isNative
                    }

                    if (!configJsonModel.isNull("hide_email_login_option")) {
                        val hideEmail = configJsonModel.getBoolean("hide_email_login_option")
                        configModel.object6 = hideEmail
                    }

                    // Each level, integrations, scripts and webviews, is checked with isNull
                    // first. getJSONObject and getJSONArray throw on a wrong type instead of
                    // returning null, so a "scripts" value holding a string ends in onError.
                    if (!configJsonModel.isNull("integrations")) {
                        val integrationsModel: org.json.JSONObject = configJsonModel.getJSONObject("integrations")
                        if (integrationsModel != null) {
                            if (!integrationsModel.isNull("scripts")) {
                                val scriptsModel: org.json.JSONObject = integrationsModel.getJSONObject("scripts")
                                if (scriptsModel != null) {
                                    if (!scriptsModel.isNull("webviews")) {
                                        val webviewArrangements: org.json.JSONArray? =
                                            scriptsModel.getJSONArray("webviews")
                                        if (webviewArrangements != null && webviewArrangements.length() > 0) {
                                            // If getWebviews returns an empty list because no
                                            // entry has show true, object3 stays unset.
                                            val webviews = getWebviews(webviewArrangements)
                                            if (webviews.size > 0) {
                                                configModel.object3 = webviews
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }


    }

    /**
     * Parses like getLoginConfig but for the settings-plus-register key, and it never reads
     * "hide_email_login_option", so object6 is never set here.
     */
    fun getRegisterConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {

                val configModel = ConfigModel()
                val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
                val configJsonModelStr =
                    encryptedPrefs.getString(
                        mContext.getString(AppResources.StringIds.settings_key) + mContext.getString(AppResources.StringIds.register_key), ""
                    )

                if (!TextUtils.isEmpty(configJsonModelStr)) {
                    val configJsonModel = JSONObject(configJsonModelStr)
                    if (!configJsonModel.isNull("app_name")) {
                        configModel.object1 = configJsonModel.getBoolean("app_name")
                    }
                    if (!configJsonModel.isNull("is_native")) {
                        val isNative = configJsonModel.getBoolean("is_native")
                        configModel.object2 = isNative
                    }

                    if (!configJsonModel.isNull("integrations")) {
                        val integrationsModel: org.json.JSONObject = configJsonModel.getJSONObject("integrations")
                        if (integrationsModel != null) {
                            if (!integrationsModel.isNull("scripts")) {
                                val scriptsModel: org.json.JSONObject = integrationsModel.getJSONObject("scripts")
                                if (scriptsModel != null) {
                                    if (!scriptsModel.isNull("webviews")) {
                                        val webviewArrangements: org.json.JSONArray? =
                                            scriptsModel.getJSONArray("webviews")
                                        if (webviewArrangements != null && webviewArrangements.length() > 0) {
                                            val webviews = getWebviews(webviewArrangements)
                                            if (webviews.size > 0) {
                                                configModel.object3 = webviews
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }


    }

    /**
     * Parses like getRegisterConfig for the settings-plus-guest-login key; object1, object2 and
     * object3 are the only slots it can set.
     */
    fun getGuestLoginConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                val configModel = ConfigModel()
                val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
                val configJsonModelStr =
                    encryptedPrefs.getString(
                        mContext.getString(AppResources.StringIds.settings_key) +  mContext.getString(AppResources.StringIds.guest_login_key), ""
                    )

                if (!TextUtils.isEmpty(configJsonModelStr)) {
                    val configJsonModel = JSONObject(configJsonModelStr)
                    if (!configJsonModel.isNull("app_name")) {
                        configModel.object1 = configJsonModel.getBoolean("app_name")
                    }
                    if (!configJsonModel.isNull("is_native")) {
                        val isNative = configJsonModel.getBoolean("is_native")
                        configModel.object2 = isNative
                    }

                    if (!configJsonModel.isNull("integrations")) {
                        val integrationsModel: org.json.JSONObject = configJsonModel.getJSONObject("integrations")
                        if (integrationsModel != null) {
                            if (!integrationsModel.isNull("scripts")) {
                                val scriptsModel: org.json.JSONObject = integrationsModel.getJSONObject("scripts")
                                if (scriptsModel != null) {
                                    if (!scriptsModel.isNull("webviews")) {
                                        val webviewArrangements: org.json.JSONArray? =
                                            scriptsModel.getJSONArray("webviews")
                                        if (webviewArrangements != null && webviewArrangements.length() > 0) {
                                            val webviews = getWebviews(webviewArrangements)
                                            if (webviews.size > 0) {
                                                configModel.object3 = webviews
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }

    }

    /**
     * Turns a webviews array into IntegrationsModel entries, in array order, keeping only those
     * whose "show" is true. Each kept entry gets type "webview", its "link" as value and, when
     * present, "id" and "position". A missing "show" or "link", or a non-object element, throws
     * JSONException to the caller instead of skipping the entry; the Observable callers turn that
     * into onError.
     */
    fun getWebviews(arrangementJsonArray: JSONArray): ArrayList<IntegrationsModel> {
        val tempModels = ArrayList<IntegrationsModel>()
        val arrangementsJsonArrayLength = arrangementJsonArray.length()
        for (i in 0 until arrangementsJsonArrayLength) {
            val singleIntegrationJsonModel: org.json.JSONObject =
                arrangementJsonArray.getJSONObject(i)
            if (singleIntegrationJsonModel.getBoolean("show")) {
                val model = IntegrationsModel()
                if (singleIntegrationJsonModel.has("id")) {
                    model.setIntegration_id(singleIntegrationJsonModel.getString("id"))
                }
                model.setType("webview")
                model.setValue(singleIntegrationJsonModel.getString("link"))
                if (singleIntegrationJsonModel.has("position")) {
                    model.setPosition(singleIntegrationJsonModel.getString("position"))
                }
                // Observers are attached only when getObservers returns at least one enabled
                // observer; a null or empty result leaves the model's observer list untouched.
                if (!singleIntegrationJsonModel.isNull("observer")) {
                    val observerJSONArray: org.json.JSONArray =
                        singleIntegrationJsonModel.getJSONArray("observer")
                    val observerModels = getObservers(observerJSONArray)
                    if (observerModels != null && observerModels.size > 0) {
                        model.setObserverModelArrayList(observerModels)
                    }
                }
                tempModels.add(model)
            }
        }
        return tempModels
    }

    /**
     * Returns null for an empty array but an empty list when every entry is disabled, so callers
     * check both null and size. Each enabled entry must carry "on" and "action" strings or
     * getString throws; e.g. [{"enabled":false},{"enabled":true,"on":"a","action":"b"}] yields one
     * observer.
     */
    fun getObservers(observerJSONArray: JSONArray): ArrayList<ObserverModel>? {

        if (observerJSONArray.length() > 0) {
            val tempModels = ArrayList<ObserverModel>()
            for (i in 0 until observerJSONArray.length()) {
                // A model is created for every element, but only those marked enabled are added to
                // the result.
                val observerModel = ObserverModel()
                val currentJsonModel: org.json.JSONObject =
                    observerJSONArray.getJSONObject(i)
                if (currentJsonModel.getBoolean("enabled")) {
                    observerModel.on = currentJsonModel.getString("on")
                    observerModel.action = currentJsonModel.getString("action")
                    tempModels.add(observerModel)
                }
            }
            return tempModels
        }
        return null
    }


    /**
     * Builds one webview IntegrationsModel from a single integration object. It returns null when
     * "show" is false or when any read throws, since the catch accepts every exception. "show",
     * "link" and "position" are required; "id", "title" and "version" are optional. Up to four
     * extra settings are gathered into a JSON object and stored as a string through
     * setDetailsObject.
     */
    fun getIntegrationModel(mContext: Context, singleIntegrationJsonObject: JSONObject): IntegrationsModel? {

        try {
            if (singleIntegrationJsonObject.getBoolean("show") == true) {
                val model = IntegrationsModel()
                if (singleIntegrationJsonObject.has("id")) {
                    model.setIntegration_id(singleIntegrationJsonObject.getString("id"))
                }
                // Defaults to the empty string when "version" is missing or null, so setVersion
                // always receives a non-null value.
                var version = ""
                if (!singleIntegrationJsonObject.isNull("version")) {
                    version = singleIntegrationJsonObject.getString("version")
                }
                if (singleIntegrationJsonObject.has("title")) {
                    model.setLabel(singleIntegrationJsonObject.getString("title"))
                }
                model.setVersion(version)
                model.setType("webview")
                model.setValue(singleIntegrationJsonObject.getString("link"))
                model.setPosition(singleIntegrationJsonObject.getString("position"))

                // Copies only the four keys that are present and non-null; with none present, the
                // stored details string is "{}".
                val detailsObj = JSONObject()
                if (!singleIntegrationJsonObject.isNull("replace_link_macro")) {
                    detailsObj.put(
                        "replace_link_macro",
                        singleIntegrationJsonObject.getString("replace_link_macro")
                    )
                }
                if (!singleIntegrationJsonObject.isNull("icon_path")) {
                    detailsObj.put("icon_path", singleIntegrationJsonObject.getString("icon_path"))
                }
                if (!singleIntegrationJsonObject.isNull("align_variant_name")) {
                    detailsObj.put(
                        "align_variant_name",
                        singleIntegrationJsonObject.getString("align_variant_name")
                    )
                }
                if (!singleIntegrationJsonObject.isNull("replace_language_macro")) {
                    detailsObj.put(
                        "replace_language_macro",
                        singleIntegrationJsonObject.getString("replace_language_macro")
                    )
                }

                model.setDetailsObject(detailsObj.toString())

                return model
            }
        }
        catch (e: Exception) {

        }
        return null
    }

    /**
     * Builds the checkout config from two keys. The checkout key plus "scripts" supplies webview
     * models with observers for object1, and the checkout key plus the settings key supplies the
     * raw settings JSON for object2. Parse failures inside either inner try are ignored, so bad
     * JSON there still emits a ConfigModel with that slot missing; only errors outside those
     * blocks reach onError.
     */
    fun getCheckoutConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
                val scriptsModelJsonStr =
                    encryptedPrefs.getString(
                        mContext.getString(AppResources.StringIds.checkout_key) + "scripts",
                        ""
                    )

                val webviewModels = ArrayList<IntegrationsModel>()
                if (!TextUtils.isEmpty(scriptsModelJsonStr)) {
                    // Because errors here are ignored, models added before a failing entry stay in
                    // webviewModels; e.g. if entry 2 of 3 lacks "show", entry 1 is kept and entry
                    // 3 is never read.
                    try {

                        val scriptsJsonModel = JSONObject(scriptsModelJsonStr)
                        if (!scriptsJsonModel.isNull("webviews")) {
                            val webviewsArrangementsJSONArray: JSONArray? =
                                scriptsJsonModel.getJSONArray("webviews")
                            if (webviewsArrangementsJSONArray != null && webviewsArrangementsJSONArray.length() > 0) {
                                for (i in 0 until webviewsArrangementsJSONArray.length()) {
                                    val singleIntegrationJsonModel: JSONObject =
                                        webviewsArrangementsJSONArray.getJSONObject(i)
                                    if (singleIntegrationJsonModel.getBoolean("show")) {
                                        // Unlike getWebviews, this model receives only its
                                        // observer list; no type, link, id or position is copied
                                        // onto it.
                                        val model = IntegrationsModel()

                                        if (!singleIntegrationJsonModel.isNull("observer")) {
                                            val observerJSONArray: JSONArray =
                                                singleIntegrationJsonModel.getJSONArray("observer")
                                            val observerModels = getObservers(observerJSONArray)
                                            if (observerModels != null && observerModels.size > 0) {
                                                model.setObserverModelArrayList(observerModels)
                                            }
                                        }
                                        webviewModels.add(model)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }


                val configModel = ConfigModel()

                val jsonStr =
                    encryptedPrefs.getString(
                        mContext.getString(AppResources.StringIds.checkout_key) + mContext.getString(AppResources.StringIds.settings_key),
                        ""
                    )

                // object2 is set only when the stored settings string parses as a JSON object.
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        val storeJsonModel = JSONObject(jsonStr)
                        configModel.object2 = storeJsonModel
                    } catch (e: Exception) {
                    }
                }
                // object1 stays unset when no entry with show true was found.
                if (webviewModels.size > 0) {
                    configModel.object1 = webviewModels
                }

                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }

    }


    /**
     * Builds the product listing config from two integration maps, each a JSON object whose keys
     * are used as the integration type. From each map, the first enabled entry in key iteration
     * order becomes an IntegrationsModel: object1 from the PLP integrations key, object2 from the
     * "global" PLP section key. Once an entry is picked, the remaining keys are not read.
     */
    fun getPLPConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                val configModel = ConfigModel()
                val encryptedPrefs = EncryptedPrefs(mContext, mContext.packageName)
                val modelJsonString = encryptedPrefs.getString(
                    mContext.getString(
                        AppResources.StringIds.plp_key
                    ) + mContext.getString(
                        AppResources.StringIds.integrations_key
                    ), ""
                )
                if (!TextUtils.isEmpty(modelJsonString)) {
                    val modelJsonObject = JSONObject(modelJsonString)
                    // Every entry visited must be an object with a boolean "enabled", or the
                    // stream fails; e.g. {"a":{"enabled":false},"b":{"enabled":true}} gives type
                    // "b", and a third key after "b" would never be read.
                    val iterator = modelJsonObject.keys()
                    while (iterator.hasNext()) {
                        val str_key = iterator.next()
                        val integrationJSONObject =
                            modelJsonObject.getJSONObject(str_key)
                        val enabled = integrationJSONObject.getBoolean("enabled")
                        if (enabled) {
                            val integrationModel = IntegrationsModel()
                            integrationModel.setType(str_key)
                            // isNull skips both a missing and a JSON-null "url", so the url is set
                            // only from a real value.
                            if (!integrationJSONObject.isNull("url")) {
                                integrationModel.setUrl(integrationJSONObject.optString("url"))
                            }
                            if (integrationJSONObject.has("siteId")) {
                                integrationModel.setSiteId(integrationJSONObject.getString("siteId"))
                            }
                            // When present, "filters" must be an object holding a boolean
                            // "enabled", otherwise the stream fails.
                            if (integrationJSONObject.has("filters")) {
                                val filterModel =
                                    integrationJSONObject.getJSONObject("filters")
                                integrationModel.setFilterEnabled(filterModel.getBoolean("enabled"))
                            }
                            if (integrationJSONObject.has("param")) {
                                integrationModel.setDetailsObject(
                                    integrationJSONObject.getJSONObject(
                                        "param"
                                    ).toString()
                                )
                            }
                            configModel.object1 = integrationModel
                            // The break keeps the first enabled match; without it, a later enabled
                            // entry would overwrite object1.
                            break
                        }
                    }
                }


                // The key joins the literal prefix "global" with the PLP section and integrations
                // string resources.
                val modelJsonString2 =
                    encryptedPrefs.getString(
                        "global" + mContext.getString(
                            AppResources.StringIds.plp_section_key
                        ) + mContext.getString(AppResources.StringIds.integrations_key), ""
                    )
                if (!TextUtils.isEmpty(modelJsonString2)) {
                    val modelJsonObject = JSONObject(modelJsonString2)
                    val iterator = modelJsonObject.keys()
                    while (iterator.hasNext()) {
                        val str_key = iterator.next()
                        val integrationJSONObject =
                            modelJsonObject.getJSONObject(str_key)
                        val enabled = integrationJSONObject.getBoolean("enabled")
                        if (enabled) {
                            val integrationModel = IntegrationsModel()
                            integrationModel.setType(str_key)
                            // Unlike the first block, there is no isNull guard here; optString
                            // gives an empty string when "url" is absent.
                            integrationModel.setUrl(integrationJSONObject.optString("url"))
                            // Passes the entry's whole JSON object, including "enabled" and "url",
                            // rather than a string as the first block does.
                            integrationModel.setDetailsObject(integrationJSONObject)
                            configModel.object2 = integrationModel
                            break
                        }
                    }
                }


                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }

    }

    /**
     * Emits a ConfigModel whose object1 is elements_json.configuration from the feature JSON
     * returned for appFeatureId by the PlobalFunctions instance. A feature without elements_json
     * or configuration yields an empty ConfigModel; a non-object value at either key throws and
     * ends in onError.
     */
    fun getHomeScreen51Config(mContext: Context, appFeatureId: String): Observable<ConfigModel> {
        return Observable.create { emitter ->
            try {
                val configModel = ConfigModel()
                val dashboardModel = PlobalFunctions.getInstanceOfPlobalFunctions(mContext)

                val appFeatureJsonModel: JSONObject = dashboardModel.getAppFeatureJson(appFeatureId)

                if (appFeatureJsonModel.has("elements_json")) {
                    val elementsJsonModel: JSONObject = appFeatureJsonModel.getJSONObject("elements_json")
                    if (elementsJsonModel.has("configuration")) {
                        configModel.object1 = elementsJsonModel.getJSONObject("configuration")
                    }
                }


                emitter.onNext(configModel)
                emitter.onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }

    }

    /**
     * Returns a one-element list holding an in-context directive set to the selected currency's
     * country, or an empty list whenever fromGraphQl yields null. Callers can therefore pass the
     * result on without a null check.
     */
    fun getIncontextDirective(): List<Directive> {
        val directive = Storefront.InContextDirective()
        val currency = AppConfig.instance.getSelectedCurrency()
        directive.country = Storefront.CountryCode.fromGraphQl(currency?.countryCode)
        return if (directive.country != null )
            listOf(directive)
        else listOf()
    }

    /**
     * Takes the directive country from AppConfig's shipping country code when one is set, and
     * falls back to the selected currency's country when that code is null or empty. For example,
     * "INVALID" gives an empty list, "" uses the currency's country, and any other string is
     * resolved through fromGraphQl.
     */
    fun getIncontextDirectiveForShipping(): List<Directive> {
        val directive = Storefront.InContextDirective()
        if (AppConfig.instance.shippingCountryCode.isNullOrEmpty()) {
            val currency = AppConfig.instance.getSelectedCurrency()
            directive.country = Storefront.CountryCode.fromGraphQl(currency?.countryCode)
        } else {
            // The comparison ignores case, so any spelling of "invalid" clears the country and
            // produces an empty list below.
            if (!AppConfig.instance.shippingCountryCode.equals("invalid", true))
                directive.country = Storefront.CountryCode.fromGraphQl(AppConfig.instance.shippingCountryCode)
            else directive.country = null
        }

        // A null country, whether from the "invalid" marker or from an unresolved code, yields an
        // empty list rather than a directive without a country.
        return if (directive.country != null )
            listOf(directive)
        else listOf()
    }
}
