/*
 * Builds a CartWebInterface over two maps it shares with the test, one for validation messages and
 * one for order attributes. It also supplies a CartActionListener proxy that logs each call. Each
 * test feeds the bridge the JSON strings a web widget would send, then reads the maps and the call
 * log directly. The order of entries in calls is part of what is checked.
 */
package ecommerce_503.android.app.cart;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.model.ShoppingCartItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules by which the cart's web widget bridge keeps validation messages and order attributes and passes calls on. */
@RunWith(RobolectricTestRunner.class)
public class CartWebInterfaceTest {

    private final HashMap<String, String> messages = new HashMap<>();
    private final HashMap<String, String> attributes = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private CartWebInterface bridge;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A dynamic proxy stands in for the listener. Each call is logged as the method name, or
        // name:firstArg when there are arguments, and returns null.
        CartActionListener listener = (CartActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CartActionListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args != null && args.length > 0 ? ":" + args[0] : ""));
                    return null;
                });
        // messages and attributes are passed in, so the bridge writes straight into the test's
        // maps; the item list is empty.
        bridge = new CartWebInterface(activity, messages, "", "", activity, new ArrayList<ShoppingCartItem>(), listener, attributes);
    }

    @Test
    public void anInvalidElementKeepsItsLatestMessageUntilItReportsValid() {
        // Two invalid reports for slot leave only the later message, and an invalid report for
        // gift without message text adds no entry.
        bridge.validateData("{\"valid\": false, \"id\": \"slot\", \"message\": \"Choose a day\"}");
        bridge.validateData("{\"valid\": false, \"id\": \"slot\", \"message\": \"Choose a time\"}");
        bridge.validateData("{\"valid\": false, \"id\": \"gift\"}");
        assertEquals("{slot=Choose a time}", messages.toString());
        // A valid report for slot removes its entry.
        bridge.validateData("{\"valid\": true, \"id\": \"slot\"}");
        assertTrue(messages.isEmpty());
    }

    @Test
    public void anOrderAttributeIsKeptAndPushesTheCartAndOnlyAKnownOneIsRemoved() {
        bridge.addOrderAttributeProperty("{\"delivery_day\": \"Friday\"}");
        // Removing an unknown key changes nothing and makes no listener call.
        bridge.removeOrderAttributeProperty("unknown");
        assertEquals("{delivery_day=Friday}", attributes.toString());
        // Adding the attribute made exactly one call, checkAppliedObserver with cart_update.
        assertEquals(List.of("checkAppliedObserver:cart_update"), calls);
        bridge.removeOrderAttributeProperty("delivery_day");
        assertTrue(attributes.isEmpty());
        // Removing the known key makes a second call, bringing the log to 2.
        assertEquals(2, calls.size());
    }

    @Test
    public void onlyAPlaceOrderCallToActionWithATypeIsCounted() {
        // Only the third click counts: the first is not place_order, and the second is place_order
        // without a type.
        bridge.ctaClick("{\"cta_type\": \"banner\", \"type\": \"add_extra_product\"}");
        bridge.ctaClick("{\"cta_type\": \"place_order\"}");
        bridge.ctaClick("{\"cta_type\": \"place_order\", \"type\": \"add_extra_product\", \"variant_id\": \"80041\"}");
        assertEquals(List.of("sendGoogleAnalyticsClickEvent"), calls);
    }

    @Test
    public void aMessageWithoutTextIsNotShown() {
        // Without message text the first call does nothing; the second forwards its type,
        // delivery.
        bridge.setMessage("{\"type\": \"delivery\"}");
        bridge.setMessage("{\"type\": \"delivery\", \"message\": \"Delivery on Friday\"}");
        assertEquals(List.of("setWebViewMessage:delivery"), calls);
    }
}
