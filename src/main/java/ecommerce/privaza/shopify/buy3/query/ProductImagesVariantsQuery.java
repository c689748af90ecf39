/*
 * Builds a compact product selection: title, tags, availability, the first image shaped by the
 * supplied image definition, and the availability of the first variant only.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * Defines the product query that will be used when querying for products.
 */
public class ProductImagesVariantsQuery implements Storefront.ProductQueryDefinition {
    private Storefront.ImageQueryDefinition imageQuery;

    public ProductImagesVariantsQuery(Storefront.ImageQueryDefinition imageQuery) {
        this.imageQuery = imageQuery;
    }

    @Override
    public void define(Storefront.ProductQuery rootQuery) {
        rootQuery
                .title()
                .tags()
                .availableForSale()
                .images(ProductImagesVariantsQuery::limitImages, this::configureImageConnection)
                .variants(ProductImagesVariantsQuery::limitVariants, ProductImagesVariantsQuery::configureVariantConnection);
    }

    private void configureImageConnection(Storefront.ImageConnectionQuery imageConnectionQuery) {
        imageConnectionQuery.edges(this::configureImageEdge);
    }

    /**
     * Caps the image connection at one image.
     */
    private static void limitImages(Storefront.ProductQuery.ImagesArguments args) {
        args.first(1);
    }

    /**
     * This is an instance method because it applies the image definition held in imageQuery.
     */
    private void configureImageEdge(Storefront.ImageEdgeQuery imageEdgeQuery) {
        imageEdgeQuery.node(imageQuery);
    }

    private static void limitVariants(Storefront.ProductQuery.VariantsArguments args) {
        // Only one variant is requested, so the variant connection has at most one edge.
        args.first(1);
    }

    private static void configureVariantConnection(Storefront.ProductVariantConnectionQuery connectionQuery) {
        connectionQuery.edges(ProductImagesVariantsQuery::configureVariantEdge);
    }

    private static void configureVariantEdge(Storefront.ProductVariantEdgeQuery edgeQuery) {
        // For that variant, only its availableForSale flag is selected.
        edgeQuery.node(variantNode -> variantNode
                        .availableForSale());
    }
}
