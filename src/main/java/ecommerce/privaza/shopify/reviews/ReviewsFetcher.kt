/*
 * Loads one page of reviews for a product with a GET request. The query string carries page,
 * per_page, product_id and the access_token stored by ReviewSubmitter, and the base URL comes from
 * EncryptedPrefs. The request is built right away but sent only when the Observable is subscribed,
 * and it blocks that thread. The reply's "response" object is mapped into a DataPassingModel.
 * "bottomline" supplies the total count and the average score, and each "reviews" entry becomes a
 * ReviewlistModel. Paging state comes back in the model: pagebumber for the next call, or is_end
 * when a page is empty.
 */
package ecommerce.privaza.shopify.reviews

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.model.integrations.DataPassingModel
import privaza.android.baselib.model.integrations.ReviewlistModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs

class ReviewsFetcher(private val productId: String, private val page: Int, private val perPage: Int, private val context: Context, private val type: String) {

    fun fetchReviews(): Observable<DataPassingModel> {

        val prefs = EncryptedPrefs(context, context.packageName)
        val customApiUrl: String?
        val accessToken: String?

        customApiUrl = prefs.getString(AppConfig.ServerConfig.BASE_URL, "")
        accessToken = prefs.getString("access_token", "")

        // For page 2 and perPage 5, the suffix reads
        // ?page=2&per_page=5&product_id=<id>&access_token=<token>.
        val restApiUrl = customApiUrl + "?page=$page&per_page=$perPage&product_id=$productId&access_token=$accessToken"

        // Sets one-minute connect, write and read timeouts, half the two minutes used when
        // submitting a review.
        val timeout = 1
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(timeout.toLong(), TimeUnit.MINUTES)
        clientBuilder.writeTimeout(timeout.toLong(), TimeUnit.MINUTES)
        clientBuilder.readTimeout(timeout.toLong(), TimeUnit.MINUTES)
        val client = clientBuilder.build()

        val request = okhttp3.Request.Builder().url(restApiUrl)
                .get()
                .addHeader("x-plobal-shop-url", AppConfig.ShopConfig.getMyshopify_domain())
                .addHeader("x-plobal-integration", type)
                .build()

        return Observable.create { subscriber ->
            executeRequest(client, request, this@ReviewsFetcher, subscriber)
        }
    }

    /**
     * Every field lookup uses the throwing get* accessors. A missing key in "response", in
     * "bottomline" or in any single review aborts the whole page and goes to onError. A non-2xx
     * status also ends in onError, with an empty-message Throwable.
     */
    private fun executeRequest(client: OkHttpClient, request: okhttp3.Request, fetcher: ReviewsFetcher,
                               subscriber: ObservableEmitter<DataPassingModel>) {
        try {
            val response: Response = client.newCall(request).execute()
            var isSuccessful = response.isSuccessful
            if (isSuccessful) {
                val jsonData: String = response.body!!.string()
                var dataModel: DataPassingModel? = null
                val reviewlist = ArrayList<ReviewlistModel>()
                val `object` = JSONObject(jsonData)
                val response = `object`.getJSONObject("response")
                val reviews: JSONArray
                val bottomLine: JSONObject
                reviews = response.getJSONArray("reviews")
                dataModel = DataPassingModel()
                var review: JSONObject
                var id: String
                var score: Int
                var votes_up: Int
                var votes_down: Int
                var content: String
                var title: String
                var created_at: String
                var product_id: String
                var display_name: String
                // The totals are filled even for an empty page, so a caller that has reached the
                // end still gets the count and the average.
                bottomLine = response.getJSONObject("bottomline")
                dataModel.totalreview = bottomLine.getInt("total_review")
                dataModel.avgreview = bottomLine.getDouble("average_score")

                for (i in 0..reviews.length() - 1) {
                    review = reviews.getJSONObject(i)
                    id = review.getString("id")
                    score = review.getInt("score")
                    votes_up = review.getInt("votes_up")
                    votes_down = review.getInt("votes_down")
                    content = review.getString("content")
                    title = review.getString("title")
                    created_at = review.getString("created_at")
                    product_id = review.getString("product_id")
                    val user = review.getJSONObject("user")
                    // display_name comes from the nested "user" object of each review, not from
                    // the review itself.
                    display_name = user.getString("display_name").toString()
                    reviewlist.add(ReviewlistModel(id, score, votes_up, votes_down, content, title, created_at, product_id, display_name))

                }
                // A non-empty page 3 sets pagebumber to 4 for the next request. An empty page sets
                // is_end and leaves pagebumber and reviewlistModels unset.
                if (reviewlist.size > 0) {
                    dataModel.pagebumber = fetcher.page + 1
                    dataModel.reviewlistModels = reviewlist
                } else {
                    dataModel.is_end = true
                }

                // processResponse returns the model it is given, so a parsed page is emitted
                // through onNext.
                dataModel?.let {
                    val processed = fetcher.processResponse(it)
                    processed?.let {
                        subscriber.onNext(it)
                    } ?: apply { isSuccessful = false }
                } ?: apply { isSuccessful = false }
            }
            if (!isSuccessful) {
                subscriber.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }


    fun processResponse(response: DataPassingModel): DataPassingModel {
        return response
    }
}
