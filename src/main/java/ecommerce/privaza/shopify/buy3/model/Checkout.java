/*
 * Models one checkout with prices, line items, shipping choices, order, address, gift cards and
 * discounts as nested types. The constructor checks id, webUrl, currency and the three prices with
 * Preconditions.checkNotNull, and requires lineItems to be non-empty. shippingRates,
 * appliedGiftCards, discountApplications and discountAllocationShipping are plain fields that can
 * be reassigned later; discountApplications is never set by the constructor. ShippingRate requires
 * all three of its fields, which lets its equals and hashCode use them without null checks.
 */
package ecommerce.privaza.shopify.buy3.model;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.convert.Preconditions;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public final class Checkout implements Serializable {
    public final String id;
    public final String webUrl;
    public final String currency;
    public final boolean requiresShipping;
    public final boolean ready;
    public final List<LineItem> lineItems;
    /**
     * Not final, unlike shippingLine, so the offered rates can be swapped after the checkout is
     * built.
     */
    public ShippingRates shippingRates;
    public final ShippingRate shippingLine;
    public final BigDecimal taxPrice;
    public final BigDecimal subtotalPrice;
    public final BigDecimal totalPrice;
    public final boolean isTaxesIncluded;
    public final String paymentDue;
    public final Order order;
    public final String note;
    public final ShippingAddress shippingAddress;
    public List<GiftCard> appliedGiftCards;
    public final HashMap<String, String> customAttributes;
    /**
     * Not a constructor parameter, so it stays null until assigned directly.
     */
    public List<DiscountApplications> discountApplications;
    public List<DiscountAllocations> discountAllocationShipping;

    public Checkout(String id, boolean ready, String webUrl, String currency, boolean requiresShipping, List<LineItem> lineItems,
             ShippingRates shippingRates, ShippingRate shippingLine, BigDecimal taxPrice, BigDecimal subtotalPrice,
             BigDecimal totalPrice, boolean isTaxesIncluded, String paymentDue, Order order, ShippingAddress shippingAddress,
             List<GiftCard> appliedGiftCards, List<DiscountAllocations> discountAllocationShipping, HashMap<String, String> customAttributes, String note) {
        // id, webUrl, currency, taxPrice, subtotalPrice and totalPrice are checked; order, note,
        // shippingAddress and the remaining lists are stored unchecked.
        this.id = Preconditions.checkNotNull(id, "id == null");
        this.ready = ready;
        this.webUrl = Preconditions.checkNotNull(webUrl, "webUrl == null");
        this.currency = Preconditions.checkNotNull(currency, "currency == null");
        this.requiresShipping = requiresShipping;
        // Per its message, an empty list is rejected as well as a null one.
        this.lineItems = Preconditions.checkNotEmpty(lineItems, "lineItems can't be empty");
        this.shippingRates = shippingRates;
        this.shippingLine = shippingLine;
        this.taxPrice = Preconditions.checkNotNull(taxPrice, "taxPrice == null");
        this.subtotalPrice = Preconditions.checkNotNull(subtotalPrice, "subtotalPrice == null");
        this.totalPrice = Preconditions.checkNotNull(totalPrice, "totalPrice == null");
        this.isTaxesIncluded = isTaxesIncluded;
        this.paymentDue = paymentDue;
        this.order = order;
        this.shippingAddress = shippingAddress;
        this.appliedGiftCards = appliedGiftCards;
        this.discountAllocationShipping = discountAllocationShipping;
        this.customAttributes = customAttributes;
        this.note = note;
    }

    @Override
    public String toString() {
        // Leaves out ready, order, shippingAddress, gift cards, discountApplications and
        // customAttributes.
        return "Checkout{" +
                "id='" + id + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", currency='" + currency + '\'' +
                ", requiresShipping=" + requiresShipping +
                ", lineItems=" + lineItems +
                ", shippingRates=" + shippingRates +
                ", shippingLine=" + shippingLine +
                ", taxPrice=" + taxPrice +
                ", note=" + note +
                ", subtotalPrice=" + subtotalPrice +
                ", totalPrice=" + totalPrice +
                ", discountAllocationShipping=" + discountAllocationShipping +
                '}';
    }


    /**
     * Wraps the list of offered rates together with its ready flag; the list must be non-null but
     * may be empty.
     */
    public static final class ShippingRates {
        public final boolean ready;
        public final List<ShippingRate> shippingRates;

        public ShippingRates(boolean ready, List<ShippingRate> shippingRates) {
            this.ready = ready;
            this.shippingRates = Preconditions.checkNotNull(shippingRates, "shippingRates == null");
        }

        @Override
        public String toString() {
            return "ShippingRates{" +
                    "ready=" + ready +
                    ", shippingRates=" + shippingRates +
                    '}';
        }
    }

    /**
     * One shipping option: handle, price and title, each required non-null.
     */
    public static final class ShippingRate {
        public final String handle;
        public final BigDecimal price;
        public final String title;

        public ShippingRate(String handle, BigDecimal price, String title) {
            this.handle = Preconditions.checkNotNull(handle, "handle == null");
            this.price = Preconditions.checkNotNull(price, "price == null");
            this.title = Preconditions.checkNotNull(title, "title == null");
        }

        @Override
        public String toString() {
            return "ShippingRate{" +
                    "handle='" + handle + '\'' +
                    ", price=" + price +
                    ", title='" + title + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            // Compares handle, price and title; BigDecimal.equals also compares scale, so prices
            // 5.0 and 5.00 make two rates unequal.
            if (this == o) return true;
            if (!(o instanceof ShippingRate)) return false;
            ShippingRate that = (ShippingRate) o;
            if (!handle.equals(that.handle)) return false;
            if (!price.equals(that.price)) return false;
            return title.equals(that.title);
        }

        @Override
        public int hashCode() {
            // Built from the same three fields as equals, so equal rates hash alike: (31 *
            // hash(handle) + hash(price)) * 31 + hash(title).
            int result = handle.hashCode();
            result = 31 * result + price.hashCode();
            result = 31 * result + title.hashCode();
            return result;
        }
    }

    /**
     * Order data attached to the checkout; every field is stored as given and may be null.
     */
    public static final class Order {
        public final ID orderId;
        public final Integer orderNumber;
        public final DateTime processedAt;
        public final String name;
        public final Storefront.OrderFulfillmentStatus fulfillmentStatus;
        public final Storefront.OrderFinancialStatus financialStatus;

        public Order(ID orderId, Integer orderNumber, DateTime processedAt, String name, Storefront.OrderFulfillmentStatus fulfillmentStatus, Storefront.OrderFinancialStatus financialStatus) {
            this.orderId = orderId;
            this.orderNumber = orderNumber;
            this.processedAt = processedAt;
            this.name = name;
            this.fulfillmentStatus = fulfillmentStatus;
            this.financialStatus = financialStatus;
        }
    }

    /**
     * Gift card applied to the checkout, with its balance and amount used, stored without checks.
     */
    public static final class GiftCard {
        public final String id;
        public final String lastCharacters;
        public final BigDecimal balance;
        public final BigDecimal amountUsed;

        public GiftCard(String id, String lastCharacters, BigDecimal balance, BigDecimal amountUsed) {
            this.id = id;
            this.lastCharacters = lastCharacters;
            this.balance = balance;
            this.amountUsed = amountUsed;
        }
    }

    /**
     * Title of one discount application.
     */
    public static final class DiscountApplications {
        public final String title;

        public DiscountApplications(String inTitle) {
            this.title = inTitle;
        }

    }

    /**
     * Delivery address; all fields come from the constructor unchecked and the getters return them
     * as stored.
     */
    public static final class ShippingAddress {
        public final String id;
        public final String address1;
        public final String address2;
        public final String phone;
        public final String company;
        /**
         * The "" default is always overwritten by the constructor, so a null in_firstName leaves
         * this null.
         */
        public String firstName = "";
        public final String lastName;
        public final String zip;
        public final String country;
        public final String city;
        public final String province;


        public ShippingAddress(String id, String address1, String address2, String phone, String company, String in_firstName, String lastName, String zip, String country, String city, String province) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = phone;
            this.company = company;
            this.firstName = in_firstName;
            this.lastName = lastName;
            this.zip = zip;
            this.country = country;
            this.city = city;
            this.province = province;
        }

        public String getAddress1() {
            return address1;
        }

        public String getId() {
            return id;
        }

        public String getAddress2() {
            return address2;
        }

        public String getPhone() {
            return phone;
        }

        public String getCompany() {
            return company;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getZip() {
            return zip;
        }

        public String getCountry() {
            return country;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }
    }

    /**
     * One discount allocated to shipping: amount and currencyCode are required strings, while
     * discountApplications stays reassignable and may be null.
     */
    public static final class DiscountAllocations {
        public final String amount;
        public final String currencyCode;
        public List<DiscountApplications> discountApplications;
        public final String discountType;


        public DiscountAllocations(String amount, String currencyCode, List<DiscountApplications> discountApplications, String discountType) {
            this.amount = Preconditions.checkNotNull(amount, "amount == null");
            this.currencyCode = Preconditions.checkNotNull(currencyCode, "currencyCode == null");
            this.discountApplications = discountApplications;
            this.discountType = discountType;

        }
    }
}
