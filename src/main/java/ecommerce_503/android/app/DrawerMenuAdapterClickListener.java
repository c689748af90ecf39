package ecommerce_503.android.app;

import android.view.View;

import java.util.LinkedHashMap;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Captures the state of one drawer row so that a click can be passed to the adapter's
 * DrawerMenuAdapter.onItemClicked. The arguments go in the order that method expects, with the
 * clicked view last.
 */
public final class DrawerMenuAdapterClickListener implements View.OnClickListener {
    public final MainMenuTypeThree.DrawerMenuAdapter.DrawerMenuViewHolder  holder;
    public final int                                     position;
    public final MainMenuTypeThree.DrawerMenuAdapter                       adapter;
    public final LinkedHashMap                           params;
    public final CategoryModel                           category;
    public final ThemeModel   subTheme;
    public final ThemeModel   theme;
    public final String                                  key;

    /**
     * The constructor takes its arguments in a different order from the fields and from the
     * onItemClicked call, so match them by name, not by position.
     */
    public DrawerMenuAdapterClickListener(MainMenuTypeThree.DrawerMenuAdapter adapter, String key, LinkedHashMap params, CategoryModel category, int position, ThemeModel subTheme, MainMenuTypeThree.DrawerMenuAdapter.DrawerMenuViewHolder holder, ThemeModel theme) {
        this.adapter = adapter;
        this.key = key;
        this.params = params;
        this.category = category;
        this.position = position;
        this.subTheme = subTheme;
        this.holder = holder;
        this.theme = theme;
    }

    @Override final public void onClick(View view) {
        adapter.onItemClicked(key,params,category,position,subTheme,holder,theme,view);
    }
}
