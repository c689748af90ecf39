/*
 * Receives ConfigModel values from an RxJava stream as a disposable observer and hands each one to
 * onConfigReceived; errors and completion do nothing.
 */
package ecommerce_503.android.app.fragments

import io.reactivex.observers.DisposableObserver
import privaza.android.baselib.model.ConfigModel

class ConfigObserver internal constructor() : DisposableObserver<ConfigModel>() {
    override fun onNext(configModel: ConfigModel) {
        onConfigReceived(configModel)
    }

    override fun onError(e: Throwable) {

    }

    override fun onComplete() {

    }

    fun onConfigReceived(configModel: ConfigModel){

    }
}
