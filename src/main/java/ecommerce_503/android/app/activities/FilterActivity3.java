/*
 * Shows sort options fetched from the service in a single-choice list and returns the chosen sort
 * together with the current filters. Once the service connects, message 12 is sent.
 * ResponseHandler fills sortItems from the reply, and showSortItems builds the list and re-checks
 * the row that matches sortOrder. Row taps change sortOrder, and apply packs it with filters for
 * onFilterResult. sortOrder and filters are not declared in this class, so the superclass owns
 * them and may already hold values when the screen opens.
 */
package ecommerce_503.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.Serializable;
import java.util.ArrayList;

import ecommerce_503.android.app.R;

import privaza.android.baselib.model.SortItems;

/**
 * Sort and filter screen: the sort options come from message 12, the filter button opens the
 * same filter sheet as FilterActivity2. Apply returns the chosen "sort_order" (left out when none
 * is chosen) with the current "list" of filters; the sheet's own apply returns its result with
 * the chosen sort order.
 */
public class FilterActivity3 extends FilterActivity2 {

    private Messenger mReceiver;
    private ListView sortListView;
    private ProgressBar progressBar;
    /**
     * Row positions in the list match indexes here, because showSortItems adds the names in this
     * list's order; onItemClick relies on that when it reads sortItems.get(position).
     */
    private final ArrayList<SortItems> sortItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter3);
        // Replies to the requests sent with this Messenger reach ResponseHandler on the thread
        // that created it, the main thread here, so the handler can touch views directly.
        mReceiver = new Messenger(new ResponseHandler());
        sortListView = findViewById(R.id.filter3_sort_listview);
        progressBar = findViewById(R.id.filter3_progressbar);
        Button filterButton = findViewById(R.id.filter3_filter_button);
        Button applyButton = findViewById(R.id.filter3_apply_button);

        // Single-choice mode makes the list itself check the tapped row, so the click listener
        // only has to undo that check when the same row is tapped a second time.
        sortListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected = sortItems.get(position).getSort_by();
                // Tapping the chosen option again clears the sort.
                if (!TextUtils.isEmpty(sortOrder) && sortOrder.equals(selected)) {
                    // Cleared to an empty string rather than null, so the isEmpty checks in apply
                    // and showSortItems both treat it as no sort.
                    sortOrder = "";
                    sortListView.setItemChecked(position, false);
                } else {
                    sortOrder = selected;
                }
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterSheet();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(getString(R.string.list), filters);
                // With no sort chosen, the extra is left out entirely rather than sent empty.
                if (!TextUtils.isEmpty(sortOrder)) intent.putExtra("sort_order", sortOrder);
                onFilterResult(RESULT_OK, intent);
            }
        });
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        setHeaderText(Html.fromHtml(getString(R.string.sort)));
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until the message 12 reply arrives; the handler hides it
        // whatever the status.
        sendMessage(12, new Bundle(), mReceiver);
    }

    @Override
    protected boolean finishWithSheet() {
        return false;
    }

    private void showSortItems() {
        ArrayList<String> names = new ArrayList<>();
        // -1 means no row matches. For example, with sortOrder "price" and that sort_by on the
        // third item, checked becomes 2.
        int checked = -1;
        for (int i = 0; i < sortItems.size(); i++) {
            names.add(sortItems.get(i).getName());
            if (!TextUtils.isEmpty(sortOrder) && sortOrder.equals(sortItems.get(i).getSort_by())) checked = i;
        }
        sortListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // The check is set after the adapter is attached, because a new adapter starts with no
        // checked rows.
        if (checked != -1) sortListView.setItemChecked(checked, true);
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies to any other message code are ignored.
            if (msg.what != 12) return;
            // The bar is hidden before the status test, so a failed reply does not leave it
            // spinning.
            progressBar.setVisibility(View.GONE);
            Bundle data = msg.getData();
            // On failure the old items and list stay as they were.
            if (!data.getBoolean("REQUEST_STATUS", false)) return;
            Serializable list = data.getSerializable(getString(R.string.sort_by_list));
            sortItems.clear();
            // Only SortItems elements are kept. A payload that is not a list leaves sortItems
            // empty, and an empty list is shown.
            if (list instanceof ArrayList) {
                for (Object item : (ArrayList<?>) list) {
                    if (item instanceof SortItems) sortItems.add((SortItems) item);
                }
            }
            showSortItems();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
