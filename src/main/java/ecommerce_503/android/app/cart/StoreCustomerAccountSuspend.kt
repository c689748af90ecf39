/*
 * Posts the cart service's store customer account result as cart errors.
 */
package ecommerce_503.android.app.cart

internal fun storeCustomerAccountSuspend(across: ShoppingCartPageViewModel) {
    across.cartErrors.postValue(across.cartService.handleStoreCustomerAccountRequest())
}
