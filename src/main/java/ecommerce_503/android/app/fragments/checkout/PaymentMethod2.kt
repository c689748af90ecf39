/*
 * Pairs a payment type string with its PaymentDetails and parcels them as one record. The type
 * string comes first, followed by the details fields written inline with no presence flag, because
 * details cannot be null. createFromParcel reads both parts back in that order.
 */
package ecommerce_503.android.app.fragments.checkout

import android.os.Parcel
import android.os.Parcelable

data class PaymentMethod2(
    val type: String,
    val details: PaymentDetails
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        details.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // The output is labelled PaymentMethod rather than with the class name a data class
        // toString would generate.
        return "PaymentMethod(type=$type, details=$details)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentMethod2> {
            override fun createFromParcel(parcel: Parcel): PaymentMethod2 {
                return PaymentMethod2(
                    parcel.readString()!!,
                    PaymentDetails.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<PaymentMethod2?> {
                return arrayOfNulls(size)
            }
        }
    }
}
