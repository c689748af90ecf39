package privaza.android.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout

/**
 * Frame around a text input; textInputLayout is the first TextInputLayout child, made when the
 * layout gives none.
 */
class TextInputLayoutWrapper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val textInputLayout: TextInputLayout
        get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<TextInputLayout>().firstOrNull()
            ?: TextInputLayout(context).also { addView(it) }
}
