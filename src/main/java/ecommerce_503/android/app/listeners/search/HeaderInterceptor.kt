package ecommerce_503.android.app.listeners.search

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds every header of the given map to each request.
 */
class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((name, value) in headers) {
            builder.header(name, value)
        }
        return chain.proceed(builder.build())
    }
}
