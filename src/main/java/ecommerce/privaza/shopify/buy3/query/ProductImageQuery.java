/*
 * Builds a light product selection for lists: title, tags and availability, the featured image
 * with only its id and url, and the product's first image through the image definition passed to
 * the constructor.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * Defines the product query that will be used when querying for products.
 */
public class ProductImageQuery implements Storefront.ProductQueryDefinition {
    /**
     * Image selection applied only to the single edge node, not to the featured image.
     */
    private Storefront.ImageQueryDefinition imageQuery;

    public ProductImageQuery(Storefront.ImageQueryDefinition imageQuery) {
        this.imageQuery = imageQuery;
    }

    @Override
    public void define(Storefront.ProductQuery rootQuery) {
        rootQuery
                .title()
                .tags()
                .availableForSale()
                .featuredImage(ProductImageQuery::configureImage)
                .images(ProductImageQuery::limitImages, this::configureImageConnection);
    }

    /**
     * The featured image uses this fixed id and url selection, whatever definition the constructor
     * received.
     */
    private static void configureImage(Storefront.ImageQuery imageQuery) {
        imageQuery.id().url();
    }

    private void configureImageConnection(Storefront.ImageConnectionQuery imageConnectionQuery) {
        imageConnectionQuery.edges(this::configureImageEdge);
    }

    private static void limitImages(Storefront.ProductQuery.ImagesArguments args) {
        // Requests only the first image, so the connection holds at most one edge.
        args.first(1);
    }

    private void configureImageEdge(Storefront.ImageEdgeQuery imageEdgeQuery) {
        imageEdgeQuery.node(imageQuery);
    }
}
