/*
 * Feeds a RecyclerView with product review rows followed by a caller-supplied footer view.
 * getItemCount adds extraCount to the number of reviews. getItemViewType marks as footer the
 * position just past the last review, or position 0 when there are none. onCreateViewHolder either
 * wraps the single footer view or inflates a review row. onBindViewHolder fills review rows from
 * the list at the same position and leaves the footer untouched, while the transparentBackground
 * flag is passed to every review holder.
 */
package ecommerce_503.android.app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ecommerce_503.android.app.R
import ecommerce_503.android.app.binding.ProductReviewItemBinding
import privaza.android.baselib.model.integrations.ReviewlistModel
import java.text.SimpleDateFormat
import java.util.Locale

class ReviewAdapter(
    private val footerview: View,
    private val mContext: Context,
    private val reviewlistModel: List<ReviewlistModel>,
    private val extraCount: Int,
    private val transparentBackground: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val typeReview = 1
    private val typeFooter = 2
    /**
     * Both branches give the list size plus extraCount; with 3 reviews and extraCount 1 the count
     * is 4, so the footer sits at position 3.
     */
    override fun getItemCount(): Int {
        val reviewSize: Int
        val totalCount: Int
        if (reviewlistModel.isNotEmpty()) {
            reviewSize = reviewlistModel.size
            totalCount = reviewSize + extraCount
        } else {
            reviewSize = 0

            totalCount = reviewSize + extraCount

        }
        return totalCount
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooterPosition(position)) typeFooter else typeReview
    }

    /**
     * With 3 reviews only position 3 is the footer; with an empty list only position 0 is.
     */
    fun isFooterPosition(position: Int): Boolean {
        return if (reviewlistModel.isNotEmpty()) position == reviewlistModel.size else position == 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == typeFooter) {
            // The same View instance passed to the constructor is wrapped, not inflated, so it
            // keeps whatever content the caller gave it.
            val view: View = footerview
            viewHolder = FooterViewHolder(view)
        } else if (viewType == typeReview) {
            val binding = ProductReviewItemBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = ReviewViewHolder(binding, transparentBackground)

        }
        else {
            // Any other view type also gets a review row.
            val binding = ProductReviewItemBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = ReviewViewHolder(binding, transparentBackground)
        }
        return viewHolder
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The holder's own view type decides the branch, so footer rows skip the list lookup.
        val viewType = viewHolder.itemViewType
        if (viewType == typeFooter) {
            //footer view is already binded and inflated
        } else if (viewType == typeReview) {
            //get element from the dataset at this position
            //replace the contents of the view with that element
            (viewHolder as ReviewViewHolder).bind(reviewlistModel[position], mContext)
        }
    }

    class ReviewViewHolder(
        private val binding: ProductReviewItemBinding,
        private val transparentBackground: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The first character of display_name, upper-cased, goes in the username view next to the
         * full name, so display_name must not be empty.
         */
        @SuppressLint("WrongConstant")
        fun bind(
            reviewInfo: ReviewlistModel,
            context: Context
        ) {
            //raw values
            val username = reviewInfo.display_name[0].toString().uppercase(Locale.ROOT)
            val reviewerName = reviewInfo.display_name
            // The timestamp is parsed with the device locale and default time zone, then shown as
            // two-digit day, month and year; text that does not match the pattern makes parse
            // throw, and it is not caught here.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            val dateFormat = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
            val date = dateFormat.format(sdf.parse(reviewInfo.created_at) ?: "")
            // A null score shows as zero stars.
            val rating: Float = reviewInfo.score?.toFloat() ?: 0f
            val reviewTitle = reviewInfo.title
            val reviewContent = reviewInfo.content
            val dislikeCount = reviewInfo.votes_down
            val likeCount = reviewInfo.votes_up

            //set user
            binding.usernameTextview.text = username
            binding.reviewerNameTextview.text = reviewerName
            binding.reviewDateTextview.text = date
            binding.ratingBar.rating = rating
            // Title and content are read as HTML, so markup in them is rendered rather than shown
            // literally.
            binding.reviewTitleTextview.text = Html.fromHtml(reviewTitle)
            binding.reviewContentTextview.text = Html.fromHtml(reviewContent)
            binding.downCountTextview.text = dislikeCount.toString()
            binding.upCountTextview.text = likeCount.toString()
            //set layout according to background color
            if (transparentBackground) {
                // Only the transparent case sets a colour; otherwise the background from the
                // layout is kept.
                binding.innerLayout.setBackgroundColor(
                    ContextCompat
                        .getColor(context, R.color.pdp_background_color_transparent)
                )

            }
        }
    }

    /**
     * Wraps the supplied footer view, which needs no binding.
     */
    class FooterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
