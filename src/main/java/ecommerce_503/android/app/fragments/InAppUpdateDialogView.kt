/*
 * Custom LinearLayout that shows the in-app update dialog and lets the user start a Play Core app
 * update from it. On construction it inflates the layout into itself, creates an AppUpdateManager
 * from the application context and wires up the update button. A click fetches the current update
 * info asynchronously. The update flow starts only if that fetch succeeds and only when the view's
 * context is an Activity.
 */
package ecommerce_503.android.app.fragments

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce_503.android.app.R

class InAppUpdateDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var btnUpdate: Button
    private lateinit var appUpdateManager: AppUpdateManager

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_inappupdate, this, true)
        // Initialize the AppUpdateManager
        appUpdateManager = AppUpdateManagerFactory.create(context.applicationContext)
        // Must run after inflation, because it looks up btn_update in the inflated view.
        bindButton(view)
    }

    private fun bindButton(view: View) {
        btnUpdate = view.findViewById(R.id.btn_update)

        btnUpdate.setOnClickListener {
            // Fetch the latest app update information when the update button is clicked
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                startUpdateFlow(appUpdateInfo)
            }
        }
    }

    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo) {
        try {
            if (context is Activity) {
                // The click event is logged before the update is requested, so it is sent even if
                // the update call then throws.
                PAEventLogger.getInstance(context)
                    .sendInAppUpdateClickedEvent(
                        context as Activity,
                        "Profile",
                        34L
                    )
                // Update type 0 is AppUpdateType.FLEXIBLE. The outcome reaches the activity's
                // onActivityResult with request code 4244.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    0,
                    (context as Activity),
                    4244
                )
            }
        } catch (ex: Exception) {
            // Failures are only printed, so a failed start leaves the dialog as it was.
            ex.printStackTrace()
        }
    }
}
