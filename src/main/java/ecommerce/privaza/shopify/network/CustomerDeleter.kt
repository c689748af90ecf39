/*
 * Deletes the signed-in customer's account through the API and reports the outcome to a Messenger
 * owned by the caller. deleteCustomer posts the current customer's id to the customer-delete
 * endpoint and runs the request on a new thread, with results handled on the main thread. A
 * success reply sends a message flagged with REQUEST_STATUS and then starts a logout; any failure
 * goes through sendError with the same messageType.
 */
package ecommerce.privaza.shopify.network

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.api.DeleteRequest
import io.reactivex.functions.Consumer
import org.json.JSONObject
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.PlobalFunctions

class CustomerDeleter(
    private val messageType: Int,
    private var replyMessenger: Messenger?,
    private var context: Context?,
    private val sourceScreen:String,
    private val versionCode:String
) {
    private val sdkUtility: SDKUtility = SDKUtility.getInstance(context)

    fun delete() {
        deleteCustomer()
    }

    /**
     * Failures while building the request are sent to ErrorReportTask, and no reply message goes
     * to the caller in that case.
     */
    private fun deleteCustomer() {
        try {
            val api_base_url = PlobalFunctions.getInstance(context).getApiBaseUrl(context)
            val url = api_base_url+ "customer-delete"
            val requestBody = JSONObject()
            // Reads the customer from SDKUtility, so a customer must already be loaded before
            // delete is called.
            requestBody.put("customer_id", SDKUtility.getCustomer().id)
            val updateRequest=DeleteRequest(context, url,requestBody,versionCode)
            if(url.contains("previewapp",true))
            {
            }
            // The request runs on a new thread, and results come back on the Android main thread,
            // where the reply and the logout below then run.
            val deleteObservable =
                updateRequest.send().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
            val subscriber =
                deleteObservable.doOnNext(Consumer<JSONObject> { result->
                    if(!(result as JSONObject).optInt("error")
                            .equals(1) && (result as JSONObject).optInt("status").equals(200))
                    {
                        val msg: Message = Message.obtain(null, messageType)
                        val bundle = Bundle()
                        bundle.putString(context!!.resources.getString(AppResources.StringIds.key_message), (result as JSONObject).optString("message"))
                        bundle.putBoolean("REQUEST_STATUS", true)
                        msg.data = bundle
                        replyMessenger?.send(msg)
                        // The logout starts only after the success reply has been sent, and it
                        // uses the same Messenger and source screen.
                        LogoutHandler(23, replyMessenger, context, sourceScreen).logout()
                    }
                    else
                    {
                        sendError((result as JSONObject).optString("message"))
                    }

                }).doOnError(Consumer<Throwable> { error->
                    sendError((error as Throwable).message.toString());
                })
            // Subscribing starts the request; the error consumer here only prints, since doOnError
            // has already replied to the caller.
            subscriber.subscribe(Consumer<JSONObject> { result ->
            }, Consumer<Throwable> { error ->
                println("Error occurred: " + (error as Throwable).message)
            })
        }
        catch (e: Exception) {
            ErrorReportTask(context, e, AppConfig.instance.app_id, "", javaClass.simpleName)
        }
    }

    /**
     * Uses the same messageType as success; only the success reply carries REQUEST_STATUS true,
     * which is how the receiver tells the outcomes apart.
     */
    fun sendError(errorMessage: String) {
        try {
            val msg: Message = Message.obtain(null, messageType)
            val bundle = Bundle()
            bundle.putString(context!!.resources.getString(AppResources.StringIds.key_message), errorMessage)
            msg.data = bundle
            replyMessenger?.send(msg)
        } catch (e: Exception) {
            ErrorReportTask(context, e, AppConfig.instance.app_id, "", javaClass.simpleName)
        }
    }

}
