package privaza.android.baselib.config

import privaza.android.baselib.prefs.AppConfig2

/**
 * The app credentials sent with API requests.
 */
object ApiConfig {
    val app_id: String
        get() = AppConfig2.appId

    val api_key: String
        get() = AppConfig2.appSecret
}
