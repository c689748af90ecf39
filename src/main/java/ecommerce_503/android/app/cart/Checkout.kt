/*
 * Pairs a result value of any type with one CheckoutError status.
 */
package ecommerce_503.android.app.cart

data class Checkout<T>(
  val data: T,
  val checkoutError: CheckoutError
)
