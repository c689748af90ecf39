package ecommerce.privaza.shopify.limespot;

import android.content.Context;
import android.os.Bundle;

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.R;

import io.reactivex.Observable;

/**
 * The "you may like" list of the recommendation service, named by listType: as product ids for
 * the service to load from the store (load), or as products with their details for a carousel
 * (fetchProducts, fetchRelated).
 */
public class YouMayLikeRequest {
    private final Context context;
    private final Bundle params;
    private final String listType;

    public YouMayLikeRequest(Context context, Bundle params, String listType) {
        this.context = context;
        this.params = params;
        this.listType = listType;
    }

    /**
     * The ids of the list, comma separated, under collection_id_key (the loader's
     * collectionIdentifiersKey), where the service looks for the products to fetch; the request's
     * own values stay in the bundle.
     */
    public Observable<Bundle> load() {
        return new RecommendationIdsLoader(context, params, listType).load();
    }

    /**
     * The products of the list with their details, under the list key.
     */
    public Observable<Bundle> fetchProducts() {
        return new ProductsLoader(context, params, listType).load().map(this::asList);
    }

    /**
     * The products of the list, leaving out the product the request names under "ID", under the
     * list key.
     */
    public Observable<Bundle> fetchRelated() {
        return new RelatedProductsLoader(context, params, listType).load().map(this::asList);
    }

    private Bundle asList(Bundle bundle) {
        bundle.putParcelableArrayList(context.getString(R.string.list),
                bundle.getParcelableArrayList(context.getString(StringIds.productsKey)));
        return bundle;
    }
}
