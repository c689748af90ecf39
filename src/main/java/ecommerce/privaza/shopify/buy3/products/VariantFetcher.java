/*
 * Turns a comma-separated string of variant ids into storefront global ids and requests those
 * variant nodes through ProductApi with a VariantImageQuery. In define, image URLs are sized from
 * half the device screen width and half a dimension resource, and shaped by the configured image
 * view type. The node list is mapped through an EventTracker, and errors are rewrapped before they
 * reach the subscriber.
 */
package ecommerce.privaza.shopify.buy3.products;

import android.content.Context;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.convert.EventTracker;
import ecommerce.privaza.shopify.buy3.query.VariantImageQuery;
import ecommerce.privaza.shopify.buy3.repository.ProductApi;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.DeviceInfo;

/** Fetches products by a comma-separated list of product variant ids. */
public final class VariantFetcher {
  private final ProductApi repository;
  private final Context context;
  private int imageWidth = 250;

  public VariantFetcher(com.shopify.buy3.GraphClient client, Context context) {
    this.repository = new ProductApi(client);
    this.context = context;
  }

  public Single<ArrayList<ProductModel>> fetchVariants(String ids) {
    // Trailing empty parts are dropped and spaces are not trimmed, so "7, 8" passes " 8" with its
    // space.
    String[] strings = ids.split(",");
    List<ID> gids = new ArrayList<>();
    for (int index = 0; index < strings.length; index++) {
      gids.add(new ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", strings[index])));
    }
    // Unlike the product fetchers, this tracker is not given a source or limited flag before
    // mapping.
    EventTracker tracker = EventTracker.a(context);
    return repository.getProductVariantNodes(gids, new VariantImageQuery(imageDefinition()))
        .map(tracker::c)
        .onErrorResumeNext(VariantFetcher::wrapError);
  }

  /**
   * Error instances are rebuilt with only their message; other throwables pass through unchanged.
   */
  private static SingleSource wrapError(Throwable error) {
    return Single.error(error instanceof Error ? new Error(error.getMessage()) : error);
  }

  private Storefront.ImageQueryDefinition imageDefinition() {
    return new Storefront.ImageQueryDefinition() {
      @Override
      public void define(Storefront.ImageQuery imageQuery) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context.getApplicationContext());
        // Integer division, so a 1081-pixel screen gives 540; this value is passed as the height
        // argument of each transform.
        int halfScreenWidth = deviceInfo.getScreenWidth() / 2;
        // The cast binds before the division, so a 251.7-pixel dimension becomes 251 and then 125;
        // this is the width argument.
        int halfImageWidth =
            (int) context.getResources().getDimension(AppResources.Dimens.variantImageWidth) / 2;
        if (AppConfig.settings.getImageConfigModel() != null) {
          ImageConfigModel imageConfigModel = AppConfig.settings.getImageConfigModel();

          // "vertical" and "square" share one branch; any other type uses transformSquare, and a
          // missing config uses transformFill.
          switch (imageConfigModel.getImage_view_type()) {
            case "vertical":
            case "square":
              imageQuery
                  .id()
                  .url(arguments -> transformVertical(halfImageWidth, halfScreenWidth, arguments))
                  .altText();
              break;
            default:
              imageQuery
                  .id()
                  .url(arguments -> transformSquare(halfImageWidth, halfScreenWidth, arguments))
                  .altText();
          }
        } else {
          imageQuery
              .id()
              .url(arguments -> transformFill(halfImageWidth, halfScreenWidth, arguments))
              .altText();
        }
      }

      // The three helpers differ only in the two flags passed to imageTransformInput; width and
      // height are forwarded as given.
      private static void transformVertical(
          int width, int height, Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            ImageQueryGenerator.INSTANCE
                .imageTransformInput(true, false, width, height));
      }

      private static void transformSquare(
          int width, int height, Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            ImageQueryGenerator.INSTANCE
                .imageTransformInput(false, false, width, height));
      }

      private static void transformFill(
          int width, int height, Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            ImageQueryGenerator.INSTANCE
                .imageTransformInput(false, true, width, height));
      }
    };
  }
}
