package start;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ecommerce_503.android.app.R;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import privaza.android.baselib.model.ShoppingCartItem;
import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), a collection's product tile offers an add button (the list's product actions, the
 * config's product_actions_plp setting), which opens the variant chooser (with the purchase options, the product page's
 * subscription setting of the shipped config, since the product has selling plans); the variant chosen there lands in the app's cart, shows in
 * the Cart tab and reaches the store's cart; added once more, it is added again. With the plan option picked, the chooser hands the product and variant on to the product page,
 * whose plan goes with the add and shows on the cart line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// the plan's line stays in the app's cart, which the first case counts
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartQuickAddTest {

    @Test
    public void aTilesAddButtonAddsTheVariantChosenInTheChooser() throws Exception {
        StandInServer server = LocalServers.start(collectionTab().dir(), 0);
        AppHost host = new AppHost(new File("target/screens-quick-add"), 3000, 60000);
        List<String> chooser;
        List<String> cart;
        List<List<String>> carts;
        String again;
        List<String> lines = new ArrayList<>();
        try {
            Context app = RuntimeEnvironment.getApplication();
            openChooser(host, server, "House Coffee Beans");
            chooser = host.texts();
            host.step("tap text:1kg");
            host.step("tap id:btn_add_to_cart");
            assertNull(host.crash());
            for (ShoppingCartItem item : ShopifyDatabaseHelper.getInstance(app).getCartItems())
                lines.add(item.getProduct().getTitle() + " " + item.getVariant_id() + " x " + item.getQuantity());
            host.step("back");
            host.step("tap text:Cart");
            cart = host.texts();
            carts = ShopStateProbe.cartLines(server);
            // the same variant once more: the cart answers that the line's quantity is updated, which is an add too
            host.step("tap text:Shop");
            host.step("tap text:Featured");
            tapAddButtonOf(host, "House Coffee Beans");
            host.step("tap text:1kg");
            host.step("tap id:btn_add_to_cart");
            assertNull(host.crash());
            again = StartLoginTest.latestToast();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(chooser.toString(), chooser.contains("txt_title: House Coffee Beans"));
        assertTrue(chooser.toString(), chooser.contains("rbSellingPlan: Subscribe"));
        // the 1kg bag, one-time purchase, in the app's cart and on the Cart tab
        assertEquals("[House Coffee Beans 80062 x 1]", lines.toString());
        assertTrue(cart.toString(), cart.contains("product_title_text: House Coffee Beans"));
        // the main menu counts it on its Cart tab once it is back
        assertTrue(cart.toString(), cart.contains("txt_cart_count: 1"));
        assertEquals(Collections.singletonList(Collections.singletonList("80062 x 1")), carts);
        assertEquals("Added to your bag", again);
    }

    @Test
    public void theChoosersSubscribeOptionLeadsToTheProductPage() throws Exception {
        StandInServer server = LocalServers.start(collectionTab().dir(), 0);
        AppHost host = new AppHost(new File("target/screens-quick-add-plan"), 3000, 60000);
        List<String> chooser;
        Activity page;
        List<String> plans = new ArrayList<>();
        List<String> cart;
        try {
            openChooser(host, server, "House Coffee Beans");
            host.step("tap text:1kg");
            host.step("tap text:Subscribe");
            chooser = host.texts();
            host.step("tap id:btn_add_to_cart");
            assertNull(host.crash());
            page = host.topActivity();
            // the product page offers the plans; the one picked there goes with the add
            StartCartTest.waitFor(host, "text1: Every 2 weeks, 10% off");
            host.step("scroll text:Every 2 weeks, 10% off");
            host.step("tap text:Every 2 weeks, 10% off");
            host.step("tap text:Every 4 weeks, 5% off");
            host.step("tap id:pdp_add_to_cart_button");
            assertNull(host.crash());
            for (ShoppingCartItem item : ShopifyDatabaseHelper.getInstance(page).getCartItems())
                plans.add(item.getVariant_id() + " " + item.getSelling_plan_id());
            host.step("back");
            host.step("back");
            host.step("tap text:Cart");
            StartCartTest.waitFor(host, "product_title_text: House Coffee Beans");
            cart = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // with the plan picked, the button leads on to the product page, where the plan is to be chosen
        assertTrue(chooser.toString(), chooser.contains("btn_add_to_cart: View details"));
        assertEquals("ProductDetailsActivity", page.getClass().getSimpleName());
        assertEquals("80062", page.getIntent().getStringExtra("ID"));
        assertTrue(page.getIntent().getBooleanExtra("isFromPLPAddToCart", false));
        assertTrue(plans.toString(), plans.contains("80062 5002"));
        // the line names its plan once (products.json: 5% off the 1kg bag's $46.00)
        assertTrue(cart.toString(), cart.contains("subscription_text: Every 4 weeks, 5% off (5% Off) : $43.70"));
    }

    /** The data with the Shop tab listing the Featured collection. */
    private static DataCopy collectionTab() throws Exception {
        JsonObject configuration = JsonParser.parseString("{\"layout_id\": \"layout_id_category_2\", \"layout\": \"list\", \"arrangement\": ["
                + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"3001\", \"title\": \"Featured\"}]}")
                .getAsJsonObject();
        return new DataCopy().change("app.json", app -> {
            JsonObject elements = new JsonObject();
            elements.add("configuration", configuration);
            app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features").get(1).getAsJsonObject().add("elements_json", elements);
        });
    }

    /** Starts the app and taps the product's add button in Featured. */
    private static void openChooser(AppHost host, StandInServer server, String title) {
        host.setBusy(server::busy);
        server.setRequestLog(line -> host.note("(server) " + line));
        host.launch(null);
        host.step("tap text:Shop");
        host.step("tap text:Featured");
        assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
        tapAddButtonOf(host, title);
        assertNull(host.crash());
    }

    /** Taps the add button of the list's tile that shows the product's title. */
    static void tapAddButtonOf(AppHost host, String title) {
        RecyclerView list = findList(host.topActivity().getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.txt_product_title);
            if (text != null && title.contentEquals(text.getText())) {
                // a tap on the button's label reaches the first view around it that takes taps
                View button = row.findViewById(R.id.product_item_addtocart_textView);
                while (!button.hasOnClickListeners())
                    button = (View) button.getParent();
                button.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
