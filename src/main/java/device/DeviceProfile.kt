package device

import android.content.res.Configuration
import android.content.res.Resources

/**
 * The device as its system configuration describes it.
 */
object DeviceProfile {
    val isTv: Boolean
        get() = (Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
                Configuration.UI_MODE_TYPE_TELEVISION
}
