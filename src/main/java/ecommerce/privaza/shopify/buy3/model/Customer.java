/*
 * Models a signed-in customer: profile, access token, saved addresses, tags and past orders.
 * Customer and its nested token and address holders store their constructor arguments without
 * checks. Order is Parcelable and writes every field except canceledAt, in one fixed order.
 * readFromParcel and the Parcel constructor read that order back. The typed lists are rebuilt
 * through LineItem.CREATOR and Fulfillment.CREATOR.
 */
package ecommerce.privaza.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import privaza.android.baselib.model.AddressModel;

public final class Customer {
    public final String id;
    public final String firstName;
    public final String lastName;
    public final String email;
    /**
     * Defaults to the empty string and is never set by the constructor; it is also left out of
     * toString.
     */
    public String password = "";
    /**
     * Not final, so a new token can be stored on the same Customer.
     */
    public CustomerAccessToken customerAccessToken;
    public MailingAddresses mailingAddresses;
    public AddressModel defaultMailingAddress;
    public final List<String> tags;
    public final List<Order> orderList;

    /**
     * listTag becomes the tags field; lists and addresses are stored by reference, not copied.
     */
    public Customer(String id, CustomerAccessToken customerAccessToken, String firstName, String lastName, String email,
             AddressModel defaultMailingAddress, MailingAddresses mailingAddresses,
             List<Order> orderList, List<String> listTag) {
        this.id = id;
        this.customerAccessToken = customerAccessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.defaultMailingAddress = defaultMailingAddress;
        this.mailingAddresses = mailingAddresses;
        this.orderList = orderList;
        this.tags = listTag;
    }

    @Override
    public String toString() {
        // Prints id, token, first name, email and default address; lastName, tags, addresses and
        // orders are left out.
        return "Customer{" +
                "id='" + id + '\'' +
                ", customerAccessToken=" + customerAccessToken +
                ", taxPrice=" + firstName +
                ", email=" + email +
                ", defaultMailingAddress=" + defaultMailingAddress +
                '}';
    }


    /**
     * A customer access token with its expiry time; equals and hashCode dereference both fields,
     * so both must be non-null before either is called.
     */
    public static final class CustomerAccessToken {
        public final String accessToken;
        public final Date expiresAt;

        public CustomerAccessToken(String accessToken, Date expiresAt) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
        }

        @Override
        public String toString() {
            return "CustomerAccessToken{" +
                    "address1='" + accessToken + '\'' +
                    ", expiresAt='" + expiresAt + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CustomerAccessToken)) return false;
            CustomerAccessToken that = (CustomerAccessToken) o;
            if (!accessToken.equals(that.accessToken)) return false;
            // Two tokens are equal only when both the token string and the expiry Date match.
            return expiresAt.equals(that.expiresAt);
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, as 31 * hash(accessToken) + hash(expiresAt),
            // so equal tokens hash alike.
            int result = accessToken.hashCode();
            result = 31 * result + expiresAt.hashCode();
            return result;
        }
    }

    /**
     * Wraps the customer's saved addresses as given.
     */
    public static final class MailingAddresses {
        public final List<AddressModel> mailingAddresses;

        public MailingAddresses(List<AddressModel> mailingAddresses) {
            this.mailingAddresses = mailingAddresses;
        }
    }

    /**
     * One past order of the customer; its fields can be changed after construction and it can be
     * passed between Android components as a Parcel.
     */
    public static final class Order implements Parcelable {
        public Integer orderNumber;
        public String email;
        public Date processedAt;
        public String orderStatusUrl;
        public String customerUrl;
        public BigDecimal price;
        public ArrayList<LineItem> lineItems;
        public String name;
        public String id;
        public String encrypted_id;
        public String financialStatus;
        public String fulfillmentStatus;
        public String currencyCode;
        public ArrayList<Fulfillment> fulfillmentItemList;
        /**
         * Neither set by the constructor nor parcelled, so it stays null unless assigned directly.
         */
        public String canceledAt;

        /**
         * Takes every field except canceledAt, which keeps its null default.
         */
        public Order(String id, String encrypted_id, Integer orderNumber, String email, String name,
                     Date processedAt, String customerUrl, String orderStatusUrl, BigDecimal price,
                     ArrayList<LineItem> lineItems, String in_financialStatus, String inFulfillement,
                     String in_currencyCode,
                     ArrayList<Fulfillment> fulfillmentItemList) {
            this.orderNumber = orderNumber;
            this.email = email;
            this.processedAt = processedAt;
            this.orderStatusUrl = orderStatusUrl;
            this.price = price;
            this.lineItems = lineItems;
            this.customerUrl = customerUrl;
            this.name = name;
            this.id = id;
            this.encrypted_id = encrypted_id;
            this.financialStatus = in_financialStatus;
            this.fulfillmentStatus = inFulfillement;
            this.fulfillmentItemList = fulfillmentItemList;
            this.currencyCode = in_currencyCode;
        }

        public String getFinancialStatus() {
            return financialStatus;
        }

        public String getFulfillmentStatus() {
            return fulfillmentStatus;

        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public void setCurrencyCode(String inCurrencyCode) {
            this.currencyCode = inCurrencyCode;
        }

        public Integer getOrderNumber() {
            return orderNumber;
        }

        public String getEmail() {
            return email;
        }

        public Date getProcessedAt() {
            return processedAt;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public ArrayList<LineItem> getLineItems() {
            return lineItems;
        }

        public String getCanceledAt() {
            return canceledAt;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue is used for the Integer so a null order number survives the Parcel.
            dest.writeValue(this.orderNumber);
            dest.writeString(this.email);
            // The Date goes out as epoch milliseconds, with -1 standing for null; the readers turn
            // -1 back into null.
            dest.writeLong(this.processedAt != null ? this.processedAt.getTime() : -1);
            dest.writeString(this.orderStatusUrl);
            dest.writeString(this.customerUrl);
            dest.writeSerializable(this.price);
            // Both lists are written as typed lists, and the readers rebuild them with the
            // matching CREATOR in the same position.
            dest.writeTypedList(this.lineItems);
            dest.writeTypedList(this.fulfillmentItemList);
            dest.writeString(this.name);
            dest.writeString(this.id);
            dest.writeString(this.encrypted_id);
            dest.writeString(this.financialStatus);
            dest.writeString(this.fulfillmentStatus);
            dest.writeString(this.currencyCode);
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them, overwriting this
         * instance; canceledAt is left as it was.
         */
        public void readFromParcel(Parcel source) {
            // readValue needs a class loader to rebuild the boxed Integer, or null if a null was
            // written.
            this.orderNumber = (Integer) source.readValue(Integer.class.getClassLoader());
            this.email = source.readString();
            long tmpProcessedAt = source.readLong();
            this.processedAt = tmpProcessedAt == -1 ? null : new Date(tmpProcessedAt);
            this.orderStatusUrl = source.readString();
            this.customerUrl = source.readString();
            this.price = (BigDecimal) source.readSerializable();
            this.lineItems = source.createTypedArrayList(LineItem.CREATOR);
            this.fulfillmentItemList = source.createTypedArrayList(Fulfillment.CREATOR);
            this.name = source.readString();
            this.id = source.readString();
            this.encrypted_id = source.readString();
            this.financialStatus = source.readString();
            this.fulfillmentStatus = source.readString();
            this.currencyCode = source.readString();
        }

        /**
         * Same read sequence as readFromParcel, used by CREATOR to build a new Order.
         */
        protected Order(Parcel in) {
            this.orderNumber = (Integer) in.readValue(Integer.class.getClassLoader());
            this.email = in.readString();
            long tmpProcessedAt = in.readLong();
            this.processedAt = tmpProcessedAt == -1 ? null : new Date(tmpProcessedAt);
            this.orderStatusUrl = in.readString();
            this.customerUrl = in.readString();
            this.price = (BigDecimal) in.readSerializable();
            this.lineItems = in.createTypedArrayList(LineItem.CREATOR);
            this.fulfillmentItemList = in.createTypedArrayList(Fulfillment.CREATOR);
            this.name = in.readString();
            this.id = in.readString();
            this.encrypted_id = in.readString();
            this.financialStatus = in.readString();
            this.fulfillmentStatus = in.readString();
            this.currencyCode = in.readString();
        }

        /**
         * Android uses this to rebuild an Order or allocate Order arrays when unparcelling,
         * including lists built with createTypedArrayList.
         */
        public static final Creator<Order> CREATOR = new Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel source) {
                return new Order(source);
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };
    }
}
