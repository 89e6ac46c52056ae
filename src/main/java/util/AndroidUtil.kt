package util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object AndroidUtil {
    // Android declares the leanback feature on TV devices.
    fun isTv(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    // A standard-definition screen: its shorter side has fewer than 720 pixels.
    fun isSdDevice(activity: Activity): Boolean {
        val metrics = activity.resources.displayMetrics
        return minOf(metrics.widthPixels, metrics.heightPixels) < 720
    }
}
