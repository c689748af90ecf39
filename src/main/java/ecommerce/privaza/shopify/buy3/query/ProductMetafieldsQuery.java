/*
 * Builds a product selection with title, availability and up to 250 variants (title, stock,
 * selected options, price and compare-at amounts), plus metafields whenever identifiers are
 * present. The constructor chosen decides whether metafields can be requested at all.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

public class ProductMetafieldsQuery implements Storefront.ProductQueryDefinition {
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafields;
    private boolean enabled;
    private String label = "";

    /**
     * This constructor leaves metafields null, so define requests no metafields.
     */
    public ProductMetafieldsQuery(String label) {
this.label = label;
    }

    public ProductMetafieldsQuery(ArrayList<Storefront.HasMetafieldsIdentifier> metafields) {
        this.metafields = metafields;
    }


    /**
     * Stores both the flag and the identifiers; define only consults the identifiers.
     */
    public ProductMetafieldsQuery(boolean enabled, ArrayList<Storefront.HasMetafieldsIdentifier> metafields) {
        this.enabled = enabled;
        this.metafields = metafields;
    }

    /**
     * Defines the product query that will be used when querying for products.
     */
    @Override
    public void define(Storefront.ProductQuery rootQuery) {
         rootQuery
                .title()

                .availableForSale()

                .variants(ProductMetafieldsQuery::limitVariants, ProductMetafieldsQuery::configureVariantConnection);

         // Metafields are added only for a non-null, non-empty list. Otherwise the product
         // selection has no metafields field.
         if(metafields!=null && metafields.size()>0)
        rootQuery.metafields(metafields, ProductMetafieldsQuery::configureMetafield);

    }

    /**
     * Caps variants at the first 250.
     */
    private static void limitVariants(Storefront.ProductQuery.VariantsArguments args) {
        args.first(250);
    }


    private static void configureVariantConnection(Storefront.ProductVariantConnectionQuery connectionQuery) {
        connectionQuery.edges(ProductMetafieldsQuery::configureVariantEdge);
    }

    private static void configureVariantEdge(Storefront.ProductVariantEdgeQuery edgeQuery) {
        edgeQuery.node(ProductMetafieldsQuery::configureVariant);
    }


    /**
     * Price and compareAtPrice select only the amount, without a currency code.
     */
    private static void configureVariant(Storefront.ProductVariantQuery variantQuery) {
        variantQuery
                .title()
                .availableForSale().quantityAvailable()
                .selectedOptions(ProductMetafieldsQuery::configureSelectedOption)
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount);
    }

    private static void configureSelectedOption(Storefront.SelectedOptionQuery optionQuery) {
        optionQuery.name().value();
    }

    /**
     * Selects key, value and namespace for each requested metafield.
     */
    private static void configureMetafield(Storefront.MetafieldQuery metafieldQuery) {
        metafieldQuery.key()
                .value()
                .namespace();
    }

}
