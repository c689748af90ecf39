/*
 * Clears the shopper's cart state through an RxJava Observable that does the work on subscribe and
 * emits a blank ConfigModel when done. Both modes first drop the in-memory cart cache, the cart
 * discount code and the stored checkout id and type. A full clear then empties the database cart,
 * broadcasts the change, resets checkout, preference and counter state and, when cart sync is on,
 * pushes the empty cart. The cartOnly mode calls AppDataHandler.removeCartItem(null) instead of
 * touching the database cart. Failures reach subscribers through onError.
 */
package ecommerce.privaza.shopify.checkout

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import ecommerce.privaza.shopify.cartsync.CartSyncHandler
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppDataHandler
import privaza.android.baselib.prefs.CartCounter
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.PreferenceStore

/**
 * cartOnly picks the lighter branch in doClear. It does not skip the shared steps that run before
 * the branch.
 */
class CartClearer(private val mContext: Context, private val cartOnly: Boolean) {
    fun clearCart(): Observable<ConfigModel> {
        // Nothing runs until subscription, and each new subscriber repeats the whole clear.
        return Observable.create { doClear(this, it) }
    }

    companion object {
        private fun doClear(clearer: CartClearer, subscriber: ObservableEmitter<ConfigModel>) {
            try {
                val dbHelper = ShopifyDatabaseHelper.getInstance(clearer.mContext)
                val appDataHandler = AppDataHandler.getInstance(clearer.mContext)
                val prefStore = PreferenceStore.getInstance()
                AppConfig.cartCache.clear()
                Cart.RemoveCartDiscountCode()
                EncryptedPrefs(clearer.mContext, clearer.mContext.packageName).apply {
                    remove2("checkout_id")
                    remove2("checkout_type")
                }


                if (!clearer.cartOnly) {
                    // A false result from clearCart ends this branch with a bare Throwable. By
                    // then the cache, discount code and checkout keys above have already been
                    // removed.
                    if (dbHelper.clearCart()) {
                        val intent = Intent("cart_empty_broadcast")
                        LocalBroadcastManager.getInstance(clearer.mContext).sendBroadcast(intent)
                        appDataHandler.resetCheckout()
                        val sdkUtility = SDKUtility.getInstance(clearer.mContext)
                        sdkUtility.clearCheckOut()
                        prefStore.putString(
                            clearer.mContext,
                            clearer.mContext.packageName,  clearer.mContext.resources.getString(AppResources.StringIds.cart_pref_key),
                            ""
                        )
                        sdkUtility.clearCart()
                        CartCounter.updateLocalCart(LocalCart.getInstance())
                        // The emission comes before the sync steps below. If one of those steps
                        // throws, onError follows a value that was already delivered.
                        subscriber.onNext(ConfigModel())
                        // Sync the emptied cart and drop the stored quantity change
                        if (AppConfig.Keys.isCartSyncEnabled) {
                            CartSyncHandler.pushLocalCartToServer(clearer.mContext,null)
                            EncryptedPrefs(clearer.mContext, clearer.mContext.packageName).remove2(AppConfig.LastCartChange.LAST_CART_ITEM_QTY_CHANGE)
                            AppConfig.LastCartChange.cartCleared = true

                        }
                    } else {
                        subscriber.onError(Throwable())
                    }
                } else {
                    // Unlike the full clear, this branch neither broadcasts cart_empty_broadcast
                    // nor updates CartCounter or cart sync.
                    appDataHandler.removeCartItem(null)
                    val sdkUtility = SDKUtility.getInstance(clearer.mContext)
                    sdkUtility.clearCheckOut()
                    prefStore.putString(
                        clearer.mContext,
                        clearer.mContext.packageName,  clearer.mContext.resources.getString(AppResources.StringIds.cart_pref_key),
                        ""
                    )
                    sdkUtility.clearCart()
                    subscriber.onNext(ConfigModel())
                }

            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }
}
