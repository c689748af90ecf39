/*
 * RecyclerView holder that shows a conversation part's creation time as a day divider. It builds
 * the divider with Compose under IntercomTheme.
 */
package io.intercom.android.sdk.views.holder

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import io.intercom.android.sdk.m5.IntercomTheme
import io.intercom.android.sdk.m5.components.DayDivider
import io.intercom.android.sdk.models.Part
import io.intercom.android.sdk.utilities.TimeFormatter

class TimeStampViewHolder(
    itemView: View,
    private val timeFormatter: TimeFormatter
) : RecyclerView.ViewHolder(itemView), ConversationPartViewHolder {

    override fun bind(part: Part, blocksLayout: ViewGroup) {
        (itemView as ComposeView).setContent {
            IntercomTheme {
                val timeStamp = timeFormatter.getAbsoluteDate(part.createdAt)
                DayDivider(timeStamp)
            }
        }
    }
}
