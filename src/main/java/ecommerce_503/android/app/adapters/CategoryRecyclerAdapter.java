/*
 * Turns each CategoryModel into a list_item_category row that shows its name decoded from HTML,
 * and starts ProductActivity for the tapped row. The click handler looks the category up by the
 * holder's current adapter position, so it follows the row after inserts or moves. openCategory
 * builds the intent and plays a slide transition when the context is an Activity.
 */
package ecommerce_503.android.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.ProductActivity;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The category page as a plain list: one row per category, titled with its name. Tapping a row
 * opens the category's products (ProductActivity with ID, title and the category).
 */
public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryViewHolder> {
    private final Context context;
    private final ArrayList<CategoryModel> categories;

    public CategoryRecyclerAdapter(Context context, ArrayList<CategoryModel> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryModel category = categories.get(position);
        holder.nameText.setText(PlobalFunctions.fromHtml(category.getCategory_name()));
        // The listener is set again on every bind. It reads the position when clicked rather than
        // keeping the position it was bound with.
        holder.itemView.setOnClickListener(v -> openCategory(categories.get(holder.getAdapterPosition())));
    }

    private void openCategory(CategoryModel category) {
        Intent intent = new Intent(context, ProductActivity.class);
        // The products screen gets the category three ways: its id under the literal key "ID", its
        // name under the string resource title, and the whole model under the string resource
        // categorymodel.
        intent.putExtra("ID", category.getCategory_id());
        intent.putExtra(context.getString(R.string.title), category.getCategory_name());
        intent.putExtra(context.getString(R.string.categorymodel), (Parcelable) category);
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity. With any other Context the new screen
        // opens with the default animation.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return categories != null ? categories.size() : 0;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtListItem);
        }
    }
}
