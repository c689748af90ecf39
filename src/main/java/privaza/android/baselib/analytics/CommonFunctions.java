package privaza.android.baselib.analytics;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.math.BigDecimal;

import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * Helpers of the shop screens: price labels, currency conversion, links and sizes.
 */
public class CommonFunctions {

    private static CommonFunctions instance;
    private final Context context;

    private CommonFunctions(Context context) {
        this.context = context;
    }

    // one instance for the application that asks (a new application, as each test's, gets its own)
    public static CommonFunctions getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new CommonFunctions(context.getApplicationContext());
        return instance;
    }

    /**
     * Fills a label such as "Save {{value}} on {{price}}": each tag becomes the shop's money format
     * with its amount placeholder (amountTag) replaced by the number, rounded to the given
     * decimals.
     */
    public String replacePriceTags(String moneyFormat, String label, String amountTag, int decimals, Double price, double value) {
        if (label == null)
            return null;
        String result = label;
        if (price != null)
            result = result.replace("{{price}}", money(moneyFormat, amountTag, decimals, price));
        return result.replace("{{value}}", money(moneyFormat, amountTag, decimals, value));
    }

    private String money(String moneyFormat, String amountTag, int decimals, double amount) {
        String number = new BigDecimal(amount).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
        if (moneyFormat == null || amountTag == null || !moneyFormat.contains(amountTag))
            return number;
        return moneyFormat.replace(amountTag, number);
    }

    /**
     * A price in the store currency taken to the selected currency by its rate; a currency without
     * a rate leaves the price as it is.
     */
    public double convertPrice(Double price, CurrencyModel currency) {
        if (price == null)
            return 0;
        if (currency == null || currency.getRate() == 0)
            return price;
        return price * currency.getRate();
    }

    /**
     * Opens the page in Chrome, or in any browser when Chrome is not installed.
     */
    public void openInChrome(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Height for a full-width view of the given ratio, written "width:height" (or with "/"), or as
     * one number, width divided by height.
     */
    public int scaleByRatio(String ratio) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        try {
            String[] parts = ratio.trim().split("[:/]");
            if (parts.length == 2)
                return Math.round(width * Float.parseFloat(parts[1]) / Float.parseFloat(parts[0]));
            return Math.round(width / Float.parseFloat(parts[0]));
        } catch (Exception e) {
            return width;
        }
    }

    public JSONObject findFeatureById(String featureId) {
        return PlobalFunctions.getInstance(context).findFeatureById(featureId);
    }

    public String capitalizeWords(String text) {
        return PlobalFunctions.getInstance(context).capitalizeWords(text);
    }

    public int getThemeColor() {
        return PlobalFunctions.getInstance(context).getHeaderBgColor();
    }

    public String getRegistrationId() {
        return PlobalFunctions.getInstance(context).getRegistrationId();
    }

    public String getMacId() {
        return PlobalFunctions.getInstance(context).getMacId();
    }
}
