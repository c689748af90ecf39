package privaza.android.baselib.prefs;

import android.text.Html;

/**
 * Turns HTML text into the plain text it shows.
 */
public class HtmlHelper {

    public static String fromHtml(String html) {
        if (html == null)
            return "";
        return Html.fromHtml(html).toString();
    }
}
