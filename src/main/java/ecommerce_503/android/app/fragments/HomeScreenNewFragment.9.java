package ecommerce_503.android.app.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import ecommerce_503.android.app.R;
import java.util.ArrayList;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.LayoutModel;

public class HomeScreenNewFragment extends PlobalBaseFragment{

    /**
     * Read directly by HomeConfigAdapter; may be null or empty, in which case the adapter shows
     * only its extra rows.
     */
    public ArrayList<LayoutModel> homeConfigurationModelArrayList;

    /*
     * Dispatches request results: 55 = products, 10 = wish list, 59 = integrations
     */
    private class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Only codes 55, 10 and 59 are handled here; every other code falls through to the
            // base Handler, so a new request result needs its own case.
            switch (msg.what) {
                case 55:
                    _handleProductResponse( msg );
                    break;
                case 10:
                    _handleWishListResponse( msg );
                    break;
                case 59:
                    _handleIntegrationsResponse( msg );
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

    }

    /**
     * Adapter for the home screen rows, one per LayoutModel in homeConfigurationModelArrayList,
     * which it reads live on each count rather than keeping its own copy.
     */
    public class HomeConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Rows counted beyond the configuration list; starts at 0, so by default the item count
         * equals the list size.
         */
        private int extraItemCount=0;

        @Override
        public int getItemCount()
        {
            // With no configuration list, or an empty one, only the extra rows are counted, so the
            // adapter never reads a size from a null list. With 4 layout models and extraItemCount
            // 1 the count is 5; with a null list it is 1.
            if(homeConfigurationModelArrayList==null || homeConfigurationModelArrayList.size()<=0){
                return extraItemCount;
            }else {
                return homeConfigurationModelArrayList.size()+extraItemCount;
            }
        }

        /**
         * For showing banner and view all button with category list
         *
         */
        public class BannerHolder extends RecyclerView.ViewHolder {

            LinearLayout collectionsLayout;
            RelativeLayout viewAllLayout;
            TextView viewAllText;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerHolder(View v) {
                super(v);
                collectionsLayout = (LinearLayout) v.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) v.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) v.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) v.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) v.findViewById(R.id.banner_main_relative_layout);
            }
        }

        /**
         * For showing the auto scrolling banner pager with its indicator
         *
         */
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
         * Holds one collection row: a title bar, a product list or a centre-zoom carousel, a
         * view-more link and a loading indicator.
         */
        public class CollectionProductViewHolder extends RecyclerView.ViewHolder {

            RecyclerView productRecyclerView;
            DiscreteScrollView centerZoomRecyclerView;
            TextView titleText, viewAllText,topSeparator;
            RelativeLayout viewMoreLayout,titleLayout, contentLayout;
            DotProgressBar progressBar;
            ImageView arrowImage;
            HomeProductAdapter productAdapter;

            public CollectionProductViewHolder(View v) {
                super(v);
                productRecyclerView = (RecyclerView) v.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                centerZoomRecyclerView = (DiscreteScrollView)  v.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText = (TextView) v.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = (TextView) v.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout = (RelativeLayout) v.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                titleLayout = (RelativeLayout) v.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar = (DotProgressBar) v.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout = (RelativeLayout) v.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage = (ImageView)v.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                // Needs fragmentActivity to be set when the holder is built, since the colour is
                // resolved through its application context.
                arrowImage.setColorFilter(ContextCompat.getColor(fragmentActivity.getApplicationContext(),R.color.register_button_color));
                topSeparator=(TextView)v.findViewById(R.id.view_top_seperator);

                // The full-width, wrap-content params replace whatever the inflated layout set, so
                // the row sizes to its content; any failure here, such as the view being absent or
                // not a RelativeLayout, is swallowed and the holder keeps the layout's own params.
                try {
                    RelativeLayout mainLayout=(RelativeLayout)v.findViewById(R.id.home_content_view);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                            .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    mainLayout.setLayoutParams(layoutParams);
                }catch (Exception e){

                }
            }
        }


        /**
         * For Horizontal staggered type view
         *
         */
        public class HorizontalStaggeredViewHolder extends RecyclerView.ViewHolder {
            LinearLayout horizontalLayout;

            public HorizontalStaggeredViewHolder(View v) {
                super(v);
                horizontalLayout= (LinearLayout) v.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        /**
         * Holder with no bound views, for rows that display nothing.
         */
        public class EmptyHolder extends RecyclerView.ViewHolder {

            public EmptyHolder(View v) {
                super(v);
            }
        }

    }
}
