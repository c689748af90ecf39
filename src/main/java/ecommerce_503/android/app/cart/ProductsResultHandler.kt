/*
 * Acts as a function over a product list Resource, so an instance can be passed wherever such a
 * callback is expected. Only a SUCCESS status refreshes the grid adapter; every other status is
 * ignored.
 */
package ecommerce_503.android.app.cart

import ecommerce_503.android.app.adapters.ProductGridAdapter
import privaza.android.baselib.model.ProductModel

class ProductsResultHandler(
  private val fragment: ShoppingCartPageFragment,
  private val mAdapter: ProductGridAdapter
) : (Resource<ArrayList<ProductModel>>) -> Unit {
  override fun invoke(resources: Resource<ArrayList<ProductModel>>) {
    onProductsResult(resources)
  }

  private fun onProductsResult(resources: Resource<ArrayList<ProductModel>>) {
    when (resources.status) {
      LoadState.SUCCESS -> {
        mAdapter.notifyDataSetChanged()
      }
      else -> {
      }
    }
  }
}
