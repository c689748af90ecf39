/*
 * Robolectric tests of the cart store in ShopifyDatabaseHelper. A ShoppingCartItem is added with
 * addCartQuantity, and then either the stored line is read back through cartItems or the returned
 * message is checked. The first test follows a product's options, with their ids, names and
 * ordered values, through a write and a read. The second checks that adding a new line returns the
 * added_to_your_bag string. Both use the instance from getInstance, so the cart is shared between
 * them.
 */
package ecommerce.privaza.shopify.database

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ProductOptions
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

@RunWith(RobolectricTestRunner::class)
class ShopifyDatabaseHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a ProductOptions with the given id, name and values. The values are copied into a new
     * ArrayList.
     */
    private fun option(id: String, name: String, values: List<String>) = ProductOptions().apply {
        options_id = id
        this.name = name
        this.values = ArrayList(values)
    }

    @Test
    fun aCartLineReadBackKeepsItsProductsOptionsAndTheirValues() {
        val variant = Variant().apply {
            variants_Id = "80014"
            title = "S / Navy"
            // The variant's options carry only a name, with an empty id and no values. Ids and
            // value lists belong to the product's own options.
            optionList = arrayListOf(option("", "S", emptyList()), option("", "Navy", emptyList()))
        }
        val product = ProductModel().apply {
            product_id = "7001"
            title = "Linen Shirt"
            published_at = "2026-01-15T09:00:00Z"
            variantList = arrayListOf(variant)
            // Two product options with ids and three and two values. The read-back must keep both
            // the option order and the value order.
            optionList = arrayListOf(option("gid://shopify/ProductOption/70010", "Size", listOf("S", "M", "L")),
                    option("gid://shopify/ProductOption/70011", "Color", listOf("Sand", "Navy")))
        }
        val item = ShoppingCartItem().apply {
            this.product = product
            variant_id = "80014"
            // An empty selling plan id puts the line in the cart as a plain purchase, with no
            // selling plan.
            selling_plan_id = ""
        }
        val database = ShopifyDatabaseHelper.getInstance(context)

        database.addCartQuantity(item, 1)
        // single() fails unless the cart holds exactly one line after this one add.
        val options = database.cartItems.single().product.optionList

        assertEquals(listOf("Size", "Color"), options.map { it.name })
        assertEquals(listOf(listOf("S", "M", "L"), listOf("Sand", "Navy")), options.map { it.values })
        // The option id survives the store as its full string.
        assertEquals("gid://shopify/ProductOption/70010", options[0].options_id)
    }

    @Test
    fun aNewLineIsAnsweredWithTheWordsTheAppsAddCallersCheckFor() {
        val product = ProductModel().apply {
            product_id = "7006"
            title = "House Coffee Beans"
            variantList = arrayListOf(Variant().apply { variants_Id = "80062"; title = "1kg"; optionList = arrayListOf(option("", "1kg", emptyList())) })
            optionList = arrayListOf(option("gid://shopify/ProductOption/70060", "Weight", listOf("250g", "1kg")))
        }
        val item = ShoppingCartItem().apply {
            this.product = product
            variant_id = "80062"
            selling_plan_id = ""
        }

        val database = ShopifyDatabaseHelper.getInstance(context)

        val answer = database.addCartQuantity(item, 1)
        database.clearCart() // the store outlives the test (a singleton)

        assertEquals(context.getString(ecommerce_503.android.app.R.string.added_to_your_bag), answer)
    }
}
