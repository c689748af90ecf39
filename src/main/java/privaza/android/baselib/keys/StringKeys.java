package privaza.android.baselib.keys;

import ecommerce_503.android.app.R;

/**
 * Resource ids of preference keys.
 */
public class StringKeys {

    public static final int initDataKey = R.string.initDataKey;
}
