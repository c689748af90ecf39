package ecommerce_503.android.app.fragments;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.yarolegovich.discretescrollview.DSVOrientation;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.ProductActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import org.json.JSONObject;

import privaza.android.baselib.common.AppGlobals;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

/**
 * Home screen built from a list of configured sections; each LayoutModel becomes one row of the
 * home RecyclerView.
 */
public class HomeScreenNewFragment extends PlobalBaseFragment {

    private int half_width_px;
    public ArrayList<LayoutModel> homeConfigurationModelArrayList;
    /**
     * Keyed by the adapter position as a string, so rebinding a position replaces the earlier
     * holder for it instead of adding another entry.
     */
    private LinkedHashMap<String, HomeScreenAdapter.CollectionProductViewHolder> productListRecyclerDataAdapterLinkedHashMap;
    // Adapter position of the first visible section; sections with no items push it forward.
    private int margin_position = 0;
    int bottomMargin = 0;

    /**
     * Routes service replies by message code: 10 to the wish list, 55 to products, 59 to
     * integrations. Any other code goes to the default Handler behaviour.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 10:
                    _handleWishListResponse(message);
                    break;
                case 55:
                    _handleProductResponse(message);
                    break;
                case 59:
                    _handleIntegrationsResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Binds one home section per adapter position. The view type decides both the holder class and
     * which request, if any, the bind triggers.
     */
    public class HomeScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int extraItemCount = 0;

        public class HorizontalStaggeredViewHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalStaggeredViewHolder(View itemView) {
                super(itemView);
                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }


        public class EmptyHolder extends RecyclerView.ViewHolder {
            public EmptyHolder(View v) {
                super(v);
            }
        }

        public class BannerHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            LinearLayout indicatorLayout;
            RelativeLayout viewAllLayout;
            TextView viewAllText;
            RelativeLayout bannerLayout;

            public BannerHolder(View view) {
                super(view);
                collectionsLayout = (LinearLayout) view.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) view.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) view.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_main_relative_layout);
            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            AutoScrollViewPager bannerPager;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View v) {
                super(v);
                rootView = v;
                bannerPager = (AutoScrollViewPager) v.findViewById(R.id.pager);
                bannerLayout = (RelativeLayout) v.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) v.findViewById(R.id.indicator);
            }
        }


        /**
         * The position indexes homeConfigurationModelArrayList directly, so that list has to stay
         * in step with the item count reported to the RecyclerView.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            final LayoutModel layoutModel = homeConfigurationModelArrayList.get(position);
            RelativeLayout.LayoutParams params;

            switch (holder.getItemViewType()) {

                case 0:
                case 1:
                case 7: {
                    BannerHolder promoHolder = (BannerHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        promoHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    // An empty section hides its layout and stops here, so no margins or content
                    // are applied to it.
                    if (layoutModel.getLimit() == 0) {
                        promoHolder.collectionsLayout.setVisibility(View.GONE);
                        // The check uses the model's own position while the margin test below uses
                        // the adapter position, so the two numbers have to agree for the skip to
                        // carry forward.
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }
                    // Only the first visible section gets the extra top spacing. Layout "2" is
                    // laid out horizontally and also gets the same spacing on every side.
                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) promoHolder.collectionsLayout.getLayoutParams();
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        }
                        promoHolder.collectionsLayout.setLayoutParams(params);
                    }
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        promoHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        promoHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }
                    populatePromoBanner(promoHolder.collectionsLayout, layoutModel);
                    break;
                }

                case 2:
                case 12: {
                    // Banner holder
                    final BannerViewHolder viewHolder = (BannerViewHolder) holder;
                    // Each bind creates a new pager adapter and adds a new page listener. Keeping
                    // this holder out of the recycle pool stops it from being rebound to another
                    // section with those objects still attached.
                    viewHolder.setIsRecyclable(false);
                    // With no configured colour the banner falls back to white. Any other colour
                    // string goes to Color.parseColor, which throws on a malformed value.
                    if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                        viewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));

                    } else {
                        viewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        viewHolder.bannerPager.setVisibility(View.GONE);
                        viewHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                    } else {
                        // Dynamic shelf banners are a quarter of half_width_px scaled by the shelf
                        // multiplier. For example, 540 px gives 135 px, and a multiplier of 3
                        // makes it 405 px. A negative limit keeps the plain quarter height.
                        if (layoutModel.getType().equals("banner_dynamic_shelf")) {
                            int height = half_width_px / 4;
                            if (layoutModel.getLimit() > 0) {
                                height = height * layoutModel.getShelf_multiplier();
                            }
                            viewHolder.bannerPager.getLayoutParams().height = height;
                        } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                            int height = getResources().getDisplayMetrics().widthPixels;
                            viewHolder.bannerPager.getLayoutParams().height = height;
                        } else {
                            viewHolder.bannerPager.getLayoutParams().height = half_width_px;
                        }

                        // The indicator can either overlap the bottom edge of the pager or be
                        // hidden. Malformed JSON is ignored, and the indicator then keeps its
                        // layout from the XML.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            try {
                                JSONObject extraObject = new JSONObject(layoutModel.getExtra_details());
                                if (!extraObject.isNull("indicator_position")) {
                                    String indicatorPosition = extraObject.getString("indicator_position");
                                    switch (indicatorPosition) {
                                        case "bottom_overlap":
                                            // New params replace the ones from the XML, so the
                                            // only rules left are the bottom alignment to the
                                            // pager and horizontal centring.
                                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            params.removeRule(RelativeLayout.BELOW);
                                            params.bottomMargin = (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_2);
                                            params.addRule(RelativeLayout.ALIGN_BOTTOM, viewHolder.bannerPager.getId());
                                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            viewHolder.indicatorLayout.setLayoutParams(params);
                                            break;
                                        case "none":
                                            viewHolder.indicatorLayout.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                        // The timer is given in seconds and is multiplied by 1000 for the pager.
                        // For example, "5" becomes 5000 ms. An empty or non-numeric timer gives 0.
                        int delay = 0;
                        if (!TextUtils.isEmpty(layoutModel.getTimer())) {
                            try {
                                delay = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                                delay = 0;
                            }
                        }
                        // The banner container always gets bottomMargin underneath it, whatever
                        // its position in the list.
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(0, 0, 0, bottomMargin);
                        viewHolder.bannerLayout.setLayoutParams(params1);

                        com.kcode.autoscrollviewpager.view.b_2 bAdapt = new com.kcode.autoscrollviewpager.view.b_2(fragmentActivity, layoutModel, listener) {
                            @Override
                            public void a(ImageView itemView, int tempPosition, BannerModel bannerModel) {
                            }
                        };

                        viewHolder.bannerPager.a(bAdapt, delay * 1000);
                        bAdapt.a();

                        // Dots are drawn only for a positive limit, starting with the first dot
                        // selected.
                        if (layoutModel.getLimit() > 0) {
                            initPointView(viewHolder.indicatorLayout, layoutModel.getLimit(), 0);
                        }

                        bAdapt.a.addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                            @Override
                            public void onPageSelected(int page) {
                                // The page index can run past the limit, so it is wrapped to pick
                                // the dot. For example, with a limit of 3, page 7 selects dot 1.
                                initPointView(viewHolder.indicatorLayout, layoutModel.getLimit(), page % layoutModel.getLimit());
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                            }
                        });
                    }
                    // The holder is stored as the tag on the root view so code that only has the
                    // view can get back to it.
                    viewHolder.rootView.setTag(viewHolder);
                    break;
                }

                case 3:
                case 8:
                case 19: {
                    final CollectionProductViewHolder collectionProductViewHolder = (CollectionProductViewHolder) holder;
                    // Section colour is applied only when one is set; otherwise the background
                    // from the XML stays.
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        collectionProductViewHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }
                    if (!TextUtils.isEmpty(layoutModel.getName())) {
                        collectionProductViewHolder.titleText.setVisibility(View.VISIBLE);
                        collectionProductViewHolder.titleText.setText(layoutModel.getName());
                        if (layoutModel.getTitle_theme() != null) {
                            JSONObject titleTheme = layoutModel.getTitle_theme();
                            String fontWeight;
                            if (titleTheme.has("font_weight")) {
                                fontWeight = titleTheme.optString("font_weight");
                            } else {
                                fontWeight = null;
                            }
                            // Theme defaults are a size of 16 and a colour of #000000. The size
                            // goes through Float.parseFloat and the colour through
                            // Color.parseColor, and both throw on text they cannot parse.
                            String fontSize = titleTheme.has("font_size") ? titleTheme.optString("font_size") : "16";
                            String fontColor = titleTheme.has("font_color") ? titleTheme.optString("font_color") : "#000000";
                            collectionProductViewHolder.titleText.setTextSize(Float.parseFloat(fontSize));
                            collectionProductViewHolder.titleText.setTextColor(Color.parseColor(fontColor));
                            // Only "Bold", in any case, gives a bold title. Any other weight that
                            // is present sets the global typeface at normal weight. With no weight
                            // the current typeface is left as it is.
                            if (fontWeight != null) {
                                Typeface typeface = AppGlobals.appTypeface;
                                collectionProductViewHolder.titleText.setTypeface(typeface,
                                        fontWeight.equalsIgnoreCase("Bold") ? Typeface.BOLD : Typeface.NORMAL);
                            }
                        }
                    } else {
                        collectionProductViewHolder.titleText.setVisibility(View.GONE);
                    }
                    // The key "lable" is spelled as it appears in the section's extra details.
                    // Without any extra details the view-all text is shown.
                    if (layoutModel.getExtra_details_object() != null) {
                        try {
                            JSONObject extraDetails = layoutModel.getExtra_details_object();
                            // If the key is missing, the view-all visibility is left as the
                            // previous bind set it.
                            if (extraDetails.has("lable")) {
                                if (!TextUtils.isEmpty(extraDetails.getString("lable"))) {
                                    collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                    collectionProductViewHolder.viewAllText.setText(extraDetails.getString("lable"));
                                } else {
                                    collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                    }
                    // With no title and no view-all label the whole title row is hidden. This
                    // method does not set the row visible again.
                    if (TextUtils.isEmpty(layoutModel.getName()) && collectionProductViewHolder.viewAllText.getVisibility() == View.GONE) {
                        collectionProductViewHolder.titleLayout.setVisibility(View.GONE);
                    }
                    // The first visible section gets the top and side spacing as well as
                    // bottomMargin below it.
                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) collectionProductViewHolder.contentLayout.getLayoutParams();
                        int margin = (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        params.setMargins(margin, margin, margin, bottomMargin);
                        collectionProductViewHolder.contentLayout.setLayoutParams(params);
                    }
                    // "View more" opens the product list for this section's category, with its
                    // name and id as extras.
                    collectionProductViewHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent viewMoreIntent = new Intent(fragmentActivity, ProductActivity.class);
                            viewMoreIntent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                            viewMoreIntent.putExtra(getString(R.string.title), layoutModel.getName());
                            viewMoreIntent.putExtra("ID", layoutModel.getId());
                            // View type 8 also passes a new LayoutModel that copies only the
                            // listed fields, along with a tag and the source page for analytics.
                            // Fields not copied here do not reach ProductActivity.
                            if (holder.getItemViewType() == 8) {
                                viewMoreIntent.putExtra("TAG", "LIMESPOT");
                                LayoutModel obj = new LayoutModel();
                                obj.setLimit(layoutModel.getLimit());
                                obj.setType(layoutModel.getType());
                                obj.setOriginalLimit(layoutModel.getOriginalLimit());
                                obj.setId(layoutModel.getId());
                                obj.setLayout_id(layoutModel.getLayout_id());
                                obj.setName(layoutModel.getName());
                                obj.setExtra_details(layoutModel.getExtra_details());
                                obj.setCategoryModel(layoutModel.getCategoryModel());
                                obj.setPosition(layoutModel.getPosition());
                                obj.setTimer(layoutModel.getTimer());
                                viewMoreIntent.putExtra("LIMESPOT", obj);
                                viewMoreIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                            }
                            startActivity(viewMoreIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        }
                    });
                    // When caching is disabled the cached products are dropped on every bind. This
                    // forces the progress state below and a fresh request.
                    if (layoutModel.isCache_disabled()) {
                        layoutModel.setProductModel(null);
                    }

                    // The layout id picks the list style. An unknown id sets up no list, but the
                    // progress state and the request below still run.
                    switch (layoutModel.getLayout_id()) {

                        case "1": {
                            HomeProductAdapter productAdapter = new HomeProductAdapter(layoutModel);
                            // Two-column vertical grid.
                            GridLayoutManager managerOne = new GridLayoutManager(getActivity(), 2);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(managerOne);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            // Vertical grids follow the locale direction only once a language has
                            // been selected. The horizontal styles below always force
                            // left-to-right.
                            if (AppGlobals.appSettings.getSelectedLanguage() != null) {
                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                            }
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                            collectionProductViewHolder.topSeparator.setVisibility(View.VISIBLE);
                            // This repeats the label check for layout "1" because the lines above
                            // it hide the view-all text. Here the label also controls the "view
                            // more" row.
                            if (layoutModel.getExtra_details_object() != null) {
                                try {
                                    JSONObject extraDetails = layoutModel.getExtra_details_object();
                                    if (extraDetails.has("lable")) {
                                        if (!TextUtils.isEmpty(extraDetails.getString("lable"))) {
                                            collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                            collectionProductViewHolder.viewAllText.setText(extraDetails.getString("lable"));
                                        } else {
                                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                            }
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Side margins plus bottomMargin. This replaces the first-section
                            // margins set earlier for this holder.
                            params.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().
                                    getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "2": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            HomeProductAdapter productAdapter = new HomeProductAdapter(layoutModel);
                            // One column, so the products stack vertically.
                            GridLayoutManager managerTwo = new GridLayoutManager(getActivity(), 1);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(managerTwo);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            if (AppGlobals.appSettings.getSelectedLanguage() != null) {
                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                            }
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_grid": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            HomeProductAdapter adapter = new HomeProductAdapter(layoutModel);
                            // A row count below 2, including 0 or a negative value, becomes 1.
                            // GridLayoutManager does not accept a span count below 1.
                            int rowCount = layoutModel.getRowCount() > 1 ? layoutModel.getRowCount() : 1;
                            GridLayoutManager manager = new GridLayoutManager(fragmentActivity, rowCount, GridLayoutManager.HORIZONTAL, false);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(manager);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            // Left-to-right is forced so the horizontal list scrolls the same way
                            // in every locale.
                            collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.productRecyclerView.setAdapter(adapter);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionProductViewHolder.productAdapter = adapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);

                            // The content layout is rebuilt with only bottomMargin. This replaces
                            // the first-section margins applied above.
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            // Horizontal styles always paint a background and fall back to white
                            // when no colour is set.
                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            // For this style, tapping the title row opens the list, since the
                            // "view more" row is hidden.
                            collectionProductViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The model is looked up by the holder's current binding
                                    // position when tapped, not the one captured at bind time.
                                    LayoutModel layoutModel1 = homeConfigurationModelArrayList.get(holder.getBindingAdapterPosition());
                                    Intent viewMoreIntent = new Intent(fragmentActivity, ProductActivity.class);
                                    viewMoreIntent.putExtra(getString(R.string.categorymodel), layoutModel1.getCategoryModel());
                                    viewMoreIntent.putExtra(getString(R.string.title), layoutModel1.getName());
                                    viewMoreIntent.putExtra("ID", layoutModel1.getId());
                                    if (holder.getItemViewType() == 8) {
                                        viewMoreIntent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel layoutModel2 = new LayoutModel();
                                        layoutModel2.setLimit(layoutModel1.getLimit());
                                        layoutModel2.setType(layoutModel1.getType());
                                        layoutModel2.setOriginalLimit(layoutModel1.getOriginalLimit());
                                        layoutModel2.setId(layoutModel1.getId());
                                        layoutModel2.setLayout_id(layoutModel1.getLayout_id());
                                        layoutModel2.setName(layoutModel1.getName());
                                        layoutModel2.setExtra_details(layoutModel1.getExtra_details());
                                        layoutModel2.setCategoryModel(layoutModel1.getCategoryModel());
                                        layoutModel2.setPosition(layoutModel1.getPosition());
                                        layoutModel2.setTimer(layoutModel1.getTimer());
                                        viewMoreIntent.putExtra("LIMESPOT", layoutModel2);
                                        viewMoreIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    startActivity(viewMoreIntent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                }
                            });

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_scroll": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            // This adapter is built with a second argument of 1, unlike the other
                            // styles.
                            HomeProductAdapter productAdapter = new HomeProductAdapter(layoutModel, 1);

                            LinearLayoutManager horizontalScroll = new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(horizontalScroll);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        // Carousel style uses the discrete scroll view in place of the plain
                        // RecyclerView.
                        case "horizontal_carousel": {
                            HomeProductAdapter adapter = new HomeProductAdapter(layoutModel);

                            collectionProductViewHolder.productRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);

                            collectionProductViewHolder.centerZoomRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                            collectionProductViewHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.centerZoomRecyclerView.setAdapter(adapter);

                            // Each step of the carousel animates over 150 ms.
                            collectionProductViewHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                            collectionProductViewHolder.centerZoomRecyclerView.setItemTransformer(new com.yarolegovich.discretescrollview.a.c_2.a_2().a(0.8f).a());
                            collectionProductViewHolder.centerZoomRecyclerView.c(layoutModel.getSelected_postion());

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            // These params go to the hidden plain list, not to the carousel.
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.productAdapter = adapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);

                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }


                            collectionProductViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent viewMoreIntent = new Intent(fragmentActivity, ProductActivity.class);
                                    viewMoreIntent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                    viewMoreIntent.putExtra(getString(R.string.title), layoutModel.getName());
                                    viewMoreIntent.putExtra("ID", layoutModel.getId());
                                    if (holder.getItemViewType() == 8) {
                                        viewMoreIntent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel obj = new LayoutModel();
                                        obj.setLimit(layoutModel.getLimit());
                                        obj.setType(layoutModel.getType());
                                        obj.setOriginalLimit(layoutModel.getOriginalLimit());
                                        obj.setId(layoutModel.getId());
                                        obj.setLayout_id(layoutModel.getLayout_id());
                                        obj.setName(layoutModel.getName());
                                        obj.setExtra_details(layoutModel.getExtra_details());
                                        obj.setCategoryModel(layoutModel.getCategoryModel());
                                        obj.setPosition(layoutModel.getPosition());
                                        obj.setTimer(layoutModel.getTimer());
                                        viewMoreIntent.putExtra("LIMESPOT", obj);
                                        viewMoreIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    startActivity(viewMoreIntent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                }
                            });
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        default:
                            break;
                    }

                    // A list that is present but empty still shows the progress bar. A list with
                    // products hides it and shows the section.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            collectionProductViewHolder.progressBar.setVisibility(View.GONE);
                            collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (layoutModel.isCache_disabled()) {
                        collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);
                        collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);
                    }
                    // Type 8 and type 19 use their own recommendation requests, and type 19 hides
                    // "view more". Every other type fetches its collection products.
                    if (holder.getItemViewType() == 8) {
                        sendLimeSpotRequest(layoutModel);
                    } else if (holder.getItemViewType() == 19) {
                        nostoProductRecommendation(layoutModel, collectionProductViewHolder);
                        collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                    } else {
                        sendCollectionProductsRequest(layoutModel);
                    }
                    break;
                }

                // Section built from a product-id list. Only one adapter is built, and the
                // carousel and horizontal grid cases create their own instead.
                case 4: {
                    CollectionProductViewHolder collectionProductViewHolder = (CollectionProductViewHolder) holder;

                    if (layoutModel.getLimit() == 0) {
                        collectionProductViewHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }

                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) collectionProductViewHolder.contentLayout.getLayoutParams();
                        int margin = (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        params.setMargins(margin, margin, margin, bottomMargin);
                        collectionProductViewHolder.contentLayout.setLayoutParams(params);
                    }

                    collectionProductViewHolder.titleText.setText(layoutModel.getName());
                    collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                    final HomeProductAdapter productAdapter = new HomeProductAdapter(layoutModel);

                    switch (layoutModel.getLayout_id()) {

                        case "1": {
                            GridLayoutManager managerOne = new GridLayoutManager(getActivity(), 2);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(managerOne);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                            collectionProductViewHolder.topSeparator.setVisibility(View.VISIBLE);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().
                                    getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);
                            // Marks the model so item decoration is applied for this grid.
                            layoutModel.setIs_item_decorated(true);
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "2": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                            GridLayoutManager managerTwo = new GridLayoutManager(getActivity(), 1);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(managerTwo);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);

                            layoutModel.setIs_item_decorated(true);
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_grid": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);

                            HomeProductAdapter adapter = new HomeProductAdapter(layoutModel);
                            int rowCount = layoutModel.getRowCount() > 1 ? layoutModel.getRowCount() : 1;
                            GridLayoutManager manager = new GridLayoutManager(fragmentActivity, rowCount, GridLayoutManager.HORIZONTAL, false);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(manager);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.productRecyclerView.setAdapter(adapter);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionProductViewHolder.productAdapter = adapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_scroll": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);

                            LinearLayoutManager horizontalScroll = new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(horizontalScroll);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                            layoutModel.setIs_item_decorated(true);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);

                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_carousel": {
                            HomeProductAdapter adapter = new HomeProductAdapter(layoutModel);

                            collectionProductViewHolder.productRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                            collectionProductViewHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);

                            collectionProductViewHolder.centerZoomRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                            collectionProductViewHolder.centerZoomRecyclerView.setAdapter(adapter);
                            collectionProductViewHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                            collectionProductViewHolder.centerZoomRecyclerView.setItemTransformer(new com.yarolegovich.discretescrollview.a.c_2.a_2().a(0.8f).a());

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.productAdapter = adapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        default:
                            break;
                    }

                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            collectionProductViewHolder.progressBar.setVisibility(View.GONE);
                            collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Every bind asks for products again, even when a list is already cached.
                    sendProductsIdsRequest(layoutModel);
                    break;
                }

                case 5: {
                    HorizontalStaggeredViewHolder horizontalStaggeredViewHolder = (HorizontalStaggeredViewHolder) holder;

                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        horizontalStaggeredViewHolder.horizontalLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }

                    // An empty staggered section is not hidden. It only advances the margin marker
                    // and is still populated below.
                    if (layoutModel.getLimit() == 0 && layoutModel.getPosition() == margin_position) {
                        margin_position++;
                    }

                    // "horizantal_large" must match the configured id exactly, including its
                    // spelling and case.
                    if (layoutModel.getLayout_id().equals("horizantal_large")) {
                        populateStaggredHorizantalLargeView(horizontalStaggeredViewHolder, layoutModel);
                    } else {
                        populateStaggredView(horizontalStaggeredViewHolder, layoutModel);
                    }
                    break;
                }

                case 6: {
                    final BannerHolder layout6 = (BannerHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        layout6.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        layout6.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }

                    // Layout "2" gets top spacing only. Other layouts get top spacing and
                    // bottomMargin below.
                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) layout6.collectionsLayout.getLayoutParams();
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        } else {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        }
                        layout6.collectionsLayout.setLayoutParams(params);
                    }

                    // Failures while building the announcement leave the section as it is and do
                    // not stop the list from binding.
                    try {
                        populateAnnouncementBanner(layout6.collectionsLayout, layoutModel);
                    } catch (Exception e) {

                    }
                    break;
                }

                case 10: {
                    final BannerHolder layout10 = (BannerHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        layout10.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        layout10.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }
                    // The first visible section gets equal top and bottom spacing; the rest get
                    // only bottomMargin.
                    params = (RelativeLayout.LayoutParams) layout10.collectionsLayout.getLayoutParams();
                    if (position == margin_position) {
                        params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0,
                                (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    } else {
                        params.setMargins(0, 0, 0, bottomMargin);
                    }
                    layout10.collectionsLayout.setLayoutParams(params);
                    layout10.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    // Old children are cleared first so rebinding a reused holder does not stack a
                    // second shelf.
                    layout10.collectionsLayout.removeAllViews();
                    populateDynamicShelf(layout10.collectionsLayout, layoutModel, true);
                    break;
                }

                case 11:
                    // Any failure in this section is swallowed. The break inside the try still
                    // leaves the switch for an empty section.
                    try {
                        final BannerHolder layout11 = (BannerHolder) holder;
                        if (layoutModel.getLimit() == 0) {
                            layout11.collectionsLayout.setVisibility(View.GONE);
                            if (layoutModel.getPosition() == margin_position) {
                                margin_position++;
                            }
                            break;
                        }
                        params = (RelativeLayout.LayoutParams) layout11.collectionsLayout.getLayoutParams();
                        if (position == margin_position) {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        } else {
                            params.setMargins(0, 0, 0, bottomMargin);
                        }
                        layout11.collectionsLayout.setLayoutParams(params);
                        layout11.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        // Old children are cleared first so a reused holder does not show two web
                        // views.
                        layout11.collectionsLayout.removeAllViews();
                        populateWebview(layout11.collectionsLayout, layoutModel, false);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;

                case 13: {
                    final BannerHolder layout13 = (BannerHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        layout13.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    // An empty tab banner still gets populated. The limit only affects the margin
                    // marker and the margin params.
                    if (layoutModel.getLimit() == 0) {
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                    } else {
                        params = (RelativeLayout.LayoutParams) layout13.collectionsLayout.getLayoutParams();

                        if (position == margin_position) {
                            params.setMargins(0, 0, 0, bottomMargin);
                        } else {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        }
                    }
                    populateTabBannerView(layout13, layoutModel);
                    break;
                }

                case 14: {
                    final BannerHolder layout14 = (BannerHolder) holder;
                    // Card banners hide when empty and use the same first-section spacing rule as
                    // types 0, 1 and 7.
                    if (layoutModel.getLimit() == 0) {
                        layout14.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }

                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) layout14.collectionsLayout.getLayoutParams();
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else {
                            params.setMargins(0, (int) fragmentActivity.getResources().
                                    getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        }
                        layout14.collectionsLayout.setLayoutParams(params);
                    }

                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        layout14.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        layout14.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }

                    // Card banners fall back to a white background when no colour is set.
                    if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                        layout14.bannerLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                    } else {
                        layout14.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    populateCardBannerView(layout14, layoutModel);
                    break;
                }

                case 16: {
                    final BannerHolder layout16 = (BannerHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        layout16.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }
                    // Grid banners always get the fixed bottom spacing, whatever their position in
                    // the list.
                    params = (RelativeLayout.LayoutParams) layout16.collectionsLayout.getLayoutParams();
                    params.setMargins(0, 0, 0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    layout16.collectionsLayout.setLayoutParams(params);
                    populateGridBannerView(layout16, layoutModel);
                    break;
                }

                case 18:
                    try {
                        BannerHolder bannerHolder = (BannerHolder) holder;
                        // The section's URL is called only when the network is available. When
                        // offline, null is passed to populateRecyclerView, and any failure is
                        // ignored.
                        if (checkNetworkStatus.isNetworkAvailable()) {
                            itemAPICall(layoutModel.getUrl(), position, bannerHolder);
                        } else {
                            populateRecyclerView(null);
                        }
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }

    }
}
