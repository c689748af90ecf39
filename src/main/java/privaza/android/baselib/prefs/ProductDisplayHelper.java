/*
 * Applies the product list's configured text styles to TextViews, and passes price formatting and
 * product titles on to PriceFormatter and PlobalFunctions. One shared instance is created lazily
 * and holds the application context, so it can outlive the activity that first asked for it. The
 * default, sale and badge variants all route through applyFontStyle, and the badge variant also
 * tints a GradientDrawable.
 */
package privaza.android.baselib.prefs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import org.json.JSONObject;

import privaza.android.baselib.model.ProductModel;

/**
 * Shows product titles and prices in the style the product list config gives: a style object
 * has "font_size", "font_color" and "font_weight" ("Bold" for a bold text).
 */
public class ProductDisplayHelper {

    /**
     * Set by the first getInstance call; later calls return it and ignore the context they pass.
     */
    private static ProductDisplayHelper instance;
    private final Context context;

    private ProductDisplayHelper(Context context) {
        this.context = context;
    }

    public static ProductDisplayHelper getInstance(Context context) {
        if (instance == null)
            instance = new ProductDisplayHelper(context.getApplicationContext());
        return instance;
    }

    public String formatPriceWithType(String price, String type) {
        return PriceFormatter.getInstance(context).formatPriceWithType(price, type);
    }

    public String formatPrice(String price) {
        return PlobalFunctions.getInstance(context).formatPercentage(price);
    }

    public void setProductTitle(ProductModel product, TextView titleView) {
        PlobalFunctions.getInstance(context).setProductTitleAndOptions(product, titleView, null, null);
    }

    /**
     * Each style entry present is applied; an entry that cannot be read is skipped.
     */
    public void applyFontStyle(TextView view, JSONObject style) {
        if (view == null || style == null)
            return;
        // Each entry has its own try block, so a bad font_size such as "large" is logged and
        // skipped while the color and weight are still applied.
        try {
            if (style.has("font_size"))
                view.setTextSize(Float.parseFloat(style.getString("font_size")));
        } catch (Exception e) {
            Logger.log("ProductDisplayHelper", "font_size " + style.opt("font_size"));
        }
        try {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, such as
            // ff0000 without its leading #, and that lands in the catch below.
            if (style.has("font_color"))
                view.setTextColor(Color.parseColor(style.getString("font_color")));
        } catch (Exception e) {
            Logger.log("ProductDisplayHelper", "font_color " + style.opt("font_color"));
        }
        // This sits outside any try because optString cannot throw. Any weight other than Bold in
        // any letter case, for example "Medium", sets the normal style on AppConfig.typeface.
        if (style.has("font_weight"))
            view.setTypeface(AppConfig.typeface, "Bold".equalsIgnoreCase(style.optString("font_weight")) ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void applyDefaultFontStyle(TextView view, JSONObject style) {
        applyFontStyle(view, style);
    }

    /**
     * The sale style applies only to a discounted price; other prices keep the default style.
     */
    public void applySaleFontStyle(TextView view, JSONObject style, boolean onSale) {
        // When onSale is false the view is not touched, so whatever style it already has stays.
        if (onSale)
            applyFontStyle(view, style);
    }

    /**
     * The badge background takes the style's "bg_color".
     */
    public void applyBadgeStyle(TextView view, GradientDrawable background, JSONObject style) {
        applyFontStyle(view, style);
        // optString gives an empty string for a missing key, so the background is tinted only when
        // a color is given; a color that cannot be parsed leaves the drawable as it was.
        if (background != null && style != null && !TextUtils.isEmpty(style.optString("bg_color"))) {
            try {
                background.setColor(Color.parseColor(style.optString("bg_color")));
            } catch (IllegalArgumentException e) {
                Logger.log("ProductDisplayHelper", "bg_color " + style.optString("bg_color"));
            }
        }
    }

    public boolean hasAdditionalLabel() {
        return AppConfig.OverrideConfig.enabled && AppConfig.OverrideConfig.config != null
                && AppConfig.OverrideConfig.config.has("product.additional.label");
    }
}
