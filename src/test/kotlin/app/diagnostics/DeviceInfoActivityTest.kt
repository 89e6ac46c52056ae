package app.diagnostics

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
        assertEquals(DeviceInfoReport(AppWindow(activity)).text(), shown)
        assertTrue(shown, shown.startsWith("version 1.0"))
    }
}
