/*
 * Keeps one encrypted preference store per process, opened under the app's package name on the
 * first getInstance(context) call and read with getString.
 */
package ecommerce_503.android.app.checkout

import android.content.Context
import privaza.android.baselib.prefs.EncryptedPrefs

class PrefsStore private constructor(context: Context) {
    private val prefs = EncryptedPrefs(context, context.packageName)
    private val fallbackPrefs = EncryptedPrefs(context, context.packageName)

    fun getString(key: String, default: String): String {
        // Throws if getString2 returns null.
        return prefs.getString2(key, default)!!
    }

    companion object : SingletonHolder<PrefsStore, Context>(::PrefsStore)
}
