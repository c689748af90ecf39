/*
 * Shows LineItem rows in a RecyclerView using the order_confirm_item layout through
 * ShoppingCartItemBinding. createItemViewHolder fills the lateinit fields, including
 * plobalFunctions, which bindItemViewHolder reads. This works because RecyclerView creates a
 * holder before it binds one. Each row is sized from the screen width and shows title, variant
 * with quantity, custom attributes and formatted price. Its image is loaded with Glide, and
 * ImageLoadListener hides the row's progress view once loading succeeds or fails. The list is held
 * by reference, and nothing here notifies the adapter of changes to it.
 */
package ecommerce_503.android.app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce_503.android.app.R
import ecommerce_503.android.app.binding.ShoppingCartItemBinding
import privaza.android.baselib.prefs.PlobalFunctions
import kotlin.math.roundToInt

class LineItemAdapter(
    private val orderItemList: ArrayList<LineItem>,
    private val activity: Context,
    private var currency: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var adapterContext: Context
    private lateinit var viewContext: Context
    private var selectedPosition = -1
    /**
     * Assigned in createItemViewHolder. Reading it before any holder has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var plobalFunctions: PlobalFunctions

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns OrderItemViewHolder.
        bindItemViewHolder(holder as OrderItemViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): OrderItemViewHolder {
        adapterContext = activity
        viewContext = activity
        // Fetched again for every holder created, always from the application context.
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(activity.applicationContext)
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val itemBinding =
            DataBindingUtil.inflate<ShoppingCartItemBinding>(LayoutInflater.from(parent.context), R.layout.order_confirm_item, parent, false)
        // create ViewHolder
        return OrderItemViewHolder(itemBinding)
    }

    @SuppressLint("SetTextI18n")
    fun bindItemViewHolder(holder: OrderItemViewHolder, position: Int) {

        // Mutates the existing layout params to 70% of screen width, e.g. 1080 px becomes 756 px.
        holder.binding.itemLayout.layoutParams.width = (plobalFunctions.screenWidth * 0.7).roundToInt()

        val orderItem = orderItemList[position]
        holder.binding.productTitleText.text = orderItem.title
        // A variant "Red" with quantity 2 gives "Red  |  Qty:2".
        holder.binding.productVariantText.setText(orderItem.variantTitle + "  |  Qty:" + orderItem.quantity )

        // Shows the attributes collection in its toString form, or hides the view when the
        // collection is empty.
        if(orderItem.customAttributes.size > 0){
            holder.binding.productAttributesText.visibility = View.VISIBLE
            holder.binding.productAttributesText.setText(orderItem.customAttributes.toString())
        }else{
            holder.binding.productAttributesText.visibility = View.GONE
        }

        if (orderItem.price != null) {
            holder.binding.productPriceText.text = plobalFunctions.formatDisplayPrice(orderItem.price.toString())
        }

        // Both branches leave productQuantityText hidden, so the quantity appears only in
        // productVariantText.
        if(orderItem.quantity > 1) {
            holder.binding.productQuantityText.visibility = View.GONE
            holder.binding.productQuantityText.setText(orderItem.quantity.toString())
        } else {
            holder.binding.productQuantityText.visibility = View.GONE
        }


        // The safe call sends a null imageInfo or a null src to the else branch.
        if (orderItem.imageInfo?.getSrc() != null) {
            val imageLoadListener = ImageLoadListener(holder)
            Glide.with(activity)
                .load(orderItem.imageInfo.getSrc())
                .listener(imageLoadListener)
                .into(holder.binding.productImage)
        } else {
            // Clearing cancels any load still pending for a recycled holder and removes its old
            // image. The spinner is hidden because nothing will load.
            Glide.with(activity).clear(holder.binding.productImage)
            holder.binding.imageProgress.visibility = View.GONE
        }
    }

    /**
     * Both callbacks return false, so Glide still applies the resource or error handling to the
     * target itself.
     */
    class ImageLoadListener(private val holder: OrderItemViewHolder) : RequestListener<Drawable> {

        override fun onLoadFailed(
            exception: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            holder.binding.imageProgress.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            holder.binding.imageProgress.visibility = View.GONE
            return false
        }

    }

    override fun getItemCount(): Int {
        return orderItemList.size
    }


    class OrderItemViewHolder(val binding: ShoppingCartItemBinding) : RecyclerView.ViewHolder(binding.root)
}
