/*
 * Implements TaskListener with empty callbacks, so checkout task results and failures are ignored.
 */
package ecommerce_503.android.app.cart

import privaza.android.baselib.callback.TaskListener

class CheckoutTaskListener : TaskListener {

  override fun onTaskCompleted(response: Any) {
  }

  override fun onTaskFailed(response: Any) {
  }
}
