// Stand-in for AutoScrollViewPager (not served): the banner adapter, looping over a layout's banners.
package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public abstract class b_2 extends PagerAdapter {

    // The pager showing this adapter, set by AutoScrollViewPager.a.
    public ViewPager a;
    private final Context context;
    private final LayoutModel layoutModel;
    private final a_2 listener;
    private final List<BannerModel> banners = new ArrayList<>();

    public b_2(Context context, LayoutModel layoutModel, a_2 listener) {
        this.context = context;
        this.layoutModel = layoutModel;
        this.listener = listener;
        readBanners();
    }

    /** Called with each page's view once the adapter has started loading the banner's image (banner_url) into it. */
    public abstract void a(ImageView imageView, int position, BannerModel bannerModel);

    /** Reads the banners from the layout again and redraws the pages. */
    public void a() {
        readBanners();
        notifyDataSetChanged();
    }

    // The layout's list items that are banners, at most its limit when one is set.
    private void readBanners() {
        banners.clear();
        if (layoutModel.getList() == null) return;
        for (Object item : layoutModel.getList()) {
            if (item instanceof BannerModel && (layoutModel.getLimit() <= 0 || banners.size() < layoutModel.getLimit())) {
                banners.add((BannerModel) item);
            }
        }
    }

    // More than one banner loops without end: page p shows banner p % count.
    @Override
    public int getCount() {
        return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        final int position = page % banners.size();
        final BannerModel bannerModel = banners.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.a(position, bannerModel);
            }
        });
        if (bannerModel.getBanner_url() != null && !bannerModel.getBanner_url().isEmpty())
            Picasso.with(context).load(bannerModel.getBanner_url()).into(imageView);
        a(imageView, position, bannerModel);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int page, Object object) {
        container.removeView((View) object);
    }

    /** Told which banner was tapped. */
    public interface a_2 {
        void a(int position, BannerModel bannerModel);
    }
}
