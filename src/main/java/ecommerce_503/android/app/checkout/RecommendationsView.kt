/*
 * Builds product recommendation strips inside parentView for one product. start requests a remote
 * config and keeps its integration list; when the config holds a reviews object, it also keeps a
 * ShopHelper and metafield identifiers built from it. When that stream completes, each integration
 * of type shopify_recommendation, YouMayLike or nosto gets an inflated horizontal strip, which is
 * stored on the model's detailsObject and added to parentView, and a product fetch starts for it.
 * One inner observer per source hides the strip's progress area, binds a ProductGridAdapter and
 * removes the strip on failure. Where identifiers exist, products are then enriched through
 * ShopHelper and the adapter redrawn.
 */
package ecommerce_503.android.app.checkout

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.shopify.buy3.Storefront

import ecommerce.privaza.shopify.buy3.products.RecommendationFetcher
import ecommerce.privaza.shopify.common.GetConfigHandler
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.limespot.YouMayLikeRequest
import ecommerce.privaza.shopify.related.RelatedProductsRepository

import ecommerce_503.android.app.R
import ecommerce_503.android.app.adapters.ProductGridAdapter

import io.reactivex.observers.DisposableObserver
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import org.json.JSONObject

import privaza.android.baselib.callback.TaskListener
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.prefs.PlobalFunctions

/**
 * source goes to the config and Shopify recommendation requests, and mproductId to the Shopify and
 * nosto fetches. config is read only by the nosto fallback. compositeDisposable is passed only to
 * the Shopify metafield fetch.
 */
class RecommendationsView(
        val context: Context,
        private val source:String,
        val config : PlobalFunctions?,
        val parentView: LinearLayout,
        private val layoutInflater: LayoutInflater,
        private val mproductId: String,
        val compositeDisposable: CompositeDisposable

) {

    /**
     * Reviews settings taken from the config's object3 and handed to every ProductGridAdapter; it
     * stays null when the config has no reviews entry.
     */
    private var reviews: JSONObject? = null
    /**
     * Assigned in the same step as metafieldIdentifiers, and only when reviews are configured;
     * otherwise it is null, so each metafield fetch below first checks it or the identifier list.
     */
    private var productLoader: ShopHelper? = null
    /**
     * Built from the reviews object alone. A null or empty list skips normal metafield enrichment,
     * and only the nosto fallback acts on that case.
     */
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier>? = null
    /**
     * Integrations from the config's object2; strips are added to parentView in this list's order.
     */
    private var integrations: ArrayList<IntegrationsModel>? = null

    /**
     * Strips appear only after the config stream completes, because rendering runs from its
     * onComplete; an error there leaves parentView as it was.
     */
    fun start() {
        fetchConfig()
    }


    /**
     * The request runs on the io scheduler and results arrive on the main thread, so the field
     * writes in onNext and the view work in renderIntegrations both happen on the main thread.
     */
    private fun fetchConfig() {
        GetConfigHandler(
                context.applicationContext,
                source,
                JSONObject()
        )
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : DisposableObserver<ConfigModel>() {
                    override fun onNext(configModel: ConfigModel) {
                        if (configModel.object1 != null) {
                        }
                        if (configModel.object2 != null) {
                            integrations = configModel.object2 as ArrayList<IntegrationsModel>?
                        }
                        if (configModel.object1 == null) {
                            configModel.object2
                        }
                        // object3 is expected to be a JSONObject. A failed cast or a missing key
                        // drops into the catch with reviews, productLoader and
                        // metafieldIdentifiers unchanged, and rendering still proceeds without
                        // enrichment.
                        try {
                            val `object` = configModel.object3 as JSONObject
                            if (!`object`.isNull("reviews")) {
                                reviews = `object`.getJSONObject("reviews")
                                if (reviews != null) {
                                    // productLoader is set before the identifiers are built, so if
                                    // building throws, productLoader exists while
                                    // metafieldIdentifiers stays null; the nosto fallback relies
                                    // on that combination.
                                    productLoader = ShopHelper.getInstance()
                                    // The builder receives a one-element list that holds the
                                    // reviews object.
                                    metafieldIdentifiers = ProductUtils.buildMetafieldIdentifiers(arrayListOf(reviews!!))
                                }
                            }
                        } catch (e: Exception) {
                        }

                    }

                    override fun onError(e: Throwable) {}

                    // Rendering waits for completion rather than onNext, so it uses the
                    // integrations stored by the last onNext.
                    override fun onComplete() {
                        renderIntegrations()
                    }
                })
    }


    /**
     * Does nothing when the integration list is null or empty, which leaves parentView's current
     * children in place. Otherwise it clears parentView first, so strips from an earlier render
     * are replaced rather than added to.
     */
    private fun renderIntegrations() {
        if (integrations != null) {
            if (integrations!!.size > 0) {
                parentView.removeAllViews()
                // The try wraps the whole loop: an exception from one integration stops the
                // remaining ones, while strips already added stay in parentView.
                try {
                    for (model in integrations!!) {
                        var integrationView: View? = null
                        // Types other than the three below leave integrationView null, so nothing
                        // is added for them.
                        when (model.type) {
                            "shopify_recommendation" -> {
                                val direction = "vertical"
                                integrationView = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null)
                                val shopify_tv: TextView = integrationView.findViewById(R.id.horizontal_scroll_products_textView) as TextView
                                shopify_tv.text = model.label
                                // The fetch options travel in a ConfigModel: object1 holds the
                                // metafield identifiers, which may be null, and object2 holds
                                // extra_details only when it is non-empty.
                                val configModel = ConfigModel()
                                configModel.object1 = metafieldIdentifiers
                                if (!TextUtils.isEmpty(model.extra_details)) {
                                    configModel.object2 = model.extra_details
                                }
                                // The fetch starts before the strip is stored and added below.
                                // Results are delivered to the main thread, which is busy running
                                // this loop, so detailsObject is already set when the observer
                                // reads it.
                                RecommendationFetcher(SDKUtility.graphClient(), context, source, true)
                                        .fetchRecommendations(mproductId, configModel)
                                        .toObservable()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(ShopifyRecommendationObserver(model, direction))
                            }

                            "YouMayLike" -> {
                                integrationView = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null)
                                val youMayLikeProductName: TextView = integrationView.findViewById(R.id.horizontal_scroll_products_textView) as TextView
                                youMayLikeProductName.text = model.label
                                val youMayLikeProgressLayout = integrationView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout) as RelativeLayout
                                val youMayLikeHeaderLayout = integrationView.findViewById(R.id.horizontal_scroll_products_header_relativeLayout) as RelativeLayout
                                val youMayLikeRecyclerView = integrationView.findViewById(R.id.horizontal_scroll_products_recyclerView) as RecyclerView
                                youMayLikeRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                youMayLikeRecyclerView.setHasFixedSize(true)
                                val youMayLikeContentLayout = integrationView.findViewById(R.id.horizontal_scroll_products_relativeLayout) as RelativeLayout
                                val youMayLikeImageView = integrationView.findViewById(R.id.horizontal_scroll_products_imageView) as ImageView
                                // YouMayLikeRequest gets its inputs in a Bundle: a fixed tag, the
                                // integration type, the whole model under the integrations key,
                                // and the checkout screen as the analytics source. The model must
                                // be Serializable, or the cast throws into the loop's catch.
                                val youMayLike = Bundle()
                                youMayLike.putString("TAG", "LIMESPOT")
                                youMayLike.putString(context.getString(R.string.type), model.type)
                                youMayLike.putSerializable(context.resources.getString(R.string.integrations), model as Serializable)
                                youMayLike.putString(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.tag_analytics_checkout))
                                // This request is subscribed on a new thread rather than io; its
                                // results still arrive on the main thread.
                                YouMayLikeRequest(context.applicationContext, youMayLike, model.type)
                                        .fetchProducts()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribe(YouMayLikeObserver(model, youMayLikeProgressLayout, youMayLikeContentLayout, youMayLikeRecyclerView))
                            }
                            "nosto" -> {
                                integrationView = layoutInflater.inflate(R.layout.horizontal_scroll_products_view, null)
                                val nostoProductName: TextView = integrationView.findViewById(R.id.horizontal_scroll_products_textView) as TextView
                                nostoProductName.text = model.label
                                val nostoProgressLayout = integrationView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout) as RelativeLayout
                                val nostoHeaderLayout = integrationView.findViewById(R.id.horizontal_scroll_products_header_relativeLayout) as RelativeLayout
                                val nostoRecyclerView = integrationView.findViewById(R.id.horizontal_scroll_products_recyclerView) as RecyclerView
                                nostoRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                nostoRecyclerView.setHasFixedSize(true)
                                val nostoContentLayout = integrationView.findViewById(R.id.horizontal_scroll_products_relativeLayout) as RelativeLayout
                                val nostoImageView = integrationView.findViewById(R.id.horizontal_scroll_products_imageView) as ImageView
                                // nosto integrations must carry extra_details, because a null
                                // value throws here and ends the loop. model.value is passed along
                                // with the product id.
                                RelatedProductsRepository(context, Bundle(), "", mproductId, model.extra_details!!, model.value)
                                        .fetchRelated()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(NostoObserver(model, nostoProgressLayout, nostoContentLayout, nostoRecyclerView, integrationView))
                            }
                        }

                        // detailsObject ties the model to its strip, so the observers can find the
                        // strip's child views or remove the strip from parentView.
                        if (integrationView != null) {
                            model.detailsObject = integrationView
                            parentView.addView(integrationView)
                        }
                    }
                } catch (e: Exception) {
                    e.message
                }

            }
        }
    }


    /**
     * Binds Shopify recommendations into the strip it finds through model.detailsObject;
     * orientation comes from renderIntegrations and is passed to the adapter.
     */
    inner class ShopifyRecommendationObserver(private val model: IntegrationsModel, private val orientation: String) : DisposableObserver<ArrayList<ProductModel>>() {
        override fun onNext(productModelArrayList: ArrayList<ProductModel>) {
            bindProducts(productModelArrayList)
        }

        /**
         * The progress area is hidden in every case. A non-empty list shows the content area and
         * binds a horizontal grid, while an empty list removes the whole strip. A detailsObject
         * that is not a View ends up in the catch.
         */
        private fun bindProducts(productModelArrayList: ArrayList<ProductModel>) {
            try {
                val view = model.detailsObject as View
                val recyclerProgressBar = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout) as RelativeLayout
                recyclerProgressBar.visibility = View.GONE
                if (productModelArrayList.size > 0) {
                    val Content_relativeLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout) as RelativeLayout
                    Content_relativeLayout.visibility = View.VISIBLE
                    val bundle_recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView) as RecyclerView
                    bundle_recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    bundle_recyclerView.setHasFixedSize(true)
                    val productGridAdapter = ProductGridAdapter(context, productModelArrayList, orientation, context.getString(R.string.tag_analytics_pdp), reviews, true)
                    bundle_recyclerView.adapter = productGridAdapter
                    // productLoader is non-null whenever the list is non-empty, because
                    // fetchConfig assigns the loader first. This is the only fetch that passes
                    // compositeDisposable.
                    if (metafieldIdentifiers != null && metafieldIdentifiers!!.size > 0) {
                        productLoader!!.fetchMetafieldsForProducts(context, productModelArrayList, compositeDisposable, true, false, metafieldIdentifiers, ShopifyRefreshCallback(productGridAdapter))
                    }
                } else {
                    parentView.removeView(view)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Failure hides the progress area and removes the strip from parentView.
         */
        override fun onError(throwable: Throwable) {
            try {
                val view = model.detailsObject as View
                val recyclerProgressBar = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout) as RelativeLayout
                recyclerProgressBar.visibility = View.GONE
                parentView.removeView(view)
            } catch (e: Exception) {
            }

        }

        override fun onComplete() {}


        /**
         * Redraws the whole grid once metafields arrive; a failed fetch leaves the grid as it was
         * first bound.
         */
        internal inner class ShopifyRefreshCallback(private val adapter: ProductGridAdapter?) : TaskListener {
            override fun onTaskCompleted(response: Any) {
                adapter?.notifyDataSetChanged()
            }

            override fun onTaskFailed(response: Any) {

            }
        }
    }


    /**
     * Receives a Bundle rather than a list and gets its views from renderIntegrations instead of
     * looking them up. Unlike the other observers, it keeps the strip when the list is empty.
     */
    inner class YouMayLikeObserver(private val model: IntegrationsModel, private val progressLayout: RelativeLayout, private val contentLayout: RelativeLayout, private val recyclerView: RecyclerView) : Observer<Bundle> {

        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(bundle: Bundle) {
            bindBundle(bundle)
        }

        private fun bindBundle(bundle: Bundle) {
            try {
                val view = model.detailsObject as View
                progressLayout.visibility = View.GONE
                // The list is stored under the key from R.string.list. If it is absent, !! throws
                // into the catch, leaving the strip with its progress area hidden and no adapter.
                val productModels = bundle.getParcelableArrayList<ProductModel>(context.getString(R.string.list))!!
                contentLayout.visibility = View.VISIBLE
                // This adapter gets the application context, the integration type and the checkout
                // analytics tag.
                val productGridAdapter = ProductGridAdapter(context.applicationContext, productModels, model.type, context.getString(R.string.tag_analytics_checkout), reviews, false)
                recyclerView.adapter = productGridAdapter
                if (metafieldIdentifiers != null && metafieldIdentifiers!!.size > 0) {
                    // The safe call skips the fetch when no loader exists; no disposable container
                    // is passed.
                    productLoader?.fetchMetafieldsForProducts(
                            context.applicationContext,
                            productModels,
                            null,
                            true,
                            false,
                            metafieldIdentifiers,
                            YouMayRefreshCallback(productGridAdapter)
                    )
                }
            } catch (e: Exception) {
            }

        }

        /**
         * Failure removes the strip found through detailsObject.
         */
        override fun onError(e: Throwable) {
            try {
                val view = model.detailsObject as View
                parentView.removeView(view)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

        override fun onComplete() {}

        /**
         * Redraws the grid after metafields load; failures are ignored.
         */
        internal inner class YouMayRefreshCallback(private val adapter: ProductGridAdapter?) : TaskListener {
            override fun onTaskCompleted(response: Any) {
                adapter?.notifyDataSetChanged()
            }

            override fun onTaskFailed(response: Any) {

            }
        }
    }


    /**
     * Removes the strip in two ways: through rootView on error and through detailsObject on an
     * empty result. renderIntegrations sets both to the same view.
     */
    inner class NostoObserver
    (private val model: IntegrationsModel, private val progressLayout: RelativeLayout, private val contentLayout: RelativeLayout, private val recyclerView: RecyclerView, private val rootView: View) : Observer<ArrayList<ProductModel>> {


        override fun onSubscribe(d: Disposable) {

        }

        override fun onNext(productModelArrayList: ArrayList<ProductModel>) {
            bindProducts(productModelArrayList)
        }

        // Unlike the other observers, this one has no try block.
        private fun bindProducts(productModelArrayList: ArrayList<ProductModel>) {
            val view = model.detailsObject as View
            progressLayout.visibility = View.GONE
            if (productModelArrayList.size > 0) {
                contentLayout.visibility = View.VISIBLE
                val productGridAdapter = ProductGridAdapter(context, productModelArrayList, model.type, context.getString(R.string.tag_analytics_pdp), reviews, false)
                recyclerView.adapter = productGridAdapter

                // True for a null or empty list. It selects either the normal metafield fetch or
                // the fallback below, and at most one of them runs.
                val isIdsMissing = metafieldIdentifiers == null || metafieldIdentifiers!!.size <= 0

                if (!isIdsMissing) {
                    if (productLoader != null) {
                        productLoader!!.fetchMetafieldsForProducts(
                                context.applicationContext,
                                productModelArrayList,
                                null,
                                true,
                                false,
                                metafieldIdentifiers,
                                NostoRefreshCallback(productGridAdapter)
                        )
                    }
                }
                // Without metafield identifiers, Shopify-sourced stores still load product details
                if (isIdsMissing) {
                    // A view built without PlobalFunctions asks the shared instance.
                    if ((config ?: PlobalFunctions.getInstance(context)).isShopifySourced && productLoader != null) {
                        // This runs only when reviews were configured but no identifiers resulted,
                        // since productLoader is otherwise null. It differs from the normal call
                        // only in passing true as the fifth argument, along with the null or empty
                        // identifier list.
                        productLoader!!.fetchMetafieldsForProducts(
                                context.applicationContext,
                                productModelArrayList,
                                null,
                                true,
                                true,
                                metafieldIdentifiers,
                                NostoFallbackRefreshCallback(productGridAdapter)
                        )
                    }
                }

            } else {
                // An empty result removes the strip, so no blank section remains.
                parentView.removeView(view)
            }
        }

        // Failure hides the progress area and removes the strip from parentView.
        override fun onError(e: Throwable) {
            progressLayout.visibility = View.GONE
            parentView.removeView(rootView)
        }

        override fun onComplete() {}


        // Redraws the grid after metafields load for the normal identifier fetch.
        internal inner class NostoRefreshCallback(private val adapter: ProductGridAdapter?) : TaskListener {
            override fun onTaskCompleted(response: Any) {
                adapter?.notifyDataSetChanged()
            }

            override fun onTaskFailed(response: Any) {

            }
        }

        // Redraws the grid after the fallback fetch completes; failures leave the grid unchanged.
        internal inner class NostoFallbackRefreshCallback(private val adapter: ProductGridAdapter?) : TaskListener {
            override fun onTaskCompleted(response: Any) {
                adapter?.notifyDataSetChanged()
            }

            override fun onTaskFailed(response: Any) {

            }
        }
    }
}
