// Stand-in servers' shop: the products, collections, pages, countries, shop and app settings read from the data files.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.Json.dbl;
import static stubs.server.Json.num;
import static stubs.server.Json.objects;
import static stubs.server.Json.str;
import static stubs.server.Json.strings;

/**
 * Placeholders in the files: ${base} (http://127.0.0.1:port), ${host} (127.0.0.1:port), ${shop_url} (the same as
 * ${base}), and in app.json also ${shop_name}, ${shop_domain}, ${storefront_token} and ${api_key} from shop.json and
 * app.json. When the server answers the shop's own domain over TLS, ${base} is https://domain and ${host} and
 * ${shop_url} are the domain alone, as a shop's domain is given to the app.
 */
final class ShopData {

    final String base;
    final Map<String, Object> shop;
    final Map<String, Object> app;
    final Map<String, Object> home;
    /** The configured category pages' trees, by name (categories.json), in the app's category arrangement. */
    final Map<String, Object> categories;
    final List<Map<String, Object>> products;
    final List<Map<String, Object>> collections;
    final List<Map<String, Object>> customers;
    final List<Map<String, Object>> countries;
    final List<Map<String, Object>> pages;
    /** The app's notification inbox (notifications.json; none when the file is absent). */
    final List<Map<String, Object>> notifications;
    /** The product reviews service's reviews (reviews.json), each naming its product_id. */
    final List<Map<String, Object>> reviews;

    private final Map<Long, Map<String, Object>> productsById = new HashMap<>();
    private final Map<String, Map<String, Object>> productsByHandle = new HashMap<>();
    private final Map<Long, Map<String, Object>> variantsById = new HashMap<>();
    private final Map<Long, Map<String, Object>> productOfVariant = new HashMap<>();

    ShopData(Path dir, String base, boolean tls) throws IOException {
        this.base = base;
        Map<String, String> values = new LinkedHashMap<>();
        values.put("base", base);
        values.put("host", base.replaceFirst("^[a-z]+://", ""));
        values.put("shop_url", tls ? values.get("host") : base);
        shop = Json.parseObject(read(dir, "shop.json", values));
        values.put("shop_name", str(shop, "name", ""));
        values.put("shop_domain", str(shop, "myshopify_domain", ""));
        values.put("storefront_token", str(shop, "storefront_access_token", ""));
        Map<String, Object> appFile = Json.parseObject(read(dir, "app.json", values));
        values.put("api_key", str(appFile, "api_key", ""));
        app = Json.parseObject(read(dir, "app.json", values));
        home = Json.parseObject(read(dir, "home.json", values));
        categories = Files.exists(dir.resolve("categories.json")) ? Json.parseObject(read(dir, "categories.json", values)) : new LinkedHashMap<>();
        products = list(read(dir, "products.json", values));
        collections = list(read(dir, "collections.json", values));
        customers = list(read(dir, "customers.json", values));
        countries = list(read(dir, "countries.json", values));
        pages = list(read(dir, "pages.json", values));
        notifications = Files.exists(dir.resolve("notifications.json")) ? list(read(dir, "notifications.json", values)) : new ArrayList<>();
        reviews = Files.exists(dir.resolve("reviews.json")) ? list(read(dir, "reviews.json", values)) : new ArrayList<>();
        for (Map<String, Object> product : products) {
            productsById.put(num(product, "id", 0), product);
            productsByHandle.put(str(product, "handle"), product);
            int position = 1;
            for (Map<String, Object> variant : objects(product, "variants")) {
                variant.put("position", position++);
                variant.putIfAbsent("title", variantTitle(variant));
                variantsById.put(num(variant, "id", 0), variant);
                productOfVariant.put(num(variant, "id", 0), product);
            }
        }
    }

    private static String read(Path dir, String name, Map<String, String> values) throws IOException {
        String text = new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> value : values.entrySet())
            text = text.replace("${" + value.getKey() + "}", value.getValue());
        return text;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String text) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object item : (List<Object>) Json.parse(text))
            list.add((Map<String, Object>) item);
        return list;
    }

    String currency() {
        return str(shop, "currency", "USD");
    }

    String imageUrl(String file) {
        return file == null ? null : file.contains("://") ? file : base + "/cdn/images/" + file;
    }

    // Products and variants

    Map<String, Object> product(long id) {
        return productsById.get(id);
    }

    Map<String, Object> productByHandle(String handle) {
        return productsByHandle.get(handle);
    }

    Map<String, Object> variant(long id) {
        return variantsById.get(id);
    }

    Map<String, Object> productOf(Map<String, Object> variant) {
        return productOfVariant.get(num(variant, "id", 0));
    }

    /** "S / Sand" from the variant's option values. */
    static String variantTitle(Map<String, Object> variant) {
        return String.join(" / ", strings(variant, "options"));
    }

    static boolean tracked(Map<String, Object> variant) {
        return Json.bool(variant, "inventory_tracked", true);
    }

    /** In stock, not tracked, or sold on when out of stock. */
    static boolean available(Map<String, Object> variant) {
        synchronized (variant) {
            return !tracked(variant) || num(variant, "inventory_quantity", 0) > 0
                    || "continue".equals(str(variant, "inventory_policy"));
        }
    }

    static boolean available(List<Map<String, Object>> variants) {
        for (Map<String, Object> variant : variants)
            if (available(variant))
                return true;
        return false;
    }

    /** Takes sold units off a tracked variant's stock. */
    static void sell(Map<String, Object> variant, long quantity) {
        synchronized (variant) {
            if (tracked(variant))
                variant.put("inventory_quantity", num(variant, "inventory_quantity", 0) - quantity);
        }
    }

    static double minPrice(Map<String, Object> product) {
        double min = Double.MAX_VALUE;
        for (Map<String, Object> variant : objects(product, "variants"))
            min = Math.min(min, dbl(variant, "price", 0));
        return min == Double.MAX_VALUE ? 0 : min;
    }

    static Map<String, Object> image(Map<String, Object> product, long imageId) {
        for (Map<String, Object> image : objects(product, "images"))
            if (num(image, "id", -1) == imageId)
                return image;
        return null;
    }

    // Collections

    Map<String, Object> collection(long id) {
        for (Map<String, Object> collection : collections)
            if (num(collection, "id", 0) == id)
                return collection;
        return null;
    }

    Map<String, Object> collectionByHandle(String handle) {
        for (Map<String, Object> collection : collections)
            if (str(collection, "handle", "").equals(handle))
                return collection;
        return null;
    }

    /** The products of a collection: its list for a custom one, those matching its rules for a smart one, in its sort order. */
    List<Map<String, Object>> productsOf(Map<String, Object> collection) {
        List<Map<String, Object>> list = new ArrayList<>();
        if ("smart".equals(str(collection, "kind"))) {
            boolean any = Json.bool(collection, "disjunctive", false);
            for (Map<String, Object> product : products) {
                boolean match = !any;
                for (Map<String, Object> rule : objects(collection, "rules")) {
                    boolean ok = matches(product, rule);
                    match = any ? match || ok : match && ok;
                }
                if (match)
                    list.add(product);
            }
        } else {
            for (String handle : strings(collection, "products"))
                if (productsByHandle.containsKey(handle))
                    list.add(productsByHandle.get(handle));
        }
        String order = str(collection, "sort_order", "manual");
        // Only the alpha, price and created orders are applied here; any other sort order, such as
        // Shopify's best-selling, keeps the products in the order built above, while a -desc
        // suffix still reverses it.
        if (order.startsWith("alpha"))
            list.sort(Comparator.comparing(p -> str(p, "title", "")));
        else if (order.startsWith("price"))
            list.sort(Comparator.comparingDouble(ShopData::minPrice));
        else if (order.startsWith("created"))
            list.sort(Comparator.comparing(p -> str(p, "created_at", "")));
        if (order.endsWith("-desc"))
            Collections.reverse(list);
        return list;
    }

    private static boolean matches(Map<String, Object> product, Map<String, Object> rule) {
        String condition = str(rule, "condition", "").toLowerCase(Locale.ROOT);
        List<String> values = new ArrayList<>();
        switch (str(rule, "column", "")) {
            case "tag":
                for (String tag : strings(product, "tags"))
                    values.add(tag.toLowerCase(Locale.ROOT));
                break;
            case "type":
                values.add(str(product, "product_type", "").toLowerCase(Locale.ROOT));
                break;
            case "vendor":
                values.add(str(product, "vendor", "").toLowerCase(Locale.ROOT));
                break;
            case "title":
                values.add(str(product, "title", "").toLowerCase(Locale.ROOT));
                break;
            // Columns other than tag, type, vendor and title never match in this stub, whereas
            // Shopify's smart collection rules also take variant columns such as variant_price and
            // variant_inventory.
            default:
                return false;
        }
        for (String value : values) {
            switch (str(rule, "relation", "equals")) {
                case "equals":
                    if (value.equals(condition))
                        return true;
                    break;
                case "not_equals":
                    if (!value.equals(condition))
                        return true;
                    break;
                case "contains":
                    if (value.contains(condition))
                        return true;
                    break;
                case "starts_with":
                    if (value.startsWith(condition))
                        return true;
                    break;
                // Relations other than these four never match here, whereas Shopify's smart
                // collection rules also have relations such as greater_than, less_than, ends_with
                // and not_contains.
                default:
                    break;
            }
        }
        return false;
    }

    List<Map<String, Object>> collectionsOf(Map<String, Object> product) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> collection : collections)
            if (productsOf(collection).contains(product))
                list.add(collection);
        return list;
    }

    // Search

    /**
     * Products matching a search query: words are ANDed; "tag:x", "product_type:x", "vendor:x", "title:x" match
     * that field, a plain word the title, type, vendor, tags, description or a variant's barcode; "available_for_sale:true" keeps
     * products in stock.
     */
    List<Map<String, Object>> search(String query) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> product : products)
            if (query == null || query.trim().isEmpty() || matchesQuery(product, query))
                list.add(product);
        return list;
    }

    private static boolean matchesQuery(Map<String, Object> product, String query) {
        for (String word : query.toLowerCase(Locale.ROOT).replace("\"", "").replace("'", "").split("\\s+(and\\s+)?")) {
            if (word.isEmpty() || word.equals("and"))
                continue;
            String field = null;
            String term = word;
            int colon = word.indexOf(':');
            if (colon > 0) {
                field = word.substring(0, colon);
                term = word.substring(colon + 1);
            }
            String value = term.replace("*", "");
            String tags = String.join(" ", strings(product, "tags")).toLowerCase(Locale.ROOT);
            String title = str(product, "title", "").toLowerCase(Locale.ROOT);
            String type = str(product, "product_type", "").toLowerCase(Locale.ROOT);
            String vendor = str(product, "vendor", "").toLowerCase(Locale.ROOT);
            boolean ok;
            if (field == null)
                ok = title.contains(value) || type.contains(value) || vendor.contains(value) || tags.contains(value)
                        || str(product, "description_html", "").toLowerCase(Locale.ROOT).contains(value) || hasBarcode(product, value);
            else if (field.equals("tag"))
                ok = strings(product, "tags").stream().anyMatch(t -> t.equalsIgnoreCase(value));
            else if (field.equals("product_type"))
                ok = type.equals(value);
            else if (field.equals("vendor"))
                ok = vendor.equals(value);
            else if (field.equals("title"))
                ok = title.contains(value);
            else if (field.equals("available_for_sale"))
                ok = available(objects(product, "variants")) == term.equals("true");
            else
                ok = true;
            if (!ok)
                return false;
        }
        return true;
    }

    /** A word searched for matches a product whose variant carries it as its barcode (a scanned code). */
    private static boolean hasBarcode(Map<String, Object> product, String code) {
        for (Map<String, Object> variant : objects(product, "variants"))
            if (!code.isEmpty() && code.equalsIgnoreCase(str(variant, "barcode", "")))
                return true;
        return false;
    }

    // Countries

    Map<String, Object> country(String codeOrName) {
        for (Map<String, Object> country : countries)
            if (str(country, "code", "").equalsIgnoreCase(codeOrName) || str(country, "name", "").equalsIgnoreCase(codeOrName))
                return country;
        return null;
    }

    Map<String, Object> province(Map<String, Object> country, String codeOrName) {
        for (Map<String, Object> province : objects(country, "provinces"))
            if (str(province, "code", "").equalsIgnoreCase(codeOrName) || str(province, "name", "").equalsIgnoreCase(codeOrName))
                return province;
        return null;
    }

    Map<String, Object> discount(String code) {
        for (Map<String, Object> discount : objects(shop, "discounts"))
            if (str(discount, "code", "").equalsIgnoreCase(code))
                return discount;
        return null;
    }
}
