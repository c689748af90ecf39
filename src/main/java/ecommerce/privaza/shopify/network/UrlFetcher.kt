package ecommerce.privaza.shopify.network

import io.a.c_2
import io.a.e_2
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class UrlFetcher {

    fun get2(url: String): c_2<String> {
        val client: OkHttpClient
        val request: Request
        client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        request = Request.Builder()
                .url(url)
                .get()
                .build()
        return c_2.a(e_2<String> { emitter ->
            var successful = false
            try {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    val responseBody = response.body
                    val object2 = responseBody!!.string()
                    if (object2 != null && !emitter.b()) {
                        successful = true
                        emitter.a(object2)
                    }
                }
                if (!successful && !emitter.b()) {
                    emitter.a(Throwable(""))
                }
            } catch (e: Exception) {
                if (!emitter.b()) {
                    emitter.a(e)
                }
            }
        })
    }

}
