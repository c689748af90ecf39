/*
 * Drives a RecyclerView that shows the shopping cart: one row for each ShoppingCartItem, then an
 * order-summary footer, then an integrations section, then a closing message row when
 * footerMessage is not empty. getItemCount works out how many extra rows follow the items, and
 * getItemViewType maps each position to one of four view types. onCreateViewHolder and
 * onBindViewHolder compare layoutId with the cart-2 layout id to choose between two item layouts.
 * Item rows build variant, price, discount, availability, subscription and image state from the
 * item's ProductModel, and every cart change (quantity, removal, wishlist, coupon) goes to
 * CartActionListener. The footer and integration holders wrap bindings passed in by the caller, so
 * those views are reused on each bind and are read again later by validateIntegrations.
 */
package ecommerce_503.android.app.cart

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.SDKUtility

import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.ProductDetailsActivity
import ecommerce_503.android.app.binding.OrderDetailsItemBinding
import ecommerce_503.android.app.binding.ShoppingCartEditItemBinding
import ecommerce_503.android.app.binding.ShoppingCartFooterBinding
import ecommerce_503.android.app.binding.FooterMessageBinding
import ecommerce_503.android.app.binding.IntegrationViewBinding
import ecommerce_503.android.app.binding.CartItemViewHolder
import ecommerce_503.android.app.binding.ShoppingCartItemBinding2
import ecommerce_503.android.app.checkout.CrashReporter
import ecommerce_503.android.app.checkout.ProductUtils
import ecommerce_503.android.app.checkout.ShopHelper

import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

import privaza.android.baselib.ImageResizeTransform
import privaza.android.baselib.ImageLoaderProvider
import privaza.android.baselib.customView.PicassoImageLoadedCallback
import privaza.android.baselib.model.CartLineDetailsModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.PlobalFunctions
import privaza.android.baselib.api.ConnectivityHelper
import privaza.android.baselib.prefs.AppDataHandler
import ecommerce_503.android.app.binding.ShoppingCartItemBinding
import kotlin.jvm.internal.Ref
import privaza.android.baselib.customView.DotProgressBar

class ShoppingCartItemListAdapter(
    private val cartItems: ArrayList<ShoppingCartItem>?,
    private val footerMessage: String?,
    private val footerMessageColor: String?,
    private val listener: CartActionListener,
    private val variantMessages: HashMap<String, String>?,
    private val showCompareAtPrice: Boolean,
    private val showDiscountPercent: Boolean,
    private val showCouponSection: Boolean,
    private val context: Context,
    private val sdkUtility: SDKUtility,
    private val extraIntegrations: ArrayList<IntegrationsModel>?,
    private val footerIntegrations: ArrayList<IntegrationsModel>?,
    private val integrationItems: ArrayList<IntegrationsModel>?,
    private val integrationTitle: String,
    private val footerBinding: ShoppingCartFooterBinding,
    private val integrationBinding: IntegrationViewBinding,
    private val layoutId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Image loader shared by both item layouts. The nested callback classes at the bottom also
     * reach it through their adapter reference.
     */
    private val picasso: Picasso = ImageLoaderProvider.with(context)
    /**
     * Read once at construction. When it is null, onCreateViewHolder keeps the width and height at
     * -1, so item images keep the size from their layout.
     */
    private val imageConfig: ImageConfigModel? = AppConfig.appSettings.getImageConfigModel()
    /**
     * Number of rows after the cart items. It starts at 2, and getItemCount resets it to 2 or 3 on
     * each call. getItemViewType reads whatever value getItemCount last stored, so
     * position-to-type mapping depends on getItemCount having run first.
     */
    private var extraItemCount = 2
    /**
     * The instance obtained here with the activity context is replaced in init by the one for the
     * application context. It does all price, percentage, quantity and title/option formatting in
     * this adapter.
     */
    private var plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(context)
    /**
     * Preferences store named after the app package. It is read for the subscription display flag
     * and type, the mobile discount tag, the manual tax-hiding flag and the line-item CTA rules.
     */
    private val preferences = EncryptedPrefs(context, context.packageName)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this runs after
     * the fields above it and before networkStatusChecker and the later fields are set.
     */
    init {
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(context.applicationContext)
    }

    /**
     * Checked before a quantity update or a removal goes to the listener. When the network is
     * down, the listener is asked to show a popup or toast instead.
     */
    private val networkStatusChecker = ConnectivityHelper.getInstanceCheckNetworkStatus(context.applicationContext)
    private val appSessionManager = AppDataHandler.getInstance(context)
    /**
     * Evaluates the JSON condition list from the line-item CTA preference against a product, in
     * bindLineItemCta.
     */
    private val conditionChecker = ShopHelper.getInstance()
    /**
     * Builds the order-detail rows for the footer and answers the buy-one-get-one lookups in
     * bindQuantity.
     */
    private val cartService = CartService(context)
    /**
     * The constructor throws ClassCastException if context is not an Activity. This reference is
     * used to hide the keyboard, open product details with a transition, and build the edit
     * dialog.
     */
    private val activity: Activity = context as Activity


    /**
     * Maps the last extraItemCount positions to the non-item types and every earlier position to
     * 1. Example with 3 items and no footer message: finalSize is 5, positions 0 to 2 are items
     * (1), position 3 is the footer (2) and position 4 is integrations (3).
     */
    override fun getItemViewType(position: Int): Int {
        // With a null list finalSize is 0, so every position falls through to type 1. getItemCount
        // returns 0 in that case, so no positions are requested.
        val finalSize: Int = if (cartItems != null) {
            cartItems.size + extraItemCount
        } else {
            0
        }

        // An empty or null footerMessage means no message row, so the footer and integrations take
        // the last two positions.
        if (TextUtils.isEmpty(footerMessage)) {
            return if (position == finalSize - 1) {
                3
            } else if (position == finalSize - 2) {
                2
            } else {
                1
            }
        } else {
            // With a footer message, 3 items give finalSize 6. Positions 3, 4 and 5 then map to
            // footer (2), integrations (3) and the message row (4).
            if (position == finalSize - 1) {
                return 4
            } else if (position == finalSize - 2) {
                return 3
            } else if (position == finalSize - 3) {
                return 2
            }
            return 1
        }
    }

    /**
     * A null or empty cart gives 0 rows, so the footer, integrations and message rows are not
     * shown either. As a side effect, this also sets extraItemCount for getItemViewType.
     */
    override fun getItemCount(): Int {
        return if (cartItems != null && cartItems.size > 0) {
            // cart items + 1 for cart integrations + 1 for footer layout

            extraItemCount = if (TextUtils.isEmpty(footerMessage)) {
                2
            } else {
                // +1 added for lower cart message
                3
            }

            // Example: 4 items with a footer message give 4 + 3 = 7 rows.
            cartItems.size + extraItemCount

        } else {
            0
        }
    }

    /**
     * Creates the holder for each of the four view types. Item rows get their image size here,
     * once per holder, not on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            1 -> {
                // cart item

                var width = -1
                var height = -1
                if (imageConfig != null) {
                    val view_type = imageConfig.image_view_type

                    // A square view type gives a square image the width of product_listitem_width.
                    // A vertical type makes the height 1.5 times the width, e.g. a width of 200 px
                    // gives 300 px. Any other type keeps -1.
                    if (view_type == "square") {
                        width = context.resources.getDimension(R.dimen.product_listitem_width).toInt()
                        height = width
                    } else if (view_type == "vertical") {
                        width = context.resources.getDimension(R.dimen.product_listitem_width).toInt()
                        height = (width * 1.5).toInt()
                    }
                }

                // The cart-2 layout id selects the CartItemViewHolder binding. Any other id
                // selects ShoppingCartItemBinding2. onBindViewHolder makes the same comparison to
                // pick the matching bind method and cast.
                viewHolder = if (layoutId == context.getString(R.string.layout_id_cart_2)){
                    val listItem2 =  CartItemViewHolder.inflate(LayoutInflater.from(parent.context), parent, false)
                    ListItemRecyclerHolder(listItem2, width, height, context)
                } else {
                    val listItem29 = ShoppingCartItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
                    ListItem29RecyclerHolder(listItem29, width, height, context)
                }

            }
            2 -> {
                // The footer binding comes from the constructor and is not inflated here, so every
                // footer holder wraps the same views.
                viewHolder = FooterViewHolder(footerBinding)
            }
            3 -> {
                // Like the footer, the integrations holder wraps the single binding passed in.
                // validateIntegrations reads that same binding.
                viewHolder = IntegrationViewHolder(integrationBinding)
            }
            4 -> {
                // Only the message row is inflated from the parent for each new holder.
                val itemView =
                    FooterMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                viewHolder = FooterMessageViewHolder(itemView)
            }
            else -> {
                // Any view type outside 1 to 4 ends creation with an exception.
                throw NullPointerException("Expression 'view' must not be null")
            }
        }
        return viewHolder

    }

    /**
     * Binds by view type. The type-1 and type-3 branches catch and print exceptions, so a failure
     * leaves that row partly bound instead of ending the bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.itemViewType
        when (viewType) {
            1 -> {
                // Exceptions from the item binders, such as bad JSON in custom attributes or the
                // subscription string, stop at this catch and leave the row partly bound.
                try {
                    if (layoutId == context.getString(R.string.layout_id_cart_2)) {
                        bindListItem(holder, position)
                    } else {
                        bindListItem29(holder, position)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> {
                // The footer is rebound whenever RecyclerView binds its position, and each bind
                // rebuilds the order-detail rows and the total.
                val rateListItem = holder as FooterViewHolder

                // The total computed from the order details is kept here so the add-more click can
                // pass it to the listener.
                val f = bindOrderDetails(rateListItem.binding, cartItems)

                // The listener receives the total that was current at the time of this bind, not
                // one computed at click time.
                rateListItem.binding.addMoreButton.setOnClickListener {
                    listener.onDebouncedClick(it)
                    listener.addMoreFavouriteListener(f)

                }

                // The coupon section and its click handlers exist only in the cart-2 layout.
                if (layoutId == context.getString(R.string.layout_id_cart_2)) {
                    bindFooter(rateListItem.binding)
                    rateListItem.binding.couponLayout.setOnClickListener {
                        // The coupon row opens the apply dialog only while the applied-coupon
                        // layout is hidden, that is, while no coupon is shown as applied.
                        if(rateListItem.binding.appliedCouponLayout.visibility == View.GONE) {
                            listener.onDebouncedClick(it)
                            //show coupon dialog
                            listener.showApplyCouponDialog()

                        }
                    }

                    // Removal is not done here. The listener first shows a confirmation popup with
                    // the are-you-sure coupon message.
                    rateListItem.binding.removeCouponButton.setOnClickListener {
                            listener.onDebouncedClick(it)

                            //remove coupon
                            listener.showRemoveCouponWarningPopup(context.getString(R.string.msg_are_you_sure_coupon))
                    }

                }

                // show the integrations section only when footer integrations exist
                if (footerIntegrations != null && footerIntegrations.size > 0) {
                    rateListItem.binding.integrationsInfoLayout.visibility = View.VISIBLE
                } else {
                    rateListItem.binding.integrationsInfoLayout.visibility = View.GONE
                }

            }
            3 -> {

                try {
                    val rateListItem = holder as IntegrationViewHolder
                    // The section is built only when integration items exist. The listener fills
                    // the container inside the shared binding, and validateIntegrations checks
                    // that container later.
                    if (integrationItems!= null && integrationItems.size > 0) {

                        // The title is made visible only when it has text. This branch does not
                        // hide it otherwise.
                        if(integrationTitle.isNotEmpty()) {
                            rateListItem.binding.integrationTitleText.text = integrationTitle
                            rateListItem.binding.integrationTitleText.visibility = View.VISIBLE
                        }

                        rateListItem.binding.integrationsContainer.visibility = View.VISIBLE
                        listener.initIntegrations(rateListItem.binding)
                    } else {
                        rateListItem.binding.integrationsContainer.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            4 -> {
                // Shows the footer message, tinted by footerMessageColor when a color is given.
                val rateListItem = holder as FooterMessageViewHolder
                if (!TextUtils.isEmpty(footerMessage)) {

                    if (!TextUtils.isEmpty(footerMessageColor)) {
                        // Color.parseColor accepts forms such as #RRGGBB or a color name, and
                        // throws IllegalArgumentException for a string it cannot parse.
                        val color = Color.parseColor(footerMessageColor)
                        rateListItem.binding.footerMessageText.setTextColor(color)
                    }

                    rateListItem.binding.footerMessageText.text = footerMessage
                } else {
                    rateListItem.binding.footerMessageText.text = ""
                }
            }
        }
    }

    /**
     * The id is just the position, so an item's id changes when rows before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holder for the cart-2 item layout. It sizes the image once and shows a progress indicator
     * over it until an image load finishes or fails.
     */
    inner class ListItemRecyclerHolder(
        itemBinding: CartItemViewHolder,
        width: Int,
        height: Int,
        mContext: Context
    ) :
        RecyclerView.ViewHolder(itemBinding.root) {

        val binding = itemBinding

        init {
            // The image size is set only when onCreateViewHolder computed one from the image
            // config. At -1 the layout's own size stays.
            if (width != -1) {
                itemBinding.imgViewProductImage.layoutParams.width = width
                itemBinding.imgViewProductImage.layoutParams.height = height
            }
            // Shows the progress indicator over the image. The Picasso callbacks in bindItemImage
            // hide it again.
            ProductUtils.showProgressBar(mContext, itemBinding.imgViewProductImage, itemBinding.imgViewProductImagePb)


        }
    }



    /**
     * Holder for the other item layout. It also tints the remove and edit icons with
     * img_remove_color before applying the same image sizing and progress indicator as the cart-2
     * holder.
     */
    inner class ListItem29RecyclerHolder(
        itemBinding: ShoppingCartItemBinding2,
        width: Int,
        height: Int,
        mContext: Context
    ) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val binding = itemBinding

        init {

            itemBinding.removeIcon.setColorFilter(
                ContextCompat.getColor(
                    mContext,
                    R.color.img_remove_color
                )
            )
            itemBinding.editIcon.setColorFilter(
                ContextCompat.getColor(
                    mContext,
                    R.color.img_remove_color
                )
            )
            if (width != -1) {
                itemBinding.imgViewProductImage.layoutParams.width = width
                itemBinding.imgViewProductImage.layoutParams.height = height
            }

            ProductUtils.showProgressBar(mContext, itemBinding.imgViewProductImage, itemBinding.imgViewProductImagePb)

        }
    }

    /**
     * Wraps the caller's footer binding, which is shared by every footer holder.
     */
    inner class FooterViewHolder(footerBinding: ShoppingCartFooterBinding) :
        RecyclerView.ViewHolder(footerBinding.root) {
        val binding: ShoppingCartFooterBinding = footerBinding
    }

    /**
     * Wraps the caller's integrations binding, whose container validateIntegrations inspects.
     */
    inner class IntegrationViewHolder(integrationBinding: IntegrationViewBinding) :
        RecyclerView.ViewHolder(integrationBinding.root) {
        val binding = integrationBinding
    }

    /**
     * Wraps a freshly inflated footer-message binding.
     */
    inner class FooterMessageViewHolder(footerBinding: FooterMessageBinding) :
        RecyclerView.ViewHolder(footerBinding.root) {
        val binding = footerBinding
    }

    /**
     * Binds a cart-2 item row. It resolves the cart line's variant, then fills title, options,
     * variant details, quantity, availability and image in a fixed order, because later steps
     * overwrite views set by earlier ones.
     */
    private fun bindListItem(holder: RecyclerView.ViewHolder, position: Int) {
        val listItemHolder = holder as ListItemRecyclerHolder
        // Item rows occupy positions 0 to size-1, so the adapter position indexes cartItems
        // directly.
        val shoppingCartItem = cartItems!![position]
        val product = shoppingCartItem.product
        val gson = Gson()
        // A null or empty jsonObject is replaced with the Gson serialization of the product
        // itself. A non-empty value is left as it is.
        if (product.jsonObject != null) {
            if (product.jsonObject.isEmpty()) {
                product.jsonObject = gson.toJson(product)
            }
        } else {
            product.jsonObject = gson.toJson(product)
        }

        // if true then subscription will display
        val doShow = bindSubscription(shoppingCartItem, listItemHolder.binding)
        val variant_id = shoppingCartItem.variant_id
        var variant: Variant? = null
        // identify Variant.
        if (product.variantList != null && product.variantList.size > 0) {
            val variantList = product.variantList
            // variant_id must be non-null whenever the product has variants. A null id throws
            // here, and the exception is caught in onBindViewHolder.
            variant = findVariant(variantList, variant_id!!)

        }

        // set product title
        if (!product.title.isNullOrEmpty()) {
            // The two-argument Html.fromHtml exists from API 24 (N). Older devices use the
            // deprecated one-argument form, and this pattern repeats for every HTML string in the
            // adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                listItemHolder.binding.productTitleText.text = Html.fromHtml(
                    product.title,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                listItemHolder.binding.productTitleText.text = Html.fromHtml(product.title)
            }
        } else {
            listItemHolder.binding.productTitleText.text = ""
        }

        // bind product Attributes
        plobalFunctions.setProductTitleAndOptions(
            product,
            listItemHolder.binding.productTitleText,
            variant,
            listItemHolder.binding.attributesText
        )

        // bind variant details
        bindVariantDetails(variant, shoppingCartItem, listItemHolder)

        // bind quantity
        bindQuantity(shoppingCartItem, listItemHolder, position)

        // bind availability status
        bindAvailability(listItemHolder, doShow, shoppingCartItem)

        // set product image
        bindItemImage(product, listItemHolder.binding, variant_id)

        // The line-item CTA rules run only for lines that are for sale and synced. Those are the
        // rows where bindQuantityControls showed the stepper, so the rules can hide it again.
        if (shoppingCartItem.isAvailableForSale && shoppingCartItem.isSync == 1) {
            bindLineItemCta(product, listItemHolder.binding)
        }

        // Tapping the image opens product details for this line's product and variant.
        listItemHolder.binding.imgViewProductImage.setOnClickListener {
            //open product details
            openProductDetails(shoppingCartItem, product)
        }
    }

    /**
     * Binds a row of the non-cart-2 layout. It follows the same title and option steps as
     * bindListItem, but has no subscription, availability override, line discounts or CTA rules,
     * and it binds variant details after the image.
     */
    private fun bindListItem29(holder: RecyclerView.ViewHolder, position: Int) {
        val listItemHolder = holder as ListItem29RecyclerHolder
        // Item rows occupy the first positions, so the adapter position indexes cartItems
        // directly.
        val shoppingCartItem = cartItems!![position]
        val product = shoppingCartItem.product
        val gson = Gson()
        // A missing or empty JSON copy of the product is filled with its Gson serialization, as in
        // bindListItem.
        if (product.jsonObject != null) {
            if (product.jsonObject.isEmpty()) {
                product.jsonObject = gson.toJson(product)
            }
        } else {
            product.jsonObject = gson.toJson(product)
        }


        val variant_id = shoppingCartItem.variant_id
        var variant: Variant? = null
        if (product.variantList != null && product.variantList.size > 0) {
            val variantList = product.variantList
            // A null variant_id throws here when the product has variants. onBindViewHolder
            // catches the exception.
            variant = findVariant(variantList, variant_id!!)
        }

        // set product title
        if (!product.title.isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                listItemHolder.binding.productTitleText.text = Html.fromHtml(
                    product.title,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                listItemHolder.binding.productTitleText.text = Html.fromHtml(product.title)
            }
        } else {
            listItemHolder.binding.productTitleText.text = ""
        }

        // bind product Attributes
        plobalFunctions.setProductTitleAndOptions(
            product,
            listItemHolder.binding.productTitleText,
            variant,
            listItemHolder.binding.attributesText
        )

        // bind quantity
        bindListItem29Quantity(shoppingCartItem, listItemHolder, position)

        // set product image
        bindItem29Image(product, listItemHolder.binding, variant_id)


        // bind variant details
        bindListItem29VariantDetails(variant, shoppingCartItem, listItemHolder)

        // Tapping the image opens product details for this line's product and variant.
        listItemHolder.binding.imgViewProductImage.setOnClickListener {
            //open product details
            openProductDetails(shoppingCartItem, product)
        }
    }

    /**
     * function to find variant
     */
    private fun findVariant(
        variantList: ArrayList<Variant>,
        variant_id: String
    ): Variant? {
        // Compares ids ignoring case and does not stop at the first hit, so with duplicate ids the
        // last match wins. Returns null when nothing matches, when variant_id is empty, or when
        // the list is empty.
        var variant1: Variant?=null
        for (i in 0 until variantList.size) {
            if (!TextUtils.isEmpty(variantList[i].variants_Id) && !TextUtils.isEmpty(
                    variant_id
                )
            ) {
                if (variant_id.equals(variantList[i].variants_Id, ignoreCase = true)
                ) {
                    variant1 = variantList[i]
                }
            }
        }
        return variant1
    }

    /**
     * bind variant details
     */
    private fun bindVariantDetails(
        variant: Variant?,
        shoppingCartItem: ShoppingCartItem,
        listItemHolder: ListItemRecyclerHolder
    ) {

        // Fills the attributes, variant message, prices, discount percent and shipping rows for
        // the cart-2 layout. When no variant is found, only the shipping row is changed.
        if (variant != null) {

            val attributes = StringBuilder()

            // Option names are joined with " / ", and any name containing the default-title string
            // is skipped. Example: options Red and M give "Red / M".
            if (variant.optionList != null) {
                val optionList = variant.optionList
                for (i in optionList.indices) {
                    // The !! throws for an option with a null name. onBindViewHolder catches the
                    // exception.
                    val name = optionList[i].name!!
                    if (!name.contains(
                            context.resources.getString(
                                R.string.default_title_value
                            )
                        )
                    ) {

                        attributes.append(name)
                        if (i < optionList.size - 1) {
                            attributes.append(" / ")
                        }

                    }
                }

            }



            var attributes_str = attributes.toString()

            // When no option name survives, the variant title is used instead, unless that title
            // equals the default-title string ignoring case.
            if (attributes_str.isEmpty() && !variant.title.equals(context.resources.getString(R.string.default_title_value), true)) {
                attributes_str = variant.title
            }

            var customAttributes = ""

            // Custom attributes become HTML: for each kept key, a bold "key : " label, a line
            // break, the value and another line break, all appended in map iteration order.
            if (shoppingCartItem.tempCustomAttributes != null && shoppingCartItem.tempCustomAttributes.size > 0) {

                val map = shoppingCartItem.tempCustomAttributes

                val skip_list = ArrayList<String>()
                if (map.containsKey("hide_from_display")) {
                    // hide_from_display holds a JSON array of keys to hide. A value that is not a
                    // valid array throws JSONException, which onBindViewHolder catches.
                    val jsnArr = JSONArray(map["hide_from_display"])
                    for (k in 0 until jsnArr.length()) {

                        skip_list.add(jsnArr.getString(k))
                    }
                }

                for (entry in map.entries) {
                    val prop_key = entry.key
                    // Keys starting with an underscore, the linked-products key, the hide list key
                    // itself and every key named in that list are left out. Example: Engraving and
                    // _id keep only Engraving.
                    if(!prop_key.startsWith("_")
                        && prop_key != "pa_linked_products"
                        && prop_key != "hide_from_display"
                        && !skip_list.contains(prop_key)
                    ) {
                        val prop_value = entry.value
                        customAttributes =
                            customAttributes + "<font color='#000000'><strong>" + prop_key + " : </strong></font>" + "<br/>" + prop_value + "<br/>"
                    }
                }
            }

            //update attributes
            if (TextUtils.isEmpty(attributes_str) && TextUtils.isEmpty(customAttributes)) {
                listItemHolder.binding.attributesText.visibility = View.GONE
            } else {
                listItemHolder.binding.attributesText.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    listItemHolder.binding.attributesText.text =
                        Html.fromHtml(attributes_str + "<br/>" + customAttributes, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    listItemHolder.binding.attributesText.text = Html.fromHtml(attributes_str + "<br/>" + customAttributes)
                }

            }


            // per-variant message
            if (!TextUtils.isEmpty(shoppingCartItem.variant_id)) {

                if (variantMessages?.containsKey(shoppingCartItem.variant_id)!!){
                    try {
                        val for_each_variant = variantMessages?.get(shoppingCartItem.variant_id)!!
                        // A malformed JSON string or color goes to the catch below and leaves the
                        // message row in whatever state it had.
                        val jsonObject = JSONObject(for_each_variant)
                        if (!jsonObject.isNull("message")) {
                            val message = jsonObject.getString("message")

                            if (!jsonObject.isNull("color")) {
                                val color_code = jsonObject.getString("color")
                                val color = Color.parseColor(color_code)
                                listItemHolder.binding.variantMessageText.setTextColor(color)
                            }

                            listItemHolder.binding.variantMessageText.visibility = View.VISIBLE
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                listItemHolder.binding.variantMessageText.text =
                                    Html.fromHtml(
                                        message, Html.FROM_HTML_MODE_LEGACY
                                    )
                            } else {
                                listItemHolder.binding.variantMessageText.text = Html.fromHtml(message)
                            }
                        } else {
                            listItemHolder.binding.variantMessageText.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }else{
                    listItemHolder.binding.variantMessageText.visibility = View.GONE

                }
            } else{
                listItemHolder.binding.variantMessageText.visibility = View.GONE
            }

            // bind discounts
            val originalPrice = variant.original_price
            val price = variant.price
            bindLineDiscounts(shoppingCartItem, listItemHolder)

            // The struck-through compare-at price needs both the showCompareAtPrice flag and an
            // original price above zero.
            if (showCompareAtPrice && originalPrice > 0) {
                listItemHolder.binding.compareAtPriceText.visibility = View.VISIBLE
                listItemHolder.binding.compareAtPriceText.text = plobalFunctions.formatPriceWithType(
                    originalPrice.toString(),
                    "product.compare_at_price"
                )
            } else {
                listItemHolder.binding.compareAtPriceText.visibility = View.GONE
            }

            listItemHolder.binding.priceText.text = plobalFunctions.formatPriceWithType(
                price.toString(),
                "product.price"
            )

            // The discount counts as zero when there is no original price. Otherwise
            // total_discount is passed to formatPercentage as its Float string, e.g. 20f becomes
            // "20.0", and the result fills msg_percentage_off.
            val discountAmount = if (originalPrice == 0f) 0f else variant.total_discount

            if (discountAmount > 0f) {
                if (showDiscountPercent) {
                    val discountPercentage: String =
                        plobalFunctions.formatPercentage(discountAmount.toString())
                    listItemHolder.binding.discountPercentText.visibility = View.VISIBLE
                    listItemHolder.binding.discountPercentText.text = String.format(
                        context.getString(R.string.msg_percentage_off),
                        discountPercentage
                    )
                } else {
                    listItemHolder.binding.discountPercentText.visibility = View.GONE
                }
            } else {
                // With no discount, the compare-at price is hidden even if the step above had
                // shown it.
                listItemHolder.binding.compareAtPriceText.visibility = View.GONE
                listItemHolder.binding.discountPercentText.visibility = View.GONE
            }
            // The strike-through flag is ORed in on every bind, so the compare-at text is always
            // drawn struck through whenever it is visible.
            listItemHolder.binding.compareAtPriceText.paintFlags =
                listItemHolder.binding.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // For shipped variants, a positive charge is shown formatted as a shipping rate. A
            // zero charge shows the shipping-applicable string instead.
            if (variant.isShippingRequires) {
                listItemHolder.binding.shippingLayout.visibility = View.VISIBLE
                if (variant.shippingCharges > 0.0) {
                    listItemHolder.binding.shippingChargesText.text = plobalFunctions.formatPriceWithType(
                        variant.shippingCharges.toString(),
                        "display_price_type_shipping_rate"
                    )
                } else {
                    listItemHolder.binding.shippingChargesText.text =
                        context.resources.getString(R.string.shipping_applicable)
                }
            } else {
                listItemHolder.binding.shippingLayout.visibility = View.GONE
            }
        } else {
            listItemHolder.binding.shippingLayout.visibility = View.GONE
        }
    }

    /**
     * bind variant details
     */
    private fun bindListItem29VariantDetails(
        variant: Variant?,
        shoppingCartItem: ShoppingCartItem,
        listItemHolder: ListItem29RecyclerHolder
    ) {

        // Variant details for the non-cart-2 layout. Unlike the cart-2 version, it does not fall
        // back to the variant title, does not skip underscore keys, ignores the compare-at and
        // discount-percent flags, and shows no line discounts.
        if (variant != null) {

            val attributes = StringBuilder()

            // Option names are joined with " / " and names containing the default-title string are
            // skipped. Example: Blue and L give "Blue / L".
            if (variant.optionList != null) {
                val optionList = variant.optionList
                for (i in optionList.indices) {
                    val name = optionList[i].name!!
                    if (!name.contains(
                            context.resources.getString(
                                R.string.default_title_value
                            )
                        )
                    ) {

                        attributes.append(name)
                        if (i < optionList.size - 1) {
                            attributes.append(" / ")
                        }

                    }
                }

            }

            val attributes_str = attributes.toString()

            var customAttributes = ""

            // Each kept attribute becomes a bold "key : " label, a line break, the value and a
            // line break. Here only the linked-products key, the hide list key and the keys that
            // list names are dropped.
            if (shoppingCartItem.tempCustomAttributes != null && shoppingCartItem.tempCustomAttributes.size > 0) {

                val map = shoppingCartItem.tempCustomAttributes

                val skip_list = ArrayList<String>()
                if (map.containsKey("hide_from_display")) {
                    // A hide_from_display value that is not a valid JSON array throws, and the
                    // exception reaches onBindViewHolder's catch.
                    val jsnArr = JSONArray(map["hide_from_display"])
                    for (k in 0 until jsnArr.length()) {

                        skip_list.add(jsnArr.getString(k))
                    }
                }

                for (entry in map.entries) {
                    val prop_key = entry.key
                    if(prop_key != "pa_linked_products" && prop_key != "hide_from_display" && !skip_list.contains(prop_key)) {
                        val prop_value = entry.value
                        customAttributes = customAttributes + "<font color='#000000'><strong>" + prop_key + " : </strong></font>" + "<br/>" + prop_value + "<br/>"
                    }
                }
            }

            //update attributes
            if (TextUtils.isEmpty(attributes_str) && TextUtils.isEmpty(customAttributes)) {
                listItemHolder.binding.attributesText.visibility = View.GONE
            } else {
                listItemHolder.binding.attributesText.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    listItemHolder.binding.attributesText.text =
                        Html.fromHtml(attributes_str + "<br/>" + customAttributes, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    listItemHolder.binding.attributesText.text = Html.fromHtml(attributes_str + "<br/>" + customAttributes)
                }

            }


            // per-variant message
            if (!TextUtils.isEmpty(shoppingCartItem.variant_id)) {

                // Looks up the JSON message for this variant. It needs a "message" to show the
                // row, and an optional "color" tints it.
                if (variantMessages?.containsKey(shoppingCartItem.variant_id)!!){
                    try {
                        val for_each_variant = variantMessages?.get(shoppingCartItem.variant_id)!!
                        val jsonObject = JSONObject(for_each_variant)
                        if (!jsonObject.isNull("message")) {
                            val message = jsonObject.getString("message")

                            if (!jsonObject.isNull("color")) {
                                val color_code = jsonObject.getString("color")
                                val color = Color.parseColor(color_code)
                                listItemHolder.binding.variantMessageText.setTextColor(color)
                            }

                            listItemHolder.binding.variantMessageText.visibility = View.VISIBLE
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                listItemHolder.binding.variantMessageText.text =
                                    Html.fromHtml(
                                        message, Html.FROM_HTML_MODE_LEGACY
                                    )
                            } else {
                                listItemHolder.binding.variantMessageText.text = Html.fromHtml(message)
                            }
                        } else {
                            listItemHolder.binding.variantMessageText.visibility = View.GONE
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }else{
                    listItemHolder.binding.variantMessageText.visibility = View.GONE

                }
            } else{
                listItemHolder.binding.variantMessageText.visibility = View.GONE
            }

            // bind discounts
            val originalPrice = variant.original_price
            val price = variant.price

            // In this layout, any positive original price shows the compare-at text, regardless of
            // showCompareAtPrice.
            if (originalPrice > 0) {
                listItemHolder.binding.compareAtPriceText.visibility = View.VISIBLE
                listItemHolder.binding.compareAtPriceText.text = plobalFunctions.formatPriceWithType(
                    originalPrice.toString(),
                    "product.compare_at_price"
                )
            } else {
                listItemHolder.binding.compareAtPriceText.visibility = View.GONE
            }

            listItemHolder.binding.priceText.text = plobalFunctions.formatPriceWithType(
                price.toString(),
                "product.compare_at_price"
            )

            // Zero when there is no original price. Otherwise the percent text is shown whenever
            // total_discount is positive, regardless of showDiscountPercent.
            val discountAmount = if (originalPrice == 0f) 0f else variant.total_discount

            if (discountAmount > 0f) {
                val discountPercentage: String =
                    plobalFunctions.formatPercentage(discountAmount.toString())
                listItemHolder.binding.discountPercentText.visibility = View.VISIBLE
                listItemHolder.binding.discountPercentText.text = String.format(
                    context.getString(R.string.msg_percentage_off),
                    discountPercentage
                )
            } else {
                listItemHolder.binding.compareAtPriceText.visibility = View.GONE
                listItemHolder.binding.discountPercentText.visibility = View.GONE
            }
            listItemHolder.binding.compareAtPriceText.paintFlags =
                listItemHolder.binding.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // Shipping row rules match the cart-2 layout: a formatted charge when positive, else
            // the shipping-applicable string. The row is hidden when no shipping is required.
            if (variant.isShippingRequires) {
                listItemHolder.binding.shippingLayout.visibility = View.VISIBLE
                if (variant.shippingCharges > 0.0) {
                    listItemHolder.binding.shippingChargesText.text = plobalFunctions.formatPriceWithType(
                        variant.shippingCharges.toString(),
                        "display_price_type_shipping_rate"
                    )
                } else {
                    listItemHolder.binding.shippingChargesText.text =
                        context.resources.getString(R.string.shipping_applicable)
                }
            } else {
                listItemHolder.binding.shippingLayout.visibility = View.GONE
            }
        } else {
            listItemHolder.binding.shippingLayout.visibility = View.GONE
        }
    }


    /**
     * Joins the line's discount entries into one multi-line green text, one "title (-amount)" line
     * per entry. Example: SAVE10 at 5 and BULK at 2 give two lines joined by a newline. With no
     * entries the row is hidden.
     */
    private fun bindLineDiscounts(
        shoppingCartItem: ShoppingCartItem,
        listItemHolder: ListItemRecyclerHolder
    ) {
        if (shoppingCartItem.cartLineDetailsModel != null && shoppingCartItem.cartLineDetailsModel.size > 0) {

            var discounts = ""

            for (i in 0 until shoppingCartItem.cartLineDetailsModel.size) {
                // Each element is cast to CartLineDetailsModel. An element of another type throws,
                // and onBindViewHolder catches the exception.
                val cartLineDetailsModel = shoppingCartItem.cartLineDetailsModel[i] as CartLineDetailsModel
                listItemHolder.binding.lineDiscountsText.visibility = View.VISIBLE

                //url decoding for discount title with special characters
                var discount_title = URLDecoder.decode(cartLineDetailsModel.discountTile, "UTF-8")
                var line_discount = cartLineDetailsModel.discountedAmount

                discounts =
                    discounts + discount_title + " (-" + plobalFunctions.formatPriceWithType(
                        line_discount.toString(),
                        "product.compare_at_price"
                    ) + ")"

                if (i < shoppingCartItem.cartLineDetailsModel.size - 1) {
                    discounts = discounts + "\n"
                }
            }

            listItemHolder.binding.lineDiscountsText.text = discounts
            listItemHolder.binding.lineDiscountsText.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.dark_green
                )
            )
        } else {
            listItemHolder.binding.lineDiscountsText.visibility = View.GONE
        }

    }


    /**
     * Sets the quantity label and availability text of a cart-2 row, then attaches the stepper and
     * action buttons. The branches depend on isSync, availQuantity (-1 means no stock count to
     * show) and isAvailableForSale.
     */
    private fun bindQuantity(
        shoppingCartItem: ShoppingCartItem,
        listItemHolder: ListItemRecyclerHolder,
        position: Int
    ) {
        val showAvailQuantity = shoppingCartItem.availQuantity != -1

        // Synced lines and lines with a stock count of zero take this branch. Any other line is
        // treated as not available on the store.
        if (shoppingCartItem.isSync == 1 || shoppingCartItem.availQuantity == 0) {

            // With no stock count, the plain quantity is shown with strike-through cleared and no
            // availability text.
            if (!showAvailQuantity) {
                listItemHolder.binding.quantityText.text =
                    String.format(context.getString(R.string.msg_quantity), shoppingCartItem.quantity.toString())
                listItemHolder.binding.availabilityText.visibility = View.GONE

                listItemHolder.binding.quantityText.paintFlags =
                    listItemHolder.binding.quantityText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            } else {
                // A known stock count on a line not for sale shows the out-of-stock message and
                // marks the cart item as out of stock.
                if (!shoppingCartItem.isAvailableForSale) {
                    listItemHolder.binding.quantityText.text =
                        String.format(context.getString(R.string.msg_quantity), shoppingCartItem.quantity.toString())
                    listItemHolder.binding.quantityText.paintFlags =
                        listItemHolder.binding.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    listItemHolder.binding.availabilityText.visibility = View.VISIBLE
                    listItemHolder.binding.availabilityText.setText(R.string.outOfStock)
                    shoppingCartItem.setIsOutOfStock(true)
                    listItemHolder.binding.availabilityText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.product_discount_color
                        )
                    )
                } else {
                    // product is Available for Sale
                    listItemHolder.binding.quantityText.text =
                        String.format(context.getString(R.string.msg_quantity), shoppingCartItem.quantity.toString())

                    listItemHolder.binding.quantityText.paintFlags =
                        listItemHolder.binding.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                    // A stock count on a line for sale shows the only-N-available message in
                    // orange, unless a buy-one-get-one item exists for this variant.
                    if (!cartService.isBuy1Get1ItemPresent(shoppingCartItem.variant_id)) {
                        listItemHolder.binding.availabilityText.visibility = View.VISIBLE
                        listItemHolder.binding.availabilityText.text = String.format(
                            context.getString(R.string.msg_only_product_available),
                            shoppingCartItem.availQuantity
                        )
                        listItemHolder.binding.availabilityText.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.orange_color
                            )
                        )
                    } else {

                        if (cartService.isBuy1Get1ItemPresent(shoppingCartItem.variant_id)) {

                            // For buy-one-get-one variants, the message shows only on the first
                            // bind after a stepper tap. Clearing the flag here means the next
                            // rebind hides it again with INVISIBLE, which keeps its space.
                            if (cartItems!![position].isStepperClicked) {//if stepper Clicked show this message

                                cartItems[position].setStepperClicked(false)
                                listItemHolder.binding.availabilityText.visibility = View.VISIBLE
                                listItemHolder.binding.availabilityText.text = String.format(
                                    context.getString(R.string.msg_only_product_available),
                                    shoppingCartItem.availQuantity
                                )
                                listItemHolder.binding.availabilityText.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.orange_color
                                    )
                                )
                            } else {

                                listItemHolder.binding.availabilityText.visibility = View.INVISIBLE
                            }
                        } else {
                            listItemHolder.binding.availabilityText.visibility = View.INVISIBLE
                        }

                    }
                }
            }
        } else {
            // not synced with the store: show the product as unavailable with a strike-through quantity
            listItemHolder.binding.quantityStepperLayout.visibility = View.GONE
            listItemHolder.binding.quantityText.text =
                String.format(context.getString(R.string.msg_quantity), shoppingCartItem.quantity.toString())
            listItemHolder.binding.quantityText.paintFlags =
                listItemHolder.binding.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            listItemHolder.binding.availabilityText.visibility = View.VISIBLE
            listItemHolder.binding.availabilityText.setText(R.string.product_not_available_onstore)
            listItemHolder.binding.availabilityText.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.product_discount_color
                )
            )

        }

        // Runs after the text branches so the stepper and unavailable-actions visibility follows
        // isAvailableForSale and isSync on every path.
        bindQuantityControls(listItemHolder, shoppingCartItem, position)
    }

    /**
     * Quantity and availability for the non-cart-2 layout. Only unsynced lines and lines with a
     * known stock count lose editing. Lines with availQuantity -1 keep the edit icon and text
     * enabled with a plain quantity.
     */
    private fun bindListItem29Quantity(
        shoppingCartItem: ShoppingCartItem,
        listItemHolder: ListItem29RecyclerHolder,
        position: Int
    ) {
        val showAvailQuantity = shoppingCartItem.availQuantity != -1

        if (shoppingCartItem.isSync == 1) {


            if (showAvailQuantity) {
                // With a known stock count, both the not-for-sale and for-sale branches disable
                // the edit controls. Only the not-for-sale branch marks the item out of stock.
                if (!shoppingCartItem.isAvailableForSale) {
                    listItemHolder.binding.quantityText.text =
                        String.format(context.getString(R.string.msg_quantity), shoppingCartItem.quantity.toString())
                    listItemHolder.binding.quantityText.paintFlags =
                        listItemHolder.binding.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    listItemHolder.binding.availabilityText.visibility = View.VISIBLE
                    listItemHolder.binding.availabilityText.setText(R.string.outOfStock)

                    listItemHolder.binding.editIcon.isEnabled = false
                    listItemHolder.binding.editIcon.isClickable = false
                    listItemHolder.binding.editQuantityText.isEnabled = false
                    listItemHolder.binding.editQuantityText.isClickable = false

                    shoppingCartItem.setIsOutOfStock(true)
                    listItemHolder.binding.availabilityText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.product_discount_color
                        )
                    )
                } else {
                    listItemHolder.binding.quantityText.text =
                        String.format(context.getString(R.string.msg_quantity), shoppingCartItem.quantity.toString())
                    listItemHolder.binding.quantityText.paintFlags =
                        listItemHolder.binding.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    listItemHolder.binding.availabilityText.visibility = View.VISIBLE
                    listItemHolder.binding.availabilityText.setText(R.string.product_not_available_onstore)

                    listItemHolder.binding.editIcon.isEnabled = false
                    listItemHolder.binding.editIcon.isClickable = false
                    listItemHolder.binding.editQuantityText.isEnabled = false
                    listItemHolder.binding.editQuantityText.isClickable = false

                    listItemHolder.binding.availabilityText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.product_discount_color
                        )
                    )

                }
            } else {
                listItemHolder.binding.quantityText.text =
                    String.format(context.getString(R.string.msg_quantity), shoppingCartItem.quantity.toString())
                listItemHolder.binding.availabilityText.visibility = View.GONE

                // Editing is turned back on explicitly because recycled holders may carry the
                // disabled state from an earlier line.
                listItemHolder.binding.editIcon.isEnabled = true
                listItemHolder.binding.editIcon.isClickable = true
                listItemHolder.binding.editQuantityText.isEnabled = true
                listItemHolder.binding.editQuantityText.isClickable = true

                listItemHolder.binding.quantityText.paintFlags =
                    listItemHolder.binding.quantityText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } else {
            // An unsynced line shows the not-on-store message and disables both edit controls.
            listItemHolder.binding.quantityText.text =
                String.format(context.getString(R.string.msg_quantity), shoppingCartItem.quantity.toString())
            listItemHolder.binding.quantityText.paintFlags =
                listItemHolder.binding.compareAtPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            listItemHolder.binding.availabilityText.visibility = View.VISIBLE
            listItemHolder.binding.availabilityText.setText(R.string.product_not_available_onstore)

            listItemHolder.binding.editIcon.isEnabled = false
            listItemHolder.binding.editIcon.isClickable = false
            listItemHolder.binding.editQuantityText.isEnabled = false
            listItemHolder.binding.editQuantityText.isClickable = false

            listItemHolder.binding.availabilityText.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.product_discount_color
                )
            )
        }
        // Remove and edit listeners are attached whatever the availability. Disabled edit controls
        // do not fire clicks.
        bindListItem29Controls(listItemHolder, shoppingCartItem, position)
    }

    /**
     * Runs after bindQuantity so it can override that method's result for subscription cases. If
     * neither case matches, the row stays as bindQuantity left it.
     */
    private fun bindAvailability(
        listItemHolder: ListItemRecyclerHolder,
        isSubscriptionShown: Boolean,
        shoppingCartItem: ShoppingCartItem
    ) {

        // A line with a selling plan, when the stored subscription setting is off, is shown as not
        // available on the store.
        if (!TextUtils.isEmpty(shoppingCartItem.selling_plan_id) && !isSubscriptionShown) {
            listItemHolder.binding.quantityStepperLayout.visibility = View.GONE
            listItemHolder.binding.availabilityText.setText(R.string.product_not_available_onstore)
            bindUnavailableState(listItemHolder, shoppingCartItem)
        } else if (TextUtils.isEmpty(shoppingCartItem.selling_plan_id) && shoppingCartItem.subscriptionOnly == "1") {
            listItemHolder.binding.availabilityText.setText(R.string.product_not_available_onstore_subscription_only)
            bindUnavailableState(listItemHolder, shoppingCartItem)
        }
    }

    /**
     * Shared by both subscription cases: shows the availability text in the discount color, swaps
     * the stepper for the remove and wishlist actions, and rewires those two buttons.
     */
    private fun bindUnavailableState(
        listItemHolder: ListItemRecyclerHolder,
        shoppingCartItem: ShoppingCartItem
    ) {
        listItemHolder.binding.availabilityText.visibility = View.VISIBLE
        listItemHolder.binding.availabilityText.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.product_discount_color
            )
        )
        listItemHolder.binding.unavailableActionsLayout.visibility = View.VISIBLE
        listItemHolder.binding.quantityStepperLayout.visibility = View.GONE
        listItemHolder.binding.removeButton.setOnClickListener {
            listener.onDebouncedClick(it)
            removeItem(shoppingCartItem)
        }
        listItemHolder.binding.moveToWishlistButton.setOnClickListener {
            listener.onDebouncedClick(it)
            moveToWishlist(shoppingCartItem)
        }
    }

    /**
     * The stepper appears only for lines that are available for sale and synced. Remove and
     * move-to-wishlist act on the line of every row.
     */
    private fun bindQuantityControls(
        listItemHolder: ListItemRecyclerHolder,
        shoppingCartItem: ShoppingCartItem,
        position: Int
    ) {
        //product available: edit quantity
        if (shoppingCartItem.isAvailableForSale && shoppingCartItem.isSync == 1) {
            // Shows the stepper with the current quantity. The cursor goes to the end of the text
            // so typing extends the number.
            listItemHolder.binding.quantityStepperLayout.visibility = View.VISIBLE
            listItemHolder.binding.unavailableActionsLayout.visibility = View.GONE

            listItemHolder.binding.quantityEditText.setText(
                PlobalFunctions.formatQuantity(
                    shoppingCartItem.quantity.toString()
                )
            )
            listItemHolder.binding.quantityEditText.setSelection(listItemHolder.binding.quantityEditText.text.length)

            // Only the Done action is handled. An empty field shows a toast, while a number goes
            // to updateQuantity and hides the keyboard. Returning true marks the action as
            // consumed.
            listItemHolder.binding.quantityEditText.setOnEditorActionListener { view, actionId, _ ->
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val stringQuantity = listItemHolder.binding.quantityEditText.text.toString()
                    if (!TextUtils.isEmpty(stringQuantity)) {
                        updateQuantity(listItemHolder, stringQuantity.toInt(), position)
                        hideSoftKeyboard()
                    } else {
                        listener.onDebouncedClick(view)
                        listener.displayToast(context.getString(R.string.cart_edit_quantity_empty))
                    }
                    handled = true
                }
                handled
            }


            //increment stepper
            listItemHolder.binding.incrementButton.setOnClickListener {
                listener.onDebouncedClick(it)
                hideSoftKeyboard()

                // An empty field does nothing, and text that is not a number is printed by the
                // catch and ignored.
                if (listItemHolder.binding.quantityEditText.text.toString().trim().isNotEmpty()) {
                    try {
                        updateQuantity(
                            listItemHolder,
                            listItemHolder.binding.quantityEditText.text.toString().toInt() + 1,
                            position
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            //decrement stepper
            listItemHolder.binding.decrementButton.setOnClickListener {
                listener.onDebouncedClick(it)
                hideSoftKeyboard()

                if (listItemHolder.binding.quantityEditText.text.toString().trim().isNotEmpty()) {
                    try {
                        updateQuantity(
                            listItemHolder,
                            listItemHolder.binding.quantityEditText.text.toString().toInt() - 1,
                            position
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        } else {
            //either product(variant) is unavailable / out of stock / sync 0
            // remove from cart , move to wishlist

            listItemHolder.binding.quantityStepperLayout.visibility = View.GONE
            listItemHolder.binding.unavailableActionsLayout.visibility = View.VISIBLE
        }

        //remove from cart
        listItemHolder.binding.removeButton.setOnClickListener {
            listener.onDebouncedClick(it)
            //remove item from cart
            removeItem(shoppingCartItem)
        }

        //move to wishlist
        listItemHolder.binding.moveToWishlistButton.setOnClickListener {
            listener.onDebouncedClick(it)
            moveToWishlist(shoppingCartItem)
        }
    }

    /**
     * Hides the keyboard only while the input method is accepting text. With no focused view, the
     * !! throws and the catch prints it.
     */
    private fun hideSoftKeyboard() {
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isAcceptingText) {
                imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends a quantity change from a cart-2 row. Below 1 it removes the line, a different value
     * updates the cart, and an equal value sends nothing. Offline, the listener gets the requested
     * change for a retry popup.
     */
    private fun updateQuantity(listItemHolder: ListItemRecyclerHolder, quantity: Int, position: Int) {
        if (networkStatusChecker.isNetworkAvailable) {
            // Sets the stepper-clicked flag that bindQuantity reads once to show the
            // buy-one-get-one stock message.
            cartItems!![position].setStepperClicked(true)
            if (!TextUtils.isEmpty(listItemHolder.binding.quantityEditText.text.toString())) {
                CrashReporter.logMessage("Plus_minus_ImageView-setOnClickListener-quantity-$quantity")
                // Example: the stepper takes 1 down to 0, so the line is removed instead of being
                // set to zero.
                if (quantity < 1) {
                    listener.removeItem(cartItems[position])
                    ShoppingCartPageFragment.logCartAction("Item removed from cart")
                } else if (quantity != cartItems[position].quantity) {
                    listener.updateCartItem(cartItems[position], quantity, "FROM_USER_ACTION", true)
                    ShoppingCartPageFragment.logCartAction("Updated the quantity of item")
                }
                // The cart is marked updated even when the quantity equals the current one and
                // nothing was sent.
                ShoppingCartPageFragment.setCartUpdated(true)
            } else {
                listener.performHapticFeedbackOnView(listItemHolder.itemView, true)
                listener.displayToast(context.getString(R.string.cart_edit_quantity_empty))
            }
        } else {
            val textToDisplay = context.getString(R.string.internet_unavailble)
            // The popup receives the action name "update", the line and the requested quantity so
            // the same change can be replayed.
            listener.showNoInternetPopup(textToDisplay, "update", cartItems!![position], quantity, "FROM_USER_ACTION", true)
        }
    }

    /**
     * Wires the non-cart-2 row's controls. Both remove views delete by the position captured at
     * bind time, and both edit views open the edit dialog. Only the remove icon goes through
     * onDebouncedClick.
     */
    private fun bindListItem29Controls(
        listItemHolder: ListItem29RecyclerHolder,
        shoppingCartItem: ShoppingCartItem,
        position: Int
    ) {
        //remove from cart
        listItemHolder.binding.removeIcon.setOnClickListener {
            listener.onDebouncedClick(it)
            removeItemAt(position)
        }

        listItemHolder.binding.removeText.setOnClickListener {
            removeItemAt(position)
        }

        //edit quantity
        listItemHolder.binding.editIcon.setOnClickListener {
            editItem(position, shoppingCartItem)
        }

        listItemHolder.binding.editQuantityText.setOnClickListener {
            editItem(position, shoppingCartItem)
        }
    }

    /**
     * Removes the line at the given position. Offline, it only shows a toast instead of the retry
     * popup that removeItem uses.
     */
    private fun removeItemAt(position: Int) {
        if (networkStatusChecker.isNetworkAvailable) {
            listener.removeItem(cartItems!![position])
            ShoppingCartPageFragment.logCartAction("Item removed from cart")
        } else {
            listener.displayToast(context.getString(R.string.internet_unavailble))
        }
    }

    /**
     * Opens the quantity edit dialog for this line.
     */
    private fun editItem(position: Int, shoppingCartItem: ShoppingCartItem) {
        showEditDialog(position, shoppingCartItem)
    }

    /**
     * Removes a cart-2 line. Offline, the popup receives action "remove" with quantity 0 so the
     * removal can be replayed.
     */
    private fun removeItem(shoppingCartItem: ShoppingCartItem) {
        if (networkStatusChecker.isNetworkAvailable) {
            listener.removeItem(shoppingCartItem)
        } else {
            val textToDisplay = context.getString(R.string.internet_unavailble)

            listener.showNoInternetPopup(textToDisplay, "remove", shoppingCartItem, 0, "FROM_USER_ACTION", true)
        }
    }


    /**
     * Hands the line to the listener with no network check.
     */
    private fun moveToWishlist(object1: ShoppingCartItem) {
        listener.moveProductToWishList(object1)
    }

    /**
     * Shows the subscription summary on a cart-2 row and returns the stored "show" flag. A missing
     * or unparseable setting counts as false.
     */
    private fun bindSubscription(object1: ShoppingCartItem, listItemHolder: CartItemViewHolder): Boolean {
        val subscription = preferences.getString2(context.getString(R.string.tag_analytics_pdp) + "subscription", "")

        var showSubscription = false
        if (!TextUtils.isEmpty(subscription)) {
            try {
                JSONObject(subscription!!).run {
                    showSubscription = if (has("show"))
                        getBoolean("show")
                    else
                        false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Text is shown when the setting is on or the line has no selling plan, and only if the
        // line carries a subscription JSON string. Otherwise the text is cleared and hidden.
        if (showSubscription || TextUtils.isEmpty(object1.selling_plan_id)) {
            if (!TextUtils.isEmpty(object1.subscriptionString)) {
                listItemHolder.subscriptionText.visibility = View.VISIBLE
                listItemHolder.subscriptionText.setTextColor(Color.BLACK)
                val jsnModel = object1.subscriptionString
                // The JSON must contain planName, price and discountStr. A missing key throws, and
                // onBindViewHolder catches the exception.
                val jsn = JSONObject(jsnModel)
                val planName = jsn.getString("planName")
                val price = jsn.getString("price")

                var discountString = jsn.getString("discountStr")
                val title = object1.selling_plan_name
                var selling_plan_name = title
                // Dollar signs and USD are stripped, so an amount discount becomes a bare number
                // that the price formatter reformats below.
                discountString = discountString!!.replace("$", "").replace("USD", "")

                val subType = preferences.getString2(context.getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native")
                // The type defaults to native when unset. isNative is true only when the stored
                // value equals native, ignoring case.
                val isNative = if(subType.equals("recharge",true)) false else subType.equals("native",true)


                // The selling-plan name is dropped when it repeats the plan name or when the type
                // is not native.
                if (planName.equals(title, true)) {
                    selling_plan_name = ""
                } else if (!isNative) {
                    selling_plan_name = ""
                }

                if (!discountString.contains("%")) {
                    discountString = plobalFunctions.formatPriceWithType(
                        discountString,
                        "product.price"
                    )
                }

                // A price of "0" falls back to the price of the variant at variantIndex. That
                // index must be valid for the product's variant list.
                val formatted_price = plobalFunctions.formatPriceWithType(
                    if (price.equals("0", true)) (object1.product.variantList[object1.variantIndex] as Variant).price.toString() else price,
                    "product.price"
                )
                // Example: plan Monthly, name dropped, discount 10%, price 20 gives "Monthly  (10%
                // Off) : " plus the formatted 20. A 0% discount leaves out the bracket.
                val titleSubscription: String = if (discountString.equals("0%", true) || discountString.equals("$0", true))
                    planName + " " + selling_plan_name + " :  " + formatted_price
                else
                    planName + " " + selling_plan_name + " (" + discountString + " Off) : " + formatted_price
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    listItemHolder.subscriptionText.text = Html.fromHtml(titleSubscription, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    listItemHolder.subscriptionText.text = Html.fromHtml(titleSubscription)
                }


            } else {
                listItemHolder.subscriptionText.text = ""
                listItemHolder.subscriptionText.visibility = View.GONE
            }
        } else {
            listItemHolder.subscriptionText.visibility = View.GONE
            listItemHolder.subscriptionText.text = ""
        }

        return showSubscription
    }

    /**
     * bind image
     */
    private fun bindItemImage(object1: ProductModel?, listItemHolder: CartItemViewHolder, variant_id: String?) {

        // Chooses the best image for the line's variant and loads it with Picasso. It falls back
        // from the variant image id, to the first product image, to a filename match, and finally
        // to a placeholder.
        if (object1 == null || object1.imageInfoList == null || object1.imageInfoList.size <= 0) {
            listItemHolder.imgViewProductImage.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.image_background_gray
                )
            )
            listItemHolder.imgViewProductImage.setImageResource(R.drawable.icon_product_no_image)
            listItemHolder.imgViewProductImagePb.visibility = View.GONE
        } else {

            var image: ImageInfo? = null
            var selectedVariantImage = ""
            var variantImageInfo: ImageInfo? = null
            // Takes the first image of the variant whose id matches, ignoring case. A later
            // matching variant overwrites an earlier one.
            if (object1.variantList != null && object1.variantList.size > 0) {
                val variantList = object1.variantList

                for (i in variantList.indices) {
                    val v = variantList[i] as Variant
                    if (!TextUtils.isEmpty(v.variants_Id) && !TextUtils.isEmpty(variant_id)) {
                        if (variant_id!!.equals(v.variants_Id, ignoreCase = true)) {
                            if (v.imageInfoArrayList != null && v.imageInfoArrayList.size > 0) {
                                val variantImageList = v.imageInfoArrayList

                                if (variantImageList.size > 0) {
                                    if (variantImageList[0].imageId != null) {
                                        selectedVariantImage = variantImageList[0].imageId
                                    }

                                    variantImageInfo = variantImageList[0]
                                }
                            }
                        }
                    }
                }

            }

            // With a variant image id, the product image carrying the same id is used. Without
            // one, the first product image is used.
            if (!TextUtils.isEmpty(selectedVariantImage)) {

                for (i in object1.imageInfoList.indices) {
                    val imageInfo = object1.imageInfoList[i]
                    if (!TextUtils.isEmpty(imageInfo.imageId) && imageInfo.imageId.equals(
                            selectedVariantImage,
                            ignoreCase = true
                        )
                    ) {
                        image = object1.imageInfoList[i]
                        break
                    }
                }
            } else {
                image = object1.imageInfoList[0]
            }

            // When the id lookup found nothing, product images with a null type are matched by the
            // last path segment of their URL. Example: .../files/shirt.jpg?v=1 gives shirt.jpg,
            // because the query is not part of the path.
            if (image == null && variantImageInfo != null) {

                try {
                    val variantImageSource = variantImageInfo.src
                    val imageInfoList = object1.imageInfoList
                    val uri = Uri.parse(variantImageSource)
                    val variantImageSourceFileName = uri.lastPathSegment ?: ""
                    if (!TextUtils.isEmpty(variantImageSourceFileName)) {
                        for (imageInfoLoop in imageInfoList.indices) {
                            if (imageInfoList[imageInfoLoop].type == null) {
                                val loopImageUri = Uri.parse(imageInfoList[imageInfoLoop].src)
                                val loopImageSourceFileName = loopImageUri.lastPathSegment ?: ""
                                if (variantImageSourceFileName.equals(
                                        loopImageSourceFileName,
                                        ignoreCase = true
                                    )
                                ) {
                                    image = imageInfoList[imageInfoLoop]
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // With no usable source, the placeholder is shown and the progress indicator hidden.
            if (image == null || TextUtils.isEmpty(image.src)) {
                listItemHolder.imgViewProductImage.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.image_background_gray
                    )
                )
                listItemHolder.imgViewProductImagePb.visibility = View.GONE
                listItemHolder.imgViewProductImage.setImageResource(R.drawable.icon_product_no_image)
                return
            }

            try {
                val imageSrc = image.src
                val request: RequestCreator
                val width =
                    context.resources.getDimension(R.dimen.product_listitem_width).toInt()
                val height =
                    context.resources.getDimension(R.dimen.product_listitem_height).toInt()

                // resize needs both dimensions. centerInside then scales the image to fit within
                // them while keeping its aspect ratio.
                request = picasso.load(imageSrc)
                    .resize(
                        width,
                        context.resources.getDimension(R.dimen.product_listitem_height).toInt()
                    )
                    .transform(
                        ImageResizeTransform(
                            context,
                            width,
                            height
                        )
                    )
                    .centerInside()
                request.into(listItemHolder.imgViewProductImage, object :
                    PicassoImageLoadedCallback(listItemHolder.imgViewProductImagePb) {
                    override fun onSuccess() {
                        if (progressBar != null)
                            progressBar.visibility = View.GONE
                    }

                    // On failure, the same URL is retried with only the resize transform. A second
                    // failure shows the placeholder image.
                    override fun onError() {
                        if (progressBar != null)
                            progressBar.visibility = View.GONE

                        // retry without resizing
                        val fallbackRequest = picasso.load(imageSrc)
                            .transform(
                                ImageResizeTransform(
                                    context,
                                    width,
                                    height
                                )
                            )

                        fallbackRequest.into(listItemHolder.imgViewProductImage, object :
                            PicassoImageLoadedCallback(listItemHolder.imgViewProductImagePb) {
                            override fun onSuccess() {
                                if (progressBar != null)
                                    progressBar.visibility = View.GONE
                            }

                            override fun onError() {
                                if (progressBar != null)
                                    progressBar.visibility = View.GONE
                                listItemHolder.imgViewProductImage.setBackgroundColor(
                                    ContextCompat.getColor(context, R.color.image_background_gray)
                                )
                                listItemHolder.imgViewProductImage.setImageResource(R.drawable.icon_product_no_image)
                            }
                        })
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * bind image
     */
    private fun bindItem29Image(object1: ProductModel?, listItemHolder: ShoppingCartItemBinding2, variant_id: String?) {

        // Same image choice and loading as bindItemImage, for the non-cart-2 layout's binding.
        if (object1 == null || object1.imageInfoList == null || object1.imageInfoList.size <= 0) {
            listItemHolder.imgViewProductImage.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.image_background_gray
                )
            )
            listItemHolder.imgViewProductImage.setImageResource(R.drawable.icon_product_no_image)
            listItemHolder.imgViewProductImagePb.visibility = View.GONE
        } else {

            var image: ImageInfo? = null
            var selectedVariantImage = ""
            var variantImageInfo: ImageInfo? = null
            if (object1.variantList != null && object1.variantList.size > 0) {
                val variantList = object1.variantList

                for (i in variantList.indices) {
                    val v = variantList[i] as Variant
                    if (!TextUtils.isEmpty(v.variants_Id) && !TextUtils.isEmpty(variant_id)) {
                        if (variant_id!!.equals(v.variants_Id, ignoreCase = true)) {
                            if (v.imageInfoArrayList != null && v.imageInfoArrayList.size > 0) {
                                val variantImageList = v.imageInfoArrayList

                                if (variantImageList.size > 0) {
                                    // Unlike bindItemImage, this does not check for a null image
                                    // id before taking it.
                                    selectedVariantImage = variantImageList[0].imageId
                                    variantImageInfo = variantImageList[0]
                                }
                            }
                        }
                    }
                }

            }

            if (!TextUtils.isEmpty(selectedVariantImage)) {

                for (i in object1.imageInfoList.indices) {
                    val imageInfo = object1.imageInfoList[i]
                    if (!TextUtils.isEmpty(imageInfo.imageId) && imageInfo.imageId.equals(
                            selectedVariantImage,
                            ignoreCase = true
                        )
                    ) {
                        image = object1.imageInfoList[i]
                        break
                    }
                }
            } else {
                image = object1.imageInfoList[0]
            }

            // The filename fallback compares last path segments only against product images whose
            // type is null.
            if (image == null && variantImageInfo != null) {

                try {
                    val variantImageSource = variantImageInfo.src
                    val imageInfoList = object1.imageInfoList
                    val uri = Uri.parse(variantImageSource)
                    val variantImageSourceFileName = uri.lastPathSegment ?: ""
                    if (!TextUtils.isEmpty(variantImageSourceFileName)) {
                        for (imageInfoLoop in imageInfoList.indices) {
                            if (imageInfoList[imageInfoLoop].type == null) {
                                val loopImageUri = Uri.parse(imageInfoList[imageInfoLoop].src)
                                val loopImageSourceFileName = loopImageUri.lastPathSegment ?: ""
                                if (variantImageSourceFileName.equals(
                                        loopImageSourceFileName,
                                        ignoreCase = true
                                    )
                                ) {
                                    image = imageInfoList[imageInfoLoop]
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            if (image == null || TextUtils.isEmpty(image.src)) {
                listItemHolder.imgViewProductImage.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.image_background_gray
                    )
                )
                listItemHolder.imgViewProductImagePb.visibility = View.GONE
                listItemHolder.imgViewProductImage.setImageResource(R.drawable.icon_product_no_image)
                return
            }

            try {
                val imageSrc = image.src
                val request: RequestCreator
                val width =
                    context.resources.getDimension(R.dimen.product_listitem_width).toInt()
                val height =
                    context.resources.getDimension(R.dimen.product_listitem_height).toInt()

                request = picasso.load(imageSrc)
                    .resize(
                        width,
                        context.resources.getDimension(R.dimen.product_listitem_height).toInt()
                    )
                    .transform(
                        ImageResizeTransform(
                            context,
                            width,
                            height
                        )
                    )
                    .centerInside()
                request.into(listItemHolder.imgViewProductImage, object :
                    PicassoImageLoadedCallback(listItemHolder.imgViewProductImagePb) {
                    override fun onSuccess() {
                        if (progressBar != null)
                            progressBar.visibility = View.GONE
                    }

                    // The first failure retries without Picasso's resize. The nested failure shows
                    // the placeholder.
                    override fun onError() {
                        if (progressBar != null)
                            progressBar.visibility = View.GONE

                        val fallbackRequest = picasso.load(imageSrc)
                            .transform(
                                ImageResizeTransform(
                                    context,
                                    width,
                                    height
                                )
                            )

                        fallbackRequest.into(listItemHolder.imgViewProductImage, object :
                            PicassoImageLoadedCallback(listItemHolder.imgViewProductImagePb) {
                            override fun onSuccess() {
                                if (progressBar != null)
                                    progressBar.visibility = View.GONE
                            }

                            override fun onError() {
                                if (progressBar != null)
                                    progressBar.visibility = View.GONE
                                listItemHolder.imgViewProductImage.setBackgroundColor(
                                    ContextCompat.getColor(context, R.color.image_background_gray)
                                )
                                listItemHolder.imgViewProductImage.setImageResource(R.drawable.icon_product_no_image)
                            }
                        })
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * bind the order details rows and the cart total
     */
    private fun bindOrderDetails(
        footerViewHolder: ShoppingCartFooterBinding, cartItems: ArrayList<ShoppingCartItem>?
    ): Float {

        // Builds the order-summary rows into the shared footer and returns the signed total. Each
        // row is added when isAdd is set and subtracted otherwise. Example: subtotal 100 added and
        // discount 10 subtracted give 90.
        val orderDetailItemsWithGc = cartService.handleOrderDetailRequest(cartItems)
        CrashReporter.logMessage("CarPg-displayOrderDetails")

        var total = 0f

        if (orderDetailItemsWithGc.isNotEmpty()) {
            // The footer views are shared across binds, so old rows are cleared first. Without
            // this, each rebind would stack duplicate rows.
            footerViewHolder.orderDetailsContainer.removeAllViews()

            for (i in orderDetailItemsWithGc.indices) {
                val object1 = orderDetailItemsWithGc[i]

                var showLine = true
                // Each row is inflated without a parent and added to the container only if it
                // passes the zero-discount check below.
                val binding = OrderDetailsItemBinding.inflate(LayoutInflater.from(context))

                val name: String = object1.name
                val amount: Float = object1.amount
                binding.nameText.text = name
                // A zero shipping row reads free in green instead of a formatted amount.
                if (name.equals(context.getString(R.string.shipping_charges), true) && amount == 0f) {
                    binding.amountText.text = context.getString(R.string.label_free)
                    binding.amountText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.green
                        )
                    )
                }
                else {

                    // With override config on, amounts use the cart.subtotal price type. Both
                    // cart-2 branches format the same way. With override config off,
                    // formatDisplayPrice is used.
                    if (layoutId == context.getString(R.string.layout_id_cart_2)) {
                        if (AppConfig.OverrideConfig.enabled){
                            if (name == context.getString(R.string.discount)) {
                                val subtotal = plobalFunctions.formatPriceWithType(
                                    object1.amount.toString(),
                                    "cart.subtotal"
                                )
                                binding.amountText.text = subtotal
                            } else
                            {
                                val giftCard = plobalFunctions.formatPriceWithType(
                                    object1.amount.toString(),
                                    "cart.subtotal"
                                )
                                binding.amountText.text = giftCard
                            }
                        }
                        else {
                            val subtotal = plobalFunctions.formatDisplayPrice(object1.amount.toString())
                            binding.amountText.text = subtotal
                        }
                    }
                    else {
                        if (AppConfig.OverrideConfig.enabled){
                            val subtotal = plobalFunctions.formatPriceWithType(
                                object1.amount.toString(),
                                "cart.subtotal"
                            )
                            binding.amountText.text = subtotal
                        }
                        else {
                            val subtotal = plobalFunctions.formatDisplayPrice(object1.amount.toString())
                            binding.amountText.text = subtotal
                        }
                    }


                }
                // A zero-amount discount row still counts toward the total but is not shown.
                if (object1.isAdd) {
                    total += object1.amount

                } else {
                    total -= object1.amount
                }

                if (object1.name == context.getString(R.string.discount) && object1.amount == 0f) {
                    showLine = false
                }

                if (showLine) {
                    footerViewHolder.orderDetailsContainer.addView(binding.root)
                }
            }

            if (AppConfig.OverrideConfig.enabled){
                val total_str = plobalFunctions.formatPriceWithType(total.toString(), "cart.total")
                footerViewHolder.totalAmountText.text = total_str
            }
            else {
                footerViewHolder.totalAmountText.text = plobalFunctions.formatDisplayPrice(total.toString())
            }

            // tax note when taxes are hidden manually on the cart
            val hideTax = preferences.getBoolean2("hide_tax_manually_on_cart", false)
            if (hideTax) {
                footerViewHolder.taxInfoText.visibility = View.VISIBLE
            } else {
                footerViewHolder.taxInfoText.visibility = View.GONE
            }

            // The listener gets the total and the footer binding after all rows are in place.
            listener.populateCartData(total, footerViewHolder)
        }


        // Returns 0 when the service yields no rows. In that case the footer views are left as
        // they were.
        return total
    }

    /**
     * Resets the note rows and shows the coupon section only when showCouponSection is set. Coupon
     * state is then filled by updateFooterCoupon.
     */
    private fun bindFooter(viewFooterBinding: ShoppingCartFooterBinding) {

        viewFooterBinding.footerNoteLayout.visibility = View.GONE
        viewFooterBinding.couponNoteLayout.visibility = View.GONE

        if (showCouponSection) {
            viewFooterBinding.couponSectionLayout.visibility = View.VISIBLE
            viewFooterBinding.couponLayout.visibility = View.VISIBLE
            updateFooterCoupon(viewFooterBinding)
        }
        else {
            viewFooterBinding.couponLayout.visibility = View.GONE
            viewFooterBinding.couponNoteLayout.visibility = View.GONE
        }

    }

    /**
     * Public so the caller can refresh coupon state without a rebind. It reads and may write the
     * global AppConfig.applied_coupon_code, and it relies on Cart.getDiscount() for amount and
     * shipping details.
     */
    fun updateFooterCoupon(viewFooterBinding: ShoppingCartFooterBinding) {


        // When no code is stored, an applicable discount on Cart is adopted as the applied code.
        if (TextUtils.isEmpty(AppConfig.applied_coupon_code)) {
            if (Cart.getDiscount() != null) {

                val applicable = Cart.getDiscount().applicable
                if (applicable) {
                    AppConfig.applied_coupon_code = Cart.getDiscount().code
                }
            }
        }

        if (!TextUtils.isEmpty(AppConfig.applied_coupon_code)
        ) {

            // While the apply layout is still visible, a code whose Cart discount is no longer
            // applicable, with no local discount, is reverted. The user gets a toast, the listener
            // removes it, and the method returns.
            if (viewFooterBinding.applyCouponLayout.visibility == View.VISIBLE)
                if (sdkUtility.getLocalDiscount() == null)
                    if (Cart.getDiscount() != null)
                        if (!Cart.getDiscount().applicable) {
                            viewFooterBinding.applyCouponLayout.visibility = View.VISIBLE
                            viewFooterBinding.appliedCouponLayout.visibility = View.GONE
                            viewFooterBinding.removeCouponButton.visibility = View.GONE

                            //show message and remove discount code
                            listener.displayToast(context.getString(R.string.discount_no_longer_available))

                            listener.removeCouponCode(false)
                            return
                        }

            viewFooterBinding.applyCouponLayout.visibility = View.GONE
            viewFooterBinding.appliedCouponLayout.visibility = View.VISIBLE
            viewFooterBinding.removeCouponButton.visibility = View.VISIBLE

            var couponCode = AppConfig.applied_coupon_code
            //remove mobile tag
            val mobileTag = preferences.getString2(context.getString(R.string.tag_mobile_discount), "")
            // The stored mobile tag is removed from the displayed code. Example: code SAVE10MOB
            // with tag MOB shows SAVE10.
            if (!TextUtils.isEmpty(mobileTag) && couponCode.contains(mobileTag!!)) {
                couponCode = couponCode.replace(mobileTag, "")
            }

            val msgCouponApplied =
                "<font color=\"#0099cc\">$couponCode</font> " + context.getString(
                    R.string.msg_discount_applied
                ) + "</font>"

            val colorString: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(msgCouponApplied, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(msgCouponApplied)
            }

            viewFooterBinding.appliedCouponText.text = colorString

            if (!TextUtils.isEmpty(Cart.getDiscount().amount)) {

                val discountAmount = plobalFunctions.formatDisplayPrice(
                    Cart.getDiscount().amount
                )
                val msgCouponAppliedMessage =
                    context.getString(R.string.msg_coupon_code_applied_message)
                // A message resource containing % is used as a format pattern for the amount.
                // Otherwise the amount is appended after a space.
                if (msgCouponAppliedMessage.contains("%")) {
                    viewFooterBinding.couponDiscountText.text = context.getString(
                        R.string.msg_coupon_code_applied_message,
                        discountAmount
                    )
                } else {
                    viewFooterBinding.couponDiscountText.text =
                        context.getString(R.string.msg_coupon_code_applied_message) + " " + discountAmount
                }
                viewFooterBinding.couponDiscountText.visibility = View.VISIBLE
            }

            // For shipping-related discounts, the shipping text replaces the amount text.
            if (Cart.getDiscount().isShippingRelatedDiscount) {
                viewFooterBinding.shippingDiscountText.visibility = View.VISIBLE
                viewFooterBinding.couponDiscountText.visibility = View.GONE
            } else
                viewFooterBinding.shippingDiscountText.visibility = View.GONE
        }
        else { //no coupon applied
            // With no code, the apply layout is shown and the applied layout and remove button are
            // hidden.
            viewFooterBinding.applyCouponLayout.visibility = View.VISIBLE
            viewFooterBinding.appliedCouponLayout.visibility = View.GONE
            viewFooterBinding.removeCouponButton.visibility = View.GONE
        }
    }

    /**
     * Opens product details with a minimal ProductModel holding only the id and title, passed as a
     * Parcelable under TAG, plus the line's variant id under ID.
     */
    private fun openProductDetails(shoppingCartItem: ShoppingCartItem,product : ProductModel) {

        CrashReporter.logMessage("cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.product_id)

        val intent = Intent(context, ProductDetailsActivity::class.java)

        val tag = ProductModel()

        tag.product_id = product.product_id
        tag.title = product.title
        intent.putExtra("TAG", tag as Parcelable)

        intent.putExtra("ID", shoppingCartItem.variant_id)

        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    /**
     * Applies the hide_lineitem_cta preference. The stepper is hidden only when
     * hide_quantity_selector is true and the non-empty conditions array matches the product. Every
     * early return and exception leaves the row unchanged.
     */
    private fun bindLineItemCta(`object`: ProductModel?, listItemViewHolder: CartItemViewHolder) {
        try {
            val hideLineitemCta = preferences.getString2("hide_lineitem_cta", "")!!
            if (TextUtils.isEmpty(hideLineitemCta)) {
                return
            }

            val jsonObject = JSONObject(hideLineitemCta)
            if (!jsonObject.has("hide_quantity_selector")) {
                return
            }

            val hide_quantity = jsonObject.getBoolean("hide_quantity_selector")
            if (!hide_quantity) {
                return
            }

            if (jsonObject.isNull("conditions")) {
                return
            }

            val jsonArray = jsonObject.getJSONArray("conditions")
            // The product is wrapped in a ConfigModel because evaluateConditions takes one. A
            // match can also disable the product-details layout when hide_pdp_action is true.
            if (jsonArray.length() > 0 && `object` != null) {
                val configModel = ConfigModel()
                configModel.object2 = `object`
                val isApplicable = conditionChecker.evaluateConditions(jsonArray, configModel)
                if (isApplicable) {
                    listItemViewHolder.quantityStepperLayout.visibility = View.GONE
                    if (jsonObject.has("hide_pdp_action") && jsonObject.getBoolean("hide_pdp_action"))
                        listItemViewHolder.productDetailsLayout.isEnabled = false
                } else {
                    // When the conditions do not match, the stepper is shown again, undoing any
                    // hiding from a recycled row.
                    listItemViewHolder.quantityStepperLayout.visibility = View.VISIBLE
                }
            }


        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Checks every child of the shared integrations container and marks each required field that
     * has no value. It returns false if any was marked. No early exit, so all errors show at once.
     */
    fun validateIntegrations(): Boolean {
        var validate = true
        if (integrationBinding.integrationsContainer.childCount > 0) {
            for (i in 0 until integrationBinding.integrationsContainer.childCount) {
                val childView: View = integrationBinding.integrationsContainer.getChildAt(i)
                // Each child's tag must be an IntegrationsModel, or this cast throws. A null type
                // skips the child.
                val integrationsData = childView.tag as IntegrationsModel
                if (integrationsData.isRequired && TextUtils.isEmpty(integrationsData.value)) {
                    when (integrationsData.type ?: continue) {

                        "checkbox" -> {
                            if (!TextUtils.isEmpty(integrationsData.error_message)) {
                                listener.displayToast(integrationsData.error_message)
                            }

                            validate = false
                        }

                        "note" ->{
                            val textInputLayout: TextInputLayout =
                                childView.findViewById(R.id.ui_Material_midText_TextInputLayout)
                            textInputLayout.isErrorEnabled = true
                            // A two-space error text turns on the error state with no visible
                            // message.
                            textInputLayout.error = "  "

                            validate = false
                        }

                        "local_delivery" -> {
                            // Local delivery errors are shown on the date and time fields
                            // separately.
                            showLocalDeliveryErrors(integrationsData, childView)

                            validate = false
                        }
                    }


                }


            }
        }


        return validate
    }

    /**
     * detailsObject must be a CartLocalDeliveryModel. A missing date or a missing time gets an
     * error outline and red text on its own field.
     */
    private fun showLocalDeliveryErrors(integrationsData: IntegrationsModel, childView: View) {
        val model = integrationsData.detailsObject as CartLocalDeliveryModel

        if (TextUtils.isEmpty(model.selected_display_date)) {
            val datePickerBtn = childView.findViewById<EditText>(R.id.ui_datepicker_btn)

            val dateLayoutMidT: TextInputLayout =
                childView.findViewById(R.id.ui_datepicker_textinput)
            dateLayoutMidT.isErrorEnabled = true
            dateLayoutMidT.error = "  "

            datePickerBtn.setTextColor(Color.RED)
        }

        if (TextUtils.isEmpty(model.selected_time)) {
            val timePickerBtn = childView.findViewById<EditText>(R.id.ui_timepicker_btn)

            val timeLayoutMidT: TextInputLayout =
                childView.findViewById(R.id.ui_timePicker_textinput)
            timeLayoutMidT.isErrorEnabled = true
            timeLayoutMidT.error = "  "

            timePickerBtn.setTextColor(Color.RED)

        }
    }

    /**
     * Builds the edit dialog, fills it, shows it, then sizes it.
     */
    private fun showEditDialog(position: Int, shoppingCartItem: ShoppingCartItem) {
        val menuDialogBuilder = AlertDialog.Builder((activity as Context))
        val binding = ShoppingCartEditItemBinding.inflate(activity.layoutInflater)

        menuDialogBuilder.setView(binding.root)
        val menuDialogToDisplay = menuDialogBuilder.create()

        fillEditDialog(position, shoppingCartItem, binding, menuDialogToDisplay)

        menuDialogToDisplay.show()

        // The size is set after show() so the window uses it. Example: a 1080x2400 screen gives a
        // 1026x1200 dialog.
        val width = (context.resources.displayMetrics.widthPixels * 0.95).toInt()
        val height = (context.resources.displayMetrics.heightPixels * 0.5).toInt()

        menuDialogToDisplay.window?.setLayout(width, height)
    }

    /**
     * fillEditDialog
     */
    private fun fillEditDialog(
        position: Int,
        shoppingCartItem: ShoppingCartItem,
        binding: ShoppingCartEditItemBinding,
        menuDialogToDisplay: AlertDialog
    ) {
        // Fills the edit dialog with title, options and quantity, and handles save and cancel. An
        // exception while filling is printed and the dialog shows whatever was set.
        try {
            val product = shoppingCartItem.product

            //set product title
            if (!product.title.isNullOrEmpty()) {
                binding.productTitleText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(product.title, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(product.title)
                }
            } else {
                binding.productTitleText.text = ""
            }

            var attributeValuesCombined = ""
            var productVariant: Variant? = null

            //default to the first variant when none matches
            if (product.variantList != null && product.variantList.size > 0) {
                productVariant = product.variantList[0] as Variant
                val variantList = product.variantList
                for (i in variantList.indices) {
                    val variant = variantList[i] as Variant
                    if (!TextUtils.isEmpty(variant.variants_Id) && !TextUtils.isEmpty(
                            shoppingCartItem.variant_id
                        )
                    ) {
                        if (shoppingCartItem.variant_id.equals(
                                variant.variants_Id,
                                ignoreCase = true
                            )
                        ) {
                            productVariant = variant
                        }
                    }
                }
            }

            // The check uses the product's option list, but the names come from the chosen
            // variant's options. A missing product option list hides the whole attributes layout.
            if (product.optionList != null && productVariant != null) {
                val optionList = productVariant.optionList
                for (i in optionList.indices) {
                    if (optionList[i].name != null && !TextUtils.isEmpty(optionList[i].name)) {

                        val name = optionList[i].name!!
                        if (!name.contains(
                                context.resources.getString(
                                    R.string.default_title_value
                                )
                            )
                        ) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Appending a Spanned to a String keeps only its plain text, so
                                // markup in option names is dropped.
                                attributeValuesCombined += Html.fromHtml(
                                    name,
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                            } else {
                                attributeValuesCombined += Html.fromHtml(name)
                            }

                            if (i < optionList.size - 1) {
                                attributeValuesCombined += " / "
                            }

                        }
                    }
                }

                if (!TextUtils.isEmpty(attributeValuesCombined)) {
                    binding.attributesText.visibility = View.VISIBLE
                    binding.attributesText.text = attributeValuesCombined
                } else {
                    binding.attributesText.visibility = View.GONE
                }
            } else {
                binding.attributesLayout.visibility = View.GONE
            }

            //to show quantity
            binding.quantityEditText.setText(shoppingCartItem.quantity.toString())
            binding.quantityEditText.setSelection(binding.quantityEditText.text.length)

            //save changes - to update quantity
            binding.saveButton.setOnClickListener {
                listener.onDebouncedClick(it)

                // An empty field gives haptic feedback and a toast and leaves the dialog open.
                if (TextUtils.isEmpty(binding.quantityEditText.text.toString())) {
                    listener.performHapticFeedbackOnView(it, true)
                    listener.displayToast(context.resources.getString(R.string.cart_edit_quantity_empty))
                } else {
                    val quantity = binding.quantityEditText.text.toString().toInt()

                    CrashReporter
                        .logMessage("btn_add_edited_item-setOnClickListener-quantity-$quantity")
                    // Values below 1 are refused here and the dialog stays open. Removal goes
                    // through the remove controls instead.
                    if (quantity < 1) {
                        listener.performHapticFeedbackOnView(it, true)
                        listener.displayToast(context.resources.getString(R.string.cart_edit_quantity))
                    } else if (quantity != shoppingCartItem.quantity) {

                        // The line at the bound position is sent with FROM_USER_ACTION and the
                        // dialog closes. This save path has no network check.
                        val item = cartItems!![position]

                        listener.updateCartItem(item,quantity,"FROM_USER_ACTION",true)

                        ShoppingCartPageFragment.logCartAction("Updated the quantity of item")

                        menuDialogToDisplay.dismiss()
                    } else {
                        /* no changes */
                        menuDialogToDisplay.dismiss()
                    }
                }
            }

            //cancel
            binding.cancelButton.setOnClickListener {
                menuDialogToDisplay.dismiss()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object

    /**
     * Picasso callback that shows the gray background and placeholder on the given binding's image
     * when loading fails. onSuccess is empty here.
     */
    class CartItemFallbackImageCallback(
        val item: ShoppingCartItemBinding,
        val adapter: ShoppingCartItemListAdapter,
        progressBar: DotProgressBar?
    ) :
        PicassoImageLoadedCallback(progressBar) {
        override fun onError() {
            item.productImage.setBackgroundColor(
                ContextCompat.getColor(
                    adapter.context,
                    R.color.image_background_gray
                )
            )
            item.productImage.setImageResource(R.drawable.icon_product_no_image)
        }

        override fun onSuccess() {

        }
    }

    /**
     * Picasso callback whose failure handler retries with the product's main image. sourceRef is a
     * shared mutable holder, so the new source is also visible to whoever created it.
     */
    class ProductImageLoadCallback(
        val model: ProductModel,
        val sourceRef: Ref.ObjectRef<String>,
        val adapter: ShoppingCartItemListAdapter,
        val width: Int,
        val height: Int,
        val item: CartItemViewHolder,
        progressBar: DotProgressBar?
    ) :
        PicassoImageLoadedCallback(progressBar) {

        override fun onSuccess() {
            progressBar?.visibility = View.GONE
        }

        /**
         * Without a main image, the retry loads the same source again. Its failure goes to
         * CartItemImageErrorCallback, which shows the placeholder.
         */
        override fun onError() {
            progressBar?.visibility = View.GONE
            // Retry with the product's main image before showing the placeholder.
            if (model.imageInfo != null) {
                sourceRef.element = model.imageInfo.src
            }
            adapter.picasso
                .load(sourceRef.element)
                .transform(ImageResizeTransform(adapter.context, width, height))
                .into(item.productImage, CartItemImageErrorCallback(item, adapter, item.productImageProgressBar))
        }


        /**
         * Final fallback callback: shows the gray background and placeholder image on failure, and
         * does nothing on success.
         */
        class CartItemImageErrorCallback(val item: CartItemViewHolder,val adapter: ShoppingCartItemListAdapter,
                                         progressBar: DotProgressBar?) :
            PicassoImageLoadedCallback(progressBar) {
            override fun onError() {
                item.productImage.setBackgroundColor(
                    ContextCompat.getColor(
                        adapter.context,
                        R.color.image_background_gray
                    )
                )
                item.productImage.setImageResource(R.drawable.icon_product_no_image)
            }

            override fun onSuccess() {
            }
        }

    }
}
