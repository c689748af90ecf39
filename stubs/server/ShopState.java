// Stand-in servers' memory: the carts, customers, access tokens, addresses, orders, devices and synced carts created through them.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubs.server.Json.bool;
import static stubs.server.Json.dbl;
import static stubs.server.Json.num;
import static stubs.server.Json.objects;
import static stubs.server.Json.str;
import static stubs.server.Json.strings;

final class ShopState {

    static final class Line {
        String id;
        long variantId;
        long quantity;
        Long sellingPlanId;
        List<Map<String, Object>> attributes = new ArrayList<>();
    }

    static final class Cart {
        String id;
        String key;
        final List<Line> lines = new ArrayList<>();
        final List<String> discountCodes = new ArrayList<>();
        final Map<String, String> attributes = new LinkedHashMap<>();
        String note;
        String email;
        String phone;
        String countryCode;
        Customer customer;
        Map<String, Object> deliveryAddress;
        Instant createdAt = Instant.now();
        Instant updatedAt = createdAt;
    }

    static final class Customer {
        long id;
        String email;
        String password;
        String firstName;
        String lastName;
        String phone;
        List<String> tags = new ArrayList<>();
        boolean acceptsMarketing;
        Instant createdAt = Instant.now();
        Instant updatedAt = createdAt;
        final List<Map<String, Object>> addresses = new ArrayList<>();
        long defaultAddressId;
        final List<Map<String, Object>> orders = new ArrayList<>();
        String recoverToken;
    }

    static final class Token {
        final String value;
        final Customer customer;
        final Instant expiresAt;

        Token(String value, Customer customer, Instant expiresAt) {
            this.value = value;
            this.customer = customer;
            this.expiresAt = expiresAt;
        }
    }

    final ShopData data;
    final Map<String, Cart> carts = new ConcurrentHashMap<>();
    final List<Customer> customers = new ArrayList<>();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** Multipass token → the customer the phone login's customer look-up issued it for. */
    final Map<String, Token> multipassTokens = new ConcurrentHashMap<>();
    /** Device token → device id (mac_id) given back by init. */
    final Map<String, String> devices = new ConcurrentHashMap<>();
    /** Customer id → synced cart (version, cart lines, currency, attributes). */
    final Map<String, Map<String, Object>> syncedCarts = new ConcurrentHashMap<>();
    /** Order id → order placed through the web checkout (its thank-you page). */
    final Map<String, Map<String, Object>> placedOrders = new ConcurrentHashMap<>();
    final List<Map<String, Object>> errorReports = new ArrayList<>();
    /** Reviews written through the reviews service (AppApi.reviews), after those of the data. */
    final List<Map<String, Object>> writtenReviews = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextId = new AtomicLong(100000);
    private final AtomicLong nextOrderNumber = new AtomicLong(1001);

    ShopState(ShopData data) {
        this.data = data;
        for (Map<String, Object> seed : data.customers)
            seedCustomer(seed);
    }

    long newId() {
        return nextId.incrementAndGet();
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
            text.append(String.format("%02x", b));
        return text.toString();
    }

    // Customers

    private void seedCustomer(Map<String, Object> seed) {
        Customer customer = new Customer();
        customer.id = num(seed, "id", newId());
        customer.email = str(seed, "email");
        customer.password = str(seed, "password");
        customer.firstName = str(seed, "first_name");
        customer.lastName = str(seed, "last_name");
        customer.phone = str(seed, "phone");
        customer.tags.addAll(strings(seed, "tags"));
        customer.acceptsMarketing = bool(seed, "accepts_marketing", false);
        if (seed.get("created_at") != null)
            customer.createdAt = customer.updatedAt = Instant.parse(str(seed, "created_at"));
        for (Map<String, Object> address : objects(seed, "addresses"))
            customer.addresses.add(address(num(address, "id", newId()), address));
        customer.defaultAddressId = num(seed, "default_address_id", customer.addresses.isEmpty() ? 0 : num(customer.addresses.get(0), "id", 0));
        for (Map<String, Object> order : objects(seed, "orders")) {
            List<long[]> lines = new ArrayList<>();
            for (Map<String, Object> item : objects(order, "line_items"))
                lines.add(new long[]{num(item, "variant_id", 0), num(item, "quantity", 1)});
            Map<String, Object> placed = order(customer, customer.email, customer.phone, lines, null,
                    addressById(customer, num(order, "shipping_address_id", 0)), num(order, "number", 0),
                    Instant.parse(str(order, "processed_at")), num(order, "id", newId()));
            placed.put("financial_status", str(order, "financial_status", "PAID"));
            placed.put("fulfillment_status", str(order, "fulfillment_status", "UNFULFILLED"));
            placed.put("fulfillments", objects(order, "fulfillments"));
            nextOrderNumber.set(Math.max(nextOrderNumber.get(), num(order, "number", 0) + 1));
        }
        customers.add(customer);
    }

    synchronized Customer customerByEmail(String email) {
        for (Customer customer : customers)
            if (customer.email != null && customer.email.equalsIgnoreCase(email))
                return customer;
        return null;
    }

    synchronized Customer customer(long id) {
        for (Customer customer : customers)
            if (customer.id == id)
                return customer;
        return null;
    }

    synchronized Customer createCustomer(String email, String password, String firstName, String lastName, String phone) {
        Customer customer = new Customer();
        customer.id = newId();
        customer.email = email;
        customer.password = password;
        customer.firstName = firstName;
        customer.lastName = lastName;
        customer.phone = phone;
        customers.add(customer);
        return customer;
    }

    synchronized boolean deleteCustomer(long id) {
        Customer customer = customer(id);
        if (customer == null)
            return false;
        customers.remove(customer);
        tokens.values().removeIf(token -> token.customer == customer);
        syncedCarts.remove(String.valueOf(id));
        return true;
    }

    Token issueToken(Customer customer) {
        Token token = new Token(newToken(), customer, Instant.now().plus(30, ChronoUnit.DAYS));
        tokens.put(token.value, token);
        return token;
    }

    /** A multipass token for the customer, good for one sign-in within 15 minutes. */
    String issueMultipass(Customer customer) {
        Token token = new Token(newToken(), customer, Instant.now().plus(15, ChronoUnit.MINUTES));
        multipassTokens.put(token.value, token);
        return token.value;
    }

    /** The customer of a live access token, or null. */
    Customer customerOfToken(String value) {
        Token token = value == null ? null : tokens.get(value);
        if (token == null || token.expiresAt.isBefore(Instant.now()) || !customers.contains(token.customer))
            return null;
        return token.customer;
    }

    /** A customer address from the fields of a MailingAddressInput (or a data file), with country and province codes looked up. */
    Map<String, Object> address(long id, Map<String, Object> input) {
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("id", id);
        for (String key : new String[]{"first_name", "last_name", "company", "address1", "address2", "city", "province", "country", "zip", "phone"}) {
            String camel = key.contains("_") ? key.substring(0, key.indexOf('_')) + Character.toUpperCase(key.charAt(key.indexOf('_') + 1)) + key.substring(key.indexOf('_') + 2) : key;
            Object value = input.containsKey(key) ? input.get(key) : input.get(camel);
            address.put(key, value == null ? null : String.valueOf(value));
        }
        Map<String, Object> country = data.country(str(address, "country", ""));
        if (country != null) {
            address.put("country", str(country, "name"));
            address.put("country_code", str(country, "code"));
            Map<String, Object> province = data.province(country, str(address, "province", ""));
            if (province != null) {
                address.put("province", str(province, "name"));
                address.put("province_code", str(province, "code"));
            }
        }
        return address;
    }

    static Map<String, Object> addressById(Customer customer, long id) {
        for (Map<String, Object> address : customer.addresses)
            if (num(address, "id", -1) == id)
                return address;
        return null;
    }

    // Carts

    Cart createCart() {
        Cart cart = new Cart();
        cart.key = newToken();
        cart.id = "gid://shopify/Cart/" + cart.key;
        carts.put(cart.id, cart);
        return cart;
    }

    Cart cart(String id) {
        // Anything after a question mark is dropped, so an id carrying the ?key= suffix that
        // Storefront API cart ids have still finds its cart; the ids createCart makes here carry
        // no such suffix.
        return id == null ? null : carts.get(id.contains("?") ? id.substring(0, id.indexOf('?')) : id);
    }

    Cart cartByKey(String key) {
        return carts.get("gid://shopify/Cart/" + key);
    }

    static BigDecimal money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
    }

    /** A variant's unit price, less the selling plan's percentage when the line has one. */
    BigDecimal unitPrice(Map<String, Object> variant, Long sellingPlanId) {
        BigDecimal price = money(dbl(variant, "price", 0));
        Map<String, Object> plan = sellingPlanId == null ? null : sellingPlan(data.productOf(variant), sellingPlanId);
        if (plan != null)
            price = price.multiply(BigDecimal.valueOf(100 - dbl(plan, "percentage", 0))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return price;
    }

    static Map<String, Object> sellingPlan(Map<String, Object> product, long id) {
        for (Map<String, Object> group : objects(product, "selling_plan_groups"))
            for (Map<String, Object> plan : objects(group, "selling_plans"))
                if (num(plan, "id", -1) == id)
                    return plan;
        return null;
    }

    BigDecimal subtotal(Cart cart) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Line line : cart.lines) {
            Map<String, Object> variant = data.variant(line.variantId);
            if (variant != null)
                total = total.add(unitPrice(variant, line.sellingPlanId).multiply(BigDecimal.valueOf(line.quantity)));
        }
        return total;
    }

    /** A discount code applies when the shop has it and the cart's subtotal reaches its minimum. */
    boolean applicable(Cart cart, String code) {
        Map<String, Object> discount = data.discount(code);
        return discount != null && !cart.lines.isEmpty() && subtotal(cart).doubleValue() >= dbl(discount, "minimum_subtotal", 0);
    }

    /** The discount of the applicable codes on an amount out of the cart's subtotal. */
    BigDecimal discountOn(Cart cart, BigDecimal amount) {
        BigDecimal subtotal = subtotal(cart);
        BigDecimal off = BigDecimal.ZERO.setScale(2);
        if (subtotal.signum() == 0)
            return off;
        for (String code : cart.discountCodes) {
            if (!applicable(cart, code))
                continue;
            Map<String, Object> discount = data.discount(code);
            if ("percentage".equals(str(discount, "type")))
                off = off.add(amount.multiply(BigDecimal.valueOf(dbl(discount, "value", 0))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
            else
                off = off.add(BigDecimal.valueOf(dbl(discount, "value", 0)).multiply(amount).divide(subtotal, 2, RoundingMode.HALF_UP));
        }
        return off.min(amount);
    }

    /** Tax rate of the buyer's country (and province of the delivery address), or of the shop's country. */
    double taxRate(Cart cart) {
        String code = cart.countryCode;
        if (code == null && cart.deliveryAddress != null)
            code = str(cart.deliveryAddress, "country_code");
        Map<String, Object> country = data.country(code != null ? code : str(data.shop, "country", "US"));
        if (country == null)
            return 0;
        double rate = dbl(country, "tax", 0);
        if (cart.deliveryAddress != null) {
            Map<String, Object> province = data.province(country, str(cart.deliveryAddress, "province", ""));
            if (province != null)
                rate += dbl(province, "tax", 0);
        }
        return rate;
    }

    // Orders

    /** Places an order for the lines (variant id, quantity): takes the stock off and adds it to the customer's orders. */
    synchronized Map<String, Object> order(Customer customer, String email, String phone, List<long[]> lines, Cart cart,
                                           Map<String, Object> shippingAddress, long number, Instant processedAt, long id) {
        Map<String, Object> order = new LinkedHashMap<>();
        long orderNumber = number > 0 ? number : nextOrderNumber.getAndIncrement();
        order.put("id", id > 0 ? id : newId());
        order.put("number", orderNumber);
        order.put("email", email);
        order.put("phone", phone);
        order.put("processed_at", processedAt.toString());
        order.put("financial_status", "PAID");
        order.put("fulfillment_status", "UNFULFILLED");
        order.put("shipping_address", shippingAddress);
        List<Map<String, Object>> items = new ArrayList<>();
        BigDecimal subtotal = BigDecimal.ZERO.setScale(2);
        for (int i = 0; i < lines.size(); i++) {
            Map<String, Object> variant = data.variant(lines.get(i)[0]);
            if (variant == null)
                continue;
            Line line = cart != null ? cart.lines.get(i) : null;
            BigDecimal price = unitPrice(variant, line != null ? line.sellingPlanId : null).multiply(BigDecimal.valueOf(lines.get(i)[1]));
            BigDecimal discounted = cart != null ? price.subtract(discountOn(cart, price)) : price;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("variant_id", lines.get(i)[0]);
            item.put("title", str(data.productOf(variant), "title"));
            item.put("quantity", lines.get(i)[1]);
            item.put("original_total", price);
            item.put("discounted_total", discounted);
            item.put("attributes", line != null ? line.attributes : new ArrayList<>());
            items.add(item);
            subtotal = subtotal.add(discounted);
            if (number == 0)
                ShopData.sell(variant, lines.get(i)[1]);
        }
        BigDecimal tax = cart != null ? subtotal.multiply(BigDecimal.valueOf(taxRate(cart))).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO.setScale(2);
        order.put("line_items", items);
        order.put("subtotal", subtotal);
        order.put("tax", tax);
        order.put("total", subtotal.add(tax));
        order.put("fulfillments", new ArrayList<>());
        if (customer != null)
            customer.orders.add(0, order);
        return order;
    }

    /** Checks out a cart: places its order and closes it. */
    Map<String, Object> checkout(Cart cart) {
        List<long[]> lines = new ArrayList<>();
        for (Line line : cart.lines)
            lines.add(new long[]{line.variantId, line.quantity});
        Customer customer = cart.customer;
        Map<String, Object> shipping = cart.deliveryAddress;
        if (shipping == null && customer != null)
            shipping = addressById(customer, customer.defaultAddressId);
        Map<String, Object> order = order(customer, cart.email != null ? cart.email : customer != null ? customer.email : null,
                cart.phone, lines, cart, shipping, 0, Instant.now(), 0);
        carts.remove(cart.id);
        return order;
    }
}
