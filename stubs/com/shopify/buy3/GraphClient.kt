// Stand-in for the Mobile Buy SDK's GraphClient: posts Storefront queries and mutations to <shop>/api/<version>/graphql.json with OkHttp.
package com.shopify.buy3

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.shopify.graphql.support.AbstractResponse
import com.shopify.graphql.support.TopLevelResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.security.MessageDigest

class GraphClient private constructor(
    private val serverUrl: String,
    private val accessToken: String,
    private val locale: String?,
    private val httpClient: OkHttpClient,
    private val httpCache: HttpCacheConfig?
) {
    fun queryGraph(query: Storefront.QueryRootQuery): QueryGraphCall =
        RealQueryGraphCall(RealGraphCall(this, query.toString()) { Storefront.QueryRoot(it) })

    fun mutateGraph(mutation: Storefront.MutationQuery): MutationGraphCall =
        RealMutationGraphCall(RealGraphCall(this, mutation.toString()) { Storefront.Mutation(it) })

    class Builder internal constructor() {
        internal var httpClient: OkHttpClient? = null
        internal var httpCache: HttpCacheConfig? = null

        fun httpClient(httpClient: OkHttpClient) {
            this.httpClient = httpClient
        }

        fun httpCache(cacheFolder: File, configure: HttpCacheConfig.Builder.() -> Unit = {}) {
            httpCache = HttpCacheConfig.Builder(cacheFolder).apply(configure).build()
        }
    }

    companion object {
        private const val API_VERSION = "2024-10"
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /**
         * [shopDomain] is a host such as "shop.example.com" (reached over https) or a base URL with its
         * own scheme, such as "http://127.0.0.1:8080".
         */
        fun build(
            context: Context,
            shopDomain: String,
            accessToken: String,
            configure: Builder.() -> Unit = {},
            locale: String? = null
        ): GraphClient {
            val builder = Builder().apply(configure)
            val base = if (shopDomain.contains("://")) shopDomain.trimEnd('/') else "https://" + shopDomain.trimEnd('/')
            return GraphClient("$base/api/$API_VERSION/graphql.json", accessToken, locale,
                builder.httpClient ?: OkHttpClient(), builder.httpCache)
        }
    }

    private class RealQueryGraphCall(call: RealGraphCall<Storefront.QueryRoot>) : QueryGraphCall, GraphCall<Storefront.QueryRoot> by call

    private class RealMutationGraphCall(call: RealGraphCall<Storefront.Mutation>) : MutationGraphCall, GraphCall<Storefront.Mutation> by call

    private class RealGraphCall<T : AbstractResponse<T>>(
        private val client: GraphClient,
        private val query: String,
        private val parse: (JsonObject) -> T
    ) : GraphCall<T> {
        @Volatile
        private var canceled = false
        @Volatile
        private var call: Call? = null

        override fun cancel() {
            canceled = true
            call?.cancel()
        }

        override fun enqueue(callback: (GraphCallResult<T>) -> Unit): GraphCall<T> = enqueue(null, callback)

        override fun enqueue(handler: Handler?, callback: (GraphCallResult<T>) -> Unit): GraphCall<T> {
            val target = handler ?: Handler(Looper.getMainLooper())
            val deliver = { result: GraphCallResult<T> ->
                target.post { if (!canceled) callback(result) }
                Unit
            }
            val cached = client.readCache(query, networkFailed = false)
            if (cached != null) {
                client.httpClient.dispatcher.executorService.execute { deliver(result(cached)) }
                return this
            }
            val body = JsonObject().apply { addProperty("query", query) }.toString()
            // Only Accept, the access token and an optional Accept-Language are sent; the SDK's
            // own user-agent and version headers are left out.
            val request = Request.Builder()
                .url(client.serverUrl)
                .post(body.toRequestBody(JSON))
                .header("Accept", "application/json")
                .header("X-Shopify-Storefront-Access-Token", client.accessToken)
                .apply { if (client.locale != null) header("Accept-Language", client.locale) }
                .build()
            val newCall = client.httpClient.newCall(request)
            call = newCall
            if (canceled) newCall.cancel()
            newCall.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    val fallback = client.readCache(query, networkFailed = true)
                    deliver(if (fallback != null) result(fallback)
                    else GraphCallResult.Failure(GraphError("Failed to execute GraphQL http request: " + e.message, e)))
                }

                override fun onResponse(call: Call, response: Response) {
                    val text = try {
                        response.use {
                            if (!it.isSuccessful) {
                                val fallback = client.readCache(query, networkFailed = true)
                                deliver(if (fallback != null) result(fallback)
                                else GraphCallResult.Failure(GraphError("HTTP(" + it.code + ") " + it.message)))
                                return
                            }
                            it.body?.string() ?: ""
                        }
                    } catch (e: IOException) {
                        deliver(GraphCallResult.Failure(GraphError("Failed to read GraphQL http response: " + e.message, e)))
                        return
                    }
                    val result = result(text)
                    if (result is GraphCallResult.Success && !result.response.hasErrors) client.writeCache(query, text)
                    deliver(result)
                }
            })
            return this
        }

        private fun result(text: String): GraphCallResult<T> = try {
            val response = TopLevelResponse(JsonParser.parseString(text).asJsonObject)
            GraphCallResult.Success(GraphResponse(response.data?.let(parse), response.errors))
        } catch (e: Exception) {
            GraphCallResult.Failure(GraphError("Failed to parse GraphQL response: " + e.message, e))
        }
    }

    /**
     * A cached reply for [query] younger than the policy's expiry: before the network under
     * CACHE_FIRST, after a failed network call under NETWORK_FIRST; none otherwise.
     */
    private fun readCache(query: String, networkFailed: Boolean): String? {
        val file = cacheFile(query) ?: return null
        val policy = httpCache?.defaultCachePolicy as? HttpCachePolicy.ExpirePolicy ?: return null
        if (policy.cacheFirst == networkFailed || !file.isFile) return null
        if (System.currentTimeMillis() - file.lastModified() > policy.expireTimeUnit.toMillis(policy.expireTimeout)) return null
        return try { file.readText() } catch (e: IOException) { null }
    }

    /** Keeps a reply, dropping the oldest entries beyond the cache's size. */
    private fun writeCache(query: String, text: String) {
        val file = cacheFile(query) ?: return
        if (httpCache?.defaultCachePolicy == null) return
        try {
            file.parentFile?.mkdirs()
            file.writeText(text)
            val entries = file.parentFile?.listFiles()?.sortedByDescending { it.lastModified() } ?: return
            var size = 0L
            for (entry in entries) {
                size += entry.length()
                if (size > httpCache.cacheMaxSizeBytes) entry.delete()
            }
        } catch (e: IOException) {
        }
    }

    private fun cacheFile(query: String): File? {
        val cache = httpCache ?: return null
        val digest = MessageDigest.getInstance("SHA-256").digest((serverUrl + "\n" + locale + "\n" + query).toByteArray())
        return File(File(cache.cacheFolder, "shopify-graph"), digest.joinToString("") { "%02x".format(it) })
    }
}
