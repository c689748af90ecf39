/*
 * Builds the Storefront GraphQL selection for a full product fetch. define adds the product's
 * text, dates, tags, collections, options, images and media, then adds one of two variant
 * selections, then adds metafields when identifiers were given. The variant choice depends on a
 * subscription flag that define reads from encrypted preferences each time it runs. Each private
 * method is a callback that the Storefront builder calls to fill one nested level, so the shape of
 * the requested data follows the chain of method references. The image definition given to the
 * constructor is reused everywhere an image is requested.
 */
package ecommerce.privaza.shopify.buy3.query;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import org.json.JSONObject;

import ecommerce.privaza.shopify.AppResources;
import privaza.android.baselib.prefs.EncryptedPrefs;

/**
 * Full product query: media, collections, options, metafields and variants,
 * with selling plans when subscriptions are enabled in the stored settings.
 */
public class FullProductQuery implements Storefront.ProductQueryDefinition {
    /**
     * Image selection used for the featured image, image edges, media images, video and external
     * video previews, and variant images, so changing it changes all of them at once.
     */
    private Storefront.ImageQueryDefinition imageQuery;
    /**
     * Metafield identifiers requested in define. When this is null or empty, the metafields field
     * is left out.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafields;
    /**
     * Used only inside define, to open the preferences and resolve the key prefix resource.
     * Because define reads the setting on every call, a changed setting takes effect in the next
     * query built.
     */
    private Context context;

    public FullProductQuery(Storefront.ImageQueryDefinition imageQuery, ArrayList<Storefront.HasMetafieldsIdentifier> metafields, Context context) {
        this.imageQuery = imageQuery;
        this.metafields = metafields;
        this.context = context;
    }

    @Override
    public void define(Storefront.ProductQuery rootQuery) {
        // Reads the subscription setting, stored as JSON under the app's key prefix plus
        // "subscription". It defaults to an empty string when nothing is stored.
        String subscribe = new EncryptedPrefs(context, context.getPackageName()).getString2(context.getString(AppResources.StringIds.prefsKeyPrefix) + "subscription", "");
        boolean isSusConfiguredProducts = false;
        // An empty or missing setting leaves the flag false, so the plain variant selection is
        // used.
        if(!TextUtils.isEmpty(subscribe)) {
            try {
                // For example, {"show":true} sets the flag to true. {} leaves it false because has
                // fails. {"show":"yes"} makes getBoolean throw, and the catch leaves the flag
                // false, as it does for text that is not JSON.
                JSONObject jsonObject = new JSONObject(subscribe);
                if(jsonObject.has("show")) {
                    isSusConfiguredProducts = jsonObject.getBoolean("show");
                }
            } catch (Exception e) {}
        }
        // Requests the product scalars and the nested connections. The builder invokes each method
        // reference to fill its nested selection; tags appears twice in the chain.
        rootQuery
                .title()
                .descriptionHtml()
                .collections(FullProductQuery::limitCollections, FullProductQuery::configureCollectionConnection)
                .tags()
                .featuredImage(imageQuery)
                .images(FullProductQuery::limitImages, this::configureImageConnection)
                .options(FullProductQuery::configureProductOption)
                .createdAt()
                .publishedAt()
                .availableForSale()
                .vendor()
                .handle()
                .productType()
                .tags()
                .onlineStoreUrl()
                .updatedAt()
                .requiresSellingPlan()
                .media(FullProductQuery::limitMedia, this::configureMediaConnection);

        // Variants are added outside the main chain because their shape depends on the flag
        // computed above.
        configureVariantsBySellingPlan(rootQuery, isSusConfiguredProducts);

        // Metafields are requested only when at least one identifier exists. With null or an empty
        // list, the product selection has no metafields field.
        if (this.metafields != null && metafields.size() > 0)
            rootQuery.metafields(metafields, FullProductQuery::configureMetafield);

    }

    /**
     * Collections are read through edges and then node, and only each collection's title is
     * selected.
     */
    private static void configureCollectionConnection(Storefront.CollectionConnectionQuery collectionConnectionQuery) {
        collectionConnectionQuery.edges(FullProductQuery::configureCollectionEdge);
    }

    private static void configureCollectionEdge(Storefront.CollectionEdgeQuery collectionEdgeQuery) {
        collectionEdgeQuery.node(Storefront.CollectionQuery::title);
    }

    /**
     * Returns at most the first 250 collections. No cursor or pageInfo is selected, so only those
     * 250 come back.
     */
    private static void limitCollections(Storefront.ProductQuery.CollectionsArguments args) {
        args.first(250);
    }

    /**
     * This is an instance method because the edge node needs the shared image definition held in
     * imageQuery.
     */
    private void configureImageConnection(Storefront.ImageConnectionQuery imageConnectionQuery) {
        imageConnectionQuery.edges(this::configureImageEdge);
    }

    private static void limitImages(Storefront.ProductQuery.ImagesArguments args) {
        args.first(250);
    }

    private void configureImageEdge(Storefront.ImageEdgeQuery imageEdgeQuery) {
        imageEdgeQuery.node(imageQuery);
    }

    /**
     * Selects each option's id and name, plus the name of every option value.
     */
    private static void configureProductOption(Storefront.ProductOptionQuery productOptionQuery) {
        productOptionQuery.id().name().optionValues(Storefront.ProductOptionValueQuery::name);
    }

    /**
     * For an external video, selects the origin URL, the host and a preview image built with the
     * shared image definition.
     */
    private void configureExternalVideo(Storefront.ExternalVideoQuery externalVideoQuery) {
        externalVideoQuery.originUrl().host().previewImage(imageQuery);
    }

    private void configureMediaConnection(Storefront.MediaConnectionQuery mediaConnectionQuery) {
        mediaConnectionQuery.edges(this::configureMediaEdge);
    }

    private void configureMediaEdge(Storefront.MediaEdgeQuery mediaEdgeQuery) {
        mediaEdgeQuery.node(this::configureMedia);
    }

    private void configureMediaImage(Storefront.MediaImageQuery mediaImageQuery) {
        mediaImageQuery.image(imageQuery);
    }

    /**
     * Media is a union type. Each on… branch adds fields only for that concrete type, so media of
     * any other kind come back without type-specific fields.
     */
    private void configureMedia(Storefront.MediaQuery mediaQuery) {
        mediaQuery.onMediaImage(this::configureMediaImage)
                .onExternalVideo(this::configureExternalVideo)
                .onVideo(this::configureVideo);
    }

    /**
     * Caps media at the first 250 items.
     */
    private static void limitMedia(Storefront.ProductQuery.MediaArguments args) {
        args.first(250);
    }

    /**
     * For a hosted video, selects the url and format of each source, plus a preview image.
     */
    private void configureVideo(Storefront.VideoQuery videoQuery) {
        videoQuery.sources(FullProductQuery::configureVideoSources).previewImage(imageQuery);
    }

    private static void configureVideoSources(Storefront.VideoSourceQuery videoSourceQuery) {
        videoSourceQuery.url().format();
    }

    /**
     * Selects the key, value and namespace of each requested metafield.
     */
    private static void configureMetafield(Storefront.MetafieldQuery metafieldQuery) {
        metafieldQuery.key().value().namespace();
    }

    /**
     * When the flag is true, this adds up to 250 selling plan groups and uses variants that carry
     * their selling plan allocations. When it is false, it uses variants without plan data. Both
     * paths cap variants at 250.
     */
    private void configureVariantsBySellingPlan(Storefront.ProductQuery rootQuery, boolean isSusConfiguredProducts) {
        if(isSusConfiguredProducts) {
            rootQuery
                    .sellingPlanGroups(FullProductQuery::limitSellingPlanGroups, FullProductQuery::configureSellingPlanGroupConnection)
                    .variants(FullProductQuery::limitVariants, this::configureVariantConnectionWithPlans);
        } else {
            rootQuery.variants(FullProductQuery::limitVariantsPlain, this::configureVariantConnection);
        }
    }

    //#region Subscriptions

    private static void limitSellingPlanGroups(Storefront.ProductQuery.SellingPlanGroupsArguments args) {
        // Caps selling plan groups at the first 250.
        args.first(250);
    }

    private static void configureSellingPlanGroupConnection(Storefront.SellingPlanGroupConnectionQuery query) {
        query.edges(FullProductQuery::configureSellingPlanGroupEdge);
    }

    private static void configureSellingPlanGroupEdge(Storefront.SellingPlanGroupEdgeQuery edgeQuery) {
        edgeQuery.node(FullProductQuery::configureSellingPlanGroup);
    }

    private static void configureSellingPlanGroupOption(Storefront.SellingPlanGroupOptionQuery optionQuery) {
        optionQuery.name().values();
    }

    /**
     * For each group, selects its name, each option's name and values, and up to 250 selling
     * plans.
     */
    private static void configureSellingPlanGroup(Storefront.SellingPlanGroupQuery groupQuery) {
        groupQuery.name().options(FullProductQuery::configureSellingPlanGroupOption).sellingPlans(FullProductQuery::limitSellingPlans, FullProductQuery::configureSellingPlanConnection);
    }

    private static void limitSellingPlans(Storefront.SellingPlanGroupQuery.SellingPlansArguments args) {
        args.first(250);
    }

    /**
     * Two edge selections are applied to the same plan connection, in call order. The first asks
     * for each plan's id and name; the second asks for its id, options and price adjustments.
     */
    private static void configureSellingPlanConnection(Storefront.SellingPlanConnectionQuery planQuery) {
        planQuery.edges(FullProductQuery::configureSellingPlanEdgeNode).edges(FullProductQuery::configureSellingPlanEdge);
    }

    private static void configureSellingPlanEdge(Storefront.SellingPlanEdgeQuery edgeQuery) {
        edgeQuery.node(FullProductQuery::configureSellingPlanDetails);
    }

    private static void configureSellingPlanEdgeNode(Storefront.SellingPlanEdgeQuery edgeQuery) {
        edgeQuery.node(FullProductQuery::configureSellingPlanIdentity);
    }

    private static void configureSellingPlanOption(Storefront.SellingPlanOptionQuery optionQuery) {
        optionQuery.name().value();
    }

    /**
     * Selects the plan id, each option's name and value, and the plan's price adjustments.
     */
    private static void configureSellingPlanDetails(Storefront.SellingPlanQuery planQuery) {
        planQuery.id().options(FullProductQuery::configureSellingPlanOption).priceAdjustments(FullProductQuery::configurePriceAdjustment);
    }

    private static void configureSellingPlanIdentity(Storefront.SellingPlanQuery planQuery) {
        planQuery.id().name();
    }

    private static void configurePriceAdjustment(Storefront.SellingPlanPriceAdjustmentQuery adjustmentQuery) {
        adjustmentQuery.adjustmentValue(FullProductQuery::configurePriceAdjustmentValue);
    }

    /**
     * The adjustment value is a union of three kinds. A fixed amount yields an amount with
     * currency, a fixed price yields a price with currency, and a percentage yields only the
     * percentage.
     */
    private static void configurePriceAdjustmentValue(Storefront.SellingPlanPriceAdjustmentValueQuery valueQuery) {
        valueQuery.onSellingPlanFixedAmountPriceAdjustment(FullProductQuery::configureFixedAmountAdjustment)
                .onSellingPlanFixedPriceAdjustment(FullProductQuery::configureFixedPriceAdjustment)
                .onSellingPlanPercentagePriceAdjustment(Storefront.SellingPlanPercentagePriceAdjustmentQuery::adjustmentPercentage);
    }

    private static void configureFixedAmountAdjustment(Storefront.SellingPlanFixedAmountPriceAdjustmentQuery amountQuery) {
        amountQuery.adjustmentAmount(FullProductQuery::configureAdjustmentAmount);
    }

    private static void configureAdjustmentAmount(Storefront.MoneyV2Query moneyQuery) {
        moneyQuery.amount().currencyCode();
    }

    private static void configureFixedPriceAdjustment(Storefront.SellingPlanFixedPriceAdjustmentQuery priceQuery) {
        priceQuery.price(FullProductQuery::configureFixedPrice);
    }

    private static void configureFixedPrice(Storefront.MoneyV2Query moneyQuery) {
        moneyQuery.amount().currencyCode();
    }

    /**
     * Caps variants at 250 on the subscription path.
     */
    private static void limitVariants(Storefront.ProductQuery.VariantsArguments args) {
        args.first(250);
    }

    /**
     * This is an instance method because the variant node needs imageQuery for the variant image.
     */
    private void configureVariantConnectionWithPlans(Storefront.ProductVariantConnectionQuery connectionQuery) {
        connectionQuery.edges(this::configureVariantEdgeWithPlans);
    }

    private void configureVariantEdgeWithPlans(Storefront.ProductVariantEdgeQuery edgeQuery) {
        edgeQuery.node(this::configureVariantWithPlans);
    }

    /**
     * Selects the same fields as configureVariant, plus up to 250 selling plan allocations. Here
     * price and compareAtPrice select only amount, with no currency code.
     */
    private void configureVariantWithPlans(Storefront.ProductVariantQuery variantQuery) {
        variantQuery
                .title()
                .availableForSale().quantityAvailable()
                .barcode()
                .selectedOptions(FullProductQuery::configureSelectedOptionName)
                .price(Storefront.MoneyV2Query::amount)
                .compareAtPrice(Storefront.MoneyV2Query::amount)
                .sku()
                .weight()
                .weightUnit()
                .image(imageQuery)
                .sellingPlanAllocations(FullProductQuery::limitSellingPlanAllocations, FullProductQuery::configureSellingPlanAllocationConnection);
    }

    private static void configureSelectedOptionName(Storefront.SelectedOptionQuery optionQuery) {
        optionQuery.name().value();
    }

    /**
     * Caps each variant's selling plan allocations at 250.
     */
    private static void limitSellingPlanAllocations(Storefront.ProductVariantQuery.SellingPlanAllocationsArguments args) {
        args.first(250);
    }

    private static void configureSellingPlanAllocationConnection(Storefront.SellingPlanAllocationConnectionQuery connectionQuery) {
        connectionQuery.edges(FullProductQuery::configureSellingPlanAllocationEdge);
    }

    private static void configureSellingPlanAllocationEdge(Storefront.SellingPlanAllocationEdgeQuery edgeQuery) {
        edgeQuery.node(FullProductQuery::configureSellingPlanAllocation);
    }

    /**
     * Each allocation gives its plan's id, name and options, plus the prices the plan produces for
     * this variant.
     */
    private static void configureSellingPlanAllocation(Storefront.SellingPlanAllocationQuery allocationQuery) {
        allocationQuery.sellingPlan(FullProductQuery::configureSellingPlanSummary).priceAdjustments(FullProductQuery::configureAllocationPrices);
    }

    private static void configureSellingPlanOptionValues(Storefront.SellingPlanOptionQuery optionQuery) {
        optionQuery.name().value();
    }

    private static void configureSellingPlanSummary(Storefront.SellingPlanQuery planQuery) {
        planQuery.id().name().options(FullProductQuery::configureSellingPlanOptionValues);
    }

    /**
     * Selects the price, compare-at, per-delivery and unit prices, each with amount and currency
     * code.
     */
    private static void configureAllocationPrices(Storefront.SellingPlanAllocationPriceAdjustmentQuery adjustmentQuery) {
        adjustmentQuery
                .price(FullProductQuery::configurePriceAmount)
                .compareAtPrice(FullProductQuery::configureCompareAtAmount)
                .perDeliveryPrice(FullProductQuery::configurePerDeliveryAmount)
                .unitPrice(FullProductQuery::configureMoneyAmount);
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

    private static void limitVariantsPlain(Storefront.ProductQuery.VariantsArguments args) {
        // Caps variants at 250 on the non-subscription path.
        args.first(250);

    }

    /**
     * This is an instance method because configureVariant reads imageQuery.
     */
    private void configureVariantConnection(Storefront.ProductVariantConnectionQuery connectionQuery) {
        connectionQuery.edges(this::configureVariantEdge);
    }

    private void configureVariantEdge(Storefront.ProductVariantEdgeQuery edgeQuery) {
        edgeQuery.node(this::configureVariant);
    }

    /**
     * The plain variant selection, with no selling plan allocations. Prices select only amount.
     */
    private void configureVariant(Storefront.ProductVariantQuery variantQuery) {
        variantQuery
                .title()
                .availableForSale().quantityAvailable()
                .barcode()
                .selectedOptions(FullProductQuery::configureSelectedOption)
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
}
