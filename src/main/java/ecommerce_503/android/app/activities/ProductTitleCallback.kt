/*
 * Receives the result of a product metafield fetch. When it holds at least one product, it writes
 * the first product's title into the given view and makes the view visible; a failure leaves the
 * view untouched.
 */
package ecommerce_503.android.app.activities

import android.view.View
import android.widget.TextView

import privaza.android.baselib.callback.TaskListener
import privaza.android.baselib.model.ProductModel

@Suppress("DEPRECATION")
internal class ProductTitleCallback(private val titleTextView: TextView) : TaskListener {
    override fun onTaskCompleted(response: Any) {
        val productList = response as ArrayList<*>

        if (productList.size > 0) {
            titleTextView.setText((productList.get(0) as ProductModel).title)
            titleTextView.visibility = View.VISIBLE
        }
    }

    override fun onTaskFailed(response: Any) {

    }
}
