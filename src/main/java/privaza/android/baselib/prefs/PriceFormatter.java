package privaza.android.baselib.prefs;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import privaza.android.baselib.model.CurrencyModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats prices with the shop's money format, a text with one placeholder such as
 * "${{amount}}" or "{{amount_with_comma_separator}} EUR". Without a money format the price is
 * shown after the currency code.
 */
public class PriceFormatter {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{\\s*(\\w+)\\s*\\}\\}");
    private static PriceFormatter instance;

    public static PriceFormatter getInstance(Context context) {
        if (instance == null)
            instance = new PriceFormatter();
        return instance;
    }

    /**
     * The price in the current money format; text that is not a number is returned unchanged.
     */
    public String formatDisplayPrice(String price) {
        return format(price, AppConfig.config.getCurrency_format());
    }

    public String formatPrice(String price) {
        return formatDisplayPrice(price);
    }

    /**
     * Like formatDisplayPrice, but an enabled override with a "format" for this price type (for
     * example "product.price") takes the place of the money format.
     */
    public String formatPriceWithType(String price, String type) {
        String format = AppConfig.config.getCurrency_format();
        JSONObject overrides = AppConfig.OverrideConfig.overrides;
        if (AppConfig.OverrideConfig.enabled && overrides != null && type != null && overrides.has(type)) {
            JSONObject override = overrides.optJSONObject(type);
            if (override != null && !TextUtils.isEmpty(override.optString("format")))
                format = override.optString("format");
        }
        return format(price, format);
    }

    public String formatPrice(String price, String type) {
        return formatPriceWithType(price, type);
    }

    /**
     * Cleans a money format taken from the shop: surrounding blanks go and the placeholder is
     * written without inner spaces, so "$ {{ amount }}" becomes "$ {{amount}}".
     */
    public String formatMoney(String moneyFormat) {
        if (moneyFormat == null)
            return "";
        Matcher matcher = PLACEHOLDER.matcher(moneyFormat.trim());
        StringBuffer result = new StringBuffer();
        while (matcher.find())
            matcher.appendReplacement(result, Matcher.quoteReplacement("{{" + matcher.group(1) + "}}"));
        matcher.appendTail(result);
        return result.toString();
    }

    private String format(String price, String moneyFormat) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(price.trim());
        } catch (Exception e) {
            return price;
        }
        // Prices are in the shop's currency: a selected currency with a fetched rate shows them converted.
        CurrencyModel currency = AppConfig.config.getSelectedCurrency();
        if (currency != null && currency.getRate() != 0)
            amount = amount.multiply(BigDecimal.valueOf(currency.getRate()));
        if (TextUtils.isEmpty(moneyFormat)) {
            String code = AppConfig.config.getCurrency();
            String value = group(amount, 2, ",", ".");
            return TextUtils.isEmpty(code) ? value : code + " " + value;
        }
        Matcher matcher = PLACEHOLDER.matcher(moneyFormat);
        if (!matcher.find())
            return moneyFormat;
        String value;
        switch (matcher.group(1)) {
            case "amount_no_decimals":
                value = group(amount, 0, ",", ".");
                break;
            case "amount_with_comma_separator":
                value = group(amount, 2, ".", ",");
                break;
            case "amount_no_decimals_with_comma_separator":
                value = group(amount, 0, ".", ",");
                break;
            case "amount_with_apostrophe_separator":
                value = group(amount, 2, "'", ".");
                break;
            case "amount_no_decimals_with_space_separator":
                value = group(amount, 0, " ", ".");
                break;
            case "amount_with_space_separator":
                value = group(amount, 2, " ", ",");
                break;
            default:
                value = group(amount, 2, ",", ".");
        }
        return moneyFormat.substring(0, matcher.start()) + value + moneyFormat.substring(matcher.end());
    }

    /**
     * Rounds half up to the given decimals and groups the whole part by thousands, for example
     * 1234.5 with (2, ",", ".") gives "1,234.50".
     */
    static String group(BigDecimal amount, int decimals, String thousands, String decimalMark) {
        BigDecimal rounded = amount.setScale(decimals, RoundingMode.HALF_UP);
        String plain = rounded.abs().toPlainString();
        String whole = decimals > 0 ? plain.substring(0, plain.indexOf('.')) : plain;
        String fraction = decimals > 0 ? plain.substring(plain.indexOf('.') + 1) : "";
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0)
                grouped.append(thousands);
            grouped.append(whole.charAt(i));
        }
        if (decimals > 0)
            grouped.append(decimalMark).append(fraction);
        return (rounded.signum() < 0 ? "-" : "") + grouped;
    }
}
