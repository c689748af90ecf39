/*
 * Copies every edit of a text field into the model's value as a string, an empty field included.
 * Before that, if the wrapped layout currently shows an error, the error is cleared and turned
 * off, so typing removes any earlier error.
 */
package ecommerce_503.android.app.cart

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.ui.views.TextInputLayoutWrapper

class NoteTextWatcher(
  private val wrapper: TextInputLayoutWrapper,
  private val model: IntegrationsModel
) : TextWatcher {
  override fun afterTextChanged(editable: Editable) {}

  override fun beforeTextChanged(
    charSequence: CharSequence,
    start: Int,
    count: Int,
    after: Int
  ) {
  }

  override fun onTextChanged(
    charSequence: CharSequence,
    start: Int,
    before: Int,
    count: Int
  ) {
    if (!TextUtils.isEmpty(wrapper.textInputLayout.error)) {
      wrapper.textInputLayout.apply {
        isErrorEnabled = false
        error = null
      }
    }
    model.value = charSequence.toString()
  }
}
