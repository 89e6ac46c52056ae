/*
 * Checks each line of the device info report for a phone and a TV configuration, and the status
 * suffixes on its first line. The Before hook resets the global telemetry client and feature
 * flags, since some tests change them. shownLines builds the activity and splits the report view's
 * text. layoutLines first sets the UI mode type on the shadowed UiModeManager and then drops the
 * status line.
 */
package app.diagnostics

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.TextView
import flags.FeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import telemetry.Telemetry

@RunWith(RobolectricTestRunner::class)
class DeviceInfoReportTest {

    @Before
    fun resetState() {
        // Both objects are global, and statusWithTelemetryOn and statusWithWideFeature change
        // them, so every test starts from telemetry off and wide off.
        Telemetry.client = Telemetry.Client(isEnabled = false)
        FeatureFlags.current = FeatureFlags.Flags(wideEnabled = false)
    }

    private fun shownLines(): List<String> {
        val activity = Robolectric.buildActivity(DeviceInfoActivity::class.java).setup().get()
        return activity.requireViewById<TextView>(R.id.report).text.toString().lines()
    }

    private fun layoutLines(modeType: Int): List<String> {
        val uiModeManager = RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE)
        // The mode type is set before the activity is built, so the report reads this value.
        shadowOf(uiModeManager as UiModeManager).setCurrentModeType(modeType)
        return shownLines().drop(1)
    }

    @Test
    fun layoutOnPhone() {
        // On the phone defaults, layout size 2 is the normal size and mode type 1 is the normal UI
        // mode, so neither TV check holds.
        assertEquals(
            listOf(
                "screenLayoutSize=2", "DeviceProfile.isTv=false", "RsAndroidUtil.isTv=false",
                "uiModeManager.currentModeType=1", ""
            ),
            layoutLines(Configuration.UI_MODE_TYPE_NORMAL)
        )
    }

    @Test
    @Config(qualifiers = "xlarge-television")
    fun layoutOnTv() {
        // The television qualifier drives DeviceProfile.isTv and layout size 4, which is xlarge.
        // The leanback feature set on the shadowed package manager drives RsAndroidUtil.isTv.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertEquals(
            listOf(
                "screenLayoutSize=4", "DeviceProfile.isTv=true", "RsAndroidUtil.isTv=true",
                "uiModeManager.currentModeType=4", ""
            ),
            layoutLines(Configuration.UI_MODE_TYPE_TELEVISION)
        )
    }

    @Test
    fun statusMarksSdAndTelemetryOff() {
        // At the default density the shorter screen side is under 720 pixels, so " SD" shows, and
        // telemetry being off adds " !t".
        assertEquals("version 1.0 SD !t", shownLines()[0])
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun statusWithTelemetryOn() {
        // At xxhdpi the SD mark is gone, and with telemetry on no " !t" appears either.
        Telemetry.client.isEnabled = true
        assertEquals("version 1.0", shownLines()[0])
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun statusWithWideFeature() {
        // The wide feature adds " w" after " !t", because telemetry stays off here.
        FeatureFlags.current = FeatureFlags.Flags(wideEnabled = true)
        assertEquals("version 1.0 !t w", shownLines()[0])
    }
}
