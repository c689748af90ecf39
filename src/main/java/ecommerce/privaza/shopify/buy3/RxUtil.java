package ecommerce.privaza.shopify.buy3;

import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;

import io.reactivex.Single;

/**
 * Turns a Storefront query call into a Single of its QueryRoot.
 */
public final class RxUtil {

    private RxUtil() {
    }

    /**
     * The call runs on subscribe and fails with the GraphQL errors as ObservableQueries.query does.
     */
    public static Single<Storefront.QueryRoot> rxGraphQueryCall(QueryGraphCall call) {
        return ObservableQueries.query(call);
    }
}
