package ecommerce_503.android.app.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;

import ecommerce_503.android.app.R;

public class HomeScreenNewFragment extends PlobalBaseFragment {

	// Routes API responses by request code to the matching handler
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Request codes 55, 59 and 10 are routed here; any other code falls through to the
			// base Handler.
			switch (msg.what) {
			case 55:
				_handleProductResponse(msg);
				break;
			case 59:
				_handleIntegrationsResponse(msg);
				break;
			case 10:
				_handleWishListResponse(msg);
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * 
	 * @description:This adapter manages items for banner section and collections
	 *                    list
	 * 
	 */
	public class HomeConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = null;
			switch (viewType) {

			case 0:
				// Inflating with a null parent drops the layout's root width and height params, so
				// the row takes RecyclerView's default wrap sizing instead.
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 5:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_staggred_view_horizontal_main,
						null);
				return new HorizontalStaggeredViewHolder(view);
			// Banner Layout
			case 2:
			// Types 2 and 12 share the auto-scrolling pager layout.
			case 12:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_banner, null);
				return new BannerViewHolder(view);

			// Four view types share one collection-products layout and holder.
			case 3:
			case 4:
			case 8:
			case 19:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_collectionproducts,
						null);
				return new CollectionProductViewHolder(view);

			// Shares BannerHolder with the rectangular promo banner but inflates a circle variant,
			// so the binding code must tolerate both layouts.
			case 1:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner_circle,
						null);
				return new BannerHolder(view);

			// This row only reserves the search layout; its holder keeps no view references, so
			// nothing in it is bound.
			case 9:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_dummy_search_layout, null);
				return new EmptyHolder(view);

			// Types 6, 7, 10, 11, 13, 14, 16 and 18 all build the same promo banner holder; they
			// stay separate only so each type can later get its own layout.
			case 6:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 7:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 10:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 11:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 13:
			case 14:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 16:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 18:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			default:
				break;
			}
			// onCreateViewHolder must not return null, so RecyclerView fails on any view type
			// missing from the switch above; add a case here whenever the adapter reports a new
			// type.
			return null;// unknown view types get no holder

		}

		/**
		 * @description:This class holds the items of promo banners.
		 *
		 */
		public class BannerHolder extends RecyclerView.ViewHolder {
			LinearLayout collectionsLayout, indicatorLayout;
			TextView viewAllText;
			RelativeLayout viewAllLayout;
			RelativeLayout bannerLayout;

			public BannerHolder(View itemView) {
				super(itemView);
				// findViewById returns null when the inflated layout lacks the id, so fields
				// missing from the circle layout stay null.
				collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
				indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
				viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
				viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
				bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
			}
		}

		/**
		 * 
		 * @description:This class holds the items for the auto-scrolling banner
		 *                   pager.
		 * 
		 */
		public class BannerViewHolder extends RecyclerView.ViewHolder {
			AutoScrollViewPager bannerPager;
			RelativeLayout bannerLayout;
			LinearLayout indicatorLayout;
			View rootView;

			public BannerViewHolder(View itemView) {
				super(itemView);
				rootView = itemView;
				bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
				bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
				indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
			}
		}

		/**
		 * 
		 * @description:This class holds the items for dummy search layout
		 * 
		 */
		public class EmptyHolder extends RecyclerView.ViewHolder {

			public EmptyHolder(View itemView) {
				super(itemView);

			}
		}

		/**
		 * Holds the container that horizontal staggered items are added into.
		 */
		public class HorizontalStaggeredViewHolder extends RecyclerView.ViewHolder {
			LinearLayout horizontalLayout;

			public HorizontalStaggeredViewHolder(View itemView) {
				super(itemView);
				horizontalLayout = (LinearLayout) itemView
						.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);

			}
		}
	}

}
