package privaza.android.ui.views

import com.google.android.material.textfield.TextInputLayout

/**
 * Holds the TextInputLayout of an inflated input row, so a text watcher can clear the error shown
 * on it.
 */
class TextInputLayoutWrapper(val textInputLayout: TextInputLayout)
