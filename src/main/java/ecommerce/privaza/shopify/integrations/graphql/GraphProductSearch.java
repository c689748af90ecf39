/*
 * Each call builds the product query shape and runs one search page from the given cursor through
 * ProductApi, with a page size of 20. It then maps the returned connection into a ConfigModel
 * inside the Single. The same search-type string labels the image query and every mapped product.
 * Nothing changes between calls, so paging is driven only by the cursor the caller passes back.
 */
package ecommerce.privaza.shopify.integrations.graphql;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.query.FullProductQuery;
import ecommerce.privaza.shopify.buy3.query.ProductVariantLimitQuery;
import ecommerce.privaza.shopify.buy3.repository.ProductApi;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import io.reactivex.Single;

import java.util.ArrayList;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Keyword search over the Storefront products query, one page a call.
 */
public final class GraphProductSearch {
  private static final int PAGE_SIZE = 20;

  private final ProductApi repository;
  private final Context context;
  private final boolean showDefaultVariantOnly;

  public GraphProductSearch(GraphClient client, Context context, boolean showDefaultVariantOnly) {
    this.repository = new ProductApi(client);
    this.context = context;
    this.showDefaultVariantOnly = showDefaultVariantOnly;
  }

  /**
   * config.object1, when set, is the list of metafield identifiers to request. The reply holds the
   * products (object1), whether a next page exists (object2) and the cursor of the last product,
   * from which the next page starts (object3).
   */
  public Single<ConfigModel> searchProducts(String query, ConfigModel config, String cursor) {
    String source = context.getString(AppResources.StringIds.type_search);
    Storefront.ImageQueryDefinition imageQuery = ImageQueryGenerator.INSTANCE.getImageQuery(context, source, -1);
    // The cast is unchecked: anything in object1 other than an ArrayList fails here with a
    // ClassCastException.
    ArrayList metafields = config != null && config.object1 != null ? (ArrayList) config.object1 : null;
    // When only the default variant is to be shown, the variant-limiting query is given 1;
    // otherwise the full product query is used.
    Storefront.ProductQueryDefinition productQuery = showDefaultVariantOnly
        ? new ProductVariantLimitQuery(imageQuery, 1, metafields, context)
        : new FullProductQuery(imageQuery, metafields, context);
    return repository.searchProducts(query, cursor, PAGE_SIZE, productQuery)
        .map(connection -> toConfigModel(connection, source));
  }

  private ConfigModel toConfigModel(Storefront.ProductConnection connection, String source) {
    ArrayList<ProductModel> products = new ArrayList<>();
    String lastCursor = "";
    boolean hasNextPage = false;
    if (connection != null) {
      if (connection.getEdges() != null) {
        for (Storefront.ProductEdge edge : connection.getEdges()) {
          ProductModel product = StorefrontMapper.createProductModel(context, edge.getNode(), source, null, false);
          if (product != null) {
            product.setCursor(edge.getCursor());
            products.add(product);
          }
          // The cursor advances even for an edge the mapper turns into null, so the next page
          // starts after that edge instead of fetching it again.
          lastCursor = edge.getCursor();
        }
      }
      // Boolean.TRUE.equals treats a null flag as no next page. A null connection gives an empty
      // list, false and an empty cursor.
      hasNextPage = connection.getPageInfo() != null && Boolean.TRUE.equals(connection.getPageInfo().getHasNextPage());
    }
    ConfigModel result = new ConfigModel();
    result.object1 = products;
    result.object2 = hasNextPage;
    result.object3 = lastCursor;
    return result;
  }
}
