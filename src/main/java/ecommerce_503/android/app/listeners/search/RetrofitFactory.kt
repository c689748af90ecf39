/*
 * Every call builds a new OkHttp client and Retrofit instance. Each request gets a
 * HeaderInterceptor built from the given map, and the instance uses a fixed base URL and Gson for
 * bodies.
 */
package ecommerce_503.android.app.listeners.search

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    fun createRetrofit(map:Map<String, String>): Retrofit {
        val client = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor(map))
            .build()

        return Retrofit.Builder()
            .baseUrl("https://www.shopapi.example/api/apps/v1.2/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }

    /**
     * Returns a ShopApi implementation that Retrofit generates over a fresh client configured with
     * these headers.
     */
    fun createService(map:Map<String, String>): ShopApi {
        return createRetrofit(map).create(ShopApi::class.java)
    }
}
