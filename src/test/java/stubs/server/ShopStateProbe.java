package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads the stand-in server's memory (ShopState) for start tests outside its package. */
public final class ShopStateProbe {

    private ShopStateProbe() {
    }

    /** Each open cart as its lines, "variantId x quantity". */
    public static List<List<String>> cartLines(StandInServer server) {
        List<List<String>> carts = new ArrayList<>();
        synchronized (server.state) {
            for (ShopState.Cart cart : server.state.carts.values()) {
                List<String> lines = new ArrayList<>();
                for (ShopState.Line line : cart.lines)
                    lines.add(line.variantId + " x " + line.quantity);
                carts.add(lines);
            }
        }
        return carts;
    }

    /** The discount codes of each open cart. */
    public static List<List<String>> cartDiscountCodes(StandInServer server) {
        List<List<String>> codes = new ArrayList<>();
        synchronized (server.state) {
            for (ShopState.Cart cart : server.state.carts.values())
                codes.add(new ArrayList<>(cart.discountCodes));
        }
        return codes;
    }

    /** Each open cart's own attributes and note, as "attributes | note". */
    public static List<String> cartAttributesAndNotes(StandInServer server) {
        List<String> carts = new ArrayList<>();
        synchronized (server.state) {
            for (ShopState.Cart cart : server.state.carts.values())
                carts.add(cart.attributes + " | " + cart.note);
        }
        return carts;
    }

    /** The attributes (key and value) of each line of each open cart. */
    public static List<List<List<Map<String, Object>>>> cartLineAttributes(StandInServer server) {
        List<List<List<Map<String, Object>>>> carts = new ArrayList<>();
        synchronized (server.state) {
            for (ShopState.Cart cart : server.state.carts.values()) {
                List<List<Map<String, Object>>> lines = new ArrayList<>();
                for (ShopState.Line line : cart.lines)
                    lines.add(new ArrayList<>(line.attributes));
                carts.add(lines);
            }
        }
        return carts;
    }

    public static List<Map<String, Object>> errorReports(StandInServer server) {
        synchronized (server.state.errorReports) {
            return new ArrayList<>(server.state.errorReports);
        }
    }

    /** The reviews written through the reviews service, as "product_id score title by display_name". */
    public static List<String> writtenReviews(StandInServer server) {
        List<String> reviews = new ArrayList<>();
        synchronized (server.state.writtenReviews) {
            for (Map<String, Object> review : server.state.writtenReviews)
                reviews.add(review.get("product_id") + " " + review.get("score") + " " + review.get("title") + " by "
                        + ((Map<?, ?>) review.get("user")).get("display_name"));
        }
        return reviews;
    }
}
