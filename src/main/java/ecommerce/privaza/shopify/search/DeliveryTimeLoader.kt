/*
 * Loads the delivery time slots for the date chosen in a local-delivery integration and stores
 * them back on that integration. fetchTimeSlots reads the endpoint and selected_date from the
 * integration's detailsObject, which must be a CartLocalDeliveryModel or the cast throws. It then
 * makes a blocking GET on the caller's thread and passes the body to parseTimeSlots. The parser
 * writes its list into the same CartLocalDeliveryModel's timeListArrayList and also returns it, so
 * the integration model is shared state that this class changes. There is no Observable here:
 * network exceptions reach the caller directly.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.AppResources
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.Logger

class DeliveryTimeLoader (private var context: Context?,private val integrationsModel: IntegrationsModel){

    fun fetchTimeSlots():  Pair<Boolean,ArrayList<String>?>?{
        val temp = integrationsModel.detailsObject as CartLocalDeliveryModel
        // The shop domain and date are put into the query without encoding, after the
        // integration's own URL.
        val uPDATED_URL = "${temp.url}?url=${AppConfig.instance.myshopify_domain}&date=${temp.selected_date}"
        Logger.log("Customer URL", uPDATED_URL)
        val client = OkHttpClient()
        val request = Request.Builder().url(uPDATED_URL).get().build()
        // Blocks the current thread and may throw; nothing in this method catches that.
        val response = client.newCall(request).execute()
        val isSuccess = response.isSuccessful
        if (isSuccess) {
            val result = parseTimeSlots(response.body!!.string())
            // Possible results are null for a non-2xx status, (true, list) when parsing worked,
            // and (false, null) when parseTimeSlots returned null.
            return if(result!=null) Pair(isSuccess,result)
            else Pair(false, result)
        }
        return null
    }

    fun parseTimeSlots(dataResponse: String?) : ArrayList<String>?{
        val timeList: ArrayList<String> = ArrayList()
        try {
            if (!TextUtils.isEmpty(dataResponse) ) {
                // The body must be a top-level JSON array; each element is read as a string, so
                // ["9-11","11-13"] becomes a two-entry list.
                val rootObject = JSONArray(dataResponse)

                if (rootObject.length()>0){
                    for (i in 0 until rootObject.length()) {
                        timeList.add(rootObject.getString(i))
                    }
                    (integrationsModel.detailsObject as CartLocalDeliveryModel).timeListArrayList=timeList
                    return timeList
                }else{
                    // no slots returned: the list holds a single placeholder entry
                    timeList.add(this.context!!.getString(AppResources.StringIds.no_time_slots))
                    (integrationsModel.detailsObject as CartLocalDeliveryModel).timeListArrayList=timeList
                    return timeList
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            ErrorReportTask(context, e,AppConfig.instance.app_id,"",javaClass.simpleName).execute()
        }
        // Reached for a null or empty body, and after a parse failure (such as a JSON object
        // instead of an array) has been reported.
        return null
    }

    companion object{
        private val TAG = DeliveryTimeLoader::class.java.simpleName
    }
}
