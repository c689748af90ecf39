package ecommerce_503.android.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.privaza.shopify.common.PAEventLogger;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.prefs.EncryptedPrefs;

public class SearchProductNewFragment extends PlobalBaseFragment implements NetworkChangeListener , DataCallback {

    String TAG = "SrhPg-";
    private TextView tv_search_top, tv_search_top_title_product, tv_search_top_title_keyword, tv_search_top_title_category;
    private ImageView mTextViewSort;
    private ArrayList<CategoryModel> categoryModelList;
    private RecyclerView rv_searched_products, rv_search_listView_keyword, rv_search_listView_category;
    private RelativeLayout search_product_no_recent_search_relativelayout;
    private SuggestionAdapter suggestionRecyclerViewAdapterKeyword, suggestionRecyclerViewAdaptercategory;
    protected EncryptedPrefs mainSharedPreferences;
    private EditText searchproductedittext;
    private ArrayList<ProductModel> searchedProductArrayList;
    private FrameLayout fl_category_fragment;


    private boolean products_list_end = false;


    private DotProgressBar pb_main, pb_cateogries_footer_recyclerview;
    private boolean is_called_all_products = false;
    private TextView popular_products_end_TextView;
    private CompositeDisposable compositeDisposable;

    private PAEventLogger paEventLogger;
    private String searchPageId = "";
    private boolean isMetafieldCalled = false;
    private int tempCount = 3;
    private String searchLayoutID = "";
    private ArrayList<SortItems> sortingItemList = null;
    private int mCurrentSortOrder = -1;
    private String sortOrder = "";
    private boolean is_filter_available;
    private ArrayList<FilterModel> filterModelsArrayList;
    private ArrayList<String> keywordsList;
    private boolean is_filter_applied = false;


    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View view) {
            super(view);
        }
    }


    /**
     * Results for message codes 4, 10 and 12 are dispatched to their handlers. Other codes go to
     * the default Handler behaviour.
     */
    private class ResponseHandler extends Handler {
        // Message codes: 4 = category list, 10 = wishlist status, 12 = sorting list
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 10:
                    _handleWishListResponse(msg);
                    break;
                case 4:
                    // A failure while handling the category list is dropped so that it cannot end
                    // message handling.
                    try {
                        _handleCategoryRequest(msg);
                    } catch (Exception ignored) {
                    }
                    break;

                case 12:
                    _handleSortingResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    /**
     * The keyword suggestion section is shown only for the "search_v1.1" layout. A null or empty
     * keyword list hides it. Other layouts leave it untouched.
     */
    private void handleKeywordSearchResponse(ConfigModel configModel, String source) {
        pb_main.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
            if (configModel.object4 != null) {
                keywordsList = (ArrayList<String>) configModel.object4;
                /* Handle keyword listing */
                if (keywordsList.size() > 0) {
                    // Results from "instantsearchplus" do not count toward tempCount, even when
                    // they carry no products.
                    if (configModel.object1 == null && !source.equals("instantsearchplus")) {
                        rv_searched_products.setVisibility(View.VISIBLE);

                        // tempCount starts at 3 and drops by one per suggestion section shown
                        // without products. The guard keeps it from going negative when several
                        // responses arrive.
                        if (tempCount > 0) {
                            tempCount -= 1;
                        }

                    }
                    rv_searched_products.setVisibility(View.VISIBLE);
                    tv_search_top_title_keyword.setVisibility(View.VISIBLE);
                    rv_search_listView_keyword.setVisibility(View.VISIBLE);
                    tv_search_top_title_keyword.setText(getString(R.string.product_keyword));
                    suggestionRecyclerViewAdapterKeyword = new SuggestionAdapter(fragmentActivity, keywordsList, "keywords", null);
                    rv_search_listView_keyword.setAdapter(suggestionRecyclerViewAdapterKeyword);
                } else {
                    tv_search_top_title_keyword.setVisibility(View.GONE);
                    rv_search_listView_keyword.setVisibility(View.GONE);
                }
            } else {
                tv_search_top_title_keyword.setVisibility(View.GONE);
                rv_search_listView_keyword.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This mirrors the keyword handler for categories. It is also limited to "search_v1.1", and a
     * null or empty list hides the section.
     */
    private void handleCategorySearchResponse(ConfigModel configModel) {
        pb_main.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
            if (configModel.object3 != null) {
                categoryModelList = (ArrayList<CategoryModel>) configModel.object3;
                /* Handle Category Listing */
                if (categoryModelList.size() > 0) {
                    if (configModel.object1 == null) {
                        rv_searched_products.setVisibility(View.VISIBLE);

                        if (tempCount > 0) {
                            tempCount -= 1;
                        }

                    }
                    tv_search_top_title_category.setVisibility(View.VISIBLE);
                    rv_search_listView_category.setVisibility(View.VISIBLE);
                    tv_search_top_title_category.setText(getString(R.string.product_category));
                    suggestionRecyclerViewAdaptercategory = new SuggestionAdapter(fragmentActivity, null, "categories", categoryModelList);
                    rv_search_listView_category.setAdapter(suggestionRecyclerViewAdaptercategory);
                } else {
                    tv_search_top_title_category.setVisibility(View.GONE);
                    rv_search_listView_category.setVisibility(View.GONE);
                }
            } else {
                rv_search_listView_category.setVisibility(View.GONE);
                tv_search_top_title_category.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Every failure in this handler is swallowed by the outer catch. A malformed response leaves
     * the view as the preceding lines left it, with the progress bar already hidden.
     */
    private void handleSearchResponse(ConfigModel configModel) {
        String keyword;
        try {

            pb_main.setVisibility(View.GONE);
            boolean is_valid_request;

            JSONObject obj = new JSONObject();
            if (configModel.object2 != null) {
                obj = (JSONObject) configModel.object2;
            }

            // An empty object, whether object2 was null or the server sent {}, takes the failure
            // branch below. It is reported with the current trimmed text as its keyword, so
            // __handleSearchFailed always accepts it.
            if (obj != null && obj.length() > 0) {
                // getBoolean throws when REQUEST_STATUS is missing. The outer catch then swallows
                // the whole response, and the UI stays as the progress bar left it.
                is_valid_request = obj.getBoolean("REQUEST_STATUS");
                if (obj.has(getString(R.string.keywords))) {
                    keyword = obj.getString(getString(R.string.keywords));
                } else {
                    keyword = "";
                }
                if (is_valid_request) {
                    pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                    rv_searched_products.setVisibility(View.VISIBLE);
                    if (obj.has("products_end"))
                        products_list_end = obj.getBoolean("products_end");
                    ArrayList<ProductModel> arrayListProductlist = null;
                    if (configModel.object1 != null) {
                        arrayListProductlist = (ArrayList<ProductModel>) configModel.object1;
                        tv_search_top_title_product.setText(getString(R.string.suggested_products));
                        tv_search_top_title_product.setVisibility(View.VISIBLE);
                    }
                    if (obj.has("TAG")) {
                        searchPageId = obj.getString("TAG");
                    }
                    // The keyword comes back with an availability clause appended. Stripping it is
                    // what lets the comparison with the typed text succeed, e.g. "shoes AND
                    // available_for_sale:true" becomes "shoes".
                    if (keyword.contains(" AND available_for_sale:true"))
                        keyword = keyword.replace(" AND available_for_sale:true", "");
                    // Responses can arrive for a query the user has already replaced. Only the
                    // response whose keyword matches the current text, ignoring case, updates the
                    // list; stale ones fall through and change nothing below.
                    if (keyword.equalsIgnoreCase(searchproductedittext.getText().toString())) {
                        pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                        if (!isMetafieldCalled) {
                            is_called_all_products = false;
                        }
                        pb_main.setVisibility(View.GONE);

                        if (arrayListProductlist != null && arrayListProductlist.size() > 0) {

                            if (is_filter_available) {
                                mTextViewSort.setVisibility(View.VISIBLE);
                            }

                            // Unlike the has("TAG") check above, this read throws when TAG is
                            // absent. That aborts the rest of this response through the outer
                            // catch.
                            searchPageId = obj.getString("TAG");
                            if (!TextUtils.isEmpty(searchPageId))
                                try {
                                    paEventLogger.sendSearchAnalytics(fragmentActivity.getApplicationContext(), searchproductedittext.getText().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            // The result header quotes the trimmed keyword with one leading space
                            // inside the quotes.
                            tv_search_top.setText(String.format("%s \"%s\"", getString(R.string.search_result), " " + keyword.trim()));
                            tv_search_top.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                search_product_no_recent_search_relativelayout.setVisibility(View.GONE);
                            }


                            // Results are appended, not replaced, so paging keeps earlier pages.
                            // Any fresh search or sort change has to go through clearCurrentData
                            // first, or old products stay at the top.
                            searchedProductArrayList.addAll(arrayListProductlist);

                            if (products_list_end) {
                                rv_searched_products.setVisibility(View.VISIBLE);
                                popular_products_end_TextView.setVisibility(View.GONE);
                            }

                            displayList();
                            //This will handle when no any products are available in search result
                            if (searchedProductArrayList.size() == 0)
                                tv_search_top_title_product.setVisibility(View.GONE);

                        } else {
                            // Here this page held no products. With no category data either, the
                            // outcome depends on paging. If nothing is collected yet and the list
                            // has ended, a "no result" message is shown. If the list has not
                            // ended, another page is requested. If products are already collected,
                            // they are shown or the next page is fetched.
                            if (configModel.object3 == null) {
                                if (searchedProductArrayList.size() < 1) {
                                    if (products_list_end) {
                                        rv_searched_products.setVisibility(View.GONE);
                                        if (!is_filter_applied) {
                                            mTextViewSort.setVisibility(View.GONE);
                                        }
                                        popular_products_end_TextView.setVisibility(View.GONE);
                                        tv_search_top.setText(getString(R.string.no_search_result) + " \"" + keyword + "\"");
                                        tv_search_top.setVisibility(View.VISIBLE);

                                    } else {
                                        rv_searched_products.setVisibility(View.VISIBLE);
                                        popular_products_end_TextView.setVisibility(View.GONE);
                                        // Pending requests are cleared before the next page is
                                        // requested, so an older page cannot be appended after
                                        // this one.
                                        clearAPICall();
                                        callProductList();
                                    }
                                    paEventLogger.sendSearchAnalytics(fragmentActivity.getApplicationContext(), searchproductedittext.getText().toString());
                                } else {
                                    if (products_list_end) {
                                        rv_searched_products.setVisibility(View.VISIBLE);
                                        popular_products_end_TextView.setVisibility(View.GONE);
                                        displayList();
                                    } else {
                                        pb_cateogries_footer_recyclerview.setVisibility(View.VISIBLE);
                                        clearAPICall();
                                        callProductList();
                                    }
                                }
                            } else {
                                //If list only contains categories and no any products
                                if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                    // When only categories matched, the counter is pinned to 1
                                    // rather than decremented. The keyword and category handlers
                                    // never take it below zero.
                                    tempCount = 1;
                                }

                                if (searchedProductArrayList.size() < 1) {
                                    tv_search_top.setText(getString(R.string.no_search_result) + " \"" + keyword + "\"");
                                    tv_search_top.setVisibility(View.VISIBLE);
                                    popular_products_end_TextView.setVisibility(View.GONE);
                                }
                                rv_searched_products.setVisibility(View.VISIBLE);
                                displayList();
                            }
                        }
                    }
                } else {
                    //If request is not valid
                    try {
                        rv_searched_products.setVisibility(View.GONE);
                        tv_search_top_title_product.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(getString(R.string.keywords), keyword);
                        jsonObject.put(getString(R.string.status), "no_api_call");
                        __handleSearchFailed(jsonObject);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                //Manual failure response handling
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.keywords), searchproductedittext.getText().toString().trim());
                    jsonObject.put(getString(R.string.status), "no_api_call");
                    __handleSearchFailed(jsonObject);
                } catch (Exception ignored) {
                }
            }

            // Filters from the server are taken only while no filter is applied. A later search
            // response cannot overwrite the user's current selection.
            if (configModel.object5 != null) {
                if (!is_filter_applied) {
                    filterModelsArrayList = (ArrayList<FilterModel>) configModel.object5;
                    if (filterModelsArrayList != null && filterModelsArrayList.size() > 0) {
                        mTextViewSort.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void __handleSearchFailed(JSONObject obj) {
        try {
            // This runs only when the failed keyword equals the current text. A failure for an
            // earlier query must not overwrite results for the new one.
            if (obj.getString(getString(R.string.keywords)).equalsIgnoreCase(searchproductedittext.getText().toString())) {
                if (pb_main.getVisibility() == View.VISIBLE)
                    pb_main.setVisibility(View.GONE);
                search_product_no_recent_search_relativelayout.setVisibility(View.VISIBLE);
                pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                popular_products_end_TextView.setVisibility(View.GONE);
                tv_search_top.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchproductedittext.getText().toString().trim()));
                pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                is_called_all_products = false;

                // When the category panel is visible, a category prompt replaces the "no result"
                // text and the no-recent-search layout is hidden.
                if (fl_category_fragment.getVisibility() == View.VISIBLE) {
                    search_product_no_recent_search_relativelayout.setVisibility(View.GONE);
                    tv_search_top.setText(getString(R.string.select_from_category));
                } else if (searchedProductArrayList.size() == 0) {
                    tv_search_top.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchproductedittext.getText().toString().trim()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearAPICall(){
        compositeDisposable.b();
    }

    /**
     * The page id is reset together with the product list, so a new TAG from the next response is
     * not mixed with old results.
     */
    private void clearCurrentData() {
        searchedProductArrayList.clear();
        searchPageId = "";
    }

    private boolean isSubscriptionEnabled() {
        // The subscription setting is read as JSON stored under the analytics tag key plus
        // "subscription". Missing, malformed or absent "show" values all give false.
        String currencyObj = mainSharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(currencyObj))
            try {
                JSONObject object = new JSONObject(currencyObj);
                if (object.has("show"))
                    return object.getBoolean("show");
            } catch (final Exception ignored) {
            }
        return false;
    }

    private void _handleSortingResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();

            if (bundle.getBoolean("REQUEST_STATUS")) {
                // A missing list under this key makes size() throw. The catch below then leaves
                // sortingItemList null and the sort button as it was.
                sortingItemList = (ArrayList<SortItems>) bundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                if (!TextUtils.isEmpty(sortOrder)) {
                    // The loop finds the index of the saved sort key so the sort screen can
                    // preselect it. The index is set only when both sort_by and sort_order are
                    // non-empty. mCurrentSortOrder stays at its old value, starting at -1, when
                    // nothing matches.
                    for (int i = 0; i < sortingItemList.size(); i++) {
                        SortItems sortItems = sortingItemList.get(i);
                        if (!TextUtils.isEmpty(sortItems.getSort_by())) {
                            if (sortOrder.equals(sortItems.getSort_by())) {
                                if (!TextUtils.isEmpty(sortItems.getSort_by()))
                                    if (!TextUtils.isEmpty(sortItems.getSort_order()))
                                        mCurrentSortOrder = i;
                                break;
                            }
                        }
                    }
                }
            } else {
                // A failed sorting request hides the sort button.
                mTextViewSort.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Matching uses contains and runs in order, so the more specific keys must come first.
     * "created-desc" is tested before the bare "created", which maps everything else to ascending.
     * A null, empty or unknown key yields "".
     */
    private String getSortOrder(String sortOrder) {
        CrashReporter.logMessage(TAG + "getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {

            if (sortOrder.contains("price-desc")) {
                return getString(R.string.price_desc);
            } else if (sortOrder.contains("price-asc")) {
                return getString(R.string.price_asc);
            } else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending")) {
                return getString(R.string.title_desc);
            } else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending")) {
                return getString(R.string.title_asc);
            } else if (sortOrder.contains("created-desc")) {
                return getString(R.string.created_desc);
            } else if (sortOrder.contains("created")) {
                return getString(R.string.created_asc);
            } else if (sortOrder.contains("manual")) {
                return getString(R.string.manual_asc);
            } else if (sortOrder.contains("best-selling")) {
                return getString(R.string.best_selling_desc);
            }

        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logMessage(TAG + "onActivityResult-requestCode-" + requestCode);
        // Request code 101 is the sort and filter screen. A result without data, for example after
        // back, leaves sorting and filters untouched.
        if (requestCode == 101 && data != null) {
            boolean is_clear = false;
            if (data.hasExtra("sort_order")) {
                sortOrder = data.getStringExtra("sort_order");
            } else {
                // A missing sort_order means sorting was cleared. A reload is needed only if a
                // sort was set before. Going from "" to "" triggers no request.
                is_clear = !TextUtils.isEmpty(sortOrder);
                sortOrder = "";
            }
            if (data.hasExtra(getString(R.string.list))) {
                filterModelsArrayList = data.getParcelableArrayListExtra(getString(R.string.list));
                if (filterModelsArrayList != null && filterModelsArrayList.size() > 0) {
                    // A filter counts as applied only if at least one entry has a selected value.
                    // A list of filters with nothing selected is treated the same as no filters.
                    boolean atLeastOneSelected = false;
                    for (int i = 0; i < filterModelsArrayList.size(); i++) {
                        if (filterModelsArrayList.get(i).getValues_selected_count() > 0) {
                            atLeastOneSelected = true;
                            break;
                        }
                    }
                    is_filter_applied = atLeastOneSelected;
                } else {
                    is_filter_applied = false;
                }
                pb_main.setVisibility(View.VISIBLE);
                rv_searched_products.setVisibility(View.GONE);
                fl_category_fragment.setVisibility(View.INVISIBLE);
                // Order matters here. Old results are cleared and pending calls dropped before the
                // new product list is requested, so nothing from the previous sort or filter is
                // appended.
                clearCurrentData();
                clearAPICall();
                callProductList();
                popular_products_end_TextView.setVisibility(View.GONE);
                highLightSortColor();
            } else {
                // With no filter extra, the applied state is reset only when no filter list is
                // held. A list kept from earlier keeps its applied flag.
                if (filterModelsArrayList == null || filterModelsArrayList.size() == 0) {
                    is_filter_applied = false;
                    highLightSortColor();
                }
                if (is_clear) {
                    pb_main.setVisibility(View.VISIBLE);
                    rv_searched_products.setVisibility(View.GONE);
                    fl_category_fragment.setVisibility(View.INVISIBLE);
                    clearCurrentData();
                    clearAPICall();
                    callProductList();
                    popular_products_end_TextView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void highLightSortColor() {
        boolean is_enable = false;

        try {
            // The icon is highlighted while either a sort key is set or a filter is applied. It
            // reverts to the normal tint only when both are cleared.
            if (!TextUtils.isEmpty(sortOrder) || is_filter_applied)
                is_enable = true;
            if (is_enable)
                mTextViewSort.setColorFilter(ContextCompat.getColor(getActivity(), R.color.sort_filter_selected_text_color));
            else
                mTextViewSort.setColorFilter(plobalFunctions.getIconTintColor());
        } catch (Exception ignored) {

        }

    }


}
