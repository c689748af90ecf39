/*
 * Builds a product selection for listings whose variant count is set by the caller. define reads a
 * subscription flag from encrypted preferences on each call, requests product basics, collections,
 * options and the first image, then adds variants. With subscriptions off, the variants are capped
 * at variantLimit. With subscriptions on, it adds selling plan groups and up to 250 variants with
 * their plan allocations. Metafields are added last when identifiers exist. Images go through the
 * constructor's image definition.
 */
package ecommerce.privaza.shopify.buy3.query;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import org.json.JSONObject;

import ecommerce.privaza.shopify.AppResources;
import privaza.android.baselib.prefs.EncryptedPrefs;

public class ProductVariantLimitQuery implements Storefront.ProductQueryDefinition {
    /**
     * Image definition used for the featured image and the single image edge. No variant selection
     * here requests an image.
     */
    private Storefront.ImageQueryDefinition imageQuery;
    /**
     * Cap used only on the non-subscription variant path. When subscriptions are on, the cap is
     * 250 whatever this holds.
     */
    private int variantLimit;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafields;
    /**
     * Needed by define to open preferences and resolve the key prefix resource.
     */
    private Context context;

    public ProductVariantLimitQuery(Storefront.ImageQueryDefinition imageQuery, int variantLimit, ArrayList<Storefront.HasMetafieldsIdentifier> metafields, Context context) {
        this.imageQuery = imageQuery;
        this.variantLimit = variantLimit;
        this.metafields = metafields;
        this.context = context;
    }

    /**
     * Product query with a single image and a configurable number of variants
     * (all variants with selling plans when subscriptions are enabled).
     */
    @Override
    public void define(Storefront.ProductQuery rootQuery) {
        // Reads the JSON subscription setting under the app prefix plus "subscription", defaulting
        // to empty.
        String subscribe = new EncryptedPrefs(context, context.getPackageName()).getString2(context.getString(AppResources.StringIds.prefsKeyPrefix) + "subscription", "");
        boolean isSusConfiguredProducts = false;
        if(!TextUtils.isEmpty(subscribe)) {
            try {
                // For example, {"show":true} enables the plan path. {} or {"show":"yes"}, where
                // getBoolean throws and the catch swallows it, leaves the flag false. Text that is
                // not JSON also leaves it false.
                JSONObject jsonObject = new JSONObject(subscribe);
                if(jsonObject.has("show")) {
                    isSusConfiguredProducts = jsonObject.getBoolean("show");
                }
            } catch (Exception e) {}
        }

        rootQuery.title()
                .collections(ProductVariantLimitQuery::limitCollections, ProductVariantLimitQuery::configureCollectionConnection)
                .tags()
                .featuredImage(imageQuery)
                .images(ProductVariantLimitQuery::limitImages, this::configureImageConnection)
                .options(ProductVariantLimitQuery::configureProductOption)
                .availableForSale()
                .vendor()
                .handle()
                .onlineStoreUrl()
                .requiresSellingPlan();

        // Variants are added separately because their selection and cap depend on the flag.
        configureVariantsBySellingPlan(isSusConfiguredProducts, rootQuery);

        // Null or an empty list means no metafields field is requested.
        if (this.metafields != null && metafields.size() > 0)
            rootQuery.metafields(metafields, ProductVariantLimitQuery::configureMetafield);
    }

    private static void configureCollectionConnection(Storefront.CollectionConnectionQuery collectionConnectionQuery) {
        collectionConnectionQuery.edges(ProductVariantLimitQuery::configureCollectionEdge);
    }

    private static void configureCollectionEdge(Storefront.CollectionEdgeQuery collectionEdgeQuery) {
        collectionEdgeQuery.node(Storefront.CollectionQuery::title);
    }

    /**
     * Returns at most the first 250 collections, titles only.
     */
    private static void limitCollections(Storefront.ProductQuery.CollectionsArguments args) {
        args.first(250);
    }

    private void configureImageConnection(Storefront.ImageConnectionQuery imageConnectionQuery) {
        imageConnectionQuery.edges(this::configureImageEdge);
    }

    private static void limitImages(Storefront.ProductQuery.ImagesArguments args) {
        // Only the first image is requested.
        args.first(1);
    }

    private void configureImageEdge(Storefront.ImageEdgeQuery imageEdgeQuery) {
        imageEdgeQuery.node(imageQuery);
    }

    /**
     * Selects each option's id and name, plus the names of its option values.
     */
    private static void configureProductOption(Storefront.ProductOptionQuery productOptionQuery) {
        productOptionQuery.id().name().optionValues(Storefront.ProductOptionValueQuery::name);
    }


    private static void configureMetafield(Storefront.MetafieldQuery metafieldQuery) {
        metafieldQuery.key()
                .value()
                .namespace();
    }

    /**
     * For example, with variantLimit 5, a false flag requests first(5) plain variants. A true flag
     * requests first(250) variants with allocations, plus selling plan groups.
     */
    private void configureVariantsBySellingPlan(boolean isSusConfiguredProducts, Storefront.ProductQuery rootQuery) {
        if(isSusConfiguredProducts) {
            rootQuery
                    .sellingPlanGroups(ProductVariantLimitQuery::limitSellingPlanGroups, ProductVariantLimitQuery::configureSellingPlanGroupConnection)
                    .variants(ProductVariantLimitQuery::limitVariantsWithPlans, ProductVariantLimitQuery::configureVariantConnectionWithPlans);
        } else {
            // limitVariants is passed as this::limitVariants because it reads the instance field
            // variantLimit; the other callbacks are static.
            rootQuery.variants(this::limitVariants, ProductVariantLimitQuery::configureVariantConnection);
        }
    }

    //#region Subscriptions

    private static void limitSellingPlanGroups(Storefront.ProductQuery.SellingPlanGroupsArguments args) {
        args.first(250);
    }

    private static void configureSellingPlanGroupConnection(Storefront.SellingPlanGroupConnectionQuery query) {
        query.edges(ProductVariantLimitQuery::configureSellingPlanGroupEdge);
    }

    private static void configureSellingPlanGroupEdge(Storefront.SellingPlanGroupEdgeQuery edgeQuery) {
        edgeQuery.node(ProductVariantLimitQuery::configureSellingPlanGroup);
    }

    private static void configureSellingPlanGroupOption(Storefront.SellingPlanGroupOptionQuery optionQuery) {
        optionQuery.name().values();
    }

    private static void configureSellingPlanGroup(Storefront.SellingPlanGroupQuery groupQuery) {
        // Each group gives its name, each option's name and values, and up to 250 plans.
        groupQuery.name().options(ProductVariantLimitQuery::configureSellingPlanGroupOption).sellingPlans(ProductVariantLimitQuery::limitSellingPlans, ProductVariantLimitQuery::configureSellingPlanConnection);
    }

    private static void limitSellingPlans(Storefront.SellingPlanGroupQuery.SellingPlansArguments args) {
        args.first(250);
    }

    private static void configureSellingPlanConnection(Storefront.SellingPlanConnectionQuery planQuery) {
        // Two edge selections are applied to the plan connection, in call order: the first for id
        // and name, the second for id, options and price adjustments.
        planQuery.edges(ProductVariantLimitQuery::configureSellingPlanEdgeNode).edges(ProductVariantLimitQuery::configureSellingPlanEdge);
    }

    private static void configureSellingPlanEdge(Storefront.SellingPlanEdgeQuery edgeQuery) {
        edgeQuery.node(ProductVariantLimitQuery::configureSellingPlanDetails);
    }

    private static void configureSellingPlanEdgeNode(Storefront.SellingPlanEdgeQuery edgeQuery) {
        edgeQuery.node(ProductVariantLimitQuery::configureSellingPlanIdentity);
    }

    private static void configureSellingPlanOption(Storefront.SellingPlanOptionQuery optionQuery) {
        optionQuery.name().value();
    }

    private static void configureSellingPlanDetails(Storefront.SellingPlanQuery planQuery) {
        planQuery.id().options(ProductVariantLimitQuery::configureSellingPlanOption).priceAdjustments(ProductVariantLimitQuery::configurePriceAdjustment);
    }

    private static void configureSellingPlanIdentity(Storefront.SellingPlanQuery planQuery) {
        planQuery.id().name();
    }

    private static void configurePriceAdjustment(Storefront.SellingPlanPriceAdjustmentQuery adjustmentQuery) {
        adjustmentQuery.adjustmentValue(ProductVariantLimitQuery::configurePriceAdjustmentValue);
    }

    /**
     * A fixed amount and a fixed price each give amount and currency; a percentage gives only the
     * percentage.
     */
    private static void configurePriceAdjustmentValue(Storefront.SellingPlanPriceAdjustmentValueQuery valueQuery) {
        valueQuery.onSellingPlanFixedAmountPriceAdjustment(ProductVariantLimitQuery::configureFixedAmountAdjustment)
                .onSellingPlanFixedPriceAdjustment(ProductVariantLimitQuery::configureFixedPriceAdjustment)
                .onSellingPlanPercentagePriceAdjustment(Storefront.SellingPlanPercentagePriceAdjustmentQuery::adjustmentPercentage);
    }

    private static void configureFixedAmountAdjustment(Storefront.SellingPlanFixedAmountPriceAdjustmentQuery amountQuery) {
        amountQuery.adjustmentAmount(ProductVariantLimitQuery::configureAdjustmentAmount);
    }

    private static void configureAdjustmentAmount(Storefront.MoneyV2Query moneyQuery) {
        moneyQuery.amount().currencyCode();
    }

    private static void configureFixedPriceAdjustment(Storefront.SellingPlanFixedPriceAdjustmentQuery priceQuery) {
        priceQuery.price(ProductVariantLimitQuery::configureFixedPrice);
    }

    private static void configureFixedPrice(Storefront.MoneyV2Query moneyQuery) {
        moneyQuery.amount().currencyCode();
    }

    /**
     * Caps variants at 250 when subscriptions are on, ignoring variantLimit.
     */
    private static void limitVariantsWithPlans(Storefront.ProductQuery.VariantsArguments args) {
        args.first(250);
    }

    private static void configureVariantConnectionWithPlans(Storefront.ProductVariantConnectionQuery connectionQuery) {
        connectionQuery.edges(ProductVariantLimitQuery::configureVariantEdgeWithPlans);
    }

    private static void configureVariantEdgeWithPlans(Storefront.ProductVariantEdgeQuery edgeQuery) {
        edgeQuery.node(ProductVariantLimitQuery::configureVariantWithPlans);
    }

    /**
     * Selects variant basics and up to 250 selling plan allocations. Unlike FullProductQuery, no
     * image, sku or weight is requested.
     */
    private static void configureVariantWithPlans(Storefront.ProductVariantQuery variantQuery) {
        variantQuery
                .title()
                .availableForSale().quantityAvailable()
                .barcode().availableForSale()
                .selectedOptions(ProductVariantLimitQuery::configureSelectedOptionName)
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount)
                .sellingPlanAllocations(ProductVariantLimitQuery::limitSellingPlanAllocations, ProductVariantLimitQuery::configureSellingPlanAllocationConnection);
    }

    private static void configureSelectedOptionName(Storefront.SelectedOptionQuery optionQuery) {
        optionQuery.name().value();
    }

    private static void limitSellingPlanAllocations(Storefront.ProductVariantQuery.SellingPlanAllocationsArguments args) {
        args.first(250);
    }

    private static void configureSellingPlanAllocationConnection(Storefront.SellingPlanAllocationConnectionQuery connectionQuery) {
        connectionQuery.edges(ProductVariantLimitQuery::configureSellingPlanAllocationEdge);
    }

    private static void configureSellingPlanAllocationEdge(Storefront.SellingPlanAllocationEdgeQuery edgeQuery) {
        edgeQuery.node(ProductVariantLimitQuery::configureSellingPlanAllocation);
    }

    /**
     * Each allocation gives its plan's id, name and options, plus the adjusted prices.
     */
    private static void configureSellingPlanAllocation(Storefront.SellingPlanAllocationQuery allocationQuery) {
        allocationQuery.sellingPlan(ProductVariantLimitQuery::configureSellingPlanSummary).priceAdjustments(ProductVariantLimitQuery::configureAllocationPrices);
    }

    private static void configureSellingPlanOptionValues(Storefront.SellingPlanOptionQuery optionQuery) {
        optionQuery.name().value();
    }

    private static void configureSellingPlanSummary(Storefront.SellingPlanQuery planQuery) {
        planQuery.id().name().options(ProductVariantLimitQuery::configureSellingPlanOptionValues);
    }

    /**
     * Selects the price, compare-at, per-delivery and unit prices, each with amount and currency
     * code.
     */
    private static void configureAllocationPrices(Storefront.SellingPlanAllocationPriceAdjustmentQuery adjustmentQuery) {
        adjustmentQuery
                .price(ProductVariantLimitQuery::configurePriceAmount)
                .compareAtPrice(ProductVariantLimitQuery::configureCompareAtAmount)
                .perDeliveryPrice(ProductVariantLimitQuery::configurePerDeliveryAmount)
                .unitPrice(ProductVariantLimitQuery::configureMoneyAmount);
    }

    private static void configurePriceAmount(Storefront.MoneyV2Query moneyQuery) {
        moneyQuery.amount().currencyCode();
    }

    private static void configureCompareAtAmount(Storefront.MoneyV2Query moneyQuery) {
        moneyQuery.amount().currencyCode();
    }

    private static void configureMoneyAmount(Storefront.MoneyV2Query moneyQuery) {
        moneyQuery.amount().currencyCode();
    }

    private static void configurePerDeliveryAmount(Storefront.MoneyV2Query moneyQuery) {
        moneyQuery.amount().currencyCode();
    }

    //#endregion Subscriptions

    private void limitVariants(Storefront.ProductQuery.VariantsArguments args) {
        // Passes variantLimit to the server unchanged, with no range check here.
        args.first(variantLimit);
    }

    private static void configureVariantConnection(Storefront.ProductVariantConnectionQuery connectionQuery) {
        connectionQuery.edges(ProductVariantLimitQuery::configureVariantEdge);
    }

    private static void configureVariantEdge(Storefront.ProductVariantEdgeQuery edgeQuery) {
        edgeQuery.node(ProductVariantLimitQuery::configureVariant);
    }

    /**
     * Plain variant selection: title, stock, barcode, selected options, and the price and
     * compare-at amounts without currency.
     */
    private static void configureVariant(Storefront.ProductVariantQuery variantQuery) {
        variantQuery
                .title()
                .availableForSale().quantityAvailable()
                .barcode()
                .selectedOptions(ProductVariantLimitQuery::configureSelectedOption)
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount);
    }

    private static void configureSelectedOption(Storefront.SelectedOptionQuery optionQuery) {
        optionQuery.name().value();
    }
}
