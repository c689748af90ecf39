/*
 * Exercises CartItemUtils on the LocalCart singleton, which keeps a map of synced and a map of
 * not-synced lines. Because getInstance shares it, each test empties it first. Lines are found by
 * a key built from the variant id, the custom attributes in any order without the excluded names,
 * and a further string argument. The tests cover replacing a line with the same key, quantity sums
 * per product and per cart, lines kept at quantity zero, rollback and the count AppConfig shows.
 */
package privaza.android.baselib.prefs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

@RunWith(RobolectricTestRunner::class)
class CartItemUtilsTest {

    private lateinit var cart: LocalCart

    private fun product(id: String, vararg variantIds: String) = ProductModel().apply {
        product_id = id
        variantList = ArrayList(variantIds.map { vid -> Variant().apply { variants_Id = vid } })
    }

    private fun item(product: ProductModel, variantId: String, quantity: Int, attributes: Map<String, String> = emptyMap()) =
        ShoppingCartItem().apply {
            this.product = product
            variant_id = variantId
            this.quantity = quantity
            customAttributes = LinkedHashMap(attributes)
        }

    @Before
    fun emptyCart() {
        // clearLocalCart runs before every test since lines saved by an earlier test stay in the
        // shared instance.
        cart = LocalCart.getInstance()
        CartItemUtils.clearLocalCart(cart)
    }

    @Test
    fun cartKeyIgnoresAttributeOrderAndExcludedAttributes() {
        // The four key builders are expected to agree. The fifth argument is a comma-and-space
        // list of attribute names left out, so with "note, _ts" the note's value no longer
        // matters. A null or an empty ProductModel as third argument gives the same key.
        val key = CartItemUtils.buildCartKey("v1", linkedMapOf("size" to "M", "note" to "gift"), null, "", "")
        val sameSelection = CartItemUtils.buildItemKey("v1", linkedMapOf("note" to "gift", "size" to "M"), ProductModel(), "", "")
        val excludedNote = CartItemUtils.buildCartItemKey("v1", linkedMapOf("size" to "M", "note" to "other"), null, "", "note, _ts")
        val withoutNote = CartItemUtils.buildUniqueId("v1", linkedMapOf("size" to "M"), null, "", null)

        assertEquals(key, sameSelection)
        assertEquals(withoutNote, excludedNote)
        // The fourth argument enters the key: "plan-1" instead of "" makes a different key.
        assertNotEquals(key, CartItemUtils.buildCartKey("v1", linkedMapOf("size" to "M", "note" to "gift"), null, "plan-1", ""))
        assertNotEquals(key, CartItemUtils.buildCartKey("v2", linkedMapOf("size" to "M", "note" to "gift"), null, "", ""))
    }

    @Test
    fun savingTheSameLineReplacesItAndNewLinesGoToTheMapAsked() {
        val shirt = product("p1", "v1", "v2")
        CartItemUtils.addCartItem(cart, item(shirt, "v1", 1), true, "")
        // Same variant and no attributes, so same key: the line now holds 3, not 1+3, and stays
        // one line, giving 3 + 2 = 5 below.
        CartItemUtils.addCartItem(cart, item(shirt, "v1", 3), false, "")
        CartItemUtils.addToLocalCart(cart, item(shirt, "v2", 2), false, "")

        assertEquals(1, cart.notSyncedCartItems.size)
        assertEquals(1, cart.syncedCartItems.size)
        assertEquals(5, CartItemUtils.getItemCount(cart))
        // A null fourth argument builds the same key as the "" used when saving.
        val key = CartItemUtils.buildCartKey("v1", emptyMap(), null, null, "")
        assertEquals(1, CartItemUtils.getItemState(cart, key))
        assertEquals(3, CartItemUtils.getCartItem(cart, key)!!.quantity)
        assertEquals(1, CartItemUtils.getCartItemCount(cart, key))
    }

    @Test
    fun productQuantityAddsUpItsLinesAndCanBeLimitedToOneVariant() {
        val shirt = product("p1", "v1", "v2")
        val hat = product("p2", "v9")
        CartItemUtils.saveItem(cart, item(shirt, "v1", 1), true, "")
        CartItemUtils.saveItem(cart, item(shirt, "v1", 2, mapOf("engraving" to "A")), true, "")
        CartItemUtils.saveItem(cart, item(shirt, "v2", 4), true, "")
        CartItemUtils.saveItem(cart, item(hat, "v9", 5), true, "")

        // Index 0 sums every shirt line, 1 + 2 + 4 = 7; the engraved line has its own key but
        // still counts. Index 1 takes the product's second variant, v2, so only its 4.
        assertEquals(7, CartItemUtils.getProductQuantity(cart, shirt, 0))
        assertEquals(4, CartItemUtils.getCartQuantity(cart, shirt, 1))
        assertEquals(5, CartCounter.getCartQuantity(cart, hat, 0))
        // The cart count is all lines: 1 + 2 + 4 + 5 = 12.
        assertEquals(12, CartItemUtils.countItems(cart))
    }

    @Test
    fun quantityZeroStaysForThePushAndRollbackDropsTheLine() {
        val shirt = product("p1", "v1", "v2")
        val first = item(shirt, "v1", 2)
        val second = item(shirt, "v2", 1)
        CartItemUtils.saveItem(cart, first, false, "")
        CartItemUtils.saveItem(cart, second, true, "")

        // Indexes follow the order the lines were saved, whichever map each went to.
        assertEquals(0, CartItemUtils.findCartItemIndex(cart, first.line_item_unique_id))
        assertEquals(1, CartItemUtils.findItemIndex(cart, second.line_item_unique_id))

        // a line set to 0 stays, so the next push tells the store's cart to drop it
        CartItemUtils.updateQuantity(cart, first.line_item_unique_id, 0, "", true, shirt)
        assertEquals(0, CartItemUtils.findCartIndex(cart, first.line_item_unique_id))
        assertEquals(1, CartItemUtils.findCartItemIndex(cart, second.line_item_unique_id))

        CartItemUtils.updateQuantity(cart, second.line_item_unique_id, 6, "", true, shirt)
        // The zeroed line counts nothing, so the cart holds only the 6 of v2.
        assertEquals(6, CartItemUtils.getItemCount(cart))

        CartItemUtils.rollbackItem(cart, second, "")
        // After rollback the key has state -1, whereas a present line gave 1.
        assertEquals(-1, CartItemUtils.getItemState(cart, second.line_item_unique_id))
        assertNull(CartItemUtils.getCartItem(cart, second.line_item_unique_id))
        assertTrue(cart.notSyncedCartItems.isEmpty())
    }

    @Test
    fun refreshingTheCartUpdatesTheShownCounts() {
        val shirt = product("p1", "v1")
        CartItemUtils.saveItem(cart, item(shirt, "v1", 3), true, "")
        // setLocalCart refreshes AppConfig.cartItemCount from the cart's quantities (3 here);
        // resetCart below sets it back to 0.
        LocalCartManager.setLocalCart(cart)
        assertEquals(3, AppConfig.cartItemCount)

        CartItemUtils.resetCart(cart)
        assertEquals(0, AppConfig.cartItemCount)
        assertEquals(0, CartItemUtils.getCartCount(cart))
    }
}
