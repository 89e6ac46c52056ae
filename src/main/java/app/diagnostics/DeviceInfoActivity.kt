/*
 * Activity that sets the device_info layout and puts DeviceInfoReport's text into its report view.
 */
package app.diagnostics

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Shows the device report.
 */
public class DeviceInfoActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_info)
        // Each onCreate builds a new AppWindow, which reuses the tagged fragment when the activity
        // already has one.
        requireViewById<TextView>(R.id.report).text = DeviceInfoReport(AppWindow(this)).text()
    }
}
