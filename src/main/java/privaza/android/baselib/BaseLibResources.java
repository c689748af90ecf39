package privaza.android.baselib;

import ecommerce_503.android.app.R;

/**
 * Resource ids the base library reads its preference keys from.
 */
public class BaseLibResources {

    public static class StringKeys {
        public static final int pref_app_config_json = R.string.pref_app_config_json;
    }
}
