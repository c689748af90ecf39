/*
 * Carries the drawer menu's look: colour strings, a layout type, a submenu depth and switches for
 * the drawer, tab bar, header cart and top search. Values are kept exactly as given, and no colour
 * string is parsed or checked here. AppConfig.AppDetails keeps one of these as its menuThemeModel.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * Colours and layout of the drawer menu.
 */
public class ThemeModel implements Serializable {

    public String text_color;
    public String bg_color;
    public String icon_color;
    public String secondary_text_color;
    public String layout_type;
    /**
     * An int, so 0 until set; nothing here limits its range.
     */
    public int submenu_levels;
    public boolean drawer;
    public boolean hide_tabbar;
    public boolean show_cart_on_header;
    public boolean show_search_on_top;

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public String getSecondary_text_color() {
        return secondary_text_color;
    }

    public void setSecondary_text_color(String secondary_text_color) {
        this.secondary_text_color = secondary_text_color;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public void setLayout_type(String layout_type) {
        this.layout_type = layout_type;
    }

    public int getSubmenu_levels() {
        return submenu_levels;
    }

    public void setSubmenu_levels(int submenu_levels) {
        this.submenu_levels = submenu_levels;
    }

    public boolean getDrawer() {
        return drawer;
    }

    public void setDrawer(boolean drawer) {
        this.drawer = drawer;
    }

    /**
     * hide_tabbar, show_cart_on_header and show_search_on_top have no setters, so they are written
     * through their public fields and read false until then.
     */
    public boolean getHide_tabbar() {
        return hide_tabbar;
    }

    public boolean isShow_cart_on_header() {
        return show_cart_on_header;
    }

    public boolean isShow_search_on_top() {
        return show_search_on_top;
    }
}
