// Stand-in for Shopify Checkout Sheet Kit (not served): web pixel events, which this stand-in never emits.
package com.shopify.checkoutsheetkit.pixelevents

interface PixelEvent
