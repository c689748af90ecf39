/*
 * Refreshes an existing list of ProductModel objects by turning each product id into a storefront
 * global id, choosing one ProductMetafieldsQuery by mode, and fetching the matching nodes through
 * ProductApi. In simple mode the nodes and the original list go to
 * StorefrontMapper.updateProductVariants. Otherwise they go to updateProductDetails, which also
 * receives the source. Errors are rewrapped before they reach the subscriber.
 */
package ecommerce.privaza.shopify.buy3.products;

import android.content.Context;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.query.ProductMetafieldsQuery;
import ecommerce.privaza.shopify.buy3.repository.ProductApi;
import ecommerce.privaza.shopify.common.IDutility;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ProductModel;

/** Refreshes a list of products from the storefront, in simple or detailed mode. */
public final class ProductListFetcher {
  private final ProductApi repository;
  private final Context context;
  /**
   * Set only by the second constructor; the first leaves it null and withMetafields false.
   */
  private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers = null;
  private boolean withMetafields = false;
  private final boolean includeImages;
  /**
   * Only the first constructor can make this true; the second always leaves it false, so that path
   * always maps through updateProductDetails.
   */
  private boolean simple = false;
  private String source = "";

  public ProductListFetcher(
      com.shopify.buy3.GraphClient client,
      Context context,
      String source,
      boolean simple,
      boolean includeImages) {
    this.repository = new ProductApi(client);
    this.context = context;
    this.includeImages = includeImages;
    this.source = source;
    this.simple = simple;
  }

  public ProductListFetcher(
      com.shopify.buy3.GraphClient client,
      Context context,
      String source,
      boolean includeImages,
      boolean withMetafields,
      ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {
    this.repository = new ProductApi(client);
    this.context = context;
    this.includeImages = includeImages;
    this.source = source;
    this.withMetafields = withMetafields;
    this.metafieldIdentifiers = metafieldIdentifiers;
  }

  /**
   * The input list supplies the ids and is also the list handed to the mapper; an empty list still
   * sends a request with no ids.
   */
  public Single<ArrayList<ProductModel>> fetchProducts(ArrayList<ProductModel> products) {
    List<ID> gids = new ArrayList<>();
    for (int index = 0; index < products.size(); index++) {
      gids.add(
          new ID(
              IDutility.getEndPointwithID(
                  "gid://shopify/Product/", products.get(index).getProduct_id())));
    }
    ProductMetafieldsQuery fullquery = null;
    if (simple) {
      // simple is always true on this branch, so the query receives the string "true".
      fullquery = new ProductMetafieldsQuery(simple + "");
    } else {
      fullquery = new ProductMetafieldsQuery(withMetafields, metafieldIdentifiers);
    }
    Single<List<Storefront.Node>> listRequest;
    // The match ignores case, so "Checkout" also selects the "checkout" argument; every other
    // source sends an empty string.
    if (source.equalsIgnoreCase("checkout")) {
      listRequest = repository.getProductNodes(gids, fullquery, "checkout");
    } else {
      listRequest = repository.getProductNodes(gids, fullquery, "");
    }
    return simple
        ? listRequest
            .map(nodes -> mapWithDetails(products, nodes))
            .onErrorResumeNext(ProductListFetcher::wrapError2)
        : listRequest
            .map(nodes -> mapProducts(products, nodes))
            .onErrorResumeNext(ProductListFetcher::wrapError);
  }

  private ArrayList mapWithDetails(ArrayList<ProductModel> products, List<Storefront.Node> nodes) {
    return StorefrontMapper.updateProductVariants(context, nodes, products, includeImages);
  }

  private static SingleSource wrapError2(Throwable error) {
    return Single.error(error instanceof Error ? new Error(error.getMessage()) : error);
  }

  private ArrayList mapProducts(ArrayList<ProductModel> products, List<Storefront.Node> nodes) {
    return StorefrontMapper.updateProductDetails(
        context, nodes, products, includeImages, source);
  }

  /**
   * Errors become a new Error with only the message, so the subclass, cause and stack trace are
   * lost; other throwables pass through unchanged. wrapError2 does the same for the simple path.
   */
  private static SingleSource wrapError(Throwable error) {
    return Single.error(error instanceof Error ? new Error(error.getMessage()) : error);
  }
}
