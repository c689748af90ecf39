/*
 * Holds delivery details as a Parcelable: optional notes, an optional Address2 and an optional
 * name. The parcel layout is additionalInfo, then an int presence flag, then the address fields
 * inline when the flag is 1, then name. DeliveryDetailsCreator reads in exactly that order.
 */
package ecommerce_503.android.app.fragments.checkout

import android.os.Parcel
import android.os.Parcelable

data class DeliveryDetails2 internal constructor(val additionalInfo: String? = null,
                                               val location: Address2? = null, val name: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(additionalInfo)
        // The flag lets the reader tell a missing address from one whose fields are all null; a
        // null location writes just additionalInfo, 0, name.
        if(location == null) {
            out.writeInt(0)
        }else {
            out.writeInt(1)
            location?.writeToParcel(out, flags)
        }
        out.writeString(name)
    }

    class DeliveryDetailsCreator: Parcelable.Creator<DeliveryDetails2> {
        override fun createFromParcel(parcel: Parcel): DeliveryDetails2 {
            val additionalInfo = parcel.readString()
            var address : Address2? = null
            if(parcel.readInt() != 0) {
                address = Address2.CREATOR.createFromParcel(parcel)
            }
            val name = parcel.readString()

            return DeliveryDetails2(additionalInfo, address, name)
        }

        override fun newArray(size: Int): Array<DeliveryDetails2?> {
            return arrayOfNulls(size)
        }

    }

    override fun toString(): String {
        return "DeliveryDetails(additionalInfo=$additionalInfo, location=$location, name=$name)"
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<DeliveryDetails2> = DeliveryDetailsCreator()
    }

}
