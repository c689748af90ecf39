/*
 * Holds one postal address of eleven nullable text fields and lets it travel between Android
 * components as a Parcelable. writeToParcel emits each field as a string in constructor order, and
 * AddressCreator reads them back in that same order. Adding, removing or reordering a field must
 * change both sides together, or values shift into the wrong slots. CREATOR exposes the creator as
 * the static field the framework looks up when unparcelling. DeliveryDetails2 also reuses it to
 * read an address nested inline in its own parcel.
 */
package ecommerce_503.android.app.fragments.checkout

import android.os.Parcel
import android.os.Parcelable

data class Address2 internal constructor(val address1: String?, val address2: String?, val city: String?,
                                    val countryCode: String?, val postalCode: String?, val name: String?, val firstName: String?,
                                    val lastName: String?, val phone: String?, val referenceId: String?, val zoneCode: String?)
    : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * No field tags or count are written; a null field is written as a null string and reads back
     * as null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(address1)
        out.writeString(address2)
        out.writeString(city)
        out.writeString(countryCode)
        out.writeString(postalCode)
        out.writeString(name)
        out.writeString(firstName)
        out.writeString(lastName)
        out.writeString(phone)
        out.writeString(referenceId)
        out.writeString(zoneCode)
    }

    class AddressCreator : Parcelable.Creator<Address2> {
        override fun createFromParcel(parcel: Parcel): Address2 {
            return Address2(parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),
                parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),
                    parcel.readString(),parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<Address2?> {
            return arrayOfNulls(size)
        }

    }

    override fun toString(): String {
        return "Address(" +
                "address1=" + address1 + ", " +
                "address2=" + address2 + ", " +
                "city=" + city + ", " +
                "countryCode=" + countryCode + ", " +
                "postalCode=" + postalCode + ", " +
                "name=" + name + ", " +
                "firstName=" + firstName + ", " +
                "lastName=" + lastName + ", " +
                "phone=" + phone + ", " +
                "referenceId=" + referenceId + ", " +
                "zoneCode=" + zoneCode + ")"
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<Address2> = AddressCreator()
    }

}
