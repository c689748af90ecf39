/*
 * Tests GetConfigHandler.sendRequest for the home, product page, category tab and search screens,
 * each answered as one model whose object fields carry that screen's parts. Home and category tab
 * settings come from AppConfig.featureCache under the request's app_feature_id. Product page and
 * search settings come from the package's EncryptedPrefs file.
 */
package ecommerce.privaza.shopify.common

import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import privaza.android.baselib.model.CategoryConfigModel
import privaza.android.baselib.model.LayoutModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.prefs.AppConfig

@RunWith(RobolectricTestRunner::class)
class GetConfigHandlerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * featureCache is a static map, so it is emptied after each test to keep entries from reaching
     * the next one.
     */
    @After
    fun clearFeatures() = AppConfig.featureCache.clear()

    @Test
    fun homeGivesTheFeatureArrangementAndItsSettings() {
        AppConfig.featureCache["7"] = JSONObject("""{"elements_json":{"configuration":
            {"arrangement":[{"type":"banner"},{"type":"products"}],"reviews":{"namespace":"reviews"}}}}""")

        val withList = GetConfigHandler(context, "home", JSONObject().put("app_feature_id", "7").put("send_list", true))
            .sendRequest().blockingFirst()
        val withoutList = GetConfigHandler(context, "home", JSONObject().put("app_feature_id", "7").put("send_list", false))
            .sendRequest().blockingFirst()

        // With send_list true, object1 is the arrangement array, here with both entries; with
        // false, object1 stays null.
        assertEquals(2, (withList.object1 as JSONArray).length())
        // object2 gives access to the configuration's reviews settings.
        assertEquals("reviews", (withList.object2 as JSONObject).getJSONObject("reviews").getString("namespace"))
        assertNull(withoutList.object1)
    }

    @Test
    fun aProductPagesStripsKeepTheirTypeAndHiddenOnesAreLeftOut() {
        val prefs = privaza.android.baselib.prefs.EncryptedPrefs(context, context.packageName)
        // The key matches the screen name passed to the handler below.
        prefs.putString("tag_analytics_pdp", """{"integrations":[
            {"show":true,"type":"shopify_recommendation","label":"Pairs well","extra_details":"complementary"},
            {"show":false,"type":"nosto","label":"Hidden"},
            {"show":true,"id":"size","title":"Size guide","link":"https://shop.example/size","position":"below"}]}""")

        val config = GetConfigHandler(context, "tag_analytics_pdp", JSONObject()).sendRequest().blockingFirst()

        @Suppress("UNCHECKED_CAST")
        val strips = config.object2 as ArrayList<privaza.android.baselib.model.IntegrationsModel>
        // The hidden entry is left out. The entry with a title and link but no type comes out as a
        // webview strip, with its title as label and no extra details.
        assertEquals(listOf("shopify_recommendation Pairs well complementary", "webview Size guide null"),
            strips.map { it.type + " " + it.label + " " + it.extra_details })
    }

    @Test
    fun theCategoryTabGivesItsLayoutItsCategoryJsonAndTheCategoriesShown() {
        AppConfig.featureCache["2"] = JSONObject("""{"elements_json":{"configuration":{"layout_id":"layout_id_category_4",
            "layout":"grid","api":{"url":"https://shop.example/categories/shop"},"arrangement":[
            {"type":"category","show":true,"link_type":"category","id":"3003","title":"Accessories"},
            {"type":"category","show":false,"link_type":"category","id":"3005","title":"Gifts"}]}}}""")

        val model = GetConfigHandler(context, "category_tab", JSONObject().put("app_feature_id", "2").put("send_list", true))
            .sendRequest().blockingFirst()

        // object3 carries the layout id, object4 the api object, and object1 a CategoryConfigModel
        // whose theme uses the configured layout.
        assertEquals("layout_id_category_4", model.object3)
        assertEquals("https://shop.example/categories/shop", (model.object4 as JSONObject).getString("url"))
        assertEquals("grid", (model.object1 as CategoryConfigModel).theme_model.layout_type)
        val shown = model.object2 as ArrayList<*>
        // Only the shown category is listed; the one with show false is dropped.
        assertEquals(1, shown.size)
        assertEquals("Accessories", (shown[0] as LayoutModel).categoryModel.category_name)
    }

    @Test
    fun theSearchGivesItsSearchAndFilterIntegrationsWithTheirUrls() {
        val prefs = privaza.android.baselib.prefs.EncryptedPrefs(context, context.packageName)
        prefs.putString("Search", """{"filter":true,
            "integrations":[{"show":true,"type":"searchanise","url":"https://search.example/getresults?api_key=k"}],
            "filter_integrations":[{"show":false,"type":"algolia"},{"show":true,"type":"searchanise","url":"https://search.example/facets"}]}""")

        val config = GetConfigHandler(context, "Search", JSONObject()).sendRequest().blockingFirst()

        // object1 and object3 hold the shown search and filter integrations; the hidden filter
        // entry before the shown one is skipped.
        val search = config.object1 as privaza.android.baselib.model.IntegrationsModel
        val filter = config.object3 as privaza.android.baselib.model.IntegrationsModel
        assertEquals("searchanise https://search.example/getresults?api_key=k", search.type + " " + search.url)
        assertEquals("searchanise https://search.example/facets", filter.type + " " + filter.url)
        // object2 gives the stored filter flag.
        assertEquals(true, (config.object2 as JSONObject).getBoolean("filter"))
    }
}
