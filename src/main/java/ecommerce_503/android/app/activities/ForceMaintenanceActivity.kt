/*
 * Shows a maintenance screen and replaces its message text with the "extra_details" string from
 * the launching intent when one was sent.
 */
package ecommerce_503.android.app.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ecommerce_503.android.app.R

class ForceMaintenanceActivity : AppCompatActivity() {

    private lateinit var tvMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_maintenance)
        tvMessage = findViewById(R.id.ui_expire_textView)

        // Without this extra, the text defined in the layout stays on screen.
        if(intent !=null && intent.hasExtra("extra_details")){
            val message = intent.getStringExtra("extra_details")
            tvMessage.setText(message)
        }
    }
}
