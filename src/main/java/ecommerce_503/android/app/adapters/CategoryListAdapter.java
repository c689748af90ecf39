/*
 * Binds each CategoryModel in the list to an inflated list_item_txt row and marks the row whose
 * category id matches selectedCategoryId. The click handler first reports the tapped position to
 * the listener. It then stores that category's id as the new selection and rebinds every row, so
 * the old chip and the new chip both redraw. selectedCategoryId is the only mutable state, and
 * both binding and clicks read and write it.
 */
package ecommerce_503.android.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ecommerce_503.android.app.FeatureConfig;
import ecommerce_503.android.app.R;

import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The strip of sibling categories on the product list: one chip per category, the selected one
 * (by category id) in bold and the theme colour with its border shown. A tap selects the chip and
 * goes to the listener with its position.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {
    private final Context context;
    private final ArrayList<CategoryModel> categories;
    private final ItemClickListener clickListener;
    private final boolean transparentBackground;
    /**
     * Compared, ignoring case, against each category's id. A null or empty value means no chip is
     * selected.
     */
    private String selectedCategoryId;

    public CategoryListAdapter(Context context, ArrayList<CategoryModel> categories, String selectedCategoryId, ItemClickListener clickListener, boolean transparentBackground) {
        this.context = context;
        this.categories = categories;
        this.selectedCategoryId = selectedCategoryId;
        this.clickListener = clickListener;
        this.transparentBackground = transparentBackground;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_txt, parent, false);
        // Applied once when the view is created, so a recycled row keeps the transparent
        // background without being set again on each bind.
        if (transparentBackground)
            view.setBackgroundColor(Color.TRANSPARENT);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryModel category = categories.get(position);
        holder.nameText.setText(PlobalFunctions.fromHtml(category.getCategory_name()));
        // An empty selection never matches. With selectedCategoryId "" no row goes bold, even if
        // some category has an empty id.
        boolean selected = !TextUtils.isEmpty(selectedCategoryId) && selectedCategoryId.equalsIgnoreCase(category.getCategory_id());
        holder.nameText.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // defaultColor is the layout's own text colour, captured when the holder was made.
        // Unselecting restores it, so a recycled row does not keep the theme colour.
        holder.nameText.setTextColor(selected ? FeatureConfig.getThemeColor() : holder.defaultColor);
        // The layout may lack the border view, in which case findViewById gave null. INVISIBLE
        // rather than GONE keeps the border's space, so chips do not change size when selected.
        if (holder.border != null)
            holder.border.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not taken from bind, because the row may have
            // moved since. NO_POSITION means the row no longer has a place in the adapter, and the
            // tap is dropped.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) return;
            if (clickListener != null)
                clickListener.onClicked(v, clicked);
            // The selection follows the tap even when no listener is set.
            selectedCategoryId = categories.get(clicked).getCategory_id();
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final View border;
        final int defaultColor;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtListItem);
            border = itemView.findViewById(R.id.textView_border);
            defaultColor = nameText.getCurrentTextColor();
        }
    }
}
