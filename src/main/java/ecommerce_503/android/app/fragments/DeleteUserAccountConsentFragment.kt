/*
 * Shows a bottom-sheet dialog that asks the user to confirm deleting their account. The layout is
 * inflated through a view binding and given a slide-in window animation. Pressing confirm can give
 * haptic feedback, then notifies the hosting activity or, failing that, the parent fragment
 * through DeleteAccountListener, and finally closes the dialog.
 */
package ecommerce_503.android.app.fragments

import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.BaseActivity
import ecommerce_503.android.app.binding.DeleteAccountConsentBinding

class DeleteUserAccountConsentFragment : PlobalBaseBottomSheetDialogFragment() {

    private lateinit var binding: DeleteAccountConsentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DeleteAccountConsentBinding.inflate(inflater, container, false)
        val view = binding.root
        dialog?.window?.setWindowAnimations(R.style.bottom_dialog_animation)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnConfirm.setOnClickListener {
            // Haptic feedback needs the activity flag to be exactly true, so null counts as off,
            // and API level R or higher, which already satisfies the O_MR1 check.
            if ((activity as BaseActivity).isHapticEnabled == true
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            ) {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
            }
            (activity as? DeleteAccountListener)?.deleteAccount() ?: (parentFragment as? DeleteAccountListener)?.deleteAccount()
            // The dialog closes whether or not a listener was found, so with no listener the
            // dialog simply closes.
            dismiss()
        }
    }

    /**
     * Implemented by the host activity or parent fragment to carry out the deletion once the user
     * confirms.
     */
    interface DeleteAccountListener {
        fun deleteAccount()
    }

    companion object {
        fun newInstance(): DeleteUserAccountConsentFragment {
            return DeleteUserAccountConsentFragment()
        }
    }
}
