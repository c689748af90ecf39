package ecommerce_503.android.app.cart

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.fetchLocalDeliverySlots
import ecommerce.privaza.shopify.data.WebViewComplexCartUpdate
import ecommerce.privaza.shopify.network.delivery.LocalDeliverySlotsHandler
import ecommerce_503.android.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import java.util.LinkedHashMap

/**
 * Cart screen state. Every request runs on the IO dispatcher and reports through the LiveData
 * fields, so the fragment only observes; the suspend helpers in this package post to the same
 * fields.
 */
class ShoppingCartPageViewModel(application: Application) : AndroidViewModel(application) {

    val cartService = CartService(application)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** One push at a time: a second one waits for the cart id the first one stores. */
    private val syncLock = Mutex()

    /**
     * The latest add (a notification's Add to cart opens the screen with one): loads and pushes
     * wait for it, so the cart is not drawn without its line.
     */
    private var pendingAdd: Job? = null

    val cartItemsStatus = MutableLiveData<Resource<ArrayList<ShoppingCartItem>?>>()
    val createCartStatus = MutableLiveData<Resource<Any?>>()
    val couponStatus = MutableLiveData<Resource<String>>()
    val productModelsData = MutableLiveData<Resource<ArrayList<ProductModel>>>()
    val matchDiscountStatus = MutableLiveData<Resource<ArrayList<String>?>>()
    val recommendationsStatus =
        MutableLiveData<Resource<ArrayList<Pair<ArrayList<ProductModel>?, IntegrationsModel>?>>>()
    val cartErrors = MutableLiveData<Bundle>()
    val quantityRefused = MutableLiveData<String?>()

    /**
     * Reads the local cart (synced and pending lines); an empty or missing cart is posted as EMPTY.
     */
    fun loadCartItems() {
        scope.launch {
            pendingAdd?.join()
            try {
                val items = getCartItemsDetailsSuspend(this@ShoppingCartPageViewModel)
                if (items.isNullOrEmpty()) {
                    cartItemsStatus.postValue(Resource.empty(items))
                } else {
                    cartItemsStatus.postValue(Resource.success(items))
                }
            } catch (ex: Exception) {
                cartItemsStatus.postValue(Resource.error(null, ex.message))
                ex.printStackTrace()
            }
        }
    }

    /**
     * Pushes the local cart to the store: a new remote cart when none is stored yet, otherwise an
     * add/update of every line under the stored cart id. When the push was for one changed line,
     * that line's discount title is applied from the answer.
     */
    fun syncCart(changedItem: ShoppingCartItem? = null) {
        scope.launch {
            pendingAdd?.join()
            syncLock.withLock { pushCart(changedItem) }
        }
    }

    /**
     * Sends the cart's order attributes and note to the store's cart once any push before it has
     * stored the cart id; without a remote cart nothing is sent.
     */
    fun updateCartAttributes(attributes: Map<String, String>, note: String?) {
        val sent = HashMap(attributes)
        scope.launch {
            try {
                val cartId = syncLock.withLock { LocalCart.getInstance()?.cartID }
                if (!cartId.isNullOrEmpty()) {
                    cartService.executeAttributesUpdate(cartId, sent, note)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private suspend fun pushCart(changedItem: ShoppingCartItem?) {
        try {
            val cart = LocalCart.getInstance()
            val items = cartService.getShoppingCartSanatizedItems()
            if (cart == null || items.isEmpty()) {
                createCartStatus.postValue(Resource.empty(null))
                return
            }
            // a line another screen's add pushed already (the product page's, CartManager.addToCart) is in the store's
            // cart, whose line id the database does not keep (README, Limits): it is updated there, not added again
            val remoteLines = SDKUtility.getInstance(getApplication()).cart?.takeIf { it.id == cart.cartID }?.lineItems.orEmpty()
            for (item in items.filter { it.cartLineItemId.isNullOrEmpty() })
                item.cartLineItemId = remoteLines.firstOrNull { it.variantId.substringAfterLast('/') == item.variant_id &&
                        it.sellingPlanId.orEmpty().substringAfterLast('/') == item.selling_plan_id.orEmpty().substringAfterLast('/') }?.cartLineItemId
            val response = if (cart.cartID.isNullOrEmpty()) {
                cartService.executeCreateCart(items)
            } else {
                cartService.executeAddUpdateCart(items, cart.cartID)
            }
            handleCartResponse(cart, response, succCB = {
                changedItem?.let { CartItemCallback(it, cart).invoke() }
                createCartStatus.postValue(Resource.success(response, "Completed"))
            })
        } catch (ex: Exception) {
            createCartStatus.postValue(Resource.error(null, "Something went wrong!"))
            ex.printStackTrace()
        }
    }

    /**
     * Runs succCB when the store answered with a cart. Any other answer (a request error) is
     * posted as an error on createCartStatus; cart is the local cart the answer belongs to.
     */
    fun handleCartResponse(cart: LocalCart, response: Any?, succCB: () -> Unit) {
        if (response is Cart) {
            succCB()
        } else {
            createCartStatus.postValue(Resource.error(response, "Something went wrong!"))
        }
    }

    fun addItem(
        variantId: String?,
        attributes: LinkedHashMap<String, String>,
        quantity: Int,
        productType: String
    ) {
        pendingAdd = scope.launch {
            try {
                val item = cartService.fetchProductByVariantId(variantId ?: "", attributes, quantity, productType)
                if (item != null) {
                    cartService.addItem(item, true)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // the line shows once the store has its answer: until then it is not synced
            syncLock.withLock { pushCart(null) }
            loadCartItems()
        }
    }

    /**
     * A quantity of 0 removes the line.
     */
    fun updateItem(item: ShoppingCartItem, quantity: Int, isFromStepper: Boolean) {
        scope.launch {
            try {
                cartService.updateCartItem(item, quantity, isFromStepper)?.let { quantityRefused.postValue(it) }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            loadCartItems()
            syncCart(item)
        }
    }

    /**
     * Asks the local delivery integration's time slot service for the slots of its chosen day; they are posted
     * on matchDiscountStatus (and kept on the integration's model).
     */
    fun fetchDeliverySlots(model: IntegrationsModel) {
        scope.launch {
            val slots = Ref.ObjectRef<Pair<Boolean, ArrayList<String>?>?>()
            try {
                fetchLocalDeliverySlots(slots, cartService, LocalDeliverySlotsHandler(getApplication(), model))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            localDeliveryIntegrationSuspend(slots.element, this@ShoppingCartPageViewModel)
        }
    }

    fun addUpdateDeleteItem(update: WebViewComplexCartUpdate?) {
        scope.launch {
            addUpdateDeleteProductSuspend(update, this@ShoppingCartPageViewModel, LocalCart.getInstance())
            loadCartItems()
        }
    }

    /**
     * An empty code list removes every discount code from the remote cart. On success the cart's
     * discount is worked out from the answer and the code is posted back so the fragment can store
     * it as the applied one.
     */
    fun updateCoupon(code: String) {
        scope.launch {
            try {
                val cartId = LocalCart.getInstance()?.cartID
                val codes = if (code.isEmpty()) listOf() else listOf(code)
                val response = cartService.executeCartCouponUpdate(cartId, codes)
                if (response is Cart) {
                    SDKUtility.getInstance(getApplication()).calculateDiscountAmount(response)
                    couponStatus.postValue(Resource.success(code))
                } else {
                    couponStatus.postValue(Resource.error(code, null))
                }
            } catch (ex: Exception) {
                couponStatus.postValue(Resource.error(code, ex.message))
                ex.printStackTrace()
            }
            loadCartItems()
        }
    }

    fun fetchCustomerAccount() {
        scope.launch {
            try {
                storeCustomerAccountSuspend(this@ShoppingCartPageViewModel)
            } catch (ex: Exception) {
                cartErrors.postValue(Bundle())
                ex.printStackTrace()
            }
        }
    }

    /**
     * What blocks checkout, checked in this order: lines not yet on the remote cart, out of stock
     * lines, lines with a zero quantity. A push under way is waited for, as it holds the lines
     * as not synced until the store has answered.
     */
    suspend fun checkoutStatus(checkoutUrl: String?): Checkout<String?> = syncLock.withLock {
        val error = when {
            cartService.isUnSyncedItemAvailable() -> CheckoutError.UN_SYNCED_ITEM_AVAILABLE
            cartService.isOutOfStockItemAvailable() -> CheckoutError.OUT_OF_STOCK_ITEM_AVAILABLE
            cartService.isQuantityZeroPresent() -> CheckoutError.ZERO_QUANTITY_PRESENT
            checkoutUrl.isNullOrEmpty() -> CheckoutError.CHECKOUT_ERROR
            else -> CheckoutError.None
        }
        Checkout(checkoutUrl, error)
    }

    fun sendCartViewed() {
        val bundle = Bundle()
        bundle.putString(getApplication<Application>().getString(R.string.ev_param_cart_id), LocalCart.getInstance()?.cartID ?: "")
        cartService.sendCartViewedAnalytics(bundle)
    }

    override fun onCleared() {
        super.onCleared()
        scope.cancel()
    }
}
