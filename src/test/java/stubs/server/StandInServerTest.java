package stubs.server;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ecommerce_503.android.app.listeners.search.HeaderInterceptor;
import ecommerce_503.android.app.listeners.search.ShopApi;
import kotlin.Unit;
import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aStorefrontQueryThroughTheAppsClientIsAnsweredFromTheProductsFile() throws Exception {
        JsonObject expected = null;
        for (Object item : JsonParser.parseString(new String(Files.readAllBytes(StandInServer.defaultDataDir().resolve("products.json")),
                StandardCharsets.UTF_8)).getAsJsonArray())
            if (((JsonObject) item).get("handle").getAsString().equals("linen-shirt"))
                expected = (JsonObject) item;

        Context context = RuntimeEnvironment.getApplication();
        GraphClient client = GraphClient.Companion.build(context, server.baseUrl(), server.storefrontToken(), builder -> Unit.INSTANCE, null);
        Storefront.QueryRootQuery query = Storefront.query(root -> root.product(args -> args.handle("linen-shirt"),
                product -> product.title().variants(args -> args.first(50),
                        variants -> variants.edges(edge -> edge.node(variant -> variant.title().price(price -> price.amount()))))));
        AtomicReference<GraphCallResult<? extends Storefront.QueryRoot>> result = new AtomicReference<>();
        client.queryGraph(query).enqueue(reply -> {
            result.set(reply);
            return Unit.INSTANCE;
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(String.valueOf(result.get()), result.get() instanceof GraphCallResult.Success);
        Storefront.Product product = ((GraphCallResult.Success<? extends Storefront.QueryRoot>) result.get()).getResponse().getData().getProduct();
        assertEquals(expected.get("title").getAsString(), product.getTitle());
        JsonArray variants = expected.getAsJsonArray("variants");
        List<Storefront.ProductVariantEdge> edges = product.getVariants().getEdges();
        assertEquals(variants.size(), edges.size());
        assertEquals("S / Sand", edges.get(0).getNode().getTitle());
        assertEquals(variants.get(0).getAsJsonObject().get("price").getAsString(), edges.get(0).getNode().getPrice().getAmount());
    }

    @Test
    public void initThroughTheAppsApiInterfaceGivesTheAppFileAndTheLocalShop() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("App-Id", server.appId());
        headers.put("Api-Key", server.apiKey());
        headers.put("Code-Version", "136");
        ShopApi api = new Retrofit.Builder().baseUrl(server.apiBaseUrl()).addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(new HeaderInterceptor(headers)).build()).build().create(ShopApi.class);

        Response<JsonObject> response = api.getInit("device-token-1", "").execute();

        JsonObject body = response.body();
        assertEquals(200, body.get("status").getAsInt());
        assertEquals(0, body.get("error").getAsInt());
        assertTrue(body.get("mac_id").getAsString().startsWith("device-"));
        JsonObject appFile = JsonParser.parseString(new String(Files.readAllBytes(StandInServer.defaultDataDir().resolve("app.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("app");
        JsonObject app = body.getAsJsonObject("app");
        assertEquals(appFile.get("modified_date"), app.get("modified_date"));
        JsonObject ecomm = app.getAsJsonObject("dependency_json").getAsJsonObject("ecomm");
        assertEquals(server.baseUrl(), ecomm.get("shop_url").getAsString());
        assertEquals(server.storefrontToken(), ecomm.get("sdk_api_key").getAsString());
    }
}
