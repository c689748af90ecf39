package ecommerce_503.android.app.fragments

import io.a.f.a_2
import privaza.android.baselib.model.ConfigModel

/**
 * Each configuration emission is passed to onConfigReceived, which does nothing. Errors and
 * completion are also ignored.
 */
class ConfigObserver internal constructor() : a_2<ConfigModel>() {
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
