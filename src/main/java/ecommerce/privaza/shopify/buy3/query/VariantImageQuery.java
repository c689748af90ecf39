/*
 * Builds a product variant selection: the variant's title, availability, selected options, price
 * and compare-at amounts, sku, weight and image through the supplied image definition, plus a
 * summary of its parent product.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

/**
 * Defines the product variant query that will be used when querying for variants.
 */

public class VariantImageQuery implements Storefront.ProductVariantQueryDefinition {
  private Storefront.ImageQueryDefinition imageQuery;

  public VariantImageQuery(Storefront.ImageQueryDefinition imageQuery) {
    this.imageQuery = imageQuery;
  }

  @Override
  public void define(Storefront.ProductVariantQuery rootQuery) {
    rootQuery
        .title()
        .availableForSale()
        .selectedOptions(VariantImageQuery::configureSelectedOption)
        .product(VariantImageQuery::configureProduct)
        .price(Storefront.MoneyV2Query::amount)
        .compareAtPrice(Storefront.MoneyV2Query::amount)
        .sku()
        .weight()
        .weightUnit()
        .image(imageQuery);
  }

  private static void configureSelectedOption(Storefront.SelectedOptionQuery optionQuery) {
    optionQuery.name().value();
  }

  /**
   * The parent product contributes only its publish date, title, availability, handle, type and
   * tags; no images or variants are requested for it.
   */
  private static void configureProduct(Storefront.ProductQuery productQuery) {
    productQuery
        .publishedAt()
        .title()
        .availableForSale()
        .handle()
        .productType()
        .tags();
  }
}
