// Stand-in for the app's own API, the shop's app proxy, its admin REST endpoints, image host and web pages, answering from the shop data and the server's memory.
package stubs.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import static stubs.server.Json.bool;
import static stubs.server.Json.dbl;
import static stubs.server.Json.map;
import static stubs.server.Json.num;
import static stubs.server.Json.obj;
import static stubs.server.Json.objects;
import static stubs.server.Json.str;
import static stubs.server.Json.strings;
import static stubs.server.StandInServer.sendHtml;
import static stubs.server.StandInServer.sendJson;

final class AppApi {

    private static final int PAGE_SIZE = 12;
    private static final int NOTIFICATION_PAGE_SIZE = 10;

    private final ShopData data;
    private final ShopState state;
    /** Social account id → customer id of the social-login accounts. */
    private final Map<String, Long> socialAccounts = new LinkedHashMap<>();

    AppApi(ShopData data, ShopState state) {
        this.data = data;
        this.state = state;
    }

    private static Map<String, Object> reply(int status, int error, String message) {
        return map("status", status, "error", error, "message", message);
    }

    // The app's API

    void app(StandInServer.Request request, String endpoint) throws IOException {
        switch (endpoint) {
            case "init":
                init(request);
                return;
            case "countries":
                sendJson(request.exchange, 200, countries());
                return;
            case "customer-delete":
                customerDelete(request);
                return;
            case "social-login":
                socialLogin(request);
                return;
            case "filters":
                filters(request);
                return;
            case "api/mobile/get_metafields":
                getMetafields(request);
                return;
            case "api/mobile/update_metafields":
                updateMetafields(request);
                return;
            case "product-images":
                productImages(request);
                return;
            case "notifications":
                notifications(request);
                return;
            case "error-report":
                synchronized (state.errorReports) {
                    state.errorReports.add(request.fields());
                }
                sendJson(request.exchange, 200, reply(200, 0, "Report received"));
                return;
            default:
                if (endpoint.startsWith("currency-rates/")) {
                    currencyRate(request, endpoint.substring("currency-rates/".length()));
                    return;
                }
                sendJson(request.exchange, 404, reply(404, 1, "No such endpoint: " + endpoint));
        }
    }

    /**
     * The notification inbox of the app (App-Id, Api-Key), newest first: with since (seconds) all those sent after it, else one page of
     * NOTIFICATION_PAGE_SIZE after the one of id last_id (from the newest without it, none after an unknown id); a notification naming a
     * customer_id goes to that customer alone. {error, data: [{id, type, title, message, image_url, time, action_type,
     * action_value}]}.
     */
    private void notifications(StandInServer.Request request) throws IOException {
        if (!credentialsOk(request)) {
            sendJson(request.exchange, 200, reply(401, 1, "Unknown app or wrong key"));
            return;
        }
        List<Map<String, Object>> inbox = new ArrayList<>();
        String customerId = request.query.getOrDefault("customer_id", "");
        for (Map<String, Object> notification : data.notifications)
            if (str(notification, "customer_id", "").isEmpty() || str(notification, "customer_id", "").equals(customerId))
                inbox.add(notification);
        inbox.sort(Comparator.comparingLong((Map<String, Object> n) -> num(n, "time", 0)).reversed());
        long since = num(map("v", request.query.get("since")), "v", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        if (since > 0) {
            for (Map<String, Object> notification : inbox)
                if (num(notification, "time", 0) > since)
                    list.add(notification);
        } else {
            String lastId = request.query.getOrDefault("last_id", "");
            int from = lastId.isEmpty() ? 0 : inbox.size();
            for (int i = 0; !lastId.isEmpty() && i < inbox.size(); i++)
                if (lastId.equals(str(inbox.get(i), "id")))
                    from = i + 1;
            list.addAll(inbox.subList(from, Math.min(from + NOTIFICATION_PAGE_SIZE, inbox.size())));
        }
        Map<String, Object> reply = reply(200, 0, "success");
        reply.put("data", list);
        sendJson(request.exchange, 200, reply);
    }

    /**
     * The currency rate service: "USD_EUR" is answered with the rate from the shop's currency to EUR that shop.json's
     * currency_rates gives (1 for the shop's currency itself), as {"data": {"conversion_rate": …}}; other pairs are unknown (404).
     */
    private void currencyRate(StandInServer.Request request, String pair) throws IOException {
        String[] codes = pair.split("_");
        Map<String, Object> rates = obj(data.shop, "currency_rates");
        boolean same = codes.length == 2 && codes[0].equals(codes[1]);
        if (codes.length != 2 || !codes[0].equals(str(data.shop, "currency", "")) || !rates.containsKey(codes[1]) && !same) {
            sendJson(request.exchange, 404, reply(404, 1, "No rate for " + pair));
            return;
        }
        sendJson(request.exchange, 200, map("status", 200, "data", map("from", codes[0], "to", codes[1],
                "conversion_rate", same ? 1.0 : dbl(rates, codes[1], 0))));
    }

    private boolean credentialsOk(StandInServer.Request request) {
        return store(request) != null;
    }

    /**
     * The app the credentials (App-Id, Api-Key) name: app.json's own, or one of the stores its config offers to switch to
     * (a feature configuration's tag_multi_store_list, each with its app_id and api_key; they share this shop); null if none.
     */
    private Map<String, Object> store(StandInServer.Request request) {
        List<Map<String, Object>> stores = new ArrayList<>(Collections.singletonList(data.app));
        for (String features : new String[]{"features", "menu_features"})
            for (Map<String, Object> feature : objects(obj(data.app, "app"), features))
                stores.addAll(objects(obj(obj(feature, "elements_json"), "configuration"), "tag_multi_store_list"));
        for (Map<String, Object> store : stores)
            if (str(store, "app_id", "").equals(request.header("App-Id")) && str(store, "api_key", "").equals(request.header("Api-Key")))
                return store;
        return null;
    }

    /**
     * The app configuration: refused for unknown credentials, a forced update (426) below min_code_version,
     * maintenance (200 with error 1) when the data says so, else the app object (named as the store the credentials
     * name). The device token is registered
     * and the device id (mac_id) given back.
     */
    private void init(StandInServer.Request request) throws IOException {
        Map<String, Object> store = store(request);
        if (store == null) {
            Map<String, Object> refused = reply(401, 1, "Unknown app or wrong key");
            refused.put("mac_id", "");
            sendJson(request.exchange, 200, refused);
            return;
        }
        long codeVersion = num(map("v", request.header("Code-Version")), "v", 0);
        if (codeVersion < num(data.app, "min_code_version", 0)) {
            Map<String, Object> update = reply(426, 1, str(data.app, "update_message", "Please update the app"));
            update.put("mac_id", "");
            sendJson(request.exchange, 200, update);
            return;
        }
        String deviceToken = request.query.getOrDefault("device_token", "");
        String macId = request.query.getOrDefault("mac_id", "");
        if (!deviceToken.isEmpty()) {
            String known = state.devices.get(deviceToken);
            if (macId.isEmpty())
                macId = known != null ? known : "device-" + state.newToken().substring(0, 12);
            state.devices.put(deviceToken, macId);
        }
        Map<String, Object> reply;
        if (bool(data.app, "maintenance", false))
            reply = reply(200, 1, str(data.app, "maintenance_message", "Maintenance"));
        else
            reply = reply(200, 0, "success");
        Map<String, Object> app = new LinkedHashMap<>(obj(data.app, "app"));
        if (store != data.app)
            app.put("name", str(store, "name"));
        reply.put("app", app);
        reply.put("mac_id", macId);
        sendJson(request.exchange, 200, reply);
    }

    private Map<String, Object> countries() {
        List<Map<String, Object>> countries = new ArrayList<>();
        for (Map<String, Object> country : data.countries) {
            List<Map<String, Object>> provinces = new ArrayList<>();
            for (Map<String, Object> province : objects(country, "provinces"))
                provinces.add(map("id", province.get("id"), "country_id", country.get("id"), "name", str(province, "name"),
                        "code", str(province, "code"), "tax", dbl(province, "tax", 0), "tax_name", str(province, "tax_name"),
                        "tax_type", str(province, "tax_type", "normal")));
            countries.add(map("id", country.get("id"), "name", str(country, "name"), "code", str(country, "code"),
                    "tax", dbl(country, "tax", 0), "tax_name", str(country, "tax_name"), "provinces", provinces));
        }
        Map<String, Object> reply = reply(200, 0, "success");
        reply.put("data", map("countries", countries));
        return reply;
    }

    private void customerDelete(StandInServer.Request request) throws IOException {
        long id = StorefrontSchema.idOf(request.fields().get("customer_id"));
        if (!credentialsOk(request))
            sendJson(request.exchange, 200, reply(401, 1, "Unknown app or wrong key"));
        else if (state.deleteCustomer(id))
            sendJson(request.exchange, 200, reply(200, 0, "Your account has been deleted."));
        else
            sendJson(request.exchange, 200, reply(404, 1, "No customer with id " + id));
    }

    private static String doubled(String password) {
        String encoded = Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
        return encoded + encoded;
    }

    /** The dial codes of the shop's countries (countries.json dial_code), the shop's own country selected. */
    private void dialList(StandInServer.Request request) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> country : data.countries)
            list.add(map("name", str(country, "name"), "code", str(country, "code"), "dial_code", str(country, "dial_code"),
                    "selected", str(country, "code").equals(str(data.shop, "country"))));
        sendJson(request.exchange, 200, list);
    }

    /**
     * The shop's customers whose phone is the query (POSTed {json_data: {query}}): {customers: [{id, email, first_name,
     * last_name, phone, multipass_token}]}, each with a new multipass token that signs that customer in.
     */
    private void customerSearch(StandInServer.Request request) throws IOException {
        String query = str(obj(request.fields(), "json_data"), "query", "");
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (state) {
            for (ShopState.Customer customer : state.customers)
                if (query.equals(customer.phone))
                    found.add(map("id", customer.id, "email", customer.email, "first_name", customer.firstName,
                            "last_name", customer.lastName, "phone", customer.phone, "multipass_token", state.issueMultipass(customer)));
        }
        sendJson(request.exchange, 200, map("customers", found));
    }

    /**
     * Signs a social account in to the shop: the first time a customer is made with a new password (or the one
     * of the same email is linked); the password goes back Base64-encoded twice over. PUT sets a new password.
     */
    private void socialLogin(StandInServer.Request request) throws IOException {
        if (!credentialsOk(request)) {
            Map<String, Object> refused = reply(401, 1, "Unknown app or wrong key");
            refused.put("mac_id", "");
            sendJson(request.exchange, 200, refused);
            return;
        }
        Map<String, Object> fields = request.fields();
        String account = str(fields, "fb_user_id", "");
        String email = str(fields, "email", "");
        if (account.isEmpty() || email.isEmpty()) {
            sendJson(request.exchange, 200, reply(400, 1, "fb_user_id and email are needed"));
            return;
        }
        ShopState.Customer customer;
        synchronized (socialAccounts) {
            Long linked = socialAccounts.get(account);
            customer = linked != null ? state.customer(linked) : state.customerByEmail(email);
            if (customer == null)
                customer = state.createCustomer(email, state.newToken().substring(0, 16), str(fields, "first_name"), str(fields, "last_name"), null);
            socialAccounts.put(account, customer.id);
        }
        if (request.method.equals("PUT") && fields.get("password") != null) {
            String twice = str(fields, "password");
            customer.password = new String(Base64.getMimeDecoder().decode(twice.substring(0, twice.length() / 2)), StandardCharsets.UTF_8);
        }
        Map<String, Object> reply = reply(200, 0, "success");
        reply.put("data", map("email", customer.email, "customer_id", customer.id, "password", doubled(customer.password)));
        sendJson(request.exchange, 200, reply);
    }

    /**
     * The products of a collection (collection_id or collection_handle; else all) narrowed by the filters — a JSON
     * object of product_type, vendor, tag lists and price {min, max} — sorted by sort_by, one page at a time.
     */
    private void filters(StandInServer.Request request) throws IOException {
        Map<String, Object> fields = request.fields();
        Map<String, Object> collection = null;
        if (fields.get("collection_id") != null)
            collection = data.collection(StorefrontSchema.idOf(fields.get("collection_id")));
        if (collection == null && fields.get("collection_handle") != null)
            collection = data.collectionByHandle(str(fields, "collection_handle"));
        List<Map<String, Object>> products = collection != null ? data.productsOf(collection) : new ArrayList<>(data.products);
        Object filters = fields.get("filters");
        Map<String, Object> wanted = filters instanceof Map ? (Map<String, Object>) filters : Json.parseObject(filters instanceof String
                && ((String) filters).trim().startsWith("{") ? (String) filters : null);
        products.removeIf(product -> !passes(product, wanted));
        sort(products, str(fields, "sort_by", ""));
        sendJson(request.exchange, 200, page(products, (int) Math.max(1, num(fields, "page", 1)), "products"));
    }

    private static boolean passes(Map<String, Object> product, Map<String, Object> wanted) {
        if (!oneOf(wanted, "product_type", str(product, "product_type")) || !oneOf(wanted, "vendor", str(product, "vendor")))
            return false;
        List<String> tags = strings(wanted, "tag");
        if (!tags.isEmpty() && Collections.disjoint(tags, strings(product, "tags")))
            return false;
        Map<String, Object> price = obj(wanted, "price");
        double min = ShopData.minPrice(product);
        return min >= dbl(price, "min", 0) && min <= dbl(price, "max", Double.MAX_VALUE);
    }

    private static boolean oneOf(Map<String, Object> wanted, String key, String value) {
        List<String> values = strings(wanted, key);
        return values.isEmpty() || values.stream().anyMatch(v -> v.equalsIgnoreCase(value));
    }

    private static void sort(List<Map<String, Object>> products, String sortBy) {
        switch (sortBy) {
            case "title-ascending":
                products.sort(Comparator.comparing(p -> str(p, "title", "")));
                break;
            case "title-descending":
                products.sort(Comparator.comparing((Map<String, Object> p) -> str(p, "title", "")).reversed());
                break;
            case "price-ascending":
                products.sort(Comparator.comparingDouble(ShopData::minPrice));
                break;
            case "price-descending":
                products.sort(Comparator.comparingDouble(ShopData::minPrice).reversed());
                break;
            case "created-ascending":
                products.sort(Comparator.comparing(p -> str(p, "created_at", "")));
                break;
            case "created-descending":
                products.sort(Comparator.comparing((Map<String, Object> p) -> str(p, "created_at", "")).reversed());
                break;
            default:
                break;
        }
    }

    /** {error, <key>: {data: [products as the admin API gives them], has_next, next_page}} for one page. */
    private Map<String, Object> page(List<Map<String, Object>> products, int page, String key) {
        int from = Math.min(products.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(products.size(), from + PAGE_SIZE);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> product : products.subList(from, to))
            list.add(adminProduct(product));
        Map<String, Object> reply = reply(200, 0, "success");
        reply.put(key, map("data", list, "has_next", to < products.size(), "next_page", String.valueOf(page + 1),
                "total", products.size()));
        return reply;
    }

    /** A product as the admin REST API writes it (also the product listings of the filters and the app proxy). */
    private Map<String, Object> adminProduct(Map<String, Object> product) {
        long id = num(product, "id", 0);
        List<Map<String, Object>> images = adminImages(product);
        List<Map<String, Object>> variants = new ArrayList<>();
        double compareAt = 0;
        for (Map<String, Object> variant : objects(product, "variants")) {
            List<String> options = strings(variant, "options");
            long quantity;
            synchronized (variant) {
                quantity = num(variant, "inventory_quantity", 0);
            }
            compareAt = Math.max(compareAt, dbl(variant, "compare_at_price", 0));
            // In this stub taxable is always true and requires_shipping is worked out as weight
            // above zero, where the Admin API reports both as the variant's own settings.
            // weight_unit comes out only as "g" or "kg", so a weight stored in pounds or ounces is
            // labelled "kg"; the Admin API also gives "lb" and "oz".
            variants.add(map("id", variant.get("id"), "product_id", id, "title", str(variant, "title"), "sku", str(variant, "sku"),
                    "barcode", str(variant, "barcode"), "price", str(variant, "price"), "compare_at_price", str(variant, "compare_at_price"),
                    "position", variant.get("position"), "option1", options.size() > 0 ? options.get(0) : null,
                    "option2", options.size() > 1 ? options.get(1) : null, "option3", options.size() > 2 ? options.get(2) : null,
                    "inventory_management", ShopData.tracked(variant) ? "shopify" : null,
                    "inventory_policy", str(variant, "inventory_policy", "deny"), "inventory_quantity", quantity,
                    "requires_shipping", dbl(variant, "weight", 0) > 0, "taxable", true, "weight", dbl(variant, "weight", 0),
                    "weight_unit", str(variant, "weight_unit", "KILOGRAMS").equals("GRAMS") ? "g" : "kg",
                    "image_id", variant.get("image_id"), "created_at", str(product, "created_at"), "updated_at", str(product, "updated_at")));
        }
        List<Map<String, Object>> options = new ArrayList<>();
        int position = 1;
        for (Map<String, Object> option : objects(product, "options"))
            options.add(map("name", str(option, "name"), "position", position++, "values", strings(option, "values")));
        return map("id", id, "product_id", String.valueOf(id), "title", str(product, "title"), "handle", str(product, "handle"),
                "body_html", str(product, "description_html"), "vendor", str(product, "vendor"), "type", str(product, "product_type"),
                "product_type", str(product, "product_type"), "tags", String.join(", ", strings(product, "tags")),
                "created_at", str(product, "created_at"), "updated_at", str(product, "updated_at"), "published_at", str(product, "published_at"),
                "variant_id", variants.isEmpty() ? null : String.valueOf(variants.get(0).get("id")),
                "all", map("compare_at_price", compareAt > 0 ? String.valueOf(ShopState.money(compareAt)) : null),
                "options", options, "variants", variants, "images", images, "image", images.isEmpty() ? null : images.get(0));
    }

    private List<Map<String, Object>> adminImages(Map<String, Object> product) {
        List<Map<String, Object>> images = new ArrayList<>();
        int position = 1;
        for (Map<String, Object> image : objects(product, "images")) {
            List<Object> variantIds = new ArrayList<>();
            for (Map<String, Object> variant : objects(product, "variants"))
                if (num(variant, "image_id", -1) == num(image, "id", -2))
                    variantIds.add(variant.get("id"));
            // Each image's created_at and updated_at repeat the product's in this stub, where the
            // Admin API gives every image its own timestamps.
            images.add(map("id", image.get("id"), "product_id", product.get("id"), "position", position++,
                    "src", data.imageUrl(str(image, "file")), "alt", str(image, "alt"), "width", image.get("width"),
                    "height", image.get("height"), "variant_ids", variantIds,
                    "created_at", str(product, "created_at"), "updated_at", str(product, "updated_at")));
        }
        return images;
    }

    private void productImages(StandInServer.Request request) throws IOException {
        Map<String, Object> product = data.product(StorefrontSchema.idOf(request.query.get("product_id")));
        if (product == null) {
            sendJson(request.exchange, 200, reply(404, 1, "No such product"));
            return;
        }
        Map<String, Object> reply = reply(200, 0, "success");
        reply.put("data", map("images", adminImages(product)));
        sendJson(request.exchange, 200, reply);
    }

    /** The cart saved for a customer: its version and lines; version 0 and no lines before the first save. */
    private void getMetafields(StandInServer.Request request) throws IOException {
        String customer = String.valueOf(StorefrontSchema.idOf(request.fields().get("customer_id")));
        Map<String, Object> saved = state.syncedCarts.get(customer);
        Map<String, Object> reply = reply(200, 0, "success");
        reply.put("data", saved != null ? map("version", saved.get("version"), "cart", saved.get("cart"))
                : map("version", 0, "cart", new ArrayList<>()));
        sendJson(request.exchange, 200, reply);
    }

    /**
     * Saves a customer's cart when the version sent is the next one; otherwise answers error 1 with the latest
     * version and cart, for the app to merge.
     */
    private void updateMetafields(StandInServer.Request request) throws IOException {
        Map<String, Object> fields = request.fields();
        String customer = String.valueOf(StorefrontSchema.idOf(fields.get("customer_id")));
        long version = num(fields, "version", 0);
        synchronized (state.syncedCarts) {
            Map<String, Object> saved = state.syncedCarts.get(customer);
            long current = saved == null ? 0 : num(saved, "version", 0);
            if (version != current + 1) {
                Map<String, Object> reply = reply(409, 1, "The cart has changed on another device");
                reply.put("latest_version", current);
                reply.put("latest_data_in_cart", map("cart", saved == null ? new ArrayList<>() : saved.get("cart")));
                sendJson(request.exchange, 200, reply);
                return;
            }
            List<Map<String, Object>> cart = new ArrayList<>();
            for (Map<String, Object> item : objects(fields, "to_update"))
                cart.add(item);
            state.syncedCarts.put(customer, map("version", version, "cart", cart, "currency", str(fields, "currency"),
                    "attributes", obj(fields, "attributes"), "updated_at", Instant.now().toString()));
        }
        Map<String, Object> reply = reply(200, 0, "success");
        reply.put("version", version);
        sendJson(request.exchange, 200, reply);
    }

    // The shop's app proxy

    void proxy(StandInServer.Request request) throws IOException {
        String func = request.query.get("func");
        switch (func) {
            case "getHomePageResources":
                sendJson(request.exchange, 200, homePage());
                return;
            case "getNavigationLinks": {
                List<Map<String, Object>> links = new ArrayList<>();
                for (Map<String, Object> link : objects(data.home, "navigation"))
                    links.add(link(link));
                Map<String, Object> reply = reply(200, 0, "success");
                reply.put("data", links);
                // the same tree under the name the app's category reader takes
                reply.put("categories", links);
                sendJson(request.exchange, 200, reply);
                return;
            }
            case "getPages": {
                List<Map<String, Object>> pages = new ArrayList<>();
                for (Map<String, Object> page : data.pages)
                    pages.add(map("id", page.get("id"), "handle", str(page, "handle"), "title", str(page, "title"),
                            "body_html", str(page, "body_html"), "created_at", str(page, "created_at"),
                            "url", data.base + "/pages/" + str(page, "handle"),
                            "hidden", strings(data.shop, "hidden_pages").contains(str(page, "handle"))));
                Map<String, Object> reply = reply(200, 0, "success");
                reply.put("pages", pages);
                sendJson(request.exchange, 200, reply);
                return;
            }
            case "getCustomerAccountSetting":
                sendJson(request.exchange, 200, map("customer_account", str(data.shop, "customer_account", "optional")));
                return;
            case "getPaginatedProductsByCollection":
            case "getProductsListing": {
                String handle = request.query.containsKey("collection") ? request.query.get("collection")
                        : request.query.getOrDefault("categories_url", "").replaceAll(".*/collections/", "").replaceAll("[/?].*", "");
                if (handle.equals("featured_mobile_products"))
                    handle = "frontpage";
                Map<String, Object> collection = data.collectionByHandle(handle);
                List<Map<String, Object>> products = collection == null ? new ArrayList<>() : data.productsOf(collection);
                sendJson(request.exchange, 200, page(products, (int) Math.max(1, num(new LinkedHashMap<>(request.query), "page", 1)), "products"));
                return;
            }
            default:
                sendJson(request.exchange, 404, reply(404, 1, "Unknown func " + func));
        }
    }

    private Map<String, Object> homePage() {
        List<Map<String, Object>> banners = new ArrayList<>();
        for (Map<String, Object> banner : objects(data.home, "banners")) {
            Map<String, Object> view = new LinkedHashMap<>(banner);
            view.put("image", data.imageUrl(str(banner, "image")));
            view.putAll(target(str(banner, "link_type"), str(banner, "link_value")));
            banners.add(view);
        }
        List<Map<String, Object>> sections = new ArrayList<>();
        for (Map<String, Object> section : objects(data.home, "sections")) {
            Map<String, Object> collection = data.collectionByHandle(str(section, "handle"));
            List<Map<String, Object>> products = new ArrayList<>();
            if (collection != null)
                for (Map<String, Object> product : data.productsOf(collection))
                    if (products.size() < num(section, "limit", PAGE_SIZE))
                        products.add(adminProduct(product));
            sections.add(map("title", str(section, "title"), "type", str(section, "type"), "handle", str(section, "handle"),
                    "collection_id", collection == null ? null : String.valueOf(collection.get("id")), "products", products));
        }
        Map<String, Object> reply = reply(200, 0, "success");
        reply.put("data", map("banners", banners, "sections", sections));
        // the banner lists as the app's banner reader takes them: link type as <type>_link, published ones only
        reply.put("banners", bannerLinks(objects(data.home, "banners")));
        reply.put("promo_banners", bannerLinks(objects(data.home, "promo_banners")));
        return reply;
    }

    private List<Map<String, Object>> bannerLinks(List<Map<String, Object>> banners) {
        List<Map<String, Object>> links = new ArrayList<>();
        for (Map<String, Object> banner : banners)
        {
            // a banner names the collection, product or page it links to by that one's id, and its path in the shop
            Map<String, Object> target = target(str(banner, "link_type"), str(banner, "link_value"));
            links.add(map("id", target.get("link_id"), "title", str(banner, "title"), "image", data.imageUrl(str(banner, "image")),
                    "type", str(banner, "link_type") + "_link", "url", String.valueOf(target.get("url")).substring(data.base.length()),
                    "published_at", str(banner, "published_at")));
        }
        return links;
    }

    /** Where a link goes: the id, title and URL of its collection, product or page. */
    private Map<String, Object> target(String type, String handle) {
        Map<String, Object> item = "collection".equals(type) ? data.collectionByHandle(handle)
                : "product".equals(type) ? data.productByHandle(handle) : null;
        String path = "collection".equals(type) ? "/collections/" : "product".equals(type) ? "/products/" : "/pages/";
        return map("link_id", item == null ? null : String.valueOf(item.get("id")), "link_title", item == null ? null : str(item, "title"),
                "url", data.base + path + handle);
    }

    private Map<String, Object> link(Map<String, Object> link) {
        Map<String, Object> view = map("title", str(link, "title"), "type", str(link, "type"), "handle", str(link, "handle"));
        view.putAll(target(str(link, "type"), str(link, "handle")));
        view.put("id", view.get("link_id"));
        if ("collection".equals(str(link, "type"))) {
            Map<String, Object> collection = data.collectionByHandle(str(link, "handle"));
            view.put("image", collection == null ? null : data.imageUrl(str(collection, "image")));
            view.put("products_count", collection == null ? 0 : data.productsOf(collection).size());
        }
        List<Map<String, Object>> children = new ArrayList<>();
        for (Map<String, Object> child : objects(link, "links"))
            children.add(link(child));
        view.put("links", children);
        return view;
    }

    // Admin REST

    void admin(StandInServer.Request request, String resource) throws IOException {
        // No access token is read before answering in this stub, unlike Shopify's Admin REST API,
        // which refuses a request that lacks a valid one.
        Map<String, Object> query = new LinkedHashMap<>(request.query);
        long limit = Math.min(250, num(query, "limit", 50));
        long sinceId = num(query, "since_id", 0);
        if (resource.equals("smart_collections.json") || resource.equals("custom_collections.json")) {
            String kind = resource.startsWith("smart") ? "smart" : "custom";
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> collection : data.collections) {
                if (!kind.equals(str(collection, "kind")) || num(collection, "id", 0) <= sinceId || list.size() >= limit)
                    continue;
                if (query.get("handle") != null && !str(query, "handle").equals(str(collection, "handle")))
                    continue;
                if (query.get("product_id") != null && !data.productsOf(collection).contains(data.product(num(query, "product_id", 0))))
                    continue;
                // In this stub published_at repeats updated_at and published_scope is always
                // "web". The Admin API gives a collection's own publication time and a scope of
                // "web" or "global".
                Map<String, Object> view = map("id", collection.get("id"), "handle", str(collection, "handle"), "title", str(collection, "title"),
                        "body_html", str(collection, "description_html"), "updated_at", str(collection, "updated_at"),
                        "published_at", str(collection, "updated_at"), "sort_order", str(collection, "sort_order"),
                        "published_scope", "web", "image", map("src", data.imageUrl(str(collection, "image")), "alt", str(collection, "title")));
                if (kind.equals("smart")) {
                    view.put("rules", objects(collection, "rules"));
                    view.put("disjunctive", bool(collection, "disjunctive", false));
                }
                list.add(view);
            }
            sendJson(request.exchange, 200, map(kind + "_collections", list));
        } else if (resource.equals("products.json")) {
            List<Map<String, Object>> products = query.get("collection_id") != null && data.collection(num(query, "collection_id", 0)) != null
                    ? data.productsOf(data.collection(num(query, "collection_id", 0))) : new ArrayList<>(data.products);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> product : products)
                if (num(product, "id", 0) > sinceId && list.size() < limit
                        && (query.get("handle") == null || str(query, "handle").equals(str(product, "handle"))))
                    list.add(adminProduct(product));
            sendJson(request.exchange, 200, map("products", list));
        } else if (resource.matches("products/[0-9]+/images\\.json")) {
            Map<String, Object> product = data.product(Long.parseLong(resource.split("/")[1]));
            if (product == null)
                sendJson(request.exchange, 404, map("errors", "Not Found"));
            else
                sendJson(request.exchange, 200, map("images", adminImages(product)));
        } else if (resource.equals("countries.json")) {
            sendJson(request.exchange, 200, map("countries", objects(obj(countries(), "data"), "countries")));
        } else if (resource.equals("shop.json")) {
            // Only the listed keys that the shop data holds are copied. This shop object therefore
            // lacks fields the Admin API always includes, such as the shop's id.
            Map<String, Object> shop = new LinkedHashMap<>();
            for (String key : new String[] {"name", "email", "customer_email", "phone", "address1", "city", "zip", "province", "country",
                    "country_name", "currency", "money_format", "domain", "myshopify_domain", "primary_locale"})
                if (data.shop.containsKey(key))
                    shop.put(key, data.shop.get(key));
            sendJson(request.exchange, 200, map("shop", shop));
        } else {
            sendJson(request.exchange, 404, map("errors", "Not Found"));
        }
    }

    // Product reviews

    /**
     * The product reviews service (the app's reviews base URL points here): GET lists a product's reviews a page at
     * a time ("page", "per_page", "product_id") with their count and average score; POST writes a review for the
     * product whose variant has the given sku (else whose title is given) and answers the writer's access token.
     */
    private void reviews(StandInServer.Request request) throws IOException {
        if (request.method.equals("POST")) {
            Map<String, Object> fields = request.fields();
            Map<String, Object> product = null;
            for (Map<String, Object> candidate : data.products)
                for (Map<String, Object> variant : objects(candidate, "variants"))
                    if (!str(fields, "sku", "").isEmpty() && str(fields, "sku", "").equals(str(variant, "sku", "")))
                        product = candidate;
            for (Map<String, Object> candidate : data.products)
                if (product == null && str(candidate, "title", "").equals(str(fields, "product_title", "")))
                    product = candidate;
            if (product == null || str(fields, "review_content", "").isEmpty() || num(fields, "review_score", 0) < 1) {
                sendJson(request.exchange, 422, map("errors", "Unknown product or empty review"));
                return;
            }
            Map<String, Object> review = map("id", String.valueOf(state.newId()), "score", num(fields, "review_score", 0),
                    "votes_up", 0, "votes_down", 0, "content", str(fields, "review_content", ""), "title", str(fields, "review_title", ""),
                    "created_at", Instant.now().toString(), "product_id", String.valueOf(product.get("id")),
                    "user", map("display_name", str(fields, "display_name", "")), "email", str(fields, "email", ""));
            synchronized (state.writtenReviews) {
                state.writtenReviews.add(review);
            }
            sendJson(request.exchange, 200, map("access_token", "rv-" + Integer.toHexString(str(fields, "email", "").hashCode())));
            return;
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> review : data.reviews)
            if (str(review, "product_id", "").equals(request.query.getOrDefault("product_id", "")))
                all.add(review);
        synchronized (state.writtenReviews) {
            for (Map<String, Object> review : state.writtenReviews)
                if (str(review, "product_id", "").equals(request.query.getOrDefault("product_id", "")))
                    all.add(review);
        }
        int page = Math.max(1, Integer.parseInt(request.query.getOrDefault("page", "1")));
        int perPage = Math.max(1, Integer.parseInt(request.query.getOrDefault("per_page", "10")));
        double total = 0;
        for (Map<String, Object> review : all)
            total += num(review, "score", 0);
        List<Map<String, Object>> shown = all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage));
        sendJson(request.exchange, 200, map("response", map("reviews", shown, "bottomline",
                map("total_review", all.size(), "average_score", all.isEmpty() ? 0 : Math.round(total / all.size() * 10) / 10.0))));
    }

    // Images and web pages

    void web(StandInServer.Request request) throws IOException {
        String path = request.path;
        if (path.startsWith("/cdn/images/")) {
            image(request, path.substring("/cdn/images/".length()));
        } else if (path.startsWith("/cart/c/")) {
            checkout(request, path.substring("/cart/c/".length()));
        } else if (path.matches("/orders/[0-9]+/thank_you")) {
            thankYou(request, path.split("/")[2]);
        } else if (path.matches("/orders/[0-9]+/status|/account/orders/[0-9]+")) {
            orderPage(request, path.replaceAll("[^0-9]", ""));
        } else if (path.startsWith("/pages/")) {
            for (Map<String, Object> page : data.pages)
                if (path.equals("/pages/" + str(page, "handle"))) {
                    sendHtml(request.exchange, 200, html(str(page, "title"), str(page, "body_html")));
                    return;
                }
            sendHtml(request.exchange, 404, html("Not found", "<p>No such page.</p>"));
        } else if (path.startsWith("/policies/")) {
            for (Object policy : obj(data.shop, "policies").values())
                if (path.equals("/policies/" + str((Map<String, Object>) policy, "handle"))) {
                    sendHtml(request.exchange, 200, html(str((Map<String, Object>) policy, "title"), str((Map<String, Object>) policy, "body")));
                    return;
                }
            sendHtml(request.exchange, 404, html("Not found", "<p>No such policy.</p>"));
        } else if (path.equals("/reviews")) {
            reviews(request);
        } else if (path.equals("/delivery-slots")) {
            // the shop's local delivery time slots (shop.json local_delivery_slots), the same each day asked for (date)
            sendJson(request.exchange, 200, strings(data.shop, "local_delivery_slots"));
        } else if (path.equals("/getresults")) {
            searchResults(request);
        } else if (path.startsWith("/integrations/") && request.method.equals("POST")) {
            integrationBlock(request);
        } else if (path.startsWith("/data-sources/") && obj(data.home, "data_sources").containsKey(path.substring(14))) {
            // a home section's data source: the section as the app's home configuration describes one (home.json "data_sources")
            sendJson(request.exchange, 200, obj(data.home, "data_sources").get(path.substring(14)));
        } else if (path.startsWith("/categories/") && data.categories.containsKey(path.substring(12))) {
            // a configured category page's tree (the category JSON a category page's configuration "api" "url" names)
            sendJson(request.exchange, 200, map("error", 0, "arrangement", data.categories.get(path.substring(12))));
        } else if (path.equals("/AppScripts/dial_list")) {
            dialList(request);
        } else if (path.equals("/AppScripts/customer-search") && request.method.equals("POST")) {
            customerSearch(request);
        } else if (path.equals("/Scripts/deeplink") && request.method.equals("POST")) {
            deepLink(request);
        } else if (path.startsWith("/products/") && data.productByHandle(path.substring(10)) != null) {
            Map<String, Object> product = data.productByHandle(path.substring(10));
            sendHtml(request.exchange, 200, html(str(product, "title"), str(product, "description_html")));
        } else {
            sendHtml(request.exchange, 404, html("Not found", "<p>Nothing at " + path + ".</p>"));
        }
    }

    /**
     * The search integration's results (searchanise, the integration url a search configuration names): the shop's products
     * whose title, type, vendor or tags hold every word of q, narrowed by restrictBy[product_type|vendor|tags]=a|b, sorted by
     * sortBy (price, title, created) and sortOrder, from startIndex on (maxResults, else 10 a page), with the facets of the
     * matched products (their values, counts and whether restrictBy selects them).
     */
    private void searchResults(StandInServer.Request request) throws IOException {
        Map<String, String> query = request.query;
        String[] words = query.getOrDefault("q", "").trim().toLowerCase(java.util.Locale.ROOT).split("\\s+");
        List<Map<String, Object>> matched = new ArrayList<>();
        for (Map<String, Object> product : data.products) {
            String text = (str(product, "title", "") + " " + str(product, "product_type", "") + " " + str(product, "vendor", "") + " "
                    + String.join(" ", strings(product, "tags"))).toLowerCase(java.util.Locale.ROOT);
            boolean all = true;
            for (String word : words)
                all &= text.contains(word);
            if (all)
                matched.add(product);
        }
        String[] attributes = {"product_type", "vendor", "tags"};
        String[] titles = {"Product type", "Vendor", "Tag"};
        List<Map<String, Object>> found = new ArrayList<>(matched);
        for (String attribute : attributes) {
            String wanted = query.get("restrictBy[" + attribute + "]");
            if (wanted != null && !wanted.isEmpty()) {
                List<String> values = java.util.Arrays.asList(wanted.split("\\|"));
                found.removeIf(product -> Collections.disjoint(values, facetValues(product, attribute)));
            }
        }
        String sortBy = query.getOrDefault("sortBy", "");
        Comparator<Map<String, Object>> order = sortBy.equals("price") ? Comparator.comparingDouble(ShopData::minPrice)
                : sortBy.equals("title") ? Comparator.comparing((Map<String, Object> p) -> str(p, "title", ""))
                : sortBy.equals("created") ? Comparator.comparing((Map<String, Object> p) -> str(p, "created_at", "")) : null;
        if (order != null)
            found.sort("desc".equals(query.get("sortOrder")) ? order.reversed() : order);
        int start = Integer.parseInt(query.getOrDefault("startIndex", "0").isEmpty() ? "0" : query.get("startIndex"));
        int size = Integer.parseInt(query.getOrDefault("maxResults", "10"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> product : found.subList(Math.min(start, found.size()), Math.min(start + size, found.size()))) {
            List<Map<String, Object>> variants = new ArrayList<>();
            for (Map<String, Object> variant : objects(product, "variants"))
                variants.add(map("variant_id", String.valueOf(variant.get("id")), "price", dbl(variant, "price", 0),
                        "list_price", dbl(variant, "compare_at_price", dbl(variant, "price", 0)),
                        "available", ShopData.available(variant) ? "1" : "0", "options", new LinkedHashMap<>()));
            List<Map<String, Object>> images = adminImages(product);
            items.add(map("product_id", String.valueOf(product.get("id")), "title", str(product, "title"),
                    "link", "/products/" + str(product, "handle"), "image_link", images.isEmpty() ? null : images.get(0).get("src"),
                    "tags", String.join("[:ATTR:]", strings(product, "tags")), "shopify_variants", variants));
        }
        List<Map<String, Object>> facets = new ArrayList<>();
        for (int i = 0; i < attributes.length; i++) {
            Map<String, Integer> counts = new java.util.TreeMap<>();
            for (Map<String, Object> product : matched)
                for (String value : facetValues(product, attributes[i]))
                    counts.merge(value, 1, Integer::sum);
            List<String> selected = java.util.Arrays.asList(query.getOrDefault("restrictBy[" + attributes[i] + "]", "").split("\\|"));
            List<Map<String, Object>> buckets = new ArrayList<>();
            for (Map.Entry<String, Integer> count : counts.entrySet())
                buckets.add(map("value", count.getKey(), "count", count.getValue(), "selected", selected.contains(count.getKey())));
            facets.add(map("title", titles[i], "type", "select", "attribute", attributes[i], "buckets", buckets));
        }
        sendJson(request.exchange, 200, map("totalItems", found.size(), "startIndex", start, "itemsPerPage", size, "items", items,
                "facets", facets));
    }

    private static List<String> facetValues(Map<String, Object> product, String attribute) {
        return attribute.equals("tags") ? strings(product, "tags") : Collections.singletonList(str(product, attribute, ""));
    }

    /**
     * An integration block of the account pages (a page's configuration "integrations": link, title): the app posts the
     * customer (json_data.customer_details, the email naming the shop's customer) and shows the HTML answered, here the
     * customer's name and the number of orders the shop keeps for the customer.
     */
    private void integrationBlock(StandInServer.Request request) throws IOException {
        Map<String, Object> details = obj(obj(request.fields(), "json_data"), "customer_details");
        ShopState.Customer customer = state.customerByEmail(str(details, "email", ""));
        if (customer == null) {
            sendHtml(request.exchange, 200, html(str(obj(request.fields(), "json_data"), "integration", ""), "<p>Log in to see your account.</p>"));
            return;
        }
        int orders;
        synchronized (state) {
            orders = customer.orders.size();
        }
        sendHtml(request.exchange, 200, html(str(obj(request.fields(), "json_data"), "integration", ""),
                "<p>" + customer.firstName + " " + customer.lastName + ", " + orders + (orders == 1 ? " order" : " orders") + " with us.</p>"));
    }

    /**
     * The link service's resolution of a shop link the app cannot route itself (posted: path, query): the path's last
     * segment as the handle of a product or collection (link_type products/collections and its id) or of a page (webview
     * and the page's address); an empty object when it names none.
     */
    private void deepLink(StandInServer.Request request) throws IOException {
        String[] segments = str(request.fields(), "path", "").split("/");
        String handle = segments.length == 0 ? "" : segments[segments.length - 1];
        Map<String, Object> product = data.productByHandle(handle);
        Map<String, Object> collection = data.collectionByHandle(handle);
        if (product != null) {
            sendJson(request.exchange, 200, Json.map("link_type", "products", "id", String.valueOf(Json.num(product, "id", 0))));
            return;
        }
        if (collection != null) {
            sendJson(request.exchange, 200, Json.map("link_type", "collections", "id", String.valueOf(Json.num(collection, "id", 0))));
            return;
        }
        for (Map<String, Object> page : data.pages)
            if (handle.equals(str(page, "handle"))) {
                sendJson(request.exchange, 200, Json.map("link_type", "webview", "id", data.base + "/pages/" + handle));
                return;
            }
        sendJson(request.exchange, 200, Json.map());
    }

    private String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + " – " + str(data.shop, "name")
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** A PNG of the named image at its size (or width/height asked), coloured from its name. */
    private void image(StandInServer.Request request, String file) throws IOException {
        // In this stub the picture is drawn, not stored: a flat colour taken from the file name's
        // hash, with the name written on it. The shop's image CDN serves the uploaded file
        // instead.
        int width = 400, height = 400;
        for (Map<String, Object> product : data.products)
            for (Map<String, Object> image : objects(product, "images"))
                if (file.equals(str(image, "file"))) {
                    width = (int) num(image, "width", width);
                    height = (int) num(image, "height", height);
                }
        Map<String, Object> query = new LinkedHashMap<>(request.query);
        if (query.containsKey("width") || query.containsKey("height")) {
            double scale = Math.min(num(query, "width", Integer.MAX_VALUE) / (double) width, num(query, "height", Integer.MAX_VALUE) / (double) height);
            width = (int) Math.max(1, width * Math.min(1, scale));
            height = (int) Math.max(1, height * Math.min(1, scale));
        }
        width = Math.min(width, 2048);
        height = Math.min(height, 2048);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        int hash = file.hashCode();
        g.setColor(new Color(120 + (hash & 0x7f), 120 + ((hash >> 8) & 0x7f), 120 + ((hash >> 16) & 0x7f)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, width / 16)));
        g.drawString(file.replaceAll("\\.[a-z]+$", ""), width / 20, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        StandInServer.send(request.exchange, 200, "image/png", out.toByteArray());
    }

    /** The thank-you page of an order placed through the web checkout. */
    private void thankYou(StandInServer.Request request, String orderId) throws IOException {
        Map<String, Object> order = state.placedOrders.get(orderId);
        String accept = request.exchange.getRequestHeaders().getFirst("Accept");
        if (order == null)
            sendHtml(request.exchange, 404, html("Not found", "<p>No such order.</p>"));
        else if (accept != null && accept.contains("application/json")) {
            // the order as the checkout reports it to an embedding app: its lines (with product ids) and amounts
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> item : (List<Map<String, Object>>) order.get("line_items")) {
                Map<String, Object> line = new LinkedHashMap<>(item);
                line.put("product_id", data.productOf(data.variant(num(item, "variant_id", 0))).get("id"));
                lines.add(line);
            }
            Map<String, Object> reply = new LinkedHashMap<>(order);
            reply.put("line_items", lines);
            reply.put("currency", data.currency());
            sendJson(request.exchange, 200, reply);
        } else
            sendHtml(request.exchange, 200, html("Thank you", "<p>Order #" + order.get("number") + " is confirmed. Total "
                    + order.get("total") + " " + data.currency() + ".</p>"));
    }

    /** An order's status page (its statusUrl) and its page in the customer's account (customerUrl): its name, date,
     * payment and fulfilment status, lines and total. */
    private void orderPage(StandInServer.Request request, String orderId) throws IOException {
        Map<String, Object> order = state.placedOrders.get(orderId);
        synchronized (state) {
            for (ShopState.Customer customer : state.customers)
                for (Map<String, Object> placed : customer.orders)
                    if (order == null && orderId.equals(String.valueOf(placed.get("id"))))
                        order = placed;
        }
        if (order == null) {
            sendHtml(request.exchange, 404, html("Not found", "<p>No such order.</p>"));
            return;
        }
        StringBuilder body = new StringBuilder("<p>Placed ").append(order.get("processed_at")).append("</p><p>Payment ")
                .append(order.get("financial_status")).append(", fulfilment ").append(order.get("fulfillment_status")).append("</p><ul>");
        for (Map<String, Object> item : (List<Map<String, Object>>) order.get("line_items"))
            body.append("<li>").append(item.get("quantity")).append(" × ").append(item.get("title")).append(' ')
                    .append(item.get("discounted_total")).append("</li>");
        body.append("</ul><p>Total ").append(order.get("total")).append(' ').append(data.currency()).append("</p>");
        sendHtml(request.exchange, 200, html("Order #" + order.get("number"), body.toString()));
    }

    /** The web checkout of a cart: GET shows it, POST (with an email for a guest) places the order and
     * sends the browser on to its thank-you page. */
    private void checkout(StandInServer.Request request, String key) throws IOException {
        ShopState.Cart cart = state.cartByKey(key.replaceAll("[/?].*", ""));
        if (cart == null) {
            sendHtml(request.exchange, 404, html("Checkout", "<p>This cart is no longer open.</p>"));
            return;
        }
        if (request.method.equals("POST")) {
            Map<String, Object> fields = request.fields();
            Map<String, Object> order;
            synchronized (state) {
                if (cart.lines.isEmpty()) {
                    sendHtml(request.exchange, 400, html("Checkout", "<p>Your cart is empty.</p>"));
                    return;
                }
                if (cart.email == null && fields.get("email") != null)
                    cart.email = str(fields, "email");
                // In this stub the order is placed on a bare form submit, with no address or
                // payment step. The shop's real checkout collects payment before an order exists.
                order = state.checkout(cart);
            }
            // as the shop's checkout does, the placed order is shown on its own thank-you page, where a web view sees it done
            state.placedOrders.put(String.valueOf(order.get("id")), order);
            request.exchange.getResponseHeaders().set("Location", "/orders/" + order.get("id") + "/thank_you");
            StandInServer.send(request.exchange, 303, "text/html; charset=utf-8", new byte[0]);
            return;
        }
        StringBuilder lines = new StringBuilder("<ul>");
        synchronized (state) {
            for (ShopState.Line line : cart.lines) {
                Map<String, Object> variant = data.variant(line.variantId);
                lines.append("<li>").append(line.quantity).append(" × ").append(str(data.productOf(variant), "title")).append(" (")
                        .append(str(variant, "title")).append(") ").append(state.unitPrice(variant, line.sellingPlanId)).append("</li>");
            }
            lines.append("</ul><p>Subtotal ").append(state.subtotal(cart)).append(' ').append(data.currency()).append("</p>");
        }
        lines.append("<form method=\"post\">").append(cart.email == null ? "<input name=\"email\" type=\"email\" placeholder=\"Email\">" : "")
                .append("<button type=\"submit\">Pay now</button></form>");
        sendHtml(request.exchange, 200, html("Checkout", lines.toString()));
    }
}
