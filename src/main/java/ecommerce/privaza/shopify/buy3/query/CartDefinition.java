/*
 * Builds the Storefront cart selection set. It covers discounts, buyer identity, checkout URL,
 * cost, attributes and the first 250 lines. On each define call it reads a "subscription" JSON
 * string from encrypted preferences; its "show" flag decides whether each line also requests its
 * selling plan allocation, with price adjustments and plan options. The two line branches
 * otherwise select the same fields through parallel static helpers.
 */
package ecommerce.privaza.shopify.buy3.query;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import ecommerce.privaza.shopify.AppResources;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.EncryptedPrefs;

public final class CartDefinition implements Storefront.CartQueryDefinition {
   /**
    * Used only inside define, to open the encrypted preferences and to resolve the key-prefix
    * string resource.
    */
   private Context context;
   public CartDefinition(Context context) {
      this.context = context;
   }

   private static void cartAutomaticDiscountFields(Storefront.CartAutomaticDiscountAllocationQuery query) {
      query.discountedAmount((q) -> q.amount()).title();
   }

   private static void cartCustomDiscountFields(Storefront.CartCustomDiscountAllocationQuery query) {
      query.discountedAmount((q) -> q.amount()).title();
   }

   /**
    * The cart-level discountedAmount includes the currency code through moneyFields. The subtype
    * branches add only the amount and title.
    */
   private static void cartDiscountAllocationFields(Storefront.CartDiscountAllocationQuery query) {
      query.discountedAmount((q) -> moneyFields(q)).onCartAutomaticDiscountAllocation((q) -> cartAutomaticDiscountFields(q)).onCartCustomDiscountAllocation((q) -> cartCustomDiscountFields(q));
   }

   private static void moneyFields(Storefront.MoneyV2Query query) {
      query.amount().currencyCode();
   }

   @Override
   public void define(Storefront.CartQuery query) {
      // Cart fields that do not depend on the subscription flag. Lines are added afterwards by
      // applyLinesSelection.
      query.discountAllocations((q) -> CartDefinition.cartDiscountAllocationFields(q)).discountCodes((q) -> CartDefinition.discountCodeFields(q)).buyerIdentity((q) -> CartDefinition.buyerIdentityFields(q)).checkoutUrl().cost((q) -> CartDefinition.costFields(q)).attributes((q) -> CartDefinition.attributeFields(q));
      // The key is the pref_key_prefix string resource followed by "subscription", in preferences
      // named after the package, with "" as the default when the key is absent.
      String sub=new EncryptedPrefs(context,context.getPackageName()).getString(context.getString(AppResources.StringIds.pref_key_prefix)+"subscription","");
      boolean show;
      // An empty value, unparseable JSON, a missing "show" key or a getBoolean failure all leave
      // show false. For example, {"show":true} gives true and {"plan":1} gives false.
      if(TextUtils.isEmpty(sub))
         show=false;
      else {
         try {
            JSONObject js = new JSONObject(sub);
            if (js.has("show")) {
               show = js.getBoolean("show");
            }else show=false;
         } catch (Exception e) {
            show=false;
         }
      }

      // Lines are selected only here, so removing this call would leave the cart query with no
      // lines at all.
      applyLinesSelection(query, show);
   }

   private static void discountCodeFields(Storefront.CartDiscountCodeQuery query) {
      query.applicable().code();
   }

   private static void buyerIdentityFields(Storefront.CartBuyerIdentityQuery query) {
      query.customer((q) -> customerFields(q)).countryCode().email();
   }

   private static void customerFields(Storefront.CustomerQuery query) {
      query.id().email().firstName().lastName();
   }

   private static void costFields(Storefront.CartCostQuery query) {
      query.subtotalAmount((q) -> q.amount()).totalTaxAmount((q) -> q.amount()).totalAmount((q) -> q.amount()).totalDutyAmount((q) -> q.amount());
   }

   private static void attributeFields(Storefront.AttributeQuery query) {
      query.key().value();
   }

   // With subscriptions enabled, the cart lines also select their selling plan allocation.
   private void applyLinesSelection(Storefront.CartQuery query, boolean isSubscriptionEnabled) {
      Logger.d("isSubscriptionEnabled",isSubscriptionEnabled+"");
      if (isSubscriptionEnabled) {
         // The subscription branch matches the plain one but adds sellingPlanAllocation on each
         // line.
         query.lines((q) -> subscriptionLinesArguments(q), (q) -> subscriptionLineConnectionFields(q));
      } else {
         query.lines((q) -> linesArguments(q), (q) -> lineConnectionFields(q));
      }

   }

   private static void subscriptionLinesArguments(Storefront.CartQuery.LinesArguments arguments) {
      // The page size is 250, and no cursor or pageInfo is selected, so lines past the first 250
      // are not fetched.
      arguments.first(250);
   }

   private static void subscriptionLineConnectionFields(Storefront.BaseCartLineConnectionQuery query) {
      query.edges((q) -> subscriptionLineEdgeFields(q));
   }

   private static void subscriptionLineEdgeFields(Storefront.BaseCartLineEdgeQuery query) {
      query.node((q) -> subscriptionLineFields(q));
   }

   private static void subscriptionLineFields(Storefront.BaseCartLineQuery query) {
      // This is the only line selection with sellingPlanAllocation. In all other respects it
      // mirrors lineFields.
      query.id().merchandise((q) -> subscriptionMerchandiseFields(q)).quantity().attributes((q) -> subscriptionAttributeFields(q)).discountAllocations((q) -> subscriptionDiscountAllocationFields(q)).sellingPlanAllocation((q) -> sellingPlanAllocationFields(q));
   }

   private static void subscriptionMerchandiseFields(Storefront.MerchandiseQuery query) {
      query.onProductVariant((q) -> subscriptionVariantFields(q));
   }

   private static void subscriptionImageFields(Storefront.ImageQuery query) {
      query.id().url();
   }

   private static void subscriptionProductFields(Storefront.ProductQuery query) {
      query.productType().title().featuredImage((q) -> subscriptionImageFields(q));
   }

   private static void subscriptionVariantFields(Storefront.ProductVariantQuery query) {
      // The price selects only amount, without currency code. The product adds its type, title and
      // featured image.
      query.title().availableForSale().currentlyNotInStock().quantityAvailable().price((q) -> q.amount()).product((q) -> subscriptionProductFields(q));
   }

   private static void subscriptionAttributeFields(Storefront.AttributeQuery query) {
      query.key().value();
   }

   private static void subscriptionAutomaticDiscountFields(Storefront.CartAutomaticDiscountAllocationQuery query) {
      query.discountedAmount((q) -> q.amount()).title();
   }

   private static void subscriptionCustomDiscountFields(Storefront.CartCustomDiscountAllocationQuery query) {
      query.discountedAmount((q) -> q.amount()).title();
   }

   private static void subscriptionDiscountAllocationFields(Storefront.CartDiscountAllocationQuery query) {
      query.discountedAmount((q) -> q.amount()).onCartAutomaticDiscountAllocation((q) -> subscriptionAutomaticDiscountFields(q)).onCartCustomDiscountAllocation((q) -> subscriptionCustomDiscountFields(q));
   }

   private static void sellingPlanAllocationFields(Storefront.SellingPlanAllocationQuery query) {
      // Selects the adjusted prices on this allocation and also the plan's own adjustment rules.
      query.priceAdjustments((q) -> allocationPriceAdjustmentFields(q)).sellingPlan((q) -> sellingPlanFields(q));
   }

   private static void allocationPriceAdjustmentFields(Storefront.SellingPlanAllocationPriceAdjustmentQuery query) {
      query.price((q) -> q.amount()).perDeliveryPrice((q) -> q.amount()).compareAtPrice((q) -> q.amount());
   }

   private static void sellingPlanOptionFields(Storefront.SellingPlanOptionQuery query) {
      query.value().name();
   }

   private static void sellingPlanFields(Storefront.SellingPlanQuery query) {
      // Options give the name and value pairs of the chosen plan.
      query.name().id().options((q) -> sellingPlanOptionFields(q)).priceAdjustments((q) -> sellingPlanPriceAdjustmentFields(q));
   }

   private static void sellingPlanPriceAdjustmentFields(Storefront.SellingPlanPriceAdjustmentQuery query) {
      query.adjustmentValue((q) -> adjustmentValueFields(q));
   }

   private static void adjustmentValueFields(Storefront.SellingPlanPriceAdjustmentValueQuery query) {
      // adjustmentValue is a union, so each subtype gets its own fragment: a percentage, a fixed
      // price or a fixed amount off.
      query.onSellingPlanPercentagePriceAdjustment(Storefront.SellingPlanPercentagePriceAdjustmentQuery::adjustmentPercentage).onSellingPlanFixedPriceAdjustment((q) -> fixedPriceAdjustmentFields(q)).onSellingPlanFixedAmountPriceAdjustment((q) -> fixedAmountAdjustmentFields(q));
   }

   private static void fixedPriceAdjustmentFields(Storefront.SellingPlanFixedPriceAdjustmentQuery query) {
      query.price((q) -> amountOnlyFields(q));
   }

   private static void amountOnlyFields(Storefront.MoneyV2Query query) {
      // Selects only the amount, with no currency code, for the fixed-price adjustment.
      query.amount().amount();
   }

   private static void adjustmentMoneyFields(Storefront.MoneyV2Query query) {
      // Adds the currency code to the fixed amount that is taken off.
      query.amount().currencyCode();
   }

   private static void fixedAmountAdjustmentFields(Storefront.SellingPlanFixedAmountPriceAdjustmentQuery query) {
      query.adjustmentAmount((q) -> adjustmentMoneyFields(q));
   }

   private static void linesArguments(Storefront.CartQuery.LinesArguments arguments) {
      // The same 250-line limit as the subscription branch, also without paging fields.
      arguments.first(250);
   }

   private static void lineConnectionFields(Storefront.BaseCartLineConnectionQuery query) {
      query.edges((q) -> lineEdgeFields(q));
   }

   private static void lineEdgeFields(Storefront.BaseCartLineEdgeQuery query) {
      query.node((q) -> lineFields(q));
   }

   private static void lineFields(Storefront.BaseCartLineQuery query) {
      // The plain line selection, without sellingPlanAllocation.
      query.id().merchandise((q) -> merchandiseFields(q)).quantity().attributes((q) -> lineAttributeFields(q)).discountAllocations((q) -> discountAllocationFields(q));
   }

   private static void merchandiseFields(Storefront.MerchandiseQuery query) {
      query.onProductVariant((q) -> variantFields(q));
   }

   private static void imageFields(Storefront.ImageQuery query) {
      query.id().url();
   }

   private static void productFields(Storefront.ProductQuery query) {
      query.productType().title().featuredImage((q) -> imageFields(q));
   }

   private static void variantFields(Storefront.ProductVariantQuery query) {
      query.title().availableForSale().currentlyNotInStock().quantityAvailable().price((q) -> q.amount()).product((q) -> productFields(q));
   }

   private static void lineAttributeFields(Storefront.AttributeQuery query) {
      query.key().value();
   }

   private static void automaticDiscountFields(Storefront.CartAutomaticDiscountAllocationQuery query) {
      // Selects the same fields as customDiscountFields, only in a different order.
      query.title().discountedAmount((q) -> q.amount());
   }

   private static void customDiscountFields(Storefront.CartCustomDiscountAllocationQuery query) {
      query.discountedAmount((q) -> q.amount()).title();
   }

   private static void discountAllocationFields(Storefront.CartDiscountAllocationQuery query) {
      // The line-level discountedAmount selects only the amount, unlike the cart level, which adds
      // the currency through moneyFields.
      query.discountedAmount((q) -> q.amount()).onCartAutomaticDiscountAllocation((q) -> automaticDiscountFields(q)).onCartCustomDiscountAllocation((q) -> customDiscountFields(q));
   }
}
