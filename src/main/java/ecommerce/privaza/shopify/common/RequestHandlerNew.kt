/*
 * Runs a ProductListFetcher over a list of product models in the background and reports the result
 * to a TaskListener on the Android main thread. Each method subscribes on the io scheduler,
 * observes on the main thread and adds the subscription to the caller's CompositeDisposable so the
 * caller can cancel it. A null or empty list returns at once without any callback. Success hands
 * the fetched list to onTaskCompleted, while an error hands the original input list to
 * onTaskFailed.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.buy3.products.ProductListFetcher
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import privaza.android.baselib.callback.TaskListener
import privaza.android.baselib.model.ProductModel

object RequestHandlerNew {
    /**
     * Uses the metafieldsSourceScreen resource as the source screen and passes the metafield
     * identifiers through to the fetcher.
     */
    fun fetchMetafieldsForIntegrations(context: Context,productModels: ArrayList<ProductModel>?,compositeDisposable: CompositeDisposable?,includeImage:Boolean, includeReviewData:Boolean,metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier>?, taskStatusCallback: TaskListener?){

        if(productModels != null && productModels.size > 0){
             val productListFetcher = ProductListFetcher(SDKUtility.graphClient(),context, context.getString(AppResources.StringIds.metafieldsSourceScreen),includeImage,includeReviewData,metafieldIdentifiers)

             productListFetcher.fetchProducts(productModels)
                     .toObservable()
                     .subscribeOn(Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(object : Observer<ArrayList<ProductModel>> {
                         override fun onSubscribe(d: Disposable) {

                             // With a null CompositeDisposable the subscription is not tracked and
                             // the caller cannot dispose it.
                             compositeDisposable?.let {
                                 it.add(d)
                             }

                         }

                         override fun onError(throwable: Throwable) {
                             taskStatusCallback?.onTaskFailed(productModels)
                         }

                         // This parameter shadows the input list, so the listener receives the
                         // fetched models; an exception thrown by the listener is swallowed here
                         // rather than escaping onNext.
                         override fun onNext(productModels: ArrayList<ProductModel>) {
                             try {
                                 taskStatusCallback?.onTaskCompleted(productModels)
                             }catch (ex:Exception){

                             }
                         }

                         override fun onComplete() {

                         }

                     })
         }


    }

    /**
     * Same flow without metafield identifiers and with the source screen supplied by the caller.
     * The signature takes includeReviewData before includeImage while the fetcher takes
     * includeImage first, and the call reorders them.
     */
    fun fetchProductVariantPriceForIntegrations(context: Context,productModels: ArrayList<ProductModel>?,sourceScreen:String,compositeDisposable: CompositeDisposable?,includeReviewData:Boolean, includeImage:Boolean, taskStatusCallback: TaskListener?){

        if(productModels != null && productModels.size > 0){
            val productListFetcher = ProductListFetcher(SDKUtility.graphClient(),context, sourceScreen,includeImage,includeReviewData)
            productListFetcher.fetchProducts(productModels)
                    .toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ArrayList<ProductModel>> {
                        override fun onSubscribe(d: Disposable) {

                            compositeDisposable?.let {
                                it.add(d)
                            }

                        }

                        override fun onError(throwable: Throwable) {
                            taskStatusCallback?.onTaskFailed(productModels)
                        }

                        override fun onNext(productModels: ArrayList<ProductModel>) {
                            try {
                                taskStatusCallback?.onTaskCompleted(productModels)
                            }catch (ex:Exception){

                            }
                        }

                        override fun onComplete() {

                        }

                    })
        }


    }
}
