/*
 * Shows an inflated custom layout as the content of an indefinite Snackbar attached to the parent
 * view. createSnackbar builds the bar and wires its taps, and show builds a new bar on every call.
 * Tapping the bar or the main_layout view only dismisses it. The update or install button first
 * passes the tap to the callback and then dismisses.
 */
package ecommerce_503.android.app.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar
import ecommerce_503.android.app.R

class InAppUpdateDialog(
    private val activity: Activity,
    private val layoutRes: Int,
    private val parent: View,
    private val callback: View.OnClickListener,
) {

    companion object{
        private fun onSnackbarClick(snackbar: Snackbar, view: View){
            snackbar.dismiss()
        }

        private fun onMainLayoutClick(snackbar: Snackbar, view: View){
            snackbar.dismiss()
        }

        private fun onUpdateClick(dialog: InAppUpdateDialog, snackbar: Snackbar, view: View){
            dialog.callback.onClick(view)
            snackbar.dismiss()
        }

        private fun onInstallClick(
            dialog: InAppUpdateDialog,
            snackbar: Snackbar,
            view: View
        ){
            dialog.callback.onClick(view)
            snackbar.dismiss()
        }
    }

    private fun createSnackbar(): Snackbar {
        // -2: indefinite duration
        var snackbar = Snackbar.make(parent, "", -2)
        var view = activity.layoutInflater.inflate(layoutRes, null)

        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        var layout: Snackbar.SnackbarLayout = snackbar.view as Snackbar.SnackbarLayout

        // These padding values are in raw pixels, not density-independent units.
        layout.setPadding(16, 0, 16, 150)

        snackbar.view.setOnClickListener { onSnackbarClick(snackbar, it) }
        view.findViewById<View>(R.id.main_layout).setOnClickListener { onMainLayoutClick(snackbar, it) }
        // Only dialog_inappupdate gets btn_update wired. Any other layout passed in must contain
        // btn_install, and every layout must contain main_layout, or the lookup fails.
        if(layoutRes == R.layout.dialog_inappupdate) {
            view.findViewById<View>(R.id.btn_update).setOnClickListener { onUpdateClick(this, snackbar, it) }
        } else {
            view.findViewById<View>(R.id.btn_install).setOnClickListener { onInstallClick(this, snackbar, it) }
        }

        // Index 0 puts the inflated view ahead of the Snackbar's own child views.
        layout.addView(view, 0)
        return snackbar
    }

    fun show(){
        val transientBottomBar = createSnackbar()
        transientBottomBar.show()
    }

}
