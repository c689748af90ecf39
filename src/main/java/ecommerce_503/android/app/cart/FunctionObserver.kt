/*
 * Wraps a function as a LiveData Observer that forwards every value to it. Equality and hashCode
 * come from the wrapped function, so two wrappers around the same function count as the same
 * observer.
 */
package ecommerce_503.android.app.cart

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver<T>(private val function: (T) -> Unit) :
  Observer<T>, FunctionAdapter {
  override fun onChanged(value: T) = function(value)

  override fun getFunctionDelegate(): Function<*> = function

  override fun equals(other: Any?): Boolean {
    if (other is Observer<*> && other is FunctionAdapter) {
      return getFunctionDelegate() == other.getFunctionDelegate()
    }
    return false
  }

  override fun hashCode(): Int {
    return getFunctionDelegate().hashCode()
  }
}
