/*
 * Replaces the default link tap handling in a TextView with a listener that decides first. When a
 * finger lifts over a URLSpan, the span's url goes to the listener. If the listener returns true,
 * the tap is consumed. Otherwise LinkMovementMethod handles it as usual.
 */
package ecommerce_503.android.app.view

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class LinkClickMovementMethod(private val mOnLinkClickedListener: OnLinkClickedListener): LinkMovementMethod() {
    interface OnLinkClickedListener {
        fun onLinkClicked(url: String): Boolean
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Moves the touch point into text-layout coordinates: padding is removed and scroll is
            // added. For example, a touch at x=50 with 20 padding and 10 scrollX gives x=40.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            // A zero-width range returns every URLSpan covering that character. When spans
            // overlap, only the first one is used.
            val link = buffer.getSpans(off, off, URLSpan::class.java)
            if (link.isNotEmpty()) {
                val url = link[0].url
                if (!mOnLinkClickedListener.onLinkClicked(url)) {
                    return super.onTouchEvent(widget, buffer, event)
                }
                //link exists
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
