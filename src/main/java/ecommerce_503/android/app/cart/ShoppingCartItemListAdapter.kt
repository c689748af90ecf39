package ecommerce_503.android.app.cart

import android.view.View
import androidx.core.content.ContextCompat
import ecommerce_503.android.app.R
import ecommerce_503.android.app.binding.CartItemViewHolder
import ecommerce_503.android.app.binding.ShoppingCartItemBinding
import kotlin.jvm.internal.Ref
import privaza.android.baselib.ImageResizeTransform
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.customView.PicassoImageLoadedCallback
import privaza.android.baselib.model.ProductModel

class ShoppingCartItemListAdapter {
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
