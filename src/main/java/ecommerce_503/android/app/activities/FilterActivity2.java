package ecommerce_503.android.app.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

/**
 * Filter screen for "filter_v1.0": shows FilterExpandableFragment, which loads the filters over
 * message 33, and returns its result ("list" and "sort_order") to the caller as is. Closing the
 * sheet ends the screen without a result.
 */
public class FilterActivity2 extends BaseActivity implements FilterExpandableFragment.FilterListener {

    private static final String SHEET_TAG = "FilterBottomSheetFragment";

    protected ArrayList<Parcelable> filters = new ArrayList<>();
    protected String sortOrder = "";
    private Serializable integrations;
    private Parcelable category;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras(getIntent().getExtras());
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof FilterExpandableFragment && finishWithSheet() && !isFinishing()) {
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                }
            }
        }, false);
    }

    /**
     * The caller passes the current filters under "list" (they may arrive as Serializable), the
     * integration and category used by the filter request, the sort order and, from search, the
     * keyword.
     */
    private void readExtras(Bundle extras) {
        if (extras == null) return;
        Object list = extras.get(getString(R.string.list));
        if (list instanceof ArrayList) {
            for (Object item : (ArrayList<?>) list) {
                if (item instanceof Parcelable) filters.add((Parcelable) item);
            }
        }
        Object integration = extras.get(getString(R.string.integrations));
        if (integration instanceof Serializable) integrations = (Serializable) integration;
        Object categoryModel = extras.get(getString(R.string.categorymodel));
        if (categoryModel instanceof Parcelable) category = (Parcelable) categoryModel;
        sortOrder = extras.getString("sort_order", "");
        keyword = extras.getString(getString(R.string.keywords), "");
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // The sheet sends its filter request as soon as it is created, which needs the service.
        showFilterSheet();
    }

    /** Whether closing the sheet ends this screen. */
    protected boolean finishWithSheet() {
        return true;
    }

    protected void showFilterSheet() {
        if (getSupportFragmentManager().findFragmentByTag(SHEET_TAG) != null) return;
        FilterExpandableFragment fragment = new FilterExpandableFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(getString(R.string.list), filters);
        // The filters passed in are also the earlier selections the sheet restores.
        arguments.putParcelableArrayList("filters", filters);
        if (!TextUtils.isEmpty(sortOrder)) arguments.putString("sort_order", sortOrder);
        if (integrations != null) arguments.putSerializable(getString(R.string.integrations), integrations);
        if (category != null) arguments.putParcelable(getString(R.string.categorymodel), category);
        if (!TextUtils.isEmpty(keyword)) arguments.putString(getString(R.string.keywords), keyword);
        fragment.setArguments(arguments);
        fragment.setFilterBottomSheetListener(this);
        fragment.show(getSupportFragmentManager(), SHEET_TAG);
    }

    @Override
    public void onFilterResult(int resultCode, Intent resultData) {
        setResult(resultCode, resultData);
        finish();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
