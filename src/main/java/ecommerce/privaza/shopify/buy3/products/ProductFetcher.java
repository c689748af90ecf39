/*
 * Turns a comma-separated string of product ids into storefront global ids and builds either a
 * full product query or a variant-limited one. It then requests those product nodes through
 * ProductApi. The returned Single maps the node list through an EventTracker that was given the
 * source and limited flag before the request was built. Errors are rewrapped by wrapError before
 * they reach the subscriber.
 */
package ecommerce.privaza.shopify.buy3.products;

import android.content.Context;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.convert.EventTracker;
import ecommerce.privaza.shopify.buy3.query.FullProductQuery;
import ecommerce.privaza.shopify.buy3.query.ProductVariantLimitQuery;
import ecommerce.privaza.shopify.buy3.repository.ProductApi;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.prefs.EncryptedPrefs;

/** Fetches products by a comma-separated list of product ids. */
public final class ProductFetcher {
  private final ProductApi repository;
  private final Context context;
  private final boolean limited;
  private final String source;

  public ProductFetcher(
      com.shopify.buy3.GraphClient client, Context context, String source, boolean limited) {
    this.repository = new ProductApi(client);
    this.context = context;
    this.limited = limited;
    this.source = source;
  }

  public Single<ArrayList<ProductModel>> fetchProducts(String ids, ConfigModel configModel) {
    // String.split drops trailing empty parts, so "12,34," gives two ids, while an empty string
    // still yields one empty id; spaces are not trimmed.
    String[] strings = ids.split(",");
    List<ID> gids = new ArrayList<>();
    for (int index = 0; index < strings.length; index++) {
      gids.add(new ID(IDutility.getEndPointwithID("gid://shopify/Product/", strings[index])));
    }
    // Instance is not kept; only its construction matters here.
    new EncryptedPrefs(context, context.getPackageName());
    ImageQueryGenerator imageQueryGenerator = ImageQueryGenerator.INSTANCE;
    Storefront.ProductQueryDefinition query =
        new FullProductQuery(
            imageQueryGenerator.getImageQuery(context, source, -1),
            configModel.object1 != null
                ? (ArrayList) configModel.object1
                : null,
            context);
    // The full query is always built first and only replaced here, so its construction also runs
    // in limited mode; the replacement uses a count of 1.
    if (limited) {
      query =
          new ProductVariantLimitQuery(
              imageQueryGenerator.getImageQuery(context, source, -1),
              1,
              configModel.object1 != null
                  ? (ArrayList) configModel.object1
                  : null,
              context);
    }

    // The same tracker instance receives source and limited before the request is created, and the
    // map step uses that instance.
    EventTracker converter = EventTracker.a(context);
    converter.a(source);
    converter.a(limited);

    return repository.getProductNodes(gids, query, "")
        .map(converter::a)
        .onErrorResumeNext(ProductFetcher::wrapError);
  }

  /**
   * An Error is replaced by a new Error carrying only its message, so its subclass, cause and
   * stack trace are lost; any other throwable passes through unchanged.
   */
  private static SingleSource wrapError(Throwable error) {
    return Single.error(error instanceof Error ? new Error(error.getMessage()) : error);
  }
}
