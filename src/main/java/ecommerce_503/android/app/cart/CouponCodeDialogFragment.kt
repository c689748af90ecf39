/*
 * Bottom sheet where the user types a coupon code and applies it for the cart page. The apply
 * button checks the input, then network availability, then locks the form and hands the code to
 * the cart listener's applyCouponCode. The result comes back from outside: the cart side calls
 * showCouponCodeFailure to unlock the form with an error, or closeDialog to dismiss it. Dismissing
 * clears the form, and the view binding exists only between onCreateView and onDestroyView.
 */
package ecommerce_503.android.app.cart

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ecommerce_503.android.app.R
import ecommerce_503.android.app.binding.CouponDialogBinding
import ecommerce_503.android.app.checkout.CrashReporter
import ecommerce_503.android.app.view.ErrorSpan
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.api.ConnectivityHelper

/**
 * The cart listener is taken in the constructor. A sheet the system recreates (rotation, restored
 * process) comes through the no-arg one and finds its listener in the cart page that shows it in
 * its child fragment manager.
 */
class CouponCodeDialogFragment(private val listener: CartActionListener?) : BottomSheetDialogFragment() {

    constructor() : this(null)

    /**
     * Evaluated on every access, so a recreated sheet picks up the parent fragment it is currently
     * attached to; the cast throws if that parent is missing or doesn't implement
     * CartActionListener.
     */
    val shoppingCartItemListener: CartActionListener
        get() = listener ?: parentFragment as CartActionListener


    private var _binding: CouponDialogBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private lateinit var checkNetworkStatus: ConnectivityHelper

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the root itself and the framework
        // attaches it.
        _binding = CouponDialogBinding.inflate(inflater, container, false)
        checkNetworkStatus = ConnectivityHelper.getInstanceCheckNetworkStatus(requireActivity().applicationContext)
        // The fragment manager also calls onViewCreated after this returns, so the setup runs
        // twice; each step only sets values or replaces the click listener, so the second run ends
        // in the same state.
        onViewCreated(binding.root, savedInstanceState)
        return binding.root

    }

    /**
     * Once shown, the sheet opens fully expanded at its content height, and skipCollapsed makes a
     * downward drag hide it instead of stopping half-open.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        (dialog as BottomSheetDialog).setOnShowListener {
            val bottomSheetDialog = it as BottomSheetDialog
            // Material's bottom sheet container id; the cast throws if the dialog has no such
            // view.
            val parentLayout = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            parentLayout.let { bSheet ->
                BottomSheetBehavior.from(bSheet).state = BottomSheetBehavior.STATE_EXPANDED
                BottomSheetBehavior.from(bSheet).skipCollapsed = true
                BottomSheetBehavior.from(bSheet).isFitToContents = true
            }
        }
        return dialog
    }

    override fun onViewCreated(dialog: View, savedInstanceState: Bundle?) {
        binding.title.text = getString(R.string.offer_title_coupon)
        // Prefills the saved coupon and puts the cursor after its last character.
        if (!TextUtils.isEmpty(AppConfig.couponCode)) {
            binding.couponEditText.setText(AppConfig.couponCode)
            binding.couponEditText.setSelection(binding.couponEditText.text!!.length)
        }
        binding.couponLayout.hint = getString(R.string.offer_hint_coupon)
        with(binding.applyButton) {
            text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
            isAllCaps = true
            // Checks run in order: empty input first, then network, and the listener is called
            // only when both pass.
            setOnClickListener {
                try {
                    CrashReporter.logMessage("CarPg-showApplyCouponDialog-tv_proceed_button")
                    shoppingCartItemListener.performHapticFeedbackOnView(it, true)
                    val couponCode = binding.couponEditText.text.toString().trim()
                    if (couponCode.isEmpty()) {
                        binding.couponLayout.isErrorEnabled = true
                        val errorString = SpannableString(getString(R.string.offer_empty_coupon))
                        // The span covers the whole message, from 0 to its length, so ErrorSpan
                        // colours all of it with AppConfig.errorColor.
                        errorString.setSpan(
                                ErrorSpan(AppConfig.errorColor),
                                0,
                                errorString.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        binding.couponLayout.error = errorString
                        shoppingCartItemListener.performHapticFeedbackOnView(binding.couponLayout, true)
                    } else {
                        if (!checkNetworkStatus.isNetworkAvailable()) {
                            binding.couponLayout.isErrorEnabled = true
                            val errorString = SpannableString(getString(R.string.internet_unavailble))
                            errorString.setSpan(
                                    ErrorSpan(AppConfig.errorColor),
                                    0,
                                    errorString.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            binding.couponLayout.setError(errorString)
                            shoppingCartItemListener.performHapticFeedbackOnView(binding.couponLayout, true)
                        } else {
                            // Clears any earlier error before the request, so a failed attempt's
                            // message doesn't stay under a loading spinner.
                            binding.couponLayout.error = ""
                            binding.couponLayout.isErrorEnabled = false
                            binding.progressBar.visibility = View.VISIBLE
                            // INVISIBLE rather than GONE keeps the button's space, so the sheet
                            // doesn't change height while the progress bar shows.
                            binding.applyButton.visibility = View.INVISIBLE
                            binding.couponEditText.isEnabled = false
                            shoppingCartItemListener.performHapticFeedbackOnView(binding.couponLayout)
                            shoppingCartItemListener.applyCouponCode(couponCode)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Error", e.message!!)
                }

            }
        }
    }

    /**
     * Undoes the loading state from the apply click: it re-enables the input, hides the progress
     * bar, and shows the failure message. The isAdded check skips all of this once the fragment is
     * detached.
     */
    fun showCouponCodeFailure() {
        if (this.isAdded) {
            val errorString = SpannableString(getString(R.string.msg_apply_coupon_failure))
            shoppingCartItemListener.performHapticFeedbackOnView(binding.couponLayout, true)
            errorString.setSpan(
                    ErrorSpan(AppConfig.errorColor),
                    0,
                    errorString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.couponLayout.setError(errorString)
            binding.couponLayout.isErrorEnabled = true
            binding.couponEditText.isEnabled = true
            binding.progressBar.visibility = View.GONE
            binding.applyButton.visibility = View.VISIBLE
        }
    }

    /**
     * Dismisses only while the fragment is attached; onDismiss then resets the form.
     */
    fun closeDialog() {
        if (this.isAdded) {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        refreshDialog()
    }

    /**
     * Clears the typed code, so the next show starts from AppConfig.couponCode again if one is
     * set.
     */
    private fun refreshDialog() {
        binding.couponLayout.isErrorEnabled = false
        binding.couponEditText.setText("")
        binding.couponEditText.isEnabled = true
        binding.progressBar.visibility = View.GONE
        binding.applyButton.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reading binding throws until onCreateView runs again.
        _binding = null
    }

}
