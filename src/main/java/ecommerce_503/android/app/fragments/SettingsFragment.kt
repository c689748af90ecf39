/*
 * Shows the settings screen, whose one control is a notification switch backed by
 * plobalFunctions.notificationSetting. onCreateView inflates the layout through data binding and
 * seeds the switch from a call with (false, false). It then attaches a listener that passes (true,
 * newState) to the same function and reports the new state to PAEventLogger. Finally it sets the
 * screen title and returns the bound root. Seeding happens before the listener is attached, so the
 * initial assignment does not fire it.
 */
package ecommerce_503.android.app.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce_503.android.app.R
import ecommerce_503.android.app.binding.FragmentSettingsBinding
import ecommerce_503.android.app.checkout.CrashReporter
import ecommerce_503.android.app.checkout.DataCallback

class SettingsFragment : PlobalBaseFragment() {

    private lateinit var fragmentSettingsBinding: FragmentSettingsBinding
    private var fragmentCommunication: DataCallback? = null

    companion object {
        /**
         * Prefix joined with the callback name in crash-report messages, for example
         * "Settings-onResume".
         */
        private val TAG = "Settings-"
    }

    override fun onCreateView(
        mInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        CrashReporter.logMessage("$TAG" + "onCreateView")

        fragmentSettingsBinding = DataBindingUtil.inflate(
                mInflater,
                R.layout.fragment_settings,
                container,
                false
        )

        fragmentSettingsBinding.notificationSwitch.isChecked =
            plobalFunctions.notificationSetting(false, false)

        fragmentSettingsBinding.notificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            plobalFunctions.notificationSetting(true, isChecked)
            PAEventLogger.getInstance(fragmentActivity as Context).setUsersNotification(
                fragmentActivity as Context,
                isChecked
            )
        }
        plobalFunctions.showTitle(getString(R.string.settings), activity as Context?)
        return fragmentSettingsBinding.root
    }

    override fun onResume() {
        CrashReporter.logMessage("$TAG" + "onResume")
        super.onResume()
    }

    private fun getConfig() {
    }

}
