/*
 * Describes a discount with optional amount, application type, title, numeric value and value
 * type, parcelled for passing between components. The string fields are written as they are. The
 * nullable Double value goes behind an int presence flag, because a parcel double cannot hold
 * null. DiscountCreator reads the fields back in the order they were written.
 */
package ecommerce_503.android.app.fragments.checkout

import android.os.Parcel
import android.os.Parcelable

data class Discount2 internal constructor(val amount : String? = null, val applicationType: String? = null,
                                        val title: String? = null, val value : Double? = null,
                                        val valueType: String? = null) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(amount)
        out.writeString(applicationType)
        out.writeString(title)
        // For a value of 10.0 the parcel gets 1 and then 10.0; for null it gets only 0, and no
        // double follows.
        if(value != null) {
            out.writeInt(1)
            out.writeDouble(value)
        }else {
            out.writeInt(0)
        }

        out.writeString(valueType)
    }

    class DiscountCreator: Parcelable.Creator<Discount2> {
        override fun createFromParcel(parcel: Parcel): Discount2 {
            val amount = parcel.readString()
            val applicationType = parcel.readString()
            val title = parcel.readString()

            var value : Double? = null

                // A double is read only when the flag is non-zero, matching the writer, so
                // valueType is then read from the right position.
                if(parcel.readInt() != 0) {
                    value = parcel.readDouble()
                }

            val valueType = parcel.readString()

            return Discount2(amount, applicationType, title, value, valueType)
        }

        override fun newArray(size: Int): Array<Discount2?> {
            return arrayOfNulls(size)
        }
    }


    override fun toString(): String {
        return "Discount(" +
                "amount=$amount, "+
                "applicationType=$applicationType, " +
                "title=$title, " +
                "value=$value, " +
                "valueType=$valueType)"
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<Discount2> = DiscountCreator()
    }

}
