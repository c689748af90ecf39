package ecommerce.privaza.shopify.common;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.prefs.EncryptedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message 34 with the product listing's TAG: the reply carries the listing's filter flag from its stored configuration. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerProductConfigTest {

    private Bundle ask() {
        Application app = RuntimeEnvironment.getApplication();
        List<Bundle> replies = new ArrayList<>();
        Message msg = Message.obtain(null, 34);
        Bundle data = new Bundle();
        data.putString("TAG", "product");
        msg.setData(data);
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                replies.add(reply.getData());
            }
        });
        RequestHandler.getInstance(app).sendRequest(msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).getBoolean("REQUEST_STATUS"));
        return replies.get(0);
    }

    /** One test: the handler keeps the first context it was given for the life of the JVM, and reads its prefs. */
    @Test
    public void theFilterFlagFollowsTheListingsConfigurationAndIsOffWithoutOne() throws Exception {
        RequestHandler.getInstance(RuntimeEnvironment.getApplication());
        Field handlerContext = RequestHandler.class.getDeclaredField("mContext");
        handlerContext.setAccessible(true);
        Context context = (Context) handlerContext.get(null);
        EncryptedPrefs prefs = new EncryptedPrefs(context, context.getPackageName());
        prefs.remove("product");
        Bundle unconfigured = ask();
        assertTrue(unconfigured.containsKey("filter"));
        assertFalse(unconfigured.getBoolean("filter"));
        assertTrue(unconfigured.getBoolean("show_default_variant_only"));
        prefs.putString("product", "{\"filter\": true}");
        assertTrue(ask().getBoolean("filter"));
        prefs.putString("product", "{\"filter\": false, \"show_default_variant_only\": false}");
        assertFalse(ask().getBoolean("filter"));
    }
}
