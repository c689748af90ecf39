/*
 * Holds a payment amount, currency, card brand and last four digits, and moves them to and from a
 * Parcel. createFromParcel reads the double and the three strings in the same order that
 * writeToParcel writes them. PaymentMethod2 embeds this record inline in its own parcel data.
 */
package ecommerce_503.android.app.fragments.checkout

import android.os.Parcel
import android.os.Parcelable

data class PaymentDetails(
    val amount: Double,
    val currency: String,
    val brand: String?,
    val lastFourDigits: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(amount)
        parcel.writeString(currency)
        parcel.writeString(brand)
        parcel.writeString(lastFourDigits)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentDetails> {
            override fun createFromParcel(parcel: Parcel): PaymentDetails {
                // currency was written non-null, so the !! on the second read fails only if the
                // parcel is out of step with the write order.
                return PaymentDetails(
                    parcel.readDouble(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PaymentDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
