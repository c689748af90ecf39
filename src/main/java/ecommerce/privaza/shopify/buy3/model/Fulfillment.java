/*
 * Shipment record for an order, holding a carrier name, tracking number, tracking URL and the
 * LineItem list it covers, and moving them across Android Parcels. writeToParcel, readFromParcel
 * and the Parcel constructor must keep one field order: three strings, then the typed LineItem
 * list, so a new field has to go at the same position in all three.
 */
package ecommerce.privaza.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Fulfillment implements Parcelable {

    public String tracking_company;
    public String tracking_number;
    public String tracking_url;
    public ArrayList<LineItem> lineItems;

    public Fulfillment(String tracking_company, String tracking_number, String tracking_url, ArrayList<LineItem> lineItems) {
        this.tracking_company = tracking_company;
        this.tracking_number = tracking_number;
        this.tracking_url = tracking_url;
        this.lineItems = lineItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.tracking_company);
        parcel.writeString(this.tracking_number);
        parcel.writeString(this.tracking_url);
        // writeTypedList writes each element through LineItem.writeToParcel; a null list is
        // written as a marker and comes back from createTypedArrayList as null, not as an empty
        // list.
        parcel.writeTypedList(lineItems);
    }

    /**
     * Refills an existing instance, reading in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.tracking_company = source.readString();
        this.tracking_number = source.readString();
        this.tracking_url = source.readString();
        lineItems = source.createTypedArrayList(LineItem.CREATOR);
    }

    public static final Parcelable.Creator<Fulfillment> CREATOR = new Parcelable.Creator<Fulfillment>() {
        public Fulfillment createFromParcel(Parcel in) {
            return new Fulfillment(in);
        }

        public Fulfillment[] newArray(int size) {
            return new Fulfillment[size];
        }
    };

    protected Fulfillment(Parcel in) {
        this.tracking_company = in.readString();
        this.tracking_number = in.readString();
        this.tracking_url = in.readString();
        lineItems = in.createTypedArrayList(LineItem.CREATOR);
    }
}
