/*
 * Carries a checkout order's billing and shipping addresses, cart line items, payment methods,
 * discounts and price strings between Android components by flattening it into a Parcel and
 * rebuilding it. A Parcel has no field names, so writeToParcel and CREATOR.createFromParcel must
 * handle the fields in exactly the same sequence. Nested Address2, DeliveryInfo2, PaymentMethod2
 * and Discount2 values are written inline through their own writeToParcel and read back through
 * their own CREATOR.
 */
package ecommerce_503.android.app.fragments.checkout

import android.os.Parcel
import android.os.Parcelable
import ecommerce.privaza.shopify.buy3.model.LineItem

/**
 * Amounts are kept as strings, so nothing here parses or rounds them; only id, cartLines and
 * shippingAddress are required to be present.
 */
data class OrderDetailsModel(
    val billingAddress: Address2?,
    val cartLines: ArrayList<LineItem>,
    val cartPrice: String?,
    val shippingAddress: List<DeliveryInfo2>,
    val email: String?,
    val id: String,
    val paymentMethods: List<PaymentMethod2>?,
    val phone: String?,
    val discounts: List<Discount2>?,
    val shippingAmount: String?,
    val subtotal: String?,
    val taxAmount: String?,
    val total: String?,
    val currencyCode: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a 0/1 presence flag, lists by their size
        if (billingAddress == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Written inline without a class name, so the reader must call Address2.CREATOR
            // directly instead of readParcelable.
            billingAddress.writeToParcel(parcel, flags)
        }
        parcel.writeInt(cartLines.size)
        for (lineItem in cartLines) {
            // writeParcelable records the concrete class name before the data, which is why the
            // reader uses readParcelable with a class loader rather than a specific CREATOR.
            parcel.writeParcelable(lineItem, flags)
        }
        parcel.writeString(cartPrice)
        // shippingAddress is non-nullable, so no presence flag is written, only the size; an empty
        // list writes 0 and no entries.
        parcel.writeInt(shippingAddress.size)
        for (deliveryInfo in shippingAddress) {
            deliveryInfo.writeToParcel(parcel, flags)
        }
        parcel.writeString(email)
        parcel.writeString(id)
        if (paymentMethods == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For three payment methods the stream gets 1, then 3, then three PaymentMethod2
            // records; a null list writes only 0.
            parcel.writeInt(paymentMethods.size)
            for (paymentMethod in paymentMethods) {
                paymentMethod.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(phone)
        if (discounts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(discounts.size)
            for (discount in discounts) {
                discount.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(shippingAmount)
        parcel.writeString(subtotal)
        parcel.writeString(taxAmount)
        parcel.writeString(total)
        parcel.writeString(currencyCode)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderDetailsModel> {
            override fun createFromParcel(parcel: Parcel): OrderDetailsModel {
                // The flag consumes one int; 0 means no Address2 data follows, so nothing more is
                // read for this field.
                val billingAddress = if (parcel.readInt() == 0) null else Address2.CREATOR.createFromParcel(parcel)
                val cartLinesSize = parcel.readInt()
                val cartLines = ArrayList<LineItem?>(cartLinesSize)
                for (index in 0 until cartLinesSize) {
                    // This class's loader is used to resolve the LineItem class whose name
                    // writeParcelable stored.
                    cartLines.add(parcel.readParcelable(OrderDetailsModel::class.java.classLoader))
                }
                val cartPrice = parcel.readString()
                val shippingAddressSize = parcel.readInt()
                val shippingAddress = ArrayList<DeliveryInfo2>(shippingAddressSize)
                for (index in 0 until shippingAddressSize) {
                    shippingAddress.add(DeliveryInfo2.CREATOR.createFromParcel(parcel))
                }
                val email = parcel.readString()
                // id was written non-null, so this throws only if a null sits at this position, as
                // happens when the read order drifts from the write order.
                val id = parcel.readString()!!
                var paymentMethods: ArrayList<PaymentMethod2>? = null
                if (parcel.readInt() != 0) {
                    val paymentMethodsSize = parcel.readInt()
                    paymentMethods = ArrayList(paymentMethodsSize)
                    for (index in 0 until paymentMethodsSize) {
                        paymentMethods.add(PaymentMethod2.CREATOR.createFromParcel(parcel))
                    }
                }
                val phone = parcel.readString()
                var discounts: ArrayList<Discount2>? = null
                if (parcel.readInt() != 0) {
                    val discountsSize = parcel.readInt()
                    discounts = ArrayList(discountsSize)
                    for (index in 0 until discountsSize) {
                        discounts.add(Discount2.CREATOR.createFromParcel(parcel))
                    }
                }
                // The cast is unchecked because generic types are erased. Kotlin evaluates
                // arguments left to right, so the five trailing readString calls fill
                // shippingAmount, subtotal, taxAmount, total and currencyCode in the order they
                // were written. Reordering those parameters would silently swap the values.
                @Suppress("UNCHECKED_CAST")
                return OrderDetailsModel(
                    billingAddress,
                    cartLines as ArrayList<LineItem>,
                    cartPrice,
                    shippingAddress,
                    email,
                    id,
                    paymentMethods,
                    phone,
                    discounts,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<OrderDetailsModel?> {
                // Used by the framework when a typed array of this class is unparcelled.
                return arrayOfNulls(size)
            }
        }
    }
}
