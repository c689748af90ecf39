/*
 * Background worker built on ListenableWorker. startWork reads four input entries without keeping
 * their values, and the two boolean reads default to false when absent. It then returns a future
 * from CallbackToFutureAdapter.
 */
package ecommerce_503.android.app.workmanager

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import ecommerce.privaza.shopify.common.PAEventLogger

class PollingWorkManager(
    private val appContext: Context, workerParams: WorkerParameters
) : ListenableWorker(appContext, workerParams) {

    private val tag = "PollingWorkManager"
    private var eventLogger: PAEventLogger = PAEventLogger.getInstance(appContext)

    override fun startWork(): ListenableFuture<ListenableWorker.Result> {
        inputData.getString("order_id")
        inputData.getString("checkout_payment_model")
        inputData.getBoolean("webViewCheckout", false)
        inputData.getBoolean("is_from_buy_now", false)

        // The returned future is left pending; the completer is never set
        return CallbackToFutureAdapter.getFuture { }
    }
}
