/*
 * Feeds an AutoCompleteTextView with address predictions from the Places client. The filter's
 * performFiltering runs findSuggestions off the UI thread and blocks on the Places task.
 * publishResults then replaces the suggestions list on the UI thread. That list is the adapter's
 * real data: getCount, getItem, getSuggestion and clear all read or reset it instead of
 * ArrayAdapter's own storage. Country codes collected once in the constructor restrict every
 * request, and each row shows the prediction's full text through the item's toString.
 */
package ecommerce_503.android.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import privaza.android.baselib.model.CountryModel;

/**
 * Address suggestions for an AutoCompleteTextView: the typed text is looked up with the Places
 * client, limited to the shop's countries, and each prediction becomes one row (its full text).
 */
public class AddressSuggestionAdapter extends ArrayAdapter<AddressSuggestionAdapter.AddressSuggestionItem> implements Filterable {
    private final PlacesClient placesClient;
    /**
     * Codes of the given countries, skipping null or empty ones; when none remain, requests carry
     * no country restriction.
     */
    private final List<String> countryCodes = new ArrayList<>();
    /**
     * Changed only on the UI thread, by publishResults and clear; the worker thread builds a
     * separate list that is copied in here.
     */
    private final List<AddressSuggestionItem> suggestions = new ArrayList<>();

    public AddressSuggestionAdapter(Context context, PlacesClient placesClient, ArrayList<CountryModel> countries) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.placesClient = placesClient;
        if (countries != null) {
            for (CountryModel country : countries) {
                if (!TextUtils.isEmpty(country.code))
                    countryCodes.add(country.code);
            }
        }
    }

    /**
     * Counts the filtered suggestions rather than ArrayAdapter's own list, which this adapter
     * never fills.
     */
    @Override
    public int getCount() {
        return suggestions.size();
    }

    /**
     * ArrayAdapter's default getView displays the toString of this item, which is the description.
     */
    @Override
    public AddressSuggestionItem getItem(int position) {
        return suggestions.get(position);
    }

    /**
     * The suggestion shown at this position, or null.
     */
    public AddressSuggestionItem getSuggestion(int position) {
        // Bounds-checked, so a stale position such as -1, or 3 when there are three suggestions,
        // gives null instead of throwing.
        return position >= 0 && position < suggestions.size() ? suggestions.get(position) : null;
    }

    /**
     * Overridden so the shown suggestions, not ArrayAdapter's unused list, are emptied and the
     * view is refreshed.
     */
    @Override
    public void clear() {
        suggestions.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty input gives an empty result without sending any Places request.
                List<AddressSuggestionItem> found = TextUtils.isEmpty(constraint) ? new ArrayList<>() : findSuggestions(constraint.toString());
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                suggestions.clear();
                if (results != null && results.values != null)
                    suggestions.addAll((List<AddressSuggestionItem>) results.values);
                // An empty result invalidates the data set rather than reporting a change.
                if (suggestions.size() > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }

            // Gives the text put into the field when a row is chosen, which is the description for
            // suggestion items.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return resultValue instanceof AddressSuggestionItem ? ((AddressSuggestionItem) resultValue).description : super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Runs on the filter's worker thread; a failed lookup gives no suggestions.
     */
    private List<AddressSuggestionItem> findSuggestions(String query) {
        List<AddressSuggestionItem> found = new ArrayList<>();
        try {
            FindAutocompletePredictionsRequest.Builder builder = FindAutocompletePredictionsRequest.builder().setQuery(query);
            if (!countryCodes.isEmpty())
                builder.setCountries(countryCodes);
            // Blocks this worker thread for up to 30 seconds; a timeout, an interruption or a
            // failed task throws and ends in the catch, which leaves the list empty.
            FindAutocompletePredictionsResponse response = Tasks.await(placesClient.findAutocompletePredictions(builder.build()), 30, TimeUnit.SECONDS);
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                found.add(new AddressSuggestionItem(prediction.getPlaceId(), prediction.getFullText(null)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * The place id and full text of one prediction; only the description is displayed.
     */
    public static class AddressSuggestionItem {
        public final CharSequence placeId;
        public final CharSequence description;

        public AddressSuggestionItem(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
