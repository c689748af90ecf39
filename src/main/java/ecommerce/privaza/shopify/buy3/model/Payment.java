/*
 * Immutable payment status that can cross Android Parcels: an identifier, a readiness flag, an
 * idempotency key, a next-action URL, a completion time and an error message. Every field is
 * final, so only the Parcel constructor can restore state and there is no readFromParcel.
 */
package ecommerce.privaza.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Payment implements Parcelable {
    public final String id;
    public final boolean ready;
    public final String idempotencyKey;
    public final String nextActionUrl;
    public final String checkoutCompletedAt;
    public final String errorMessage;

    /**
     * The argument order differs from the Parcel order, so a new field must be placed by the
     * Parcel sequence, not by this signature.
     */
    public Payment(String id, String nextActionUrl, boolean ready, String idempotencyKey, String checkoutCompletedAt, String errorMessage) {
        this.id = id;
        this.nextActionUrl = nextActionUrl;
        this.ready = ready;
        this.idempotencyKey = idempotencyKey;
        this.checkoutCompletedAt= checkoutCompletedAt;
        this.errorMessage = errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Parcel order is id, idempotencyKey, nextActionUrl, checkoutCompletedAt, errorMessage,
        // then the ready flag, and the Parcel constructor reads in exactly this sequence.
        parcel.writeString(this.id);
        parcel.writeString(this.idempotencyKey);
        parcel.writeString(this.nextActionUrl);
        parcel.writeString(this.checkoutCompletedAt);
        parcel.writeString(this.errorMessage);
        // The boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        parcel.writeByte(this.ready ? (byte)1 : 0);
    }

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    protected Payment(Parcel in) {
        this.id = in.readString();
        this.idempotencyKey = in.readString();
        this.nextActionUrl = in.readString();
        this.checkoutCompletedAt = in.readString();
        this.errorMessage = in.readString();
        this.ready = in.readByte()!=0;
    }
}
