package privaza.android.baselib.prefs

/**
 * Credentials of the running app, set at start-up and sent with every request and error report.
 */
object AppConfig2 {
    @JvmField
    var appId: String = ""

    @JvmField
    var appSecret: String = ""

    @JvmField
    var debugEnabled: Boolean = false

    // The names the request builders use for the same two credentials
    val app_id: String
        get() = appId

    val api_key: String
        get() = appSecret
}
