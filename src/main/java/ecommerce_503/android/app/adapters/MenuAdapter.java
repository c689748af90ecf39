/*
 * Binds each JSON object in menuFeatures to a drawer_list_item row with its feature_name decoded
 * from HTML, and colours the row at selectedPosition with themeColor. Clicks are only reported;
 * the adapter never moves the selection itself. The owner must call setSelectedPosition, which
 * rebinds all rows so the old and new rows both redraw.
 */
package ecommerce_503.android.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce_503.android.app.R;

import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The drawer menu of MainMenuTypeSeven: one row per menu feature, titled with its feature_name;
 * the selected row is shown in the theme colour. Taps go to the listener with the row's position.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private final Context context;
    private final JSONArray menuFeatures;
    private final int themeColor;
    private final ItemClickListener clickListener;
    /**
     * A plain index into menuFeatures. A value outside 0 to count-1, such as -1, highlights no
     * row.
     */
    private int selectedPosition;

    public MenuAdapter(Context context, JSONArray menuFeatures, int themeColor, int selectedPosition, ItemClickListener clickListener) {
        this.context = context;
        this.menuFeatures = menuFeatures;
        this.themeColor = themeColor;
        this.selectedPosition = selectedPosition;
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        JSONObject feature = menuFeatures.optJSONObject(position);
        // Entries that are not JSON objects show as empty rows but still take a position.
        String title = feature != null ? feature.optString("feature_name") : "";
        holder.titleView.setText(PlobalFunctions.fromHtml(title));
        if (position == selectedPosition) {
            holder.titleView.setTextColor(themeColor);
        } else {
            // Both branches set a colour because holders are reused. Without the else branch, a
            // recycled row would keep the theme colour.
            holder.titleView.setTextColor(holder.defaultColor);
        }
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onClicked(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return menuFeatures != null ? menuFeatures.length() : 0;
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final int defaultColor;

        MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.drawer_title_textView);
            // Read once, before any bind changes it, so it is the layout's own text colour.
            defaultColor = titleView.getCurrentTextColor();
        }
    }
}
