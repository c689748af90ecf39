/*
 * Posts the given cart products unchanged as a success result on the product models data.
 */
package ecommerce_503.android.app.cart

import privaza.android.baselib.model.ProductModel

private fun fetchMultiCurrencyIntegrationSuspend(cartProducts: ArrayList<ProductModel>, across: ShoppingCartPageViewModel) {
    across.productModelsData.postValue(Resource.success(cartProducts))
}
