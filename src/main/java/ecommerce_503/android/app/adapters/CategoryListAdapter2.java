package ecommerce_503.android.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.ShopHelper;

import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The configured category page: one row per entry (category, banner or promo), with its image
 * (the entry's url) and, when the page shows titles, its name. A tap on an entry with a category
 * opens it as its type says: its sub categories, its products, a product or a web page.
 */
public class CategoryListAdapter2 extends RecyclerView.Adapter<CategoryListAdapter2.EntryViewHolder> {
    private final Context context;
    private final ArrayList<LayoutModel> entries;
    private final boolean isMainCategory;
    private final CategoryConfigModel uiConfigModel;
    private final String layoutId;
    private final String appFeatureId;

    public CategoryListAdapter2(Context context, ArrayList<LayoutModel> entries, boolean isMainCategory, CategoryConfigModel uiConfigModel, String layoutId, String appFeatureId) {
        this.context = context;
        this.entries = entries;
        this.isMainCategory = isMainCategory;
        this.uiConfigModel = uiConfigModel;
        this.layoutId = layoutId;
        this.appFeatureId = appFeatureId;
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_image, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        LayoutModel entry = entries.get(position);
        boolean isBanner = "banner".equals(entry.getType()) || "promo".equals(entry.getType());
        boolean showTitle = !isBanner && (uiConfigModel == null || uiConfigModel.isShow_title());
        holder.titleText.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        // a category entry carries its title in its category
        holder.titleText.setText(PlobalFunctions.fromHtml(entry.getCategoryModel() != null ? entry.getCategoryModel().getCategory_name() : entry.getName()));
        boolean showImage = !TextUtils.isEmpty(entry.getUrl()) && (isBanner || uiConfigModel == null
                || (isMainCategory ? uiConfigModel.isShow_thumbnail_on_root() : uiConfigModel.isShow_thumbnail_on_children()));
        if (showImage) {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(context).load(entry.getUrl()).placeholder(R.drawable.new_no_img).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getAdapterPosition();
            if (clicked != RecyclerView.NO_POSITION)
                openCategory(entries.get(clicked).getCategoryModel());
        });
    }

    // ShopHelper opens the entry by its type: sub categories, a category's products, a product or a web page
    private void openCategory(CategoryModel category) {
        if (category == null) return;
        ShopHelper.getInstance().openCategory(context, category, uiConfigModel, layoutId, "", appFeatureId);
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    static class EntryViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final ImageView image;

        EntryViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txtListItem);
            image = itemView.findViewById(R.id.imgView_selected_category);
        }
    }
}
