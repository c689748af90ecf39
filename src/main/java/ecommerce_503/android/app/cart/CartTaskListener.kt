/*
 * Implements TaskListener with empty callbacks, so both completion and failure are ignored.
 */
package ecommerce_503.android.app.cart

import privaza.android.baselib.callback.TaskListener

class CartTaskListener : TaskListener {

  override fun onTaskCompleted(response: Any) {
  }

  override fun onTaskFailed(response: Any) {
  }
}
