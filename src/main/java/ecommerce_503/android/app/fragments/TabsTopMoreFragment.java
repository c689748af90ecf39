/*
 * Lists the app's feature entries that follow the first four in a vertical RecyclerView. On
 * creation it fetches the features JSON array, drops up to four leading entries and hands the rest
 * to SlidingDrawerListAdapter. A later RESULT_OK for request code 10 whose error extra is "0"
 * refreshes that adapter.
 */
package ecommerce_503.android.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.adapters.SlidingDrawerListAdapter;

import org.json.JSONArray;

import privaza.android.baselib.customView.MarginDecoration;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;

public class TabsTopMoreFragment extends PlobalBaseFragment
{
    private View rootView;
    private RecyclerView listview;
    private SlidingDrawerListAdapter slidingDrawerListAdapter3;
    private JSONArray mainJsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.tabs_top_more_layout, container, false);
        try
        {
            // Must run first, since it assigns listview, which the configuration below uses.
            setUI();
            //retrieving features json array
            mainJsonArray = plobalFunctions.getFeaturesJson();
            int featureCount = mainJsonArray.length();
            // Caps the removal at four, so a shorter array is emptied rather than overrun; index 0
            // is removed each time because every removal shifts the remaining entries left.
            // Example: 6 features give featureCount 4 and leave 2; 3 features remove all 3 and the
            // list is empty.
            featureCount = (featureCount > 4) ? 4 : featureCount;

            //Remove first four items from json array
            for(int i=0; i<featureCount; i++)
                mainJsonArray.remove(0);

            listview.setHasFixedSize(true);
            listview.addItemDecoration(new MarginDecoration(fragmentActivity));
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentActivity);
            listview.setLayoutManager(layoutManager);
            slidingDrawerListAdapter3 = new SlidingDrawerListAdapter(fragmentActivity, mainJsonArray, this);
            listview.setAdapter(slidingDrawerListAdapter3);
        }
        catch (Exception e)
        {
            // A failure while building the list is reported through ErrorReportTask with the app's
            // configured identifiers instead of crashing; the returned view may then have no
            // adapter.
            ErrorReportTask errorReportTask = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret,"");
            errorReportTask.execute();
        }

        return rootView;
    }

    private void setUI()
    {
        listview = (RecyclerView) rootView.findViewById(R.id.tabs_top_more_layout_list_listview);
    }

    /**
     * Requires onCreateView to have bound the adapter; redraws the list from the adapter's current
     * data.
     */
    public void notifyData()
    {
        slidingDrawerListAdapter3.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Refreshes only when request 10 returns RESULT_OK with an error extra equal to "0"; any
        // other code, result or error value leaves the list unchanged.
        if(requestCode == 10)
        {
            if (resultCode == fragmentActivity.RESULT_OK && data.hasExtra("error"))
            {
                if (data.getStringExtra("error").equals("0"))
                {
                    notifyData();
                }
            }
        }
    }
}
