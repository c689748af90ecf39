/*
 * Tests CartClearer on a cart database holding one line. With false it empties the stored cart and
 * sends one local cart_empty_broadcast; with true, the buy-now case, it leaves the cart and sends
 * nothing. The receiver is registered before clearCart runs, so only broadcasts caused by the
 * clear are counted.
 */
package ecommerce.privaza.shopify.checkout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant

@RunWith(RobolectricTestRunner::class)
class CartClearerTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun cartWithOneLine(): ShopifyDatabaseHelper {
        val item = ShoppingCartItem().apply {
            product = ProductModel().apply {
                product_id = "7001"
                title = "Linen Shirt"
                variantList = arrayListOf(Variant().apply { variants_Id = "80011"; title = "S / Sand" })
            }
            variant_id = "80011"
            selling_plan_id = ""
        }
        // The test reads the cart back from this instance after clearCart.
        val database = ShopifyDatabaseHelper.getInstance(context)
        database.addCartQuantity(item, 1)
        return database
    }

    private fun emptyCartBroadcasts(): IntArray {
        // A one-element array lets the anonymous receiver raise a count that the test can then
        // read.
        val count = IntArray(1)
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                count[0]++
            }
        }, IntentFilter("cart_empty_broadcast"))
        return count
    }

    @Test
    fun afterAnOrderTheStoredCartIsEmptiedAndTheEmptyCartIsAnnounced() {
        val database = cartWithOneLine()
        val broadcasts = emptyCartBroadcasts()

        // blockingFirst waits for the first value from clearCart, so the database work is done
        // before the asserts.
        CartClearer(context, false).clearCart().blockingFirst()
        // LocalBroadcastManager delivers through a main-looper handler, so the looper is drained
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, database.cartItems.size)
        assertEquals(1, broadcasts[0])
    }

    @Test
    fun afterABuyNowOrderTheStoredCartStaysAndNothingIsAnnounced() {
        val database = cartWithOneLine()
        val broadcasts = emptyCartBroadcasts()

        CartClearer(context, true).clearCart().blockingFirst()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, database.cartItems.size)
        assertEquals(0, broadcasts[0])
    }
}
