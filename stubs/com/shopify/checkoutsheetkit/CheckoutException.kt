// Stand-in for Shopify Checkout Sheet Kit (not served): the error passed to onCheckoutFailed.
package com.shopify.checkoutsheetkit

class CheckoutException(message: String) : Exception(message)
