/*
 * Lists the five status values a Checkout result can carry.
 */
package ecommerce_503.android.app.cart

enum class CheckoutError {
  UN_SYNCED_ITEM_AVAILABLE,
  OUT_OF_STOCK_ITEM_AVAILABLE,
  ZERO_QUANTITY_PRESENT,
  CHECKOUT_ERROR,
  None,
}
