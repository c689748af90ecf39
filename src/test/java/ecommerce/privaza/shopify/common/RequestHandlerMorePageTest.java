/*
 * Tests how RequestHandler answers what 34 for the More page from the feature JSON held in the
 * static AppConfig.featureCache. Each test puts one feature under key "7", sends the request
 * through reply and reads the single reply Bundle. The cache is cleared after each test. The
 * static reply helper is also used by the product-configuration and sort-list tests in this
 * package, with their own what and TAG.
 */
package ecommerce.privaza.shopify.common;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.prefs.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message 34 with the More page's TAG: the reply carries the More feature's row flags and titles. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerMorePageTest {

    /**
     * featureCache is static, so without this an entry put by one test would still answer the
     * next.
     */
    @After
    public void clearFeatures() {
        AppConfig.featureCache.clear();
    }

    private Bundle ask() {
        return reply(34, "more_page");
    }

    /** Sends message what (with TAG tag, when given) to a handler on this test's application and returns its one reply. */
    static Bundle reply(int what, String tag) {
        Application app = RuntimeEnvironment.getApplication();
        List<Bundle> replies = new ArrayList<>();
        Message msg = Message.obtain(null, what);
        // With a null tag the message carries no data Bundle at all; the sort-list test sends what
        // 12 this way.
        if (tag != null) {
            Bundle data = new Bundle();
            data.putString("TAG", tag);
            msg.setData(data);
        }
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                replies.add(reply.getData());
            }
        });
        new RequestHandler(app).sendRequest(msg);
        // Posting the reply to the main looper means it only arrives when the looper is idled,
        // which has to happen before the size check.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one reply is required: none means the request went unanswered, and two mean it
        // was answered twice.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    @Test
    public void theMoreFeaturesConfigurationShowsItsRowsAndNamesItsSections() throws Exception {
        AppConfig.featureCache.put("7", new JSONObject("{\"feature_id\": \"config_shop_more\", \"app_feature_id\": \"7\", \"elements_json\":"
                + " {\"configuration\": {\"is_contact_us\": true, \"is_show_your_love\": false, \"tag_more_title\": \"Help\"}}}"));
        Bundle reply = ask();
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        // The configuration's flags are copied into the reply under the same keys: true stays true
        // and false stays false.
        assertTrue(reply.getBoolean("is_contact_us"));
        assertFalse(reply.getBoolean("is_show_your_love"));
        assertEquals("Help", reply.getString("tag_more_title"));
        // Keys missing from the configuration are also missing from the reply. They are not filled
        // with a default.
        assertFalse(reply.containsKey("tag_info_title"));
    }

    @Test
    public void aMoreFeatureWithoutConfigurationIsAnsweredWithNoRows() throws Exception {
        // A feature without elements_json still gets a successful reply, but with no row flags in
        // it.
        AppConfig.featureCache.put("7", new JSONObject("{\"feature_id\": \"config_shop_more\", \"app_feature_id\": \"7\"}"));
        Bundle reply = ask();
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertFalse(reply.containsKey("is_contact_us"));
        assertFalse(reply.containsKey("is_show_your_love"));
    }
}
