/*
 * Lists the features of a JSONArray in more_list_item rows. On tap it starts
 * MainMenuContainerActivity with the tapped feature serialised as JSON. The launch goes through
 * the given Fragment rather than the context, so the result with request code 10 comes back to
 * that fragment's onActivityResult.
 */
package ecommerce_503.android.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce_503.android.app.MainMenuContainerActivity;
import ecommerce_503.android.app.R;

import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The "more" list of features: one row per feature, titled with its feature_name. A tap opens the
 * feature in MainMenuContainerActivity (extra feature_details), started from the fragment for
 * result 10.
 */
public class SlidingDrawerListAdapter extends RecyclerView.Adapter<SlidingDrawerListAdapter.FeatureViewHolder> {
    private final Context context;
    private final JSONArray features;
    private final Fragment fragment;

    public SlidingDrawerListAdapter(Context context, JSONArray features, Fragment fragment) {
        this.context = context;
        this.features = features;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_list_item, parent, false);
        return new FeatureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        JSONObject feature = features.optJSONObject(position);
        // A missing or non-object entry shows as an empty row.
        holder.titleText.setText(feature != null ? PlobalFunctions.fromHtml(feature.optString("feature_name")) : "");
        holder.itemView.setOnClickListener(v -> {
            // Read at click time. optJSONObject gives null for an index out of range, such as
            // NO_POSITION, and the tap is then ignored.
            int clicked = holder.getAdapterPosition();
            JSONObject clickedFeature = features.optJSONObject(clicked);
            if (clickedFeature == null) return;
            Intent intent = new Intent(context, MainMenuContainerActivity.class);
            // The whole feature object travels as a JSON string, and the receiving activity must
            // parse it back.
            intent.putExtra("feature_details", clickedFeature.toString());
            fragment.startActivityForResult(intent, 10);
        });
    }

    @Override
    public int getItemCount() {
        return features != null ? features.length() : 0;
    }

    static class FeatureViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        FeatureViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.more_list_item_TextView);
        }
    }
}
