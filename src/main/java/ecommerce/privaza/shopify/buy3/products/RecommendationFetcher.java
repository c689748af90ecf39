/*
 * Requests storefront product recommendations for one product id, using either a full product
 * query or a variant-limited one whose image URLs are shaped by imageDefinition. The
 * recommendation intent defaults to related and switches to complementary based on
 * configModel.object2. The resulting node list is mapped through an EventTracker that was first
 * given the source and limited flag, and errors are rewrapped. Each define call writes the shared
 * imageSize field, and the transform helpers read that field when their URL lambdas run.
 */
package ecommerce.privaza.shopify.buy3.products;

import android.content.Context;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.convert.EventTracker;
import ecommerce.privaza.shopify.buy3.query.FullProductQuery;
import ecommerce.privaza.shopify.buy3.query.ProductVariantLimitQuery;
import ecommerce.privaza.shopify.buy3.repository.ProductApi;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.prefs.AppConfig;

/** Fetches related or complementary product recommendations for a product. */
public final class RecommendationFetcher {
  private final ProductApi repository;
  private final Context context;
  private final boolean limited;
  /**
   * Written inside define, not in the constructor, so it is zero until an image query is defined;
   * the transform helpers read whatever value it holds when they run.
   */
  private int imageSize;
  private final String source;

  public RecommendationFetcher(
      com.shopify.buy3.GraphClient client, Context context, String source, boolean limited) {
    this.repository = new ProductApi(client);
    this.context = context;
    this.limited = limited;
    this.source = source;
  }

  public Single<ArrayList<ProductModel>> fetchRecommendations(String id, ConfigModel configModel) {
    ID gid = new ID(IDutility.getEndPointwithID("gid://shopify/Product/", id));

    // imageDefinition is called separately for each query, so the full and limited queries get
    // their own anonymous definitions, which still share imageSize.
    Storefront.ProductQueryDefinition query =
        new FullProductQuery(
            imageDefinition(),
            configModel.object1 != null
                ? (ArrayList) configModel.object1
                : null,
            context);
    // Limited mode replaces the full query with a ProductVariantLimitQuery using a count of 1.
    if (limited) {
      query =
          new ProductVariantLimitQuery(
              imageDefinition(),
              1,
              configModel.object1 != null
                  ? (ArrayList) configModel.object1
                  : null,
              context);
    }
    EventTracker converter = EventTracker.a(context);
    converter.a(source);
    converter.a(limited);

    Storefront.ProductRecommendationIntent intent =
        Storefront.ProductRecommendationIntent.RELATED;
    if (configModel.object2 != null) {
      // The match is exact and case-sensitive: only "complementary" changes the intent, so
      // "Complementary" or any other value stays RELATED.
      switch (String.valueOf(configModel.object2)) {
        case "complementary":
          intent = Storefront.ProductRecommendationIntent.COMPLEMENTARY;
          break;
        default:
          break;
      }
    }
    return repository
        .getProductRecommendations(gid, intent, query)
        .map(converter::b)
        .onErrorResumeNext(RecommendationFetcher::wrapError);
  }

  private static SingleSource wrapError(Throwable error) {
    return Single.error(error instanceof Error ? new Error(error.getMessage()) : error);
  }

  private Storefront.ImageQueryDefinition imageDefinition() {
    return new Storefront.ImageQueryDefinition() {
      @Override
      public void define(Storefront.ImageQuery imageQuery) {
        // Starts from the recommendation dimension resource in pixels, truncated to int; for
        // example, 180.6 becomes 180.
        imageSize =
            (int)
                (context.getResources()
                    .getDimension(
                        AppResources.Dimens.recommendationImageSize));
        if (AppConfig.settings.getImageConfigModel() != null) {
          ImageConfigModel imageConfigModel = AppConfig.settings.getImageConfigModel();

          switch (imageConfigModel.getImage_view_type()) {
            case "vertical":
              // A positive half width replaces the resource size with half of it, so 360 gives
              // 180; zero or a negative value keeps the resource size.
              if (imageConfigModel.getHalf_width_px() > 0)
                imageSize = imageConfigModel.getHalf_width_px() / 2;
              // Only the exact string "fill" picks the fill transform; any other alignment uses
              // transformVertical.
              if (imageConfigModel.getImage_alignment_type().equals("fill"))
                imageQuery
                    .id()
                    .url(
                        arguments -> {
                          transformVerticalFill(arguments);
                        })
                    .altText();
              else
                imageQuery
                    .id()
                    .url(
                        arguments -> {
                          transformVertical(arguments);
                        })
                    .altText();
              break;
            case "square":
              if (imageConfigModel.getHalf_width_px() > 0)
                imageSize = imageConfigModel.getHalf_width_px() / 2;
              if (imageConfigModel.getImage_alignment_type().equals("fill"))
                imageQuery
                    .id()
                    .url(
                        arguments -> {
                          cropTopTransform(arguments);
                        })
                    .altText();
              else
                imageQuery
                    .id()
                    .url(
                        arguments -> {
                          fitTransform(arguments);
                        })
                    .altText();
              break;
            // Any other view type keeps the resource size and uses transformSquare.
            default:
              imageQuery
                  .id()
                  .url(
                      arguments -> {
                        transformSquare(arguments);
                      })
                  .altText();
          }
        } else {

          // Without an image config, the resource size is used with transformFill.
          imageQuery
              .id()
              .url(
                  arguments -> {
                    transformFill(arguments);
                  })
              .altText();
        }
      }

      // Bounds the image to an imageSize square and crops from the top.
      private void cropTopTransform(Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            new Storefront.ImageTransformInput()
                .setMaxWidth(imageSize)
                .setMaxHeight(imageSize)
                .setCrop(Storefront.CropRegion.TOP));
      }

      private void fitTransform(Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            new Storefront.ImageTransformInput().setMaxWidth(imageSize).setMaxHeight(imageSize));
      }

      // The height is 1.5 times the width, truncated: imageSize 180 gives 180 by 270, with the
      // first flag true.
      private void transformVerticalFill(Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            ImageQueryGenerator.INSTANCE
                .imageTransformInput(true, false, imageSize, (int) (imageSize * 1.5)));
      }

      // Reverses transformVerticalFill's dimensions: imageSize 180 gives 270 then 180, with both
      // flags false.
      private void transformVertical(Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            ImageQueryGenerator.INSTANCE
                .imageTransformInput(false, false, (int) (imageSize * 1.5), imageSize));
      }

      private void transformSquare(Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            ImageQueryGenerator.INSTANCE
                .imageTransformInput(false, true, imageSize, imageSize));
      }

      // Passes the same arguments as transformSquare; only the branch that selects it differs.
      private void transformFill(Storefront.ImageQuery.UrlArguments urlArguments) {
        urlArguments.transform(
            ImageQueryGenerator.INSTANCE
                .imageTransformInput(false, true, imageSize, imageSize));
      }
    };
  }
}
