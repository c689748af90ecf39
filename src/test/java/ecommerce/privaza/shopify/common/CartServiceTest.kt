/*
 * Tests two CartService jobs. handleOrderDetailRequest turns cart items into a subtotal row at
 * compare-at prices, marked to add, and a discount row, marked to take off. validateWithShopify
 * checks stored items against cart lines and returns the ones that pass.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import ecommerce.privaza.shopify.R
import ecommerce.privaza.shopify.buy3.model.CartLineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CartServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds an item of one product with a single variant; the variant id also becomes the product
     * id after a p, and the item gets an empty attribute map.
     */
    private fun item(variantId: String, price: Float, originalPrice: Float, quantity: Int) = ShoppingCartItem().apply {
        product = ProductModel().apply {
            product_id = "p$variantId"
            variantList = arrayListOf(Variant().apply {
                variants_Id = variantId
                this.price = price
                original_price = originalPrice
            })
        }
        variant_id = variantId
        this.quantity = quantity
        selling_plan_id = ""
        customAttributes = LinkedHashMap()
    }

    @Test
    fun orderDetailsShowCompareAtSubtotalAndTheDiscountToTakeOff() {
        val rows = CartService(context).handleOrderDetailRequest(arrayListOf(
            item("1", 8f, 10f, 3),
            item("2", 5f, 0f, 2)
        ))

        // subtotal: 3 x 10 + 2 x 5 = 40, added; discount: 3 x (10 - 8) = 6, taken off
        assertEquals(2, rows.size)
        // Item 2 has an original price of 0, so its price of 5 counts toward the subtotal and
        // nothing toward the discount.
        assertEquals(40f, rows[0].amount, 0.001f)
        assertTrue(rows[0].isAdd)
        assertEquals(6f, rows[1].amount, 0.001f)
        assertFalse(rows[1].isAdd)
        assertEquals(context.getString(R.string.discount), rows[1].name)
    }

    @Test
    fun anEmptyCartGivesZeroRows() {
        val rows = CartService(context).handleOrderDetailRequest(arrayListOf())

        // An empty cart still gives both rows, each with an amount of 0.
        assertEquals(2, rows.size)
        assertEquals(0f, rows[0].amount, 0f)
        assertEquals(0f, rows[1].amount, 0f)
    }

    /**
     * The lines differ only in the variant number in their ids and in their discount allocations;
     * everything else is fixed.
     */
    private fun line(variantId: String, discounts: List<CartLineItem.CartDiscountAllocation>) = CartLineItem(
        "gid://shopify/CartLine/$variantId", "", "gid://shopify/ProductVariant/$variantId", "gid://shopify/Product/7",
        "Shirt", "", 1, BigDecimal("10.00"), discounts, HashMap(), false, true, "", "", 5, null)

    @Test
    fun anUndiscountedLineStillMatchesAfterADiscountedLineOfAnotherVariant() {
        // one product in two variants; the cart lists variant 2, discounted, before the item's own variant 1
        val own = item("1", 10f, 0f, 1).apply { product.product_id = "7" }
        val lines = listOf(line("2", listOf(CartLineItem.CartDiscountAllocation(BigDecimal("1.00"), null))), line("1", listOf()))

        // The result size of 1 shows the item was matched even though a discounted line of variant
        // 2 came first.
        assertEquals(1, CartService(context).validateWithShopify(arrayListOf(own), lines).size)
    }

    @Test
    fun aFailingValidationWithoutCartIdGivesAnEmptyList() {
        // the product excludes a property but the item has no attribute map, which fails the validation
        val own = item("1", 10f, 0f, 1).apply { product.product_id = "7"; product.excludeProperties = "gift"; customAttributes = null }

        assertTrue(CartService(context).validateWithShopify(arrayListOf(own), listOf(line("1", listOf()))).isEmpty())
    }
}
