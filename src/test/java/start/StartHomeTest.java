package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import privaza.android.baselib.model.ShoppingCartItem;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the main menu's Home tab shows the first configured section of the stand-in config
 * (app.json) with product titles of that section's collection (collections.json, products.json); a tile's Add to cart
 * opens the variant chooser for a product with options, whose chosen variant lands in the cart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeTest {

    @Test
    public void fromTheStartTheMainMenuShowsTheHomeScreenWithTheShopsData() throws Exception {
        Path data = StandInServer.defaultDataDir();
        JsonObject home = read(data, "app.json").getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features")
                .get(0).getAsJsonObject();
        JsonObject section = home.getAsJsonObject("elements_json").getAsJsonObject("configuration")
                .getAsJsonArray("arrangement").get(0).getAsJsonObject();
        List<String> handles = new ArrayList<>();
        for (JsonElement collection : read(data, "collections.json").getAsJsonArray())
            if (collection.getAsJsonObject().get("id").getAsString().equals(section.get("id").getAsString()))
                for (JsonElement handle : collection.getAsJsonObject().getAsJsonArray("products"))
                    handles.add(handle.getAsString());
        List<String> titles = new ArrayList<>();
        for (JsonElement product : read(data, "products.json").getAsJsonArray())
            if (handles.contains(product.getAsJsonObject().get("handle").getAsString()))
                titles.add("txt_product_title: " + product.getAsJsonObject().get("title").getAsString());

        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-home"), 3000, 60000);
        List<String> texts;
        List<String> chooser;
        List<String> lines = new ArrayList<>();
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
            // the first tile's Add to cart (Linen Shirt: two options and a discount) opens the variant chooser
            host.step("tap text:Add to cart");
            chooser = host.texts();
            host.step("tap text:L");
            host.step("tap text:Navy");
            host.step("tap id:btn_add_to_cart");
            assertNull(host.crash());
            for (ShoppingCartItem item : ShopifyDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCartItems())
                lines.add(item.getProduct().getTitle() + " " + item.getVariant_id() + " x " + item.getQuantity());
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("home_viewtype_collectionproduct_title_text: " + section.get("name").getAsString()));
        assertFalse(texts.toString(), texts.contains("error_screen_retry_btn: Retry"));
        // total_discount is a percentage: its badge has no currency
        assertTrue(texts.toString(), texts.contains("txt_discount_percent: 19% off"));
        texts.retainAll(titles);
        assertTrue("none of " + titles + " shown", !texts.isEmpty());
        // without selling plans it has no purchase options, its Add to cart in reach
        assertTrue(chooser.toString(), chooser.contains("txt_title: Linen Shirt") && chooser.contains("txt_discount: 19% off"));
        assertFalse(chooser.toString(), chooser.contains("rbOneTime: One-time purchase"));
        assertEquals("[Linen Shirt 80016 x 1]", lines.toString());
    }

    private static JsonElement read(Path data, String file) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8));
    }
}
