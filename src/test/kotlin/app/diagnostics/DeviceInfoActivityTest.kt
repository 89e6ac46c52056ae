/*
 * Checks under Robolectric that the device info screen's report matches values read directly from
 * the running device. The test builds and sets up the activity and takes the report view's text.
 * It then reads each reported value itself: version name, SD mark, screen layout size, system TV
 * mode, leanback feature and UI mode type. The first line is matched against a pattern, and the
 * remaining lines must match exactly.
 */
package app.diagnostics

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceInfoActivityTest {

    @Test
    fun showsTheReport() {
        val activity = Robolectric.buildActivity(DeviceInfoActivity::class.java).setup().get()
        val shown = activity.requireViewById<TextView>(R.id.report).text.toString()
        println(shown)
        // The device's own values
        val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName!!
        val metrics = activity.resources.displayMetrics
        // This is the same rule as AndroidUtil.isSdDevice: a shorter side under 720 pixels adds
        // the " SD" mark.
        val sd = if (minOf(metrics.widthPixels, metrics.heightPixels) < 720) " SD" else ""
        val size = activity.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val systemTv = (Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
        val leanback = activity.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        val modeType = (activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType
        val lines = shown.lines()
        // The " !t" and " w" suffixes are optional here because they depend on the telemetry and
        // feature flag state, which this test leaves as it finds it.
        assertTrue(shown, Regex("version ${Regex.escape(version)}$sd( !t)?( w)?").matches(lines[0]))
        // Lines after the first must match exactly, including an empty last entry that lines()
        // yields after the report's trailing newline.
        assertEquals(
            listOf("screenLayoutSize=$size", "DeviceProfile.isTv=$systemTv", "RsAndroidUtil.isTv=$leanback", "uiModeManager.currentModeType=$modeType", ""),
            lines.drop(1)
        )
    }
}
