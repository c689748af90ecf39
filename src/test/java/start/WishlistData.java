package start;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StandInServer;

/**
 * A copy of the stand-in data whose home Featured collection (collections.json "frontpage") starts with a given product,
 * with the native profile off (the config's tag_isNativeMyProfile), so that the Account tab is the wishlist page.
 */
final class WishlistData {

    private WishlistData() {
    }

    static Path featuringFirst(String handle) throws IOException {
        Path data = new DataCopy().setting("tag_isNativeMyProfile", "false").dir();
        Path file = data.resolve("collections.json");
        JsonArray collections = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement collection : collections) {
            JsonObject object = collection.getAsJsonObject();
            if ("frontpage".equals(object.get("handle").getAsString())) {
                JsonArray products = object.getAsJsonArray("products");
                JsonArray reordered = new JsonArray();
                reordered.add(handle);
                for (JsonElement product : products)
                    if (!handle.equals(product.getAsString()))
                        reordered.add(product);
                object.add("products", reordered);
            }
        }
        Files.write(file, collections.toString().getBytes(StandardCharsets.UTF_8));
        return data;
    }
}
