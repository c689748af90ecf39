package start;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;

import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.Utility;
import stubs.server.StandInServer;

/**
 * A logged-in customer as the app keeps one after its login: the access token the stand-in shop issues for the
 * customer's email and password (Storefront customerAccessTokenCreate), stored with the customer through the app's
 * own Utility.storeUserDetails.
 */
final class CustomerSession {

    private CustomerSession() {
    }

    static void logIn(Context context, StandInServer server, String id, String email, String password, String firstName,
                      String lastName) throws IOException, InterruptedException {
        // The storefront token comes from the default data directory, whichever data directory the
        // given server was started over.
        JsonObject shop = JsonParser.parseString(new String(Files.readAllBytes(StandInServer.defaultDataDir().resolve("shop.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject body = new JsonObject();
        // Email and password go into the query text unescaped, so they must hold no double quotes
        // or backslashes.
        body.addProperty("query", "mutation { customerAccessTokenCreate(input: {email: \"" + email + "\", password: \"" + password
                + "\"}) { customerAccessToken { accessToken expiresAt } } }");
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + "/api/2024-10/graphql.json"))
                .header("Content-Type", "application/json")
                .header("X-Shopify-Storefront-Access-Token", shop.get("storefront_access_token").getAsString())
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        String reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        // A reply without data.customerAccessTokenCreate.customerAccessToken makes this chain
        // throw rather than yield a token.
        JsonObject token = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("customerAccessTokenCreate").getAsJsonObject("customerAccessToken");
        // expiresAt must be in a form Instant.parse accepts, or this throws
        // DateTimeParseException.
        Customer.CustomerAccessToken accessToken = new Customer.CustomerAccessToken(token.get("accessToken").getAsString(),
                Date.from(Instant.parse(token.get("expiresAt").getAsString())));
        // The customer starts with no mailing addresses and two empty lists.
        Customer customer = new Customer(id, accessToken, firstName, lastName, email, null,
                new Customer.MailingAddresses(new ArrayList<>()), new ArrayList<>(), new ArrayList<>());
        Utility.getInstance(context).storeUserDetails(id, null, email, firstName, lastName, password, customer);
    }
}
