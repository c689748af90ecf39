/*
 * Exercises FeatureConfig against a config response saved in encrypted prefs under
 * review_client_details. save wraps an app object in a status 200 envelope. clearCachedConfig then
 * makes FeatureConfig read that save again and fill the static AppConfig fields the assertions
 * check. The last test covers the static link helpers, which need no saved config.
 */
package ecommerce_503.android.app;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FeatureConfig over a saved config response (prefs review_client_details), as the start leaves it. */
@RunWith(RobolectricTestRunner.class)
public class FeatureConfigTest {

    private Context context;
    private FeatureConfig featureConfig;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        featureConfig = new FeatureConfig(context);
    }

    /**
     * Writes to the prefs file named after the package under one fixed key, so each save replaces
     * the one before.
     */
    private void save(String app) {
        new EncryptedPrefs(context, context.getPackageName()).putString(context.getString(R.string.review_client_details),
                "{\"status\":200,\"error\":0,\"message\":\"success\",\"app\":" + app + "}");
    }

    @Test
    public void aFeatureIsActiveWhenItIsNoTabSoTheMenusOpenItInAContainer() {
        save("{\"features\":[{\"feature_id\":\"config_shop_home\",\"app_feature_id\":\"1\",\"menu_position\":\"0\"}],"
                + "\"menu_features\":[{\"feature_id\":\"config_shop_more\",\"app_feature_id\":\"7\",\"menu_position\":\"0\"}]}");
        featureConfig.clearCachedConfig();

        // Feature 1 is listed under features and is not active in this sense. Feature 7 appears
        // only under menu_features and counts as active.
        assertFalse(FeatureConfig.isFeatureActive("1"));
        assertTrue(FeatureConfig.isFeatureActive("7"));
    }

    @Test
    public void clearingTheCachedConfigAppliesTheNewlySavedOne() throws Exception {
        save("{\"menu_type\":\"3\",\"start_feature\":\"1\",\"integrations\":[]}");
        // initialize loads the first save, menu_type 3. The asserts below pass only if
        // clearCachedConfig drops that and reads the second save.
        featureConfig.initialize();
        save("{\"menu_type\":\"7\",\"start_feature\":\"2\",\"integrations\":[{\"id\":\"webview\",\"display\":\"every_launch\"}]}");

        featureConfig.clearCachedConfig();

        assertEquals("7", AppConfig.clientDetails.getMenu_type());
        assertEquals("2", AppConfig.clientDetails.getStart_feature());
        assertEquals(1, AppConfig.integrations.size());
        assertEquals("webview", AppConfig.integrations.get(0).getId());
        // An integration's details come back as a JSONObject from which display can be read.
        assertEquals("every_launch", ((JSONObject) AppConfig.integrations.get(0).getDetailsObject()).getString("display"));
    }

    @Test
    public void aLinkOnTheShopsDomainNamesAHandleAndAnyOtherAnId() {
        String shop = "https://" + context.getString(R.string.deep_link_shop_domain);

        // A host check needs the shop's own domain: another domain and a bare path both fail.
        assertTrue(FeatureConfig.isSupportedHost(context, shop + "/products/linen-shirt"));
        assertFalse(FeatureConfig.isSupportedHost(context, "https://links.example/products/7002"));
        assertFalse(FeatureConfig.isSupportedHost(context, "/products/7003"));
        // extractPathSegment returns what follows the named segment, here 7003, and an empty
        // string when nothing follows it.
        assertEquals("7003", FeatureConfig.extractPathSegment("/products/7003", "products"));
        assertEquals("", FeatureConfig.extractPathSegment(shop + "/products", "products"));
    }
}
