/*
 * Sends what 34 with the product TAG through the shared reply helper. Checks that the reply's
 * filter flag follows the JSON stored under "product" in the EncryptedPrefs named after the
 * package.
 */
package ecommerce.privaza.shopify.common;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import privaza.android.baselib.prefs.EncryptedPrefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Message 34 with the product listing's TAG: the reply carries the listing's filter flag from its stored configuration. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerProductConfigTest {

    private Bundle ask() {
        Bundle reply = RequestHandlerMorePageTest.reply(34, "product");
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        return reply;
    }

    @Test
    public void theFilterFlagFollowsTheListingsConfigurationAndIsOffWithoutOne() {
        // With no stored configuration the reply still has a filter key, set to false, and
        // show_default_variant_only is true.
        Bundle unconfigured = ask();
        assertTrue(unconfigured.containsKey("filter"));
        assertFalse(unconfigured.getBoolean("filter"));
        assertTrue(unconfigured.getBoolean("show_default_variant_only"));
        Application app = RuntimeEnvironment.getApplication();
        EncryptedPrefs prefs = new EncryptedPrefs(app, app.getPackageName());
        // Each write replaces the stored JSON, and the next ask reads it again, so the flag goes
        // from off to true and back to false.
        prefs.putString("product", "{\"filter\": true}");
        assertTrue(ask().getBoolean("filter"));
        prefs.putString("product", "{\"filter\": false, \"show_default_variant_only\": false}");
        assertFalse(ask().getBoolean("filter"));
    }
}
