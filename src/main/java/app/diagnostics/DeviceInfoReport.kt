/*
 * Builds two plain-text diagnostic strings for the report base: a multi-line dump of screen-size
 * and TV-detection values, and a compact suffix of space-prefixed markers. Both methods get the
 * activity that hosts the window's fragment afresh on each call, and read its configuration or
 * context from there.
 */
package app.diagnostics

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import device.DeviceProfile
import flags.FeatureFlags
import report.ReportBase
import telemetry.Telemetry
import util.AndroidUtil

public class DeviceInfoReport(
    private val appWindow: AppWindow
) : ReportBase(appWindow) {

    private fun hostActivity(): Activity {
        return appWindow.hostFragment().requireActivity()
    }

    override fun layoutInfo(): String {
        val configuration = hostActivity().resources.configuration
        var s = ""
        // Masking keeps only the size bits, so a large screen prints screenLayoutSize=3 whatever
        // its other layout flags.
        s += "screenLayoutSize=" + (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) + "\n"
        s += "DeviceProfile.isTv=" + DeviceProfile.isTv + "\n"
        s += "RsAndroidUtil.isTv=" + AndroidUtil.isTv(appWindow.appContext()) + "\n"
        s += "uiModeManager.currentModeType=" +
                (appWindow.appContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType + "\n"
        return s
    }

    // Short markers for the current device and feature state.
    override fun statusSuffix(): String {
        val activity = hostActivity()
        var s = ""
        if (AndroidUtil.isSdDevice(activity)) {
            s += " SD"
        }

        // The || short-circuits, so Telemetry.client is read only after initialization; an
        // uninitialized or disabled client adds !t.
        if (!Telemetry.isInitialized() || !Telemetry.client.isEnabled)
            s += " !t"
        if (FeatureFlags.current.isWideEnabled()) {
            s += " w"
        }
        return s
    }
}
