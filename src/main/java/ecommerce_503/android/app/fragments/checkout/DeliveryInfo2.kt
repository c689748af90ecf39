/*
 * Pairs DeliveryDetails2 with a delivery method string as a Parcelable. The details are written
 * inline first and the method after, with no presence flag, since neither property is nullable.
 */
package ecommerce_503.android.app.fragments.checkout

import android.os.Parcel
import android.os.Parcelable

data class DeliveryInfo2 internal constructor(val details: DeliveryDetails2, val method: String) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        details.writeToParcel(out, flags)
        out.writeString(method)
    }

    class DeliveryInfoCreator: Parcelable.Creator<DeliveryInfo2> {
        override fun createFromParcel(parcel: Parcel): DeliveryInfo2 {
            // Details are read with DeliveryDetails2's own creator, which leaves the read position
            // at the method string; !! throws if that string reads back null.
            return DeliveryInfo2(DeliveryDetails2.CREATOR.createFromParcel(parcel),parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DeliveryInfo2?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "DeliveryInfo(details=$details, method=$method)"
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<DeliveryInfo2> = DeliveryInfoCreator()
    }

}
