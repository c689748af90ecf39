/*
 * Cuts a TextView to a line limit and appends a clickable toggle label, then swaps between cut and
 * full text on each tap. setExpandableText waits for layout so line ends are known and builds the
 * text, and buildReadMoreSpan puts a ClickableSpan over the label. A tap calls setExpandableText
 * again with -1 to expand or closedLines to collapse.
 */
package ecommerce_503.android.app.cart

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import ecommerce_503.android.app.R

class ReadMoreSpanHelper(val context: Context) {

    fun setExpandableText(
        tv: TextView,
        lines: Int,
        expandText: String,
        originalText: String,
        closedLines: Int
    ) {
        // The text present on the first call is kept in the tag; later calls leave it alone
        // because it is only written while null.
        if (tv.tag == null) {
            tv.tag = tv.text
        }
        val vto = tv.viewTreeObserver
        // Line ends exist only after layout, so the work runs in a layout callback that removes
        // itself and runs once.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tv.viewTreeObserver.removeGlobalOnLayoutListener(this)
                // A limit of 0 cuts at the end of the first line.
                if (lines == 0) {
                    val lineEndIndex = tv.layout.getLineEnd(0)
                    // Drops enough characters for the label to fit: a line ending at 120 with a
                    // nine-character label keeps characters 0 to 111, then a space and the label.
                    val text =
                        tv.text.subSequence(
                            0,
                            (lineEndIndex - expandText.length + 1).coerceIn(0, tv.text.length)
                        ).toString() +
                                " " + expandText
                    tv.text = text
                    tv.movementMethod = LinkMovementMethod.getInstance()

                    // The text is parsed as HTML before the span is added, so the label search
                    // runs on the parsed text.
                    val spanned = Html.fromHtml(tv.text.toString())
                    tv.setText(
                        buildReadMoreSpan(
                            spanned,
                            tv,
                            lines,
                            expandText,
                            originalText,
                            closedLines
                        ), TextView.BufferType.SPANNABLE
                    )
                } else if (lines > 0 && tv.lineCount > lines) {
                    val lineEndIndex = tv.layout.getLineEnd(lines - 1)
                    val text =
                        tv.text.subSequence(
                            0,
                            (lineEndIndex - expandText.length + 1).coerceIn(0, tv.text.length)
                        ).toString() +
                                " " + expandText
                    tv.text = text
                    tv.movementMethod = LinkMovementMethod.getInstance()
                    val spanned = Html.fromHtml(tv.text.toString())
                    tv.setText(
                        buildReadMoreSpan(
                            spanned,
                            tv,
                            lines,
                            expandText,
                            originalText,
                            closedLines
                        ), TextView.BufferType.SPANNABLE
                    )
                } else if (lines > 0 && tv.lineCount <= lines) {
                    // Text that already fits the limit is shown in full with no label or span.
                    tv.text = originalText
                } else {
                    // Negative lines, passed as -1 by the expand tap, show the whole text plus the
                    // label.
                    val text = "$originalText $expandText"
                    tv.text = text
                    tv.movementMethod = LinkMovementMethod.getInstance()
                    val spanned = Html.fromHtml(tv.text.toString())
                    tv.setText(
                        buildReadMoreSpan(
                            spanned,
                            tv,
                            lines,
                            expandText,
                            originalText,
                            closedLines
                        ), TextView.BufferType.SPANNABLE
                    )
                }
            }

        })
    }

    private fun buildReadMoreSpan(
        spanned: Spanned,
        view: TextView,
        i: Int,
        expandText: String,
        originalText: String,
        closedLines: Int
    ): SpannableStringBuilder {
        val text = spanned.toString()
        val ssb = SpannableStringBuilder(spanned)

        // Without the label the text comes back with no span; otherwise the span covers its first
        // occurrence.
        if (text.contains(expandText)) {
            val start = text.indexOf(expandText)
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    view.layoutParams = view.layoutParams
                    view.invalidate()
                    // A collapsed view (i not -1) expands with view_less; an expanded one
                    // collapses back to closedLines with view_more.
                    if (i != -1) {
                        setExpandableText(
                            view, -1, context.getString(R.string.view_less),
                            originalText, closedLines
                        )
                    } else {
                        setExpandableText(
                            view,
                            closedLines,
                            context.getString(R.string.view_more),
                            originalText,
                            closedLines
                        )
                    }
                }
            }
            ssb.setSpan(
                clickableSpan,
                start,
                start + expandText.length,
                0
            )
        }
        return ssb
    }
}
