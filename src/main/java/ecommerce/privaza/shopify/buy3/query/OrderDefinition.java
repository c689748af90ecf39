/*
 * Selects an order's header, status and total price. It also selects up to 250 successful
 * fulfillments, each with tracking details and up to 250 fulfilled line items, and up to 250 order
 * line items. The injected image definition shapes variant images in both line item paths.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

public final class OrderDefinition implements Storefront.OrderQueryDefinition {

    /**
     * Applied to the variant image in both variantFields and variantImageFields.
     */
    private final Storefront.ImageQueryDefinition imageDefinition;

    public OrderDefinition(Storefront.ImageQueryDefinition imageDefinition) {
        this.imageDefinition = imageDefinition;
    }

    @Override
    public void define(Storefront.OrderQuery query) {
        // Successful fulfillments and line items each take an argument block, which sets first to
        // 250, and then a field block.
        query.orderNumber().name().customerUrl().financialStatus().fulfillmentStatus().statusUrl().totalPrice((q) -> {
            moneyFields(q);
        }).processedAt().email().canceledAt().successfulFulfillments((q) -> {
            successfulFulfillmentsArguments(q);
        }, (q) -> {
            fulfillmentFields(q);
        }).lineItems((q) -> {
            lineItemsArguments(q);
        }, (q) -> {
            lineItemConnectionFields(q);
        });
    }

    private static void moneyFields(Storefront.MoneyV2Query query) {
        query.amount().currencyCode();
    }

    private void fulfillmentFields(Storefront.FulfillmentQuery query) {
        // Selects each tracking entry's URL and number, then up to 250 fulfilled line items with
        // their quantities.
        query.trackingInfo((q) -> {
            trackingInfoFields(q);
        }).trackingCompany().fulfillmentLineItems((q) -> {
            fulfillmentLineItemsArguments(q);
        }, (q) -> {
            fulfillmentLineItemConnectionFields(q);
        });
    }

    private static void trackingInfoFields(Storefront.FulfillmentTrackingInfoQuery query) {
        query.url().number();
    }

    private static void successfulFulfillmentsArguments(Storefront.OrderQuery.SuccessfulFulfillmentsArguments arguments) {
        arguments.first(250);
    }

    private static void fulfillmentLineItemsArguments(Storefront.FulfillmentQuery.FulfillmentLineItemsArguments arguments) {
        arguments.first(250);
    }

    private void fulfillmentLineItemConnectionFields(Storefront.FulfillmentLineItemConnectionQuery query) {
        query.edges((q) -> {
            fulfillmentLineItemEdgeFields(q);
        });
    }

    private void fulfillmentLineItemEdgeFields(Storefront.FulfillmentLineItemEdgeQuery query) {
        query.cursor().node((q) -> {
            fulfillmentLineItemFields(q);
        });
    }

    private void fulfillmentLineItemFields(Storefront.FulfillmentLineItemQuery query) {
        query.quantity().lineItem((q) -> {
            orderLineItemFields(q);
        });
    }

    private void orderLineItemFields(Storefront.OrderLineItemQuery query) {
        // A fulfilled item's line item adds currentQuantity, and through variantFields it adds the
        // product vendor. The top-level lineItems path selects neither.
        query.quantity().currentQuantity().title().discountedTotalPrice(Storefront.MoneyV2Query::amount).originalTotalPrice(Storefront.MoneyV2Query::amount).variant((q) -> {
            variantFields(q);
        });
    }

    private static void productTitleFields(Storefront.ProductQuery query) {
        query.title().vendor();
    }

    private void variantFields(Storefront.ProductVariantQuery query) {
        // Prices select only amount, without a currency code.
        query.title().image(imageDefinition).price(Storefront.MoneyV2Query::amount).product((q) -> {
            productTitleFields(q);
        });
    }

    private void lineItemConnectionFields(Storefront.OrderLineItemConnectionQuery query) {
        query.edges((q) -> {
            lineItemEdgeFields(q);
        });
    }

    private void lineItemEdgeFields(Storefront.OrderLineItemEdgeQuery query) {
        query.node((q) -> {
            lineItemFields(q);
        });
    }

    private void lineItemFields(Storefront.OrderLineItemQuery query) {
        // Order line items take their variant from variantImageFields, which selects only the
        // product title.
        query.title().quantity().originalTotalPrice(Storefront.MoneyV2Query::amount).discountedTotalPrice(Storefront.MoneyV2Query::amount).variant((q) -> {
            variantImageFields(q);
        });
    }

    private static void lineItemsArguments(Storefront.OrderQuery.LineItemsArguments arguments) {
        arguments.first(250);
    }

    private void variantImageFields(Storefront.ProductVariantQuery query) {
        // Selects the same image and price as variantFields, but without the vendor.
        query.image(imageDefinition).price(Storefront.MoneyV2Query::amount).title().product(Storefront.ProductQuery::title);
    }
}
