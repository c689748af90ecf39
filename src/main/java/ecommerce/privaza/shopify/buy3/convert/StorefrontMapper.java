/*
 * Converts Storefront GraphQL responses into the app's own models: products, variants, media,
 * customers, orders, carts, shop settings, policies, collection filters and localized currencies.
 * Product mapping runs createProductModel, which calls createVariantList and then createVariant
 * for each variant, attaches selling-plan discounts to each variant, and picks images from media
 * or from the plain image list. Customer mapping runs createCustomer, then createOrders, then
 * createOrder for each order. Cart mapping builds line items that carry subscription JSON and
 * discount allocations. Product visibility reads the out-of-stock settings through Utility, and
 * createCurrencies writes the selected currency to AppConfig and to encrypted preferences.
 */
package ecommerce.privaza.shopify.buy3.convert;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.model.Fulfillment;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.buy3.model.ShopSettings;
import ecommerce.privaza.shopify.common.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.SubscriptionModel;
import privaza.android.baselib.model.integrations.subscriptions.PriceAdjustmentModel;
import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;
import privaza.android.baselib.payment.CardType;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * Final holder of static mappers with no fields of its own, so results depend on the arguments and
 * on the settings, singletons and preferences that individual methods read.
 */
public final class StorefrontMapper {

    /**
     * Maps one product to a ProductModel, or returns null when the product is hidden. A product is
     * hidden when it is unavailable for sale while the out-of-stock setting for its screen is off,
     * or when it fails the tag filter. typeFilter names the screen and selects which out-of-stock
     * setting to read; an empty or unknown value leaves showcase true, so the product is shown.
     * Variants are built with the same showcase flag. isGlobalProductApp is passed on to
     * createVariantList, where it keeps every variant regardless of stock.
     */
    public static ProductModel createProductModel(
            Context context,
            Storefront.Product graphProduct
            , String typeFilter
            , ArrayList<String> tagsFilters
            , boolean isGlobalProductApp) {
        // Stays null when the product is hidden, and null is then the result.
        ProductModel productModel = null;
        String type = "";

        // Each recognised screen type maps to the string key of its out-of-stock setting. Wishlist
        // maps to its own type string rather than to a show_out_of_stock key.
        if (!TextUtils.isEmpty(typeFilter)) {
            if (typeFilter.equalsIgnoreCase(context.getString(AppResources.StringIds.type_home))) {
                type = context.getString(AppResources.StringIds.show_out_of_stock_home);
            } else if (typeFilter.equalsIgnoreCase(context.getString(AppResources.StringIds.type_search))) {
                type = context.getString(AppResources.StringIds.show_out_of_stock_search);
            } else if (typeFilter.equalsIgnoreCase(context.getString(AppResources.StringIds.type_related))) {
                type = context.getString(AppResources.StringIds.show_out_of_stock_related);
            } else if (typeFilter.equalsIgnoreCase(context.getString(AppResources.StringIds.type_collection))) {
                type = context.getString(AppResources.StringIds.show_out_of_stock_collection);
            } else if (typeFilter.equalsIgnoreCase(context.getString(AppResources.StringIds.type_recently_viewed))) {
                type = context.getString(AppResources.StringIds.show_out_of_stock_recently_viewed);
            } else if (typeFilter.equalsIgnoreCase(context.getString(AppResources.StringIds.type_wishlist))) {
                type = context.getString(AppResources.StringIds.type_wishlist);
            } else {
                type = "";
            }
        }

        // Defaults to true and is narrowed by a settings lookup only when a key was chosen above.
        boolean showcase = true;
        if (!TextUtils.isEmpty(type)) {
            showcase = Utility.getInstance(context).showOutOfStockProducts(type);
        }
        // The product is mapped when showcase is on or the product is available for sale. For
        // example, showcase false with availableForSale false gives showVariant false, and the
        // method returns null.
        boolean showVariant = (showcase == true || graphProduct.getAvailableForSale()) ? true : false;

        if (showVariant) {
            productModel = new ProductModel();
            // Used at the very end to store a JSON snapshot of the finished model.
            Gson gson = new Gson();
            // Collection ids are stored with the gid prefix removed and are paired index by index
            // with the titles. Null nodes are skipped in both lists, so the two lists stay
            // aligned.
            if (graphProduct.getCollections() != null) {
                List<Storefront.CollectionEdge> linkedCollection = graphProduct.getCollections().getEdges();
                if (linkedCollection != null && linkedCollection.size() > 0) {
                    ArrayList<String> linked_collectionIds = new ArrayList<String>();
                    ArrayList<String> linked_collectionTitle = new ArrayList<String>();
                    for (int i = 0; i < linkedCollection.size(); i++) {
                        Storefront.Collection collection = linkedCollection.get(i).getNode();
                        if (collection != null) {
                            String collectionId = collection.getId().toString();
                            if (collectionId.contains("gid://shopify/Collection/")) {
                                collectionId = collectionId.replace("gid://shopify/Collection/", "");
                            }
                            linked_collectionIds.add(collectionId);
                            linked_collectionTitle.add(collection.getTitle());
                        }
                    }
                    productModel.setLinked_collection_ids(linked_collectionIds);
                    productModel.setLinked_collection_title(linked_collectionTitle);
                }
            }
            // The description keeps its HTML form.
            if (graphProduct.getDescriptionHtml() != null) {
                productModel.setDescription(graphProduct.getDescriptionHtml());
            }

            productModel.setTitle(graphProduct.getTitle());
            productModel.setVendor(graphProduct.getVendor());
            String productId = graphProduct.getId().toString();
            if (productId.contains("gid://shopify/Product/")) {
                productId = productId.replace("gid://shopify/Product/", "");
            }
            productModel.setProduct_id(productId);
            productModel.setProductHandle(graphProduct.getHandle());
            productModel.setProductURL(graphProduct.getOnlineStoreUrl());
            if (graphProduct.getCreatedAt() != null) {
                productModel.setCreated_at(graphProduct.getCreatedAt().toString());
            }
            if (graphProduct.getUpdatedAt() != null) {
                productModel.setUpdated_at(graphProduct.getUpdatedAt().toString());
            }

            // Without a publish date, the literal text "published_at" is stored in place of a
            // timestamp.
            if (graphProduct.getPublishedAt() != null) {
                productModel.setPublished_at(graphProduct.getPublishedAt().toString());
            } else {
                productModel.setPublished_at("published_at");
            }
            if (graphProduct.getProductType() != null) {
                productModel.setProduct_type_new(graphProduct.getProductType().toString());
            }
            // Tag filter: every filter value must match a product tag after the tag is lowercased
            // and its spaces become hyphens. flag counts the matching tag and filter pairs and
            // must equal the number of filters. For example, tags ["Summer Sale", "Red"] with
            // filters ["summer-sale", "red"] give flag 2 and the product is kept; with filters
            // ["blue"], flag is 0 and null is returned.
            if (graphProduct.getTags() != null && graphProduct.getTags().size() > 0) {
                List<String> tagList = graphProduct.getTags();
                if (tagsFilters != null && tagsFilters.size() > 0) {
                    int size = tagsFilters.size();
                    int flag = 0;
                    for (int k = 0; k < size; k++) {
                        for (int l = 0; l < tagList.size(); l++) {
                            String teg = tagList.get(l).toLowerCase();
                            teg = teg.replace(" ", "-");
                            if (teg.equalsIgnoreCase(tagsFilters.get(k))) {
                                flag++;
                            }
                        }
                    }
                    if (flag != tagsFilters.size()) {
                        return null;
                    }
                }

                // Tags are stored comma-joined in their original form, not in the hyphenated form
                // used for matching.
                productModel.setTags(TextUtils.join(",", graphProduct.getTags()));
            } else {
                // A product with no tags passes only when there is no tag filter.
                if (tagsFilters != null && tagsFilters.size() > 0) {
                    return null;
                }
            }
            // Collects one JSON entry per selling plan that has at least one price adjustment,
            // holding id, discountType (fixedAmount, fixedPrice or percentPrice), discountValue
            // and planName. The variant loop below looks these entries up by plan id to label each
            // allocation's discount.
            JSONArray subArray = new JSONArray();
            if (  graphProduct.getSellingPlanGroups() != null) {
                ArrayList<SubscriptionModel> sellingPlanGroupList = new ArrayList<>();
                // Groups and plans are walked in response order, so subArray keeps that order and
                // the first entry for a given id wins in the lookup below.
                for (Storefront.SellingPlanGroupEdge sellingPlanGroupEdge : graphProduct.getSellingPlanGroups().getEdges()) {
                    Storefront.SellingPlanGroup group = sellingPlanGroupEdge.getNode();
                    String sellingPlanName = group.getName();
                    for (Storefront.SellingPlanEdge planEdge : group.getSellingPlans().getEdges()) {
                        ID selId = planEdge.getNode().getId();
                        // A failure on one plan is printed and skipped, and the entries for other
                        // plans stay in place.
                        try {
                            JSONObject eventPriceAdjustmentJson = new JSONObject();
                            // Only the plan's first price adjustment is read. Plans without
                            // adjustments get no entry, so their allocations later carry an empty
                            // discount tag and value.
                            if (planEdge.getNode().getPriceAdjustments().size() > 0) {
                                eventPriceAdjustmentJson.put("id", selId);
                                Storefront.SellingPlanPriceAdjustmentValue priceAdjustmentValue = planEdge.getNode().getPriceAdjustments().get(0).getAdjustmentValue();
                                if (priceAdjustmentValue instanceof Storefront.SellingPlanFixedAmountPriceAdjustment) {
                                    //this is amount off
                                    Storefront.SellingPlanFixedAmountPriceAdjustment sellingPlanFixedAmountPriceAdjustment = (Storefront.SellingPlanFixedAmountPriceAdjustment) priceAdjustmentValue;

                                    String discountVal = sellingPlanFixedAmountPriceAdjustment.getAdjustmentAmount().getAmount();
                                    eventPriceAdjustmentJson.put("discountType", "fixedAmount");
                                    eventPriceAdjustmentJson.put("discountValue", discountVal);
                                }
                                if (priceAdjustmentValue instanceof Storefront.SellingPlanFixedPriceAdjustment) {
                                    //this is Fixed price
                                    Storefront.SellingPlanFixedPriceAdjustment sellingPlanFixedPriceAdjustment = (Storefront.SellingPlanFixedPriceAdjustment) priceAdjustmentValue;

                                    String discountVal = sellingPlanFixedPriceAdjustment.getPrice().getAmount();
                                    eventPriceAdjustmentJson.put("discountType", "fixedPrice");
                                    eventPriceAdjustmentJson.put("discountValue", discountVal);
                                }
                                if (priceAdjustmentValue instanceof Storefront.SellingPlanPercentagePriceAdjustment) {
                                    //this is percentage off
                                    Storefront.SellingPlanPercentagePriceAdjustment sellingPlanPercentagePriceAdjustment = (Storefront.SellingPlanPercentagePriceAdjustment) priceAdjustmentValue;
                                    int discountVal = sellingPlanPercentagePriceAdjustment.getAdjustmentPercentage();
                                    eventPriceAdjustmentJson.put("discountType", "percentPrice");
                                    eventPriceAdjustmentJson.put("discountValue", discountVal);
                                }
                                eventPriceAdjustmentJson.put("planName", sellingPlanName);
                                subArray.put(eventPriceAdjustmentJson);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Adds one SubscriptionModel per group, holding only the group name, after its
                    // plans are scanned, whether or not any plan had adjustments.
                    SubscriptionModel subscriptionModel = new SubscriptionModel(sellingPlanName);
                    sellingPlanGroupList.add(subscriptionModel);
                }
                productModel.setSubscription(sellingPlanGroupList);
            }



            // price_in_cents is false here, so prices are kept as given; the image list argument
            // is null.
            ArrayList<Variant> variantList = createVariantList(context, graphProduct.getVariants(), null, false, showcase, isGlobalProductApp);

            // Variants that carry selling plan allocations get one SellingPlanOptionModel per
            // allocation. The rest are marked as having no subscription.
            for (Variant variant : variantList){
                if (variant.getSellingPlanAllocationConnection() != null) {
                    variant.setHasSubscription(true);
                    List<Storefront.SellingPlanAllocationEdge> edges = variant.getSellingPlanAllocationConnection().getEdges();
                    List<SellingPlanOptionModel> model = new ArrayList<>();
                    for (Storefront.SellingPlanAllocationEdge edge : edges) {
                        ID selId = edge.getNode().getSellingPlan().getId();
                        Storefront.SellingPlan sellingPlan = edge.getNode().getSellingPlan();
                        // The option name and value come from the plan's first option only.
                        String sellingOptionName = edge.getNode().getSellingPlan().getOptions().get(0).getName();
                        String sellingOptionValue = edge.getNode().getSellingPlan().getOptions().get(0).getValue();
                        PriceAdjustmentModel priceAdjustmentModel = null;
                        // When an allocation has several price adjustments, each one builds a new
                        // model and the last one is kept. With no adjustments, the option carries
                        // a null price adjustment.
                        for (Storefront.SellingPlanAllocationPriceAdjustment adjustment : edge.getNode().getPriceAdjustments()) {
                            String eventPriceAdjustmentPrice = adjustment.getPrice().getAmount();
                            String compareAtPrice = adjustment.getCompareAtPrice().getAmount();
                            String perDeliveryPrice = adjustment.getPerDeliveryPrice().getAmount();
                            // The currency code is taken from the per-delivery price.
                            String currencyCode = adjustment.getPerDeliveryPrice().getCurrencyCode().name();
                            String discountTag = "";
                            String discountValue = "";

                            // look up the discount collected for this selling plan
                            for (int i = 0; i < subArray.length(); i++) {
                                try {
                                    JSONObject object = subArray.getJSONObject(i);
                                    String id = object.get("id").toString();
                                    // subArray stored the ID object itself, so ids are compared by
                                    // their string forms. The first match wins, and a missing
                                    // match leaves both discount strings empty.
                                    if (id.equalsIgnoreCase(selId.toString())) {
                                        discountTag = object.getString("discountType");
                                        discountValue = object.getString("discountValue");
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            priceAdjustmentModel = new PriceAdjustmentModel(eventPriceAdjustmentPrice,
                                    compareAtPrice,
                                    perDeliveryPrice,
                                    currencyCode,
                                    discountTag,
                                    discountValue);
                        }
                        model.add(new SellingPlanOptionModel(selId, sellingOptionName, sellingOptionValue, priceAdjustmentModel, sellingPlan));
                    }
                    // The plan list is set only when it is non-empty, but hasSubscription was
                    // already set to true even if the list ends up empty.
                    if (!model.isEmpty()) {
                        variant.setVariantSubscriptionPlanModel(model);
                    }
                } else {
                    variant.setHasSubscription(false);
                }
            }

            // The featured image becomes the main image when it has a URL; src and originalSrc
            // both take that URL.
            ImageInfo featuredImage = null;
            if (graphProduct.getFeaturedImage() != null && !TextUtils.isEmpty(graphProduct.getFeaturedImage().getUrl())) {
                featuredImage = new ImageInfo();
                featuredImage.setImageId(graphProduct.getFeaturedImage().getId().toString());
                featuredImage.setSrc(graphProduct.getFeaturedImage().getUrl());
                featuredImage.setOriginalSrc(graphProduct.getFeaturedImage().getUrl());
            }
            // createProductOptions returns null for a product with no options.
            ArrayList<ProductOptions> graphProductOptions = createProductOptions(graphProduct.getOptions());

            // Media, when present, takes precedence over the plain image list. Each media entry is
            // mapped in its own try, so one bad entry is printed and skipped without losing the
            // others.
            if (graphProduct.getMedia() != null) {
                try {
                    List<Storefront.MediaEdge> imageList = graphProduct.getMedia().getEdges();
                    // With an empty media list, neither the image list nor the main image is set
                    // on the model, not even the featured image built above.
                    if (imageList != null && imageList.size() > 0) {
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<ImageInfo>(imageList.size());
                        for (int i = 0; i < imageList.size(); i++) {
                            try {
                                Storefront.MediaEdge mediaEdge = imageList.get(i);
                                Storefront.Media node = mediaEdge.getNode();
                                // The GraphQL type name chooses the cast. MediaImage gives a
                                // picture, ExternalVideo gives a YouTube or Vimeo entry, and Video
                                // gives its first .mp4 source; other media types and other hosts
                                // add nothing.
                                if (node.getGraphQlTypeName().equals("MediaImage")) {
                                    Storefront.MediaImage mediaImage = (Storefront.MediaImage) mediaEdge.getNode();
                                    ImageInfo imageInfo = new ImageInfo();
                                    // MediaImage entries keep the image's own original source,
                                    // unlike the featured image, which uses the URL for both
                                    // fields.
                                    imageInfo.setImageId(mediaImage.getImage().getId().toString());
                                    imageInfo.setSrc(mediaImage.getImage().getUrl());
                                    imageInfo.setOriginalSrc(mediaImage.getImage().getOriginalSrc());
                                    imageInfoArrayList.add(imageInfo);
                                } else if (node.getGraphQlTypeName().equals("ExternalVideo")) {
                                    Storefront.ExternalVideo externalVideo = (Storefront.ExternalVideo) mediaEdge.getNode();
                                    Storefront.MediaHost host = externalVideo.getHost();
                                    if (host.toString().equals("YOUTUBE")) {
                                        ImageInfo imageInfo2 = new ImageInfo();
                                        imageInfo2.setImageId(externalVideo.getId().toString());
                                        imageInfo2.setType("youtube");
                                        // YouTube entries store only the id returned by
                                        // extractYoutubeId, which is empty when the URL does not
                                        // yield an 11-character id. Vimeo entries below keep the
                                        // full origin URL.
                                        imageInfo2.setVideoUrl(extractYoutubeId(externalVideo.getOriginUrl()));
                                        // The preview image URL becomes originalSrc only when
                                        // present; src is left unset for video entries.
                                        if (externalVideo.getPreviewImage().getUrl() != null) {
                                            imageInfo2.setOriginalSrc(externalVideo.getPreviewImage().getUrl());
                                        }
                                        imageInfoArrayList.add(imageInfo2);
                                    } else if (host.toString().equals("VIMEO")) {
                                        ImageInfo imageInfo2 = new ImageInfo();
                                        imageInfo2.setImageId(externalVideo.getId().toString());
                                        imageInfo2.setType("vimeo");
                                        imageInfo2.setVideoUrl(externalVideo.getOriginUrl());
                                        if (externalVideo.getPreviewImage().getUrl() != null) {
                                            imageInfo2.setOriginalSrc(externalVideo.getPreviewImage().getUrl());
                                        }
                                        imageInfoArrayList.add(imageInfo2);
                                    }
                                } else if (node.getGraphQlTypeName().equals("Video")) {
                                    Storefront.Video video = (Storefront.Video) mediaEdge.getNode();
                                    List<Storefront.VideoSource> source = video.getSources();
                                    // Sources are scanned in order and the loop stops at the first
                                    // URL containing .mp4, so each Video adds at most one entry.
                                    for (int j = 0; j < source.size(); j++) {
                                        ImageInfo imageInfo = new ImageInfo();
                                        Storefront.VideoSource videoSource = source.get(j);
                                        if (videoSource.getUrl().contains(".mp4")) {
                                            imageInfo.setImageId(video.getId().toString());
                                            imageInfo.setType("video");
                                            imageInfo.setVideoUrl(videoSource.getUrl());
                                            if (video.getPreviewImage().getUrl() != null) {
                                                imageInfo.setOriginalSrc(video.getPreviewImage().getUrl());
                                            }
                                            imageInfoArrayList.add(imageInfo);
                                            break;
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        productModel.setImageInfoList(imageInfoArrayList);
                        // The featured image wins as the main image; without it, the first media
                        // entry of any kind, video included, is used.
                        if (featuredImage == null) {
                            if (imageInfoArrayList.size() > 0) {
                                ImageInfo imageInfo = imageInfoArrayList.get(0);
                                productModel.setImageInfo(imageInfo);
                            }
                        } else {
                            productModel.setImageInfo(featuredImage);
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without media, the plain images are used, with the same rule for choosing the
                // main image.
                ArrayList<ImageInfo> imageInfoArrayList = createImageInfoList(graphProduct.getImages());
                productModel.setImageInfoList(imageInfoArrayList);
                if (featuredImage == null) {
                    if (imageInfoArrayList.size() > 0) {
                        ImageInfo imageInfo = imageInfoArrayList.get(0);
                        productModel.setImageInfo(imageInfo);
                    }
                } else {
                    productModel.setImageInfo(featuredImage);
                }
            }

            // Metafields are parsed by EventTracker and set only when the result is non-empty.
            ArrayList<MetaFieldModel> metaFieldModelArrayList = EventTracker.getInstance(context).parseMetaFields(graphProduct.getMetafields());
            if (metaFieldModelArrayList != null && metaFieldModelArrayList.size() > 0) {
                productModel.setMetaFieldModelArrayList(metaFieldModelArrayList);
            }
            productModel.setOptionList(graphProductOptions);
            // The out-of-stock flag follows the product's availability, independent of showcase.
            productModel.setIsOutOfStock(!graphProduct.getAvailableForSale());
            productModel.setVariantList(variantList);
            // Subscription-only is set only when the field is present in the response.
            if (graphProduct.getRequiresSellingPlan() != null)
                productModel.setSubscriptionOnly(graphProduct.getRequiresSellingPlan());
            // The Gson snapshot is taken last so it holds every field set above; any field set on
            // the model afterwards is not reflected in it.
            productModel.setJsonObject(gson.toJson(productModel));
        }
        return productModel;
    }

    public static String extractYoutubeId(String url) {
        if (url != null && url.trim().length() > 0 && url.startsWith("http")) {
            String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            CharSequence input = url;
            // The pattern is compiled on every call and matched case-insensitively.
            Pattern pattern = Pattern.compile(expression,Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);
            if (matcher.matches()) {
                String groupIndex = matcher.group(7);
                if (groupIndex != null && groupIndex.length() == 11)
                    return groupIndex;
            }
        }
        return "";
    }

    /**
     * Maps one variant to a Variant at the given list position; any exception returns null instead
     * of a partly built variant. With price_in_cents, the compare-at and sale prices are divided
     * by 100, so 1999 becomes 19.99.
     */
    public static Variant createVariant(Context context, int position, Storefront.ProductVariant gVariant, boolean price_in_cents) {
        try {
            ArrayList<ProductOptions> productOptions = new ArrayList<ProductOptions>();
            float original_price=0;
            String variant_id = "";
            String barcode = "";
            float price= 0;
            float weight = 0;
            String sku = "";
            String weight_unit = "";
            String title = "";
            Variant variant = new Variant();
            // A missing compare-at price leaves original_price at 0, which also skips the discount
            // calculation below.
            if (gVariant.getCompareAtPrice() != null) {
                original_price = Float.parseFloat(gVariant.getCompareAtPrice().getAmount());
            }
            if (price_in_cents) {
                original_price = (original_price / 100);
            }
            // The variant id keeps the part after the ProductVariant gid prefix.
            variant_id=gVariant.getId().toString();
            if(variant_id.contains("gid://shopify/ProductVariant/")){
                variant_id=variant_id.replace("gid://shopify/ProductVariant/", "");
            }
            price=Float.parseFloat(gVariant.getPrice().getAmount());
            // Weight and weight unit stay 0 and empty when absent. Errors here are printed and the
            // variant is still built.
            try{
                if(gVariant.getWeight()!=null){
                    weight=gVariant.getWeight().floatValue();
                }
                if(gVariant.getWeightUnit()!=null){
                    weight_unit=gVariant.getWeightUnit().toString();
                }
                if (price_in_cents) {
                    price = (price / 100);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(gVariant.getSku()!=null){
                sku=gVariant.getSku();
            }
            if(!TextUtils.isEmpty(gVariant.getTitle())){
                title=gVariant.getTitle();
            }
            if (gVariant.getImage() != null) {
                ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<ImageInfo>();
                // An image entry is added only when its id text is non-empty. The variant still
                // gets a list, possibly empty, whenever an image object exists.
                if (!TextUtils.isEmpty(gVariant.getImage().getId().toString())) {
                    Storefront.Image image = gVariant.getImage();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(image.getUrl());
                    imageInfo.setOriginalSrc(image.getOriginalSrc());
                    imageInfo.setImageId(image.getId().toString());
                    imageInfoArrayList.add(imageInfo);
                }
                variant.setImageInfoArrayList(imageInfoArrayList);

            }
            // Each selected option becomes a ProductOptions whose name holds the chosen value, so
            // a size option set to M gives the name "M"; all of them share position 0.
            for (int i = 0; i < gVariant.getSelectedOptions().size(); i++) {
                Storefront.SelectedOption selectedOption = gVariant.getSelectedOptions().get(i);
                ProductOptions productOption = new ProductOptions();
                productOption.setPosition(0);
                productOption.setName(selectedOption.getValue());
                productOptions.add(productOption);
            }
            // The product id is set only when it carries the gid prefix; otherwise the variant has
            // no product id.
            if(gVariant.getProduct()!=null){
                String productId = gVariant.getProduct().getId().toString();
                if(productId.contains("gid://shopify/Product/")){
                    productId=productId.replace("gid://shopify/Product/", "");
                    variant.setProduct_id(productId);
                }
            }
            variant.setOptionList(productOptions);
            variant.setPosition(position);
            variant.setSku(sku);
            variant.setTitle(title);
            if (!TextUtils.isEmpty(gVariant.getBarcode())) {
                barcode = gVariant.getBarcode();
            }
            variant.setBarcode(barcode);
            variant.setWeight_unit(weight_unit);
            variant.setWeight(weight);
            variant.setVariants_Id(variant_id);

            // The quantity check is true when the variant is not available for sale, or when the
            // store gives the stock left of it (quantityAvailable); the quantity is that stock.
            Integer quantityAvailable = gVariant.getQuantityAvailable();
            variant.setQuantityCheck(!gVariant.getAvailableForSale() || (quantityAvailable != null && quantityAvailable > 0));

            // The quantity falls back to 0 when it is unknown or not positive.
            variant.setQuantity(quantityAvailable != null && quantityAvailable > 0 ? quantityAvailable : 0);
            variant.setOriginal_price(original_price);
            variant.setPrice(price);
            // The discount percent comes from the compare-at and sale prices: original 50 and
            // price 40 give ((50 - 40) * 100) / 50 = 20. It is skipped when there is no compare-at
            // price, because that value is the divisor.
            if (original_price != 0) {
                variant.setTotal_discount(((original_price-price)*100)/original_price);
            }
            // The raw allocation connection is kept so createProductModel can build subscription
            // options from it.
            variant.setSellingPlanAllocationConnection(gVariant.getSellingPlanAllocations());
            return variant;
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Builds variants in edge order and attaches parsed metafields when there are any. In global
     * mode every variant is kept; otherwise a variant is kept when showcase is on or it is
     * available for sale. Returns null when there are no edges. An exception stops the loop and
     * returns the variants added so far.
     */
    public static ArrayList<Variant> createVariantList(Context context, Storefront.ProductVariantConnection productVariantConnection, ArrayList<ImageInfo> imageList, boolean price_in_cents, boolean showcase, boolean isGlobalProductApp) {
        ArrayList<Variant> variantList = null;
        int variantCount = productVariantConnection.getEdges().size();
        EventTracker eventTracker = EventTracker.getInstance(context);
        if (variantCount != 0) {
            try {
                variantList = new ArrayList<Variant>(variantCount);
                for (int i = 0; i < variantCount; i++) {
                    Storefront.ProductVariant gVariant = productVariantConnection.getEdges().get(i).getNode();
                    // The position is the edge index, so skipped variants leave gaps in positions,
                    // for example 0 then 2.
                    Variant mapVariant = createVariant(context, i, gVariant, price_in_cents);
                    if (isGlobalProductApp) {
                        // Global mode keeps the variant whatever its availability, and still
                        // attaches metafields.
                        ArrayList<MetaFieldModel> metaFieldModelArrayList = eventTracker.parseMetaFields(gVariant.getMetafields());
                        if(metaFieldModelArrayList != null && metaFieldModelArrayList.size() > 0){
                            mapVariant.setMetaFieldModelArrayList(metaFieldModelArrayList);
                        }
                        variantList.add(mapVariant);
                    } else {
                        boolean showVariant = (showcase == true || gVariant.getAvailableForSale()) ? true : false;
                        if (showVariant) {
                            ArrayList<MetaFieldModel> metaFieldModelArrayList = eventTracker.parseMetaFields(gVariant.getMetafields());
                            if(metaFieldModelArrayList != null && metaFieldModelArrayList.size() > 0){
                                mapVariant.setMetaFieldModelArrayList(metaFieldModelArrayList);
                            }
                            variantList.add(mapVariant);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return variantList;
    }


    /**
     * Maps product options in order, with the position set to the index and the values set to the
     * option value names. Returns null for an empty list; an exception leaves the options mapped
     * before it.
     */
    private static ArrayList<ProductOptions> createProductOptions(List<Storefront.ProductOption> productOptionList) {
        ArrayList<ProductOptions> productOptionsArrayList = null;
        int count = productOptionList.size();
        if (count != 0) {
            try {
                productOptionsArrayList = new ArrayList<ProductOptions>(count);
                for (int i = 0; i < count; i++) {
                    Storefront.ProductOption productOption = productOptionList.get(i);
                    ProductOptions productOptions = new ProductOptions();
                    // The option id keeps its full gid form.
                    String id = productOption.getId().toString();
                    String name = productOption.getName();
                    ArrayList<String> options = new ArrayList<String>();
                    List<Storefront.ProductOptionValue> options_option_names = productOption.getOptionValues();
                    if (options_option_names != null) {
                        for (Storefront.ProductOptionValue opname : options_option_names) {
                            options.add(opname.getName());
                        }
                    }
                    productOptions.setOptions_id(id);
                    productOptions.setName(name);
                    productOptions.setPosition(i);
                    productOptions.setValues(options);
                    productOptionsArrayList.add(productOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return productOptionsArrayList;
    }

    /**
     * Maps images to ImageInfo with src and originalSrc both set to the image URL. Null edges give
     * an empty list, and the first failing image ends the loop, keeping the earlier ones.
     */
    private static ArrayList<ImageInfo> createImageInfoList(Storefront.ImageConnection imageConnection) {
        ArrayList<ImageInfo> imageInfoArrayList = null;
        int imageCount = 0;
        if (imageConnection.getEdges() != null) {
            imageCount = imageConnection.getEdges().size();
        }
        imageInfoArrayList = new ArrayList<ImageInfo>(imageCount);
        for (int j = 0; j < imageCount; j++) {
            try {
                Storefront.Image image = imageConnection.getEdges().get(j).getNode();
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setImageId(image.getId().toString());
                imageInfo.setSrc(image.getUrl());
                imageInfo.setOriginalSrc(image.getUrl());
                imageInfoArrayList.add(imageInfo);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return imageInfoArrayList;
    }

    /**
     * Uses the same mapping as createImageInfoList, but returns null when the product is
     * unavailable for sale and showProduct is false.
     */
    public static ArrayList<ImageInfo> getProductImages(Storefront.Product product, boolean showProduct) {
        boolean showVariant = (showProduct == true || product.getAvailableForSale()) ? true : false;
        if (showVariant) {
            Storefront.ImageConnection imageConnection = product.getImages();
            ArrayList<ImageInfo> imageInfoArrayList = null;
            int imageCount = 0;
            if (imageConnection.getEdges() != null) {
                imageCount = imageConnection.getEdges().size();
            }
            imageInfoArrayList = new ArrayList<ImageInfo>(imageCount);
            for (int j = 0; j < imageCount; j++) {
                try {
                    Storefront.Image image = imageConnection.getEdges().get(j).getNode();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setImageId(image.getId().toString());
                    imageInfo.setSrc(image.getUrl());
                    imageInfo.setOriginalSrc(image.getUrl());
                    imageInfoArrayList.add(imageInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            return imageInfoArrayList;
        } else {
            return null;
        }
    }

    /**
     * Wraps the token text and its expiry, converted to a Date; a null payload gives null.
     */
    public static Customer.CustomerAccessToken createCustomerAccessToken(
            Storefront.CustomerAccessToken customerAccessTokenCreatePayload) {
        Customer.CustomerAccessToken customerAccessToken = null;

        if (customerAccessTokenCreatePayload != null) {
            customerAccessToken = new Customer.CustomerAccessToken(customerAccessTokenCreatePayload.getAccessToken(), customerAccessTokenCreatePayload.getExpiresAt().toDate());
        }

        return customerAccessToken;
    }

    public static Customer createCustomer(Context context, Storefront.CustomerAccessToken accessToken, Storefront.Customer customer) {
        Customer.CustomerAccessToken customerAccessToken = createCustomerAccessToken(accessToken);
        Storefront.MailingAddress defaultStorefrontAddress = customer.getDefaultAddress();
        String defaultAddressId = "";
        if (defaultStorefrontAddress != null) {
            defaultAddressId = defaultStorefrontAddress.getId().toString();
            if (defaultAddressId.contains("gid://shopify/MailingAddress/")) {
                defaultAddressId = defaultAddressId.replace("gid://shopify/MailingAddress/", "");
                // The query part is cut only from ids that had the prefix.
                if (defaultAddressId.contains("?")) {
                    defaultAddressId = defaultAddressId.split("\\?")[0];
                }
            }
        }
        // A customer without a default address gets null here.
        AddressModel defaultAddress = null;
        if (defaultStorefrontAddress != null)
            defaultAddress = new AddressModel(defaultAddressId, defaultStorefrontAddress.getAddress1(), defaultStorefrontAddress.getAddress2(),
                    defaultStorefrontAddress.getPhone(), defaultStorefrontAddress.getCompany(), defaultStorefrontAddress.getFirstName(), defaultStorefrontAddress.getLastName(),
                    defaultStorefrontAddress.getZip(), defaultStorefrontAddress.getCountry(), defaultStorefrontAddress.getCity(), defaultStorefrontAddress.getProvince(),
                    defaultStorefrontAddress.getCountryCode());
        if (defaultStorefrontAddress != null) {
            defaultAddress.setEncoded_id(defaultStorefrontAddress.getId().toString());
        }

        List<AddressModel> addresses = new ArrayList<>();
        // Null address nodes are skipped, and the list keeps the response order.
        if (customer.getAddresses().getEdges() != null && customer.getAddresses().getEdges().size() > 0) {
            List<Storefront.MailingAddressEdge> addressEdges = customer.getAddresses().getEdges();
            for (int j = 0; j < addressEdges.size(); j++) {
                Storefront.MailingAddress mailingAddress = addressEdges.get(j).getNode();
                if (mailingAddress != null) {
                    String address_id = "";
                    address_id = mailingAddress.getId().toString();
                    if (address_id.contains("gid://shopify/MailingAddress/")) {
                        address_id = address_id.replace("gid://shopify/MailingAddress/", "");
                        if (address_id.contains("?")) {
                            address_id = address_id.split("\\?")[0];
                        }
                    }
                    AddressModel addressModel = new AddressModel(address_id, mailingAddress.getAddress1(), mailingAddress.getAddress2(), mailingAddress.getPhone(), mailingAddress.getCompany(),
                            mailingAddress.getFirstName(), mailingAddress.getLastName(), mailingAddress.getZip(), mailingAddress.getCountry(), mailingAddress.getCity(), mailingAddress.getProvince(), mailingAddress.getCountryCode());
                    addressModel.setEncoded_id(mailingAddress.getId().toString());
                    addresses.add(addressModel);
                }
            }
        }
        List<Customer.Order> orderList = createOrders(context, customer.getOrders());
        Customer.MailingAddresses mailingAddresses = new Customer.MailingAddresses(addresses);
        // The customer id keeps the part after the gid prefix.
        String customerId = customer.getId().toString();
        if (customerId.contains("gid://shopify/Customer/")) {
            customerId = customerId.replace("gid://shopify/Customer/", "");
        }
        Customer currentCustomer = new Customer(customerId, customerAccessToken, customer.getFirstName(), customer.getLastName(), customer.getEmail(), defaultAddress, mailingAddresses, orderList, customer.getTags());
        return currentCustomer;
    }

    /**
     * Performs the same mapping as the overload above, but uses the token as given.
     */
    public static Customer createCustomer(Context context, Customer.CustomerAccessToken accessToken, Storefront.Customer customer) {
        Storefront.MailingAddress defaultStorefrontAddress = customer.getDefaultAddress();
        String defaultAddressId = "";
        if (defaultStorefrontAddress != null) {
            defaultAddressId = defaultStorefrontAddress.getId().toString();
            if (defaultAddressId.contains("gid://shopify/MailingAddress/")) {
                defaultAddressId = defaultAddressId.replace("gid://shopify/MailingAddress/", "");
                if (defaultAddressId.contains("?")) {
                    defaultAddressId = defaultAddressId.split("\\?")[0];
                }
            }
        }
        AddressModel defaultAddress = null;
        if (defaultStorefrontAddress != null)
            defaultAddress = new AddressModel(defaultAddressId, defaultStorefrontAddress.getAddress1(), defaultStorefrontAddress.getAddress2(),
                    defaultStorefrontAddress.getPhone(), defaultStorefrontAddress.getCompany(), defaultStorefrontAddress.getFirstName(), defaultStorefrontAddress.getLastName(),
                    defaultStorefrontAddress.getZip(), defaultStorefrontAddress.getCountry(), defaultStorefrontAddress.getCity(), defaultStorefrontAddress.getProvince(),
                    defaultStorefrontAddress.getCountryCode());
        if (defaultStorefrontAddress != null) {
            defaultAddress.setEncoded_id(defaultStorefrontAddress.getId().toString());
        }

        List<AddressModel> addresses = new ArrayList<>();
        if (customer.getAddresses().getEdges() != null && customer.getAddresses().getEdges().size() > 0) {
            List<Storefront.MailingAddressEdge> addressEdges = customer.getAddresses().getEdges();
            for (int j = 0; j < addressEdges.size(); j++) {
                Storefront.MailingAddress mailingAddress = addressEdges.get(j).getNode();
                if (mailingAddress != null) {
                    String address_id = "";
                    address_id = mailingAddress.getId().toString();
                    if (address_id.contains("gid://shopify/MailingAddress/")) {
                        address_id = address_id.replace("gid://shopify/MailingAddress/", "");
                        if (address_id.contains("?")) {
                            address_id = address_id.split("\\?")[0];
                        }
                    }
                    AddressModel addressModel = new AddressModel(address_id, mailingAddress.getAddress1(), mailingAddress.getAddress2(), mailingAddress.getPhone(), mailingAddress.getCompany(),
                            mailingAddress.getFirstName(), mailingAddress.getLastName(), mailingAddress.getZip(), mailingAddress.getCountry(), mailingAddress.getCity(), mailingAddress.getProvince(), mailingAddress.getCountryCode());
                    addressModel.setEncoded_id(mailingAddress.getId().toString());
                    addresses.add(addressModel);
                }
            }
        }
        String customerId = customer.getId().toString();
        if (customerId.contains("gid://shopify/Customer/")) {
            customerId = customerId.replace("gid://shopify/Customer/", "");
        }
        Customer.MailingAddresses mailingAddresses = new Customer.MailingAddresses(addresses);
        Customer currentCustomer = new Customer(customerId, accessToken, customer.getFirstName(), customer.getLastName(), customer.getEmail(), defaultAddress, mailingAddresses, createOrders(context, customer.getOrders()), customer.getTags());
        return currentCustomer;
    }

    /**
     * Null or empty connections give an empty list. Orders for which createOrder returns null are
     * left out.
     */
    public static List<Customer.Order> createOrders(Context context, Storefront.OrderConnection customerOrders) {
        List<Customer.Order> orders = new ArrayList<>();
        if (customerOrders != null && customerOrders.getEdges() != null && customerOrders.getEdges().size() > 0) {
            List<Storefront.OrderEdge> edges = customerOrders.getEdges();
            for (int i = 0; i < edges.size(); i++) {
                Customer.Order order = createOrder(context, edges.get(i).getNode());
                if (order != null) {
                    orders.add(order);
                }
            }
        }
        return orders;
    }

    /**
     * Maps an order with its line items and successful fulfillments; null input gives null. A line
     * item's price starts as the variant price and is replaced by the discounted total when
     * present, and ids lose their gid prefixes. Any exception while reading line items ends that
     * loop and keeps the items already built.
     */
    public static Customer.Order createOrder(Context context, Storefront.Order storefrontOrder) {
        if (storefrontOrder != null) {

            /*Creating list of lineItems*/
            ArrayList<LineItem> lineItems = new ArrayList<LineItem>();
            try {
                if (storefrontOrder.getLineItems().getEdges() != null && storefrontOrder.getLineItems().getEdges().size() > 0) {
                    List<Storefront.OrderLineItemEdge> edges = storefrontOrder.getLineItems().getEdges();
                    for (int m = 0; m < edges.size(); m++) {
                        Storefront.OrderLineItem orderLineItem = edges.get(m).getNode();
                        if (orderLineItem != null) {
                            String variant_id = "";
                            String product_id = "";
                            String title = "";
                            String varaint_title = "";
                            ImageInfo imageInfo = new ImageInfo();
                            BigDecimal price = new BigDecimal(0);
                            // Without a variant, the ids and variant title stay empty, the image
                            // is blank and the price starts at 0.
                            if (orderLineItem.getVariant() != null) {
                                Storefront.ProductVariant variant = orderLineItem.getVariant();
                                variant_id = variant.getId().toString();
                                if(variant_id.contains("gid://shopify/ProductVariant/")){
                                    variant_id = variant_id.replace("gid://shopify/ProductVariant/", "");
                                }
                                varaint_title = variant.getTitle();
                                if (orderLineItem.getVariant().getPrice() != null) {
                                    price = new BigDecimal(orderLineItem.getVariant().getPrice().getAmount());
                                }
                                if (variant.getProduct() != null && variant.getProduct().getId() != null) {
                                    String productGid = variant.getProduct().getId().toString();
                                    if(productGid.contains("gid://shopify/Product/")){
                                        product_id = productGid.replace("gid://shopify/Product/", "");
                                    }
                                }
                                if (variant.getImage() != null) {
                                    Storefront.Image image = variant.getImage();
                                    imageInfo.setSrc(image.getUrl());
                                    imageInfo.setImageId(image.getId().toString());
                                }
                            }

                            if (orderLineItem.getDiscountedTotalPrice() != null) {
                                price = new BigDecimal(orderLineItem.getDiscountedTotalPrice().getAmount());
                            }
                            title = orderLineItem.getTitle();
                            // Custom attributes become an ordered key-value map through
                            // createAttributeMap.
                            LineItem lineItem = new LineItem(variant_id, product_id, title, varaint_title,
                                    orderLineItem.getQuantity(), null, price, imageInfo,
                                    createAttributeMap(orderLineItem.getCustomAttributes()));
                            lineItems.add(lineItem);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            /*Creating list of fulfillments*/
            ArrayList<Fulfillment> fulfillments = new ArrayList<>();
            ArrayList<LineItem> fulfillmentLineitems = new ArrayList<>();
            // Each successful fulfillment with at least one line item becomes a Fulfillment with
            // its own fresh item list. Fulfillments with no items are not added.
            if (storefrontOrder.getSuccessfulFulfillments() != null && storefrontOrder.getSuccessfulFulfillments().size() > 0) {
                List<Storefront.Fulfillment> successfulFulfillments = storefrontOrder.getSuccessfulFulfillments();
                for (int j = 0; j < storefrontOrder.getSuccessfulFulfillments().size(); j++) {

                    String gTypeName = storefrontOrder.getSuccessfulFulfillments().get(j).getGraphQlTypeName();

                    if (storefrontOrder.getSuccessfulFulfillments().get(j).getFulfillmentLineItems().getEdges() != null && storefrontOrder.getSuccessfulFulfillments().get(j).getFulfillmentLineItems().getEdges().size() > 0) {
                        List<Storefront.FulfillmentLineItemEdge> fulfillmentLineItemEdges = storefrontOrder.getSuccessfulFulfillments().get(j).getFulfillmentLineItems().getEdges();
                        fulfillmentLineitems = new ArrayList<>();

                        for (int k = 0; k < fulfillmentLineItemEdges.size(); k++) {

                            // The order line behind each fulfillment line supplies the ids, title,
                            // image and attributes.
                            Storefront.OrderLineItem fullfilmentlineItem = storefrontOrder.getSuccessfulFulfillments().get(j).getFulfillmentLineItems().getEdges().get(k).getNode().getLineItem();

                            if (fullfilmentlineItem != null) {
                                String fullfillmentvariant_id = "";
                                String fullfillmentproduct_id = "";
                                String fullfillmenttitle = "";
                                String fullfillmentvaraint_title = "";
                                ImageInfo fullfillmentimageInfo = new ImageInfo();
                                BigDecimal fullfillmentprice = new BigDecimal(0);
                                if (fullfilmentlineItem.getVariant() != null) {
                                    Storefront.ProductVariant fulfilvariant = fullfilmentlineItem.getVariant();
                                    fullfillmentvariant_id = fulfilvariant.getId().toString();
                                    if(fullfillmentvariant_id.contains("gid://shopify/ProductVariant/")){
                                        fullfillmentvariant_id = fullfillmentvariant_id.replace("gid://shopify/ProductVariant/", "");
                                    }
                                    fullfillmentvaraint_title = fulfilvariant.getTitle();
                                    if (fullfilmentlineItem.getVariant().getPrice() != null && fullfilmentlineItem.getVariant().getPrice().getAmount() != null) {
                                        fullfillmentprice = new BigDecimal(fullfilmentlineItem.getVariant().getPrice().getAmount());
                                    }

                                    if (fulfilvariant.getProduct() != null && fulfilvariant.getProduct().getId() != null) {
                                        String productGid = fulfilvariant.getProduct().getId().toString();
                                        if(productGid.contains("gid://shopify/Product/")){
                                            fullfillmentproduct_id = productGid.replace("gid://shopify/Product/", "");
                                        }
                                    }
                                    if (fulfilvariant.getImage() != null) {
                                        Storefront.Image image = fulfilvariant.getImage();
                                        fullfillmentimageInfo.setSrc(image.getUrl());
                                        fullfillmentimageInfo.setImageId(image.getId().toString());
                                    }
                                }

                                fullfillmenttitle = fullfilmentlineItem.getTitle();

                                Double fullfilmentdiscountAmount = 0.0;


                                // qty is the quantity in this fulfillment, while quantity below is
                                // the whole order line's quantity.
                                int qty = fulfillmentLineItemEdges.get(k).getNode().getQuantity();

                                // The fulfilled part is charged at the discounted unit price. For
                                // example, an original total of 30, a discounted total of 24 and a
                                // line quantity of 3 with a qty of 2 give a unit discount of 2 and
                                // a price of 30 / 3 * 2 - 2 * 2 = 16. The line quantity is a
                                // divisor, so it must be non-zero. Without a discounted total, the
                                // variant's unit price is kept.
                                if (fullfilmentlineItem.getDiscountedTotalPrice() != null) {

                                    Double originalPrice = Double.parseDouble(fullfilmentlineItem.getOriginalTotalPrice().getAmount());
                                    Double discountedPrice = Double.valueOf(fullfilmentlineItem.getDiscountedTotalPrice().getAmount());

                                    int quantity = fullfilmentlineItem.getQuantity();

                                    Double unitPriceDiscount = (originalPrice - discountedPrice) / quantity;
                                    Double totalDiscount = (originalPrice / quantity * qty) - (unitPriceDiscount * qty);
                                    fullfillmentprice = new BigDecimal(totalDiscount);
                                }

                                LineItem lineItem = new LineItem(fullfillmentvariant_id, fullfillmentproduct_id, fullfillmenttitle, fullfillmentvaraint_title,
                                        qty,
                                        null, fullfillmentprice, fullfillmentimageInfo,
                                        createAttributeMap(fullfilmentlineItem.getCustomAttributes()));

                                fulfillmentLineitems.add(lineItem);

                            }

                        }



                        // A missing tracking company, number or URL is stored as the text "null".
                        // Only the first tracking info entry is read.
                        String tackingCompany = storefrontOrder.getSuccessfulFulfillments().get(j).getTrackingCompany() != null ? storefrontOrder.getSuccessfulFulfillments().get(j).getTrackingCompany() : "null";
                        String trackingNumber = storefrontOrder.getSuccessfulFulfillments().get(j).getTrackingInfo() != null && storefrontOrder.getSuccessfulFulfillments().get(j).getTrackingInfo().size() > 0 ? storefrontOrder.getSuccessfulFulfillments().get(j).getTrackingInfo().get(0).getNumber() : "null";
                        String trackingUrl = "null";
                        if (storefrontOrder.getSuccessfulFulfillments().get(j).getTrackingInfo() != null && storefrontOrder.getSuccessfulFulfillments().get(j).getTrackingInfo().size() > 0) {
                            trackingUrl = storefrontOrder.getSuccessfulFulfillments().get(j).getTrackingInfo().get(0).getUrl();
                        }
                        Fulfillment fulfillment = new Fulfillment(tackingCompany, trackingNumber, trackingUrl, fulfillmentLineitems);
                        fulfillments.add(fulfillment);

                    }
                }
            }

            // The order id drops the gid prefix and is cut at the first "?"; the full id is also
            // passed to the Order.
            String order_id = "";
            if (storefrontOrder.getId() != null) {
                order_id = storefrontOrder.getId().toString();
                if (order_id.contains("gid://shopify/Order/")) {
                    order_id = order_id.replace("gid://shopify/Order/", "");
                }
                order_id=order_id.split("\\?")[0];
            }

            String orderCreatedAt="";
            if(storefrontOrder.getCanceledAt()!=null){
                orderCreatedAt=storefrontOrder.getCanceledAt().toString();
            }

            // The processed date, total price, currency and fulfillment status are read directly,
            // so the response must include them. A missing financial status becomes an empty
            // string.
            Customer.Order order = new Customer.Order(order_id, storefrontOrder.getId().toString(), storefrontOrder.getOrderNumber(), storefrontOrder.getEmail(), storefrontOrder.getName(), storefrontOrder.getProcessedAt().toDate(),
                    storefrontOrder.getCustomerUrl(), storefrontOrder.getStatusUrl(), new BigDecimal(storefrontOrder.getTotalPrice().getAmount()), lineItems,
                    storefrontOrder.getFinancialStatus() != null ? storefrontOrder.getFinancialStatus().toString() : "",
                    storefrontOrder.getFulfillmentStatus().toString(),storefrontOrder.getTotalPrice().getCurrencyCode().toString(),fulfillments);
            return order;
        }
        return null;
    }

    /**
     * Maps a cart to a Cart: one CartLineItem per line, in order, carrying subscription JSON,
     * discounts, attributes and stock flags, followed by the cart-level ids, codes, costs and
     * buyer country. Every line's merchandise must be a product variant, since each is cast to
     * ProductVariant.
     */
    public static Cart createCart(Storefront.Cart storefrontCart) {
        List<CartLineItem> lineItems = new ArrayList<>();
        List<Storefront.CartDiscountAllocation> discountAllocations = storefrontCart.getDiscountAllocations();

        /*making cart line item*/
        for (int i=0;i<storefrontCart.getLines().getEdges().size();i++) {
            Storefront.BaseCartLineEdge lineEdgeNode = storefrontCart.getLines().getEdges().get(i);
            int quantity = lineEdgeNode.getNode().getQuantity();
            String cartLineId = lineEdgeNode.getNode().getId().toString();
            Storefront.BaseCartLine baseCartLine = lineEdgeNode.getNode();
            String subscriptionPeriod = "";
            String selIdStr = "";
                // For a line bought with a selling plan, subscriptionPeriod becomes a JSON string
                // with planName, currencyStr, symbolStr, discountStr and price. Lines without a
                // plan keep an empty subscriptionPeriod and selIdStr.
                if (baseCartLine.getSellingPlanAllocation() != null) {
                    Storefront.SellingPlanAllocation planAllocationNode = baseCartLine.getSellingPlanAllocation();
                    String sellingPlanName = planAllocationNode.getSellingPlan().getName() ;
                    ID id = planAllocationNode.getSellingPlan().getId();
                    selIdStr = planAllocationNode.getSellingPlan().getId().toString();
                    String eventPrice = "";
                    // eventPrice ends as the price of the last allocation adjustment, or stays
                    // empty when there are none.
                    for (Storefront.SellingPlanAllocationPriceAdjustment adjustment : planAllocationNode.getPriceAdjustments()) {
                        eventPrice = adjustment.getPrice().getAmount();
                        String compareAtPrice = adjustment.getCompareAtPrice().getAmount();
                        String perDeliveryPrice = adjustment.getPerDeliveryPrice().getAmount();
                    }
                    // The discount is described from the plan's first price adjustment.
                    if (planAllocationNode.getSellingPlan().getPriceAdjustments().size() > 0) {
                        Storefront.SellingPlanPriceAdjustmentValue priceAdjustmentValue = planAllocationNode.getSellingPlan().getPriceAdjustments().get(0).getAdjustmentValue();
                        String discountTag = "";
                        String discountValue = "";
                        String currency ="";
                        if (priceAdjustmentValue instanceof Storefront.SellingPlanFixedPriceAdjustment) {
                            //this is fixed price
                            Storefront.SellingPlanFixedPriceAdjustment sellingPlanFixedPriceAdjustment = (Storefront.SellingPlanFixedPriceAdjustment) priceAdjustmentValue;
                            currency = sellingPlanFixedPriceAdjustment.getPrice().getCurrencyCode().name();
                            discountValue = sellingPlanFixedPriceAdjustment.getPrice().getAmount();
                            discountTag = "fixedPrice";
                        }
                        else if (priceAdjustmentValue instanceof Storefront.SellingPlanFixedAmountPriceAdjustment) {
                            //this is amount off
                            Storefront.SellingPlanFixedAmountPriceAdjustment sellingPlanFixedAmountPriceAdjustment = (Storefront.SellingPlanFixedAmountPriceAdjustment) priceAdjustmentValue;
                            currency = sellingPlanFixedAmountPriceAdjustment.getAdjustmentAmount().getCurrencyCode().name();
                            discountValue = sellingPlanFixedAmountPriceAdjustment.getAdjustmentAmount().getAmount();
                            discountTag = "fixedAmount";
                        }
                        else if (priceAdjustmentValue instanceof Storefront.SellingPlanPercentagePriceAdjustment) {
                            //this is percentage off
                            Storefront.SellingPlanPercentagePriceAdjustment sellingPlanPercentagePriceAdjustment = (Storefront.SellingPlanPercentagePriceAdjustment) priceAdjustmentValue;
                            discountValue = sellingPlanPercentagePriceAdjustment.getAdjustmentPercentage().toString();
                            discountTag = "percent";
                            // Percentage plans set the currency text to "$" directly.
                            currency = "$";
                        }

                        // USD is shown as "$"; other codes stay as ISO text.
                        if(currency.equalsIgnoreCase("USD")){
                            currency = "$";
                        }

                        // Fixed price and fixed amount put "$" before the value, while percentages
                        // put "%" after it. For example, an amount of 5.00 gives "$5.00" and a
                        // percentage of 10 gives "10%".
                        String percent = "%";
                        if(discountTag.equalsIgnoreCase("fixedPrice") || discountTag.equalsIgnoreCase("fixedAmount")){
                            percent = "$";
                        }

                        String discountSymbol =   (percent).equalsIgnoreCase("$")?(percent+ (discountValue)):((discountValue)  +percent);


                        JSONObject discountJson = null;
                        try {
                            discountJson = new JSONObject();
                            discountJson.put("planName",sellingPlanName);
                            discountJson.put("currencyStr",currency);
                            discountJson.put("symbolStr",percent);//SYMBOL
                            discountJson.put("discountStr",discountSymbol);//DISCOUNT WITH SYMBOL
                            discountJson.put("price",eventPrice);//PRICE
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String d ="";
                        if (discountJson != null){d = discountJson.toString();}
                        Logger.d("SUBDISCOUNT",""+d);
                        subscriptionPeriod = d;
                    }else{
                        // A plan without price adjustments gets a zero discount: "0%" with price
                        // "0".
                        JSONObject discountJson = null;
                        try {
                            discountJson = new JSONObject();
                            discountJson.put("planName",sellingPlanName);
                            discountJson.put("currencyStr","$");
                            discountJson.put("symbolStr","%");
                            discountJson.put("discountStr","0%");
                            discountJson.put("price","0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String d ="";
                        if (discountJson != null){d = discountJson.toString();}
                        Logger.d("SUBDISCOUNT"," after : "+d);
                        subscriptionPeriod = d;
                    }
                }else{
                    Logger.d("SUBDISCOUNT",""+""+selIdStr);
                }

            // The variant and product ids are kept in full gid form here, unlike in the product
            // mapper.
            Storefront.ProductVariant variant = (Storefront.ProductVariant) lineEdgeNode.getNode().getMerchandise();
            Logger.log("ProductPrice",variant.getTitle()+"..."+cartLineId);
            String variantId = variant.getId().toString();
            String variantTitle = variant.getTitle();
            String productId = variant.getProduct().getId().toString();
            // A missing product type becomes an empty string.
            String productType = variant.getProduct().getProductType()!= null ? variant.getProduct().getProductType() : "";
            String productTitle = variant.getProduct().getTitle();
            String amount = variant.getPrice().getAmount();
            // quantityCheck holds the variant's currentlyNotInStock flag.
            boolean quantityCheck = variant.getCurrentlyNotInStock();
            boolean availableForSale = variant.getAvailableForSale();
            // Stays -1 unless the quantity is reported and the variant is not available for sale.
            int availableQuantity = -1;
            if (variant.getQuantityAvailable() != null && !availableForSale) {
                availableQuantity = variant.getQuantityAvailable();
            }
            // The line's image is the product's featured image when it has a URL, and null
            // otherwise.
            ImageInfo imageInfo = null;
            if(variant.getProduct().getFeaturedImage() != null && !TextUtils.isEmpty(variant.getProduct().getFeaturedImage().getUrl())){
                imageInfo = new ImageInfo();
                imageInfo.setImageId(variant.getProduct().getFeaturedImage().getId().toString());
                imageInfo.setSrc(variant.getProduct().getFeaturedImage().getUrl());
                imageInfo.setOriginalSrc(variant.getProduct().getFeaturedImage().getUrl());
            }
            List<CartLineItem.CartDiscountAllocation> discountAllocationList = new ArrayList<>();

            List<Storefront.CartDiscountAllocation> cartLineDiscountAllocations = lineEdgeNode.getNode().getDiscountAllocations();

            // Line-level discounts: custom allocations keep their title, code allocations get a
            // null title, and any other type is cast as automatic and keeps its title.
            if(cartLineDiscountAllocations!=null && cartLineDiscountAllocations.size()>0) {
                for (Storefront.CartDiscountAllocation cartDiscountAllocation : cartLineDiscountAllocations) {
                    if (cartDiscountAllocation.getGraphQlTypeName().equalsIgnoreCase("CartCustomDiscountAllocation")) {
                        Storefront.CartCustomDiscountAllocation cartCustomDiscountAllocation = (Storefront.CartCustomDiscountAllocation) cartDiscountAllocation;
                        discountAllocationList.add(new CartLineItem.CartDiscountAllocation(new BigDecimal(cartCustomDiscountAllocation.getDiscountedAmount().getAmount()), cartCustomDiscountAllocation.getTitle()));
                    } else if (cartDiscountAllocation.getGraphQlTypeName().equalsIgnoreCase("CartCodeDiscountAllocation")) {
                        discountAllocationList.add(new CartLineItem.CartDiscountAllocation(new BigDecimal(cartDiscountAllocation.getDiscountedAmount().getAmount()), null));
                    } else {
                        Storefront.CartAutomaticDiscountAllocation cartAutomaticDiscountAllocation = (Storefront.CartAutomaticDiscountAllocation) cartDiscountAllocation;
                        discountAllocationList.add(new CartLineItem.CartDiscountAllocation(new BigDecimal(cartAutomaticDiscountAllocation.getDiscountedAmount().getAmount()), cartAutomaticDiscountAllocation.getTitle()));
                    }

                }
            }
            // Cart-level allocations are paired with lines by position: the allocation at index i
            // goes to line i, and lines beyond the allocation count get none. Automatic and custom
            // allocations keep their title, and every other type gets a null title.
            if(discountAllocations!=null && discountAllocations.size()>0 ) {
                if (i<discountAllocations.size()&& discountAllocations.get(i)!=null) {
                    if (discountAllocations.get(i).getGraphQlTypeName().equalsIgnoreCase("CartAutomaticDiscountAllocation")) {
                        Storefront.CartAutomaticDiscountAllocation cartAutomaticDiscountAllocation = (Storefront.CartAutomaticDiscountAllocation) discountAllocations.get(i);
                        discountAllocationList.add(new CartLineItem.CartDiscountAllocation(new BigDecimal(cartAutomaticDiscountAllocation.getDiscountedAmount().getAmount()), cartAutomaticDiscountAllocation.getTitle()));
                    } else if (discountAllocations.get(i).getGraphQlTypeName().equalsIgnoreCase("CartCustomDiscountAllocation")) {
                        Storefront.CartCustomDiscountAllocation cartCustomDiscountAllocation = (Storefront.CartCustomDiscountAllocation) discountAllocations.get(i);
                        discountAllocationList.add(new CartLineItem.CartDiscountAllocation(new BigDecimal(cartCustomDiscountAllocation.getDiscountedAmount().getAmount()), cartCustomDiscountAllocation.getTitle()));
                    } else {
                        discountAllocationList.add(new CartLineItem.CartDiscountAllocation(new BigDecimal(discountAllocations.get(i).getDiscountedAmount().getAmount()), null));
                    }
                }
            }

            CartLineItem lineItem = new CartLineItem(cartLineId,selIdStr,  variantId, productId, productTitle,variantTitle , quantity, new BigDecimal(amount), discountAllocationList, createAttributeMap(lineEdgeNode.getNode().getAttributes()), quantityCheck, availableForSale, subscriptionPeriod, productType, availableQuantity, imageInfo);
            lineItems.add(lineItem);
        }

        // userId is the buyer's full customer id when the cart has one, and null otherwise.
        String userId = null;
        if (storefrontCart.getBuyerIdentity().getCustomer() != null) {
            Storefront.Customer storeCustomer = storefrontCart.getBuyerIdentity().getCustomer();
            userId = storeCustomer.getId().toString();
        }
        String webUrl = storefrontCart.getCheckoutUrl();

        // Discount codes stay null when the response has none, via ListUtils.mapAll over
        // createDiscountCode.
        List<Cart.CartDiscountCode> discountCodes = null;
        if (storefrontCart.getDiscountCodes() != null) {
            discountCodes = ListUtils.mapAll(storefrontCart.getDiscountCodes(), code -> createDiscountCode(code));
        }
        // The tax and duty totals are null when absent, and the country code is empty when absent;
        // the subtotal and total below are read directly and must be present.
        BigDecimal totalTaxAmount = null;
        if (storefrontCart.getCost().getTotalTaxAmount() != null) {
            totalTaxAmount = new BigDecimal(storefrontCart.getCost().getTotalTaxAmount().getAmount());
        }
        BigDecimal totalDutyAmount = null;
        if (storefrontCart.getCost().getTotalDutyAmount() != null) {
            totalDutyAmount = new BigDecimal(storefrontCart.getCost().getTotalDutyAmount().getAmount());
        }
        String countryCode = "";
        if (storefrontCart.getBuyerIdentity().getCountryCode() != null) {
            countryCode = storefrontCart.getBuyerIdentity().getCountryCode().toString();
        }
        return new Cart(storefrontCart.getId().toString(), userId, discountCodes, lineItems, webUrl,
                new BigDecimal(storefrontCart.getCost().getSubtotalAmount().getAmount()), new BigDecimal(storefrontCart.getCost().getTotalAmount().getAmount()), createAttributeMap(storefrontCart.getAttributes()),
                totalTaxAmount,
                totalDutyAmount,
                countryCode
        );
    }

    /**
     * Keeps the code text and whether it applies to the cart.
     */
    private static Cart.CartDiscountCode createDiscountCode(Storefront.CartDiscountCode code) {
        return new Cart.CartDiscountCode(
                code.getApplicable(),
                code.getCode());
    }

    //util method
    private static LinkedHashMap<String, String> createAttributeMap(List<Storefront.Attribute> attributes) {
        // Builds an insertion-ordered map of attribute keys to values. Null or empty input gives
        // an empty map, and a repeated key keeps its last value.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (attributes != null && attributes.size() > 0) {
            for (Storefront.Attribute attribute : attributes) {
                map.put(attribute.getKey(), attribute.getValue());
            }
        }
        return map;
    }

    /**
     * Builds shop settings from the shop name and its payment settings. Accepted card brands are
     * converted by name to CardType and gathered in a set, so repeats collapse.
     */
    public static ShopSettings createShopSettings(Storefront.Shop shopResponse) {
        HashSet<CardType> cardBrands = new HashSet<>(ListUtils.mapAll(shopResponse.getPaymentSettings().getAcceptedCardBrands(), cb -> toCardBrand(cb)));
        return new ShopSettings(
                shopResponse.getName(),
                cardBrands,
                shopResponse.getPaymentSettings().getCountryCode().name(),
                shopResponse.getPaymentSettings().getCardVaultUrl(),
                shopResponse.getPaymentSettings().getCurrencyCode().name()
        );

    }

    /**
     * Looks the brand up by its enum constant name.
     */
    private static CardType toCardBrand(Storefront.CardBrand cb) {
        return CardType.fromName(cb.name());
    }

    /**
     * Refreshes the variants of products already in the list. Each response node is cast to a
     * Product, matched by its id without the gid prefix, and its variant list is rebuilt with
     * showcase false, so outside global mode unavailable variants are dropped. The list is changed
     * in place and returned. Null is returned for empty input or on any exception, even after some
     * products were updated.
     */
    public static ArrayList<ProductModel> updateProductVariants(Context context, List<Storefront.Node> responseNodes, ArrayList<ProductModel> productModelArrayList, boolean isGlobalProductApp) {

        try {
            if (responseNodes != null && responseNodes.size() > 0) {
                for (int i = 0; i < responseNodes.size(); i++) {
                    Storefront.Product product;
                    if (responseNodes.get(i) != null) {
                        product = (Storefront.Product) responseNodes.get(i);
                        String productId = product.getId().toString();
                        if(productId.contains("gid://shopify/Product/")) {
                            productId =productId.replace("gid://shopify/Product/", "");
                        }
                        ProductModel productModel;
                        for(int j = 0; j< productModelArrayList.size(); j++) {
                            productModel = productModelArrayList.get(j);
                            if(productId.equals(productModel.getProduct_id())) {
                                productModel.getVariantList().clear();
                                // showcase is false here, unlike in createProductModel, so the
                                // per-screen out-of-stock setting does not apply.
                                productModel.setVariantList(createVariantList(context, product.getVariants(), null, false, false, isGlobalProductApp));
                                // Stops at the first model with that id, so only one model per
                                // product is updated.
                                break;
                            }
                        }
                    }
                }
                return productModelArrayList;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Refreshes the title, and the metafields when any are parsed, on the first model whose id
     * matches each response product. It follows the same in-place and null-return rules as
     * updateProductVariants.
     */
    public static ArrayList<ProductModel> updateProductDetails(Context context, List<Storefront.Node> responseNodes, ArrayList<ProductModel> productModelArrayList, boolean b, String image_width) {
        try {
            if (responseNodes != null && responseNodes.size() > 0) {
                for (int i = 0; i < responseNodes.size(); i++) {
                    Storefront.Product product;
                    if (responseNodes.get(i) != null) {
                        product = (Storefront.Product) responseNodes.get(i);
                        String productId = product.getId().toString();
                        if(productId.contains("gid://shopify/Product/")) {
                            productId =productId.replace("gid://shopify/Product/", "");
                        }
                        // Metafields are parsed once per node, before the search, even when no
                        // model matches.
                        ArrayList<MetaFieldModel> metaFieldModelArrayList = EventTracker.getInstance(context).parseMetaFields(product.getMetafields());
                        ProductModel productModel;
                        for(int j = 0; j< productModelArrayList.size(); j++) {
                            productModel = productModelArrayList.get(j);
                            if(productId.equals(productModel.getProduct_id())) {
                                if(metaFieldModelArrayList != null && metaFieldModelArrayList.size() > 0){
                                    productModel.setMetaFieldModelArrayList(metaFieldModelArrayList);
                                }
                                productModel.setTitle(product.getTitle());
                                break;
                            }
                        }
                    }
                }
                return productModelArrayList;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Collects shop policies into a JSON array in a fixed order: privacy, subscription, shipping,
     * refund, terms of service. Each entry has body, handle, title and url and is added only when
     * its body is non-empty. A failure on one policy skips just that policy, and a null shop gives
     * null.
     */
    public static JSONArray createPolicies(Storefront.Shop shop) {


        JSONArray jsonArray = new JSONArray();
        if(shop != null){
            if(shop.getPrivacyPolicy() != null) {
                try {
                    JSONObject object = new JSONObject();
                    String body = "";
                    String url = "";
                    String title = "";
                    String handle = "";

                    body = shop.getPrivacyPolicy().getBody();
                    url = shop.getPrivacyPolicy().getUrl();
                    title = shop.getPrivacyPolicy().getTitle();
                    handle = shop.getPrivacyPolicy().getHandle();


                    object.put("body", body);
                    object.put("handle", handle);
                    object.put("title", title);
                    object.put("url", url);
                    if (!TextUtils.isEmpty(body)) {
                        jsonArray.put(object);
                    }
                }catch (Exception e){

                }
            }

            if(  shop.getSubscriptionPolicy()!= null) {
                try {
                    JSONObject object = new JSONObject();
                    String body = "";
                    String url = "";
                    String title = "";
                    String handle = "";

                    body =   shop.getSubscriptionPolicy().getBody();
                    url =   shop.getSubscriptionPolicy().getUrl();
                    title =   shop.getSubscriptionPolicy().getTitle();
                    handle =   shop.getSubscriptionPolicy().getHandle();


                    object.put("body", body);
                    object.put("handle", handle);
                    object.put("title", title);
                    object.put("url", url);
                    if (!TextUtils.isEmpty(body)) {
                        jsonArray.put(object);
                    }
                }catch (Exception e){

                }
            }
            if(shop.getShippingPolicy()!= null) {
                try {
                    JSONObject object = new JSONObject();
                    String body = "";
                    String url = "";
                    String title = "";
                    String handle = "";

                    body =   shop.getShippingPolicy().getBody();
                    url =  shop.getShippingPolicy().getUrl();
                    title =  shop.getShippingPolicy().getTitle();
                    handle =  shop.getShippingPolicy().getHandle();


                    object.put("body", body);
                    object.put("handle", handle);
                    object.put("title", title);
                    object.put("url", url);
                    if (!TextUtils.isEmpty(body)) {
                        jsonArray.put(object);
                    }
                }catch (Exception e){

                }
            }
            if(shop.getRefundPolicy()!= null) {
                try {
                    JSONObject object = new JSONObject();
                    String body = "";
                    String url = "";
                    String title = "";
                    String handle = "";

                    body =   shop.getRefundPolicy().getBody();
                    url =    shop.getRefundPolicy().getUrl();
                    title =    shop.getRefundPolicy().getTitle();
                    handle =    shop.getRefundPolicy().getHandle();


                    object.put("body", body);
                    object.put("handle", handle);
                    object.put("title", title);
                    object.put("url", url);
                    if (!TextUtils.isEmpty(body)) {
                        jsonArray.put(object);
                    }
                }catch (Exception e){

                }
            }
            if(shop.getTermsOfService()!= null) {
                try {
                    JSONObject object = new JSONObject();
                    String body = "";
                    String url = "";
                    String title = "";
                    String handle = "";

                    body =   shop.getTermsOfService().getBody();
                    url =    shop.getTermsOfService().getUrl();
                    title =    shop.getTermsOfService().getTitle();
                    handle =    shop.getTermsOfService().getHandle();


                    object.put("body", body);
                    object.put("handle", handle);
                    object.put("title", title);
                    object.put("url", url);
                    if (!TextUtils.isEmpty(body)) {
                        jsonArray.put(object);
                    }
                }catch (Exception e){

                }
            }
        }else{
            return null;
        }

        return jsonArray;
    }

    /**
     * Maps a collection's product filters to FilterModels with no selected values. Price-range
     * filters become type "slider", and each value's input JSON is reduced to "min,max", so
     * {"price":{"min":0,"max":100}} gives "0,100" for both value and label. Other filters keep
     * their type name and use the label as the value. An exception ends the loop and keeps the
     * filters finished before it.
     */
    public static List<FilterModel> createFilters(Storefront.Collection currentCollectionModel) {

            List<FilterModel> filterModels = new ArrayList<>();
        if(currentCollectionModel != null && currentCollectionModel.getProducts() != null) {
            List<Storefront.Filter> storefrontFilters = currentCollectionModel.getProducts().getFilters();
            FilterModel filterModel;
            try {
                for (Storefront.Filter filter : storefrontFilters) {
                    filterModel = new FilterModel();
                    ArrayList<FilterValueModel> selectedValues = new ArrayList<FilterValueModel>();
                    filterModel.setId(filter.getId());
                    filterModel.setName(filter.getLabel());
                    if (filter.getType().toString().equalsIgnoreCase("price_range")) {
                        filterModel.setType("slider");
                    } else {
                        filterModel.setType(filter.getType().toString());
                    }
                    filterModel.setSelectedValues(selectedValues);
                    filterModel.setValues_selected_count(selectedValues.size());
                    ArrayList<FilterValueModel> filterValueModels = new ArrayList<FilterValueModel>();
                    FilterValueModel filterValueModel;
                    for (Storefront.FilterValue value : filter.getValues()) {
                        filterValueModel = new FilterValueModel();
                        filterValueModel.setId(value.getId());
                        filterValueModel.setLabel(value.getLabel());
                        filterValueModel.setInput_type(value.getInput());
                        filterValueModel.setValue(value.getLabel());

                        // The input is parsed as JSON only for sliders; a slider value without a
                        // price object throws and ends all filter mapping.
                        if (filterModel.getType().equalsIgnoreCase("slider")) {
                            JSONObject jsonObject = new JSONObject(filterValueModel.getInput_type());
                            jsonObject = jsonObject.getJSONObject("price");
                            String min = jsonObject.optString("min");
                            String max = jsonObject.optString("max");
                            String priceRange = min + "," + max;
                            filterValueModel.setValue(priceRange);
                            filterValueModel.setLabel(priceRange);
                            filterValueModel.setPosition(-1);
                            filterValueModel.setRequired(false);
                        }
                        filterValueModels.add(filterValueModel);
                    }
                    filterModel.setValues(filterValueModels);
                    filterModels.add(filterModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return filterModels;
    }

    /**
     * Keeps the available countries whose ISO code appears under iso_code in the JSON array, in
     * the array's order, with each array entry adding at most one country. Empty iso_code entries
     * match nothing. Empty or null input returns availableCountries unchanged, and a parse error
     * returns the countries matched so far.
     */
    private static List<Storefront.Country> filterCountries(List<Storefront.Country> availableCountries, String json_array) {

        List<Storefront.Country> countries = new ArrayList<>();
        if (json_array == null || json_array.isEmpty() || availableCountries == null || availableCountries.isEmpty()) {
            return availableCountries;
        }
        try {
            JSONArray jsonArray = new JSONArray(json_array);
            List<String> country_codes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String iso_code = object.optString("iso_code");
                country_codes.add(iso_code);
            }
            for (String country_code : country_codes) {
                for (Storefront.Country c : availableCountries) {
                    if (country_code.isEmpty() != true && country_code.equals(c.getIsoCode().toString())) {
                        countries.add(c);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countries;
    }

    /**
     * Builds the currency list for the store's available countries, optionally filtered by
     * json_array, and applies format and decimal overrides from original_json. It picks the
     * selected currency and writes it to AppConfig and preferences, then stores the per-country
     * map and the list under their preference keys. Returns the list as JSON; a JSON error inside
     * returns what was built and skips the map and list writes.
     */
    public static JSONArray createCurrencies(Context context, Storefront.Localization localization, String original_json, String original_default, String json_array, Boolean shouldFilter) {
        // Preferences are opened under the app's package name.
        EncryptedPrefs prefs = new EncryptedPrefs(context, context.getPackageName());

        // The current selection decides which country is chosen below; with no selection, the
        // store default currency given by original_default is used.
        CurrencyModel selectedCurrency = AppConfig.instance.getSelectedCurrency();
        String selectedCurrencyName = selectedCurrency != null ? selectedCurrency.getName() : "";
        boolean isAdded = false;
        JSONArray currency_array = new JSONArray();
        try {
            JSONArray currencyArray = null;
            // Null or empty original_json gives no overrides.
            if (original_json != null) {
                if (original_json.length() != 0) {
                    currencyArray = new JSONArray(original_json);
                }
            }
            try {
                List<Storefront.Country> countryList;
                HashMap<String, List<String>> currencyMap = new LinkedHashMap<>();
                if (shouldFilter) {
                    // A null json_array is passed as empty text, which makes filterCountries
                    // return all countries.
                    countryList = filterCountries(localization.getAvailableCountries(), json_array != null ? json_array : "");
                } else {
                    countryList = localization.getAvailableCountries();
                }
                for (int j = 0; j < countryList.size(); j++) {
                    Storefront.Country country = countryList.get(j);
                    JSONObject currency_object = null;
                    // Each per-country list holds the country ISO code, the currency symbol and
                    // the currency ISO code, with the format and decimals appended further down.
                    List<String> currency = new ArrayList<>();
                    currency.add(country.getIsoCode().toString());
                    currency.add(country.getCurrency().getSymbol().toString());
                    currency.add(country.getCurrency().getIsoCode().toString());
                    CurrencyModel currencyModel = new CurrencyModel();
                    // Default format: the country's currency symbol, followed by the store
                    // format's placeholder, cut between its last '{' and its first '}' and wrapped in
                    // braces.
                    String format = country.getCurrency().getSymbol() + "{{" + AppConfig.instance.getStore_currency_original_format().substring(AppConfig.instance.getStore_currency_original_format().lastIndexOf("{") + 1, AppConfig.instance.getStore_currency_original_format().indexOf("}")) + "}}";
                    currencyModel.setCurrency_format(format);
                    String dec = "2";
                    currencyModel.setDecimal(dec);
                    // The name is the currency code and country name, such as "EUR - France", and
                    // a stored selection is matched against it.
                    currencyModel.setName(country.getCurrency().getIsoCode().toString() + " - " + country.getName());




                    // The first entry of original_json whose value equals the currency code,
                    // ignoring case, replaces the format and decimals. If the text before "{{"
                    // differs from the symbol, that text, HTML-decoded and trimmed, replaces the
                    // symbol in the list, so "&pound;{{amount}}" turns the symbol into "£".
                    if (currencyArray != null) {
                        for (int i = 0; i < currencyArray.length(); i++) {
                            currency_object = currencyArray.getJSONObject(i);
                            String currency_iso_f = currency_object.getString("value");
                            if (country.getCurrency().getIsoCode().toString().equalsIgnoreCase(currency_iso_f)) {

                                String formatIndex = currency_object.getString("format");
                                format = formatIndex;
                                currencyModel.setCurrency_format(format);
                                if (!currency.get(1).equalsIgnoreCase(format.split("\\{\\{")[0])) {
                                    currency.remove(1);
                                    currency.add(1, Html.fromHtml(format.split("\\{\\{")[0]).toString().trim());
                                }
                                dec = currency_object.getString("decimal");
                                currencyModel.setDecimal(dec);
                                break;
                            }
                        }
                    }
                    currencyModel.setCurrency_code(country.getCurrency().getIsoCode().toString());
                    currencyModel.setCountryCode(country.getIsoCode().toString());
                    currencyModel.setPosition(j);
                    currency.add(format);
                    currency.add(dec);


                    // Keyed by country name, so countries with equal names keep the later list, at
                    // the first name's place in the order.
                    currencyMap.put(country.getName(), currency);
                    // Without a stored selection, the first country whose currency code equals
                    // original_default is selected, and isAdded blocks later ones. With a
                    // selection, a country is chosen when its name matches, or when a language
                    // with a country code is set and its position matches j; later matches replace
                    // earlier ones.
                    boolean isReady = false;
                    if (selectedCurrencyName.isEmpty()) {
                        if (isAdded == false) {
                            if (currencyModel.getCurrency_code().equalsIgnoreCase(original_default)) {
                                isReady = true;
                            }
                        }
                    } else {
                        if (currencyModel.getName().equalsIgnoreCase(selectedCurrencyName) || (AppConfig.instance.getSelectedLanguage() != null
                                && AppConfig.instance.getSelectedLanguage().getCountry_code() != null && selectedCurrency.getPosition() == j)) {
                            isReady = true;
                        }
                    }

                    if (isReady) {
                        AppConfig.instance.setSelectedCurrency(currencyModel);
                        // The decoded format is passed through PlobalFunctions.formatMoney and
                        // stored as the app's currency format, and the model's text is saved as
                        // the selected currency.
                        String finalFormat = PlobalFunctions.getInstance(context).formatMoney(Html.fromHtml(currencyModel.getCurrency_format()).toString().trim());
                        AppConfig.instance.setCurrency_format(finalFormat);
                        prefs.putString(context.getString(AppResources.StringIds.pref_selected_currency), currencyModel.toString());

                        isAdded = true;
                    }
                    // Every country is listed, selected or not, as the JSON form of its
                    // CurrencyModel text.
                    currency_array.put(new JSONObject(currencyModel.toString()));

                }
                // The map and the list are saved only after every country has been processed.
                String json_Currency = new JSONObject(currencyMap).toString();
                prefs.putString(context.getString(AppResources.StringIds.pref_currency_map), json_Currency);
                prefs.putString(context.getString(AppResources.StringIds.pref_currency_list), currency_array.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return currency_array;
    }
}
