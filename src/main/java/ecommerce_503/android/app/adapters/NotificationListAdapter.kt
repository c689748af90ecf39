/*
 * Shows NotificationModel items in a RecyclerView, where the last entry can be drawn as a footer
 * loader or an end-of-list message. Footers are placeholder NotificationModel objects appended to
 * the same list, and two flags decide whether the last position uses the footer view type. Callers
 * append items with addNotification or addNotifications, add a footer with showFooterLoader or
 * showFooterMessage, and remove the loader with hideFooterLoader. While a flag is set, whatever
 * entry is last is drawn as a footer, so the loader must be hidden before real items are appended.
 * Row clicks go to the ItemClickListener together with the bound position.
 */
package ecommerce_503.android.app.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ecommerce_503.android.app.R
import ecommerce_503.android.app.binding.FooterBinding
import ecommerce_503.android.app.binding.NotificationItemBinding
import ecommerce_503.android.app.checkout.ProductUtils
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.callback.ItemClickListener
import privaza.android.baselib.prefs.PlobalFunctions
import privaza.android.baselib.prefs.TimeAgoFormatter

class NotificationListAdapter(private val mContext: Context, val recyclerViewClickListener: ItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val plobalFunctions: PlobalFunctions =
        PlobalFunctions.getInstanceOfPlobalFunctions(mContext.applicationContext)
    /**
     * Half the screen width, e.g. 1080 px gives 540 px, minus a top margin when used as the image
     * height.
     */
    val imageHeight: Int = plobalFunctions.screenWidth / 2
    private val itemType = 1

    private val footerType = 2

    private val notifications = ArrayList<NotificationModel>()

    /**
     * These flags, not the placeholder's type string, decide how the last position is drawn.
     */
    private var isFooterLoaderShown = false
    private var isFooterMessageShown = false

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return if (viewType == footerType) {
            val itemBinding = FooterBinding.inflate(inflater, viewGroup, false)
            FooterViewHolder(itemBinding)
        } else {
            val itemBinding = NotificationItemBinding.inflate(inflater, viewGroup, false)
            NotificationViewHolder(itemBinding)
        }
    }

    /**
     * When both flags are set, the end message wins over the loader.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == itemType) {
            val notificationViewHolder = viewHolder as NotificationViewHolder
            notificationViewHolder.bind(notifications[position], position, mContext)
        } else if (type == footerType) {
            val footerViewHolder = viewHolder as FooterViewHolder
            if (isFooterMessageShown) footerViewHolder.showEndMessage(mContext)
            else footerViewHolder.showLoader(position, mContext)
        }
    }

    override fun getItemCount(): Int {
        // Footer placeholders are counted because they live in the same list.
        return if (notifications.size > 0) notifications.size else 0
    }

    /**
     * Only the last position can be a footer. With five entries and the loader flag set, position
     * 4 is a footer and positions 0 to 3 are items.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == notifications.size - 1 && isFooterLoaderShown) {
            footerType
        } else if (position == notifications.size - 1 && isFooterMessageShown) {
            footerType
        } else {
            itemType
        }
    }

    inner class NotificationViewHolder(private val binding: NotificationItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(notificationModel: NotificationModel, position: Int, context: Context) {
            binding.notificationsLineItemTitleText.text = notificationModel.title
            binding.notificationsLineItemMessageText.text = notificationModel.message
            // The listener receives the position captured at bind time.
            binding.notificationsLineItemLayout.setOnClickListener { recyclerViewClickListener.onClicked(it, position) }
            if (!TextUtils.isEmpty(notificationModel.image_url)) {
                binding.notificationsLineItemDetailedImageView.visibility = View.VISIBLE
                binding.notificationsLineItemDetailedImageView.layoutParams.height =
                    imageHeight - context.resources.getDimension(R.dimen.top_margin_15).toInt()
                ProductUtils.loadImage(context, binding.notificationsLineItemDetailedImageView, notificationModel.image_url)
            } else {
                binding.notificationsLineItemDetailedImageView.visibility = View.GONE
            }
            // A time of zero or less hides the time text. Otherwise the value is passed to the
            // formatter as a string.
            if (notificationModel.time > 0) {
                binding.notificationsLineItemTimeText.text = TimeAgoFormatter.getInstance()
                    .formatTimeAgo(context, notificationModel.time.toString())
                binding.notificationsLineItemTimeText.visibility = View.VISIBLE
            } else {
                binding.notificationsLineItemTimeText.visibility = View.GONE
            }
        }
    }

    inner class FooterViewHolder(private val binding: FooterBinding) : RecyclerView.ViewHolder(binding.root) {
        fun showLoader(position: Int, context: Context) {
            binding.footerProgress.visibility = View.VISIBLE
        }

        fun showEndMessage(context: Context) {
            binding.footerProgress.visibility = View.GONE
            binding.footerMessageText.visibility = View.VISIBLE
            binding.footerMessageText.text = context.getString(R.string.notifications_list_end)
        }
    }

    /**
     * Notifies with the index of the new last entry.
     */
    fun addNotification(mc: NotificationModel) {
        notifications.add(mc)
        notifyItemInserted((notifications.size - 1))
    }

    /**
     * Each entry triggers its own insert notification.
     */
    fun addNotifications(mcList: List<NotificationModel>) {
        for (notification in mcList) {
            addNotification(notification)
        }
    }

    /**
     * The flag is set before the append so that binding the placeholder uses the footer type.
     */
    fun showFooterLoader() {
        isFooterLoaderShown = true
        val footer = NotificationModel()
        footer.type = "footer_loader"
        addNotification(footer)
    }

    fun showFooterMessage() {
        isFooterMessageShown = true
        val footer = NotificationModel()
        footer.type = "footer_message"
        addNotification(footer)
    }

    /**
     * Removes whatever entry is last, so call it only while the loader placeholder is last. On an
     * empty list, getNotification(-1) throws.
     */
    fun hideFooterLoader() {
        isFooterLoaderShown = false
        val position = notifications.size - 1
        val notificationModel = getNotification(position)
        if (notificationModel != null) {
            notifications.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * There is no bounds check, so any position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun getNotification(position: Int): NotificationModel {
        return notifications[position]
    }
}
