package app.diagnostics

import android.app.Activity
import android.app.Fragment
import android.content.Context

/**
 * The app's window over its host activity: a headless fragment attached to the activity.
 */
public class AppWindow(activity: Activity) {

    private val fragment: Fragment = activity.fragmentManager.findFragmentByTag(TAG)
        ?: Fragment().also { activity.fragmentManager.beginTransaction().add(it, TAG).commitNow() }

    private val context: Context = activity.applicationContext

    fun hostFragment(): Fragment = fragment

    fun appContext(): Context = context

    private companion object {
        const val TAG = "app_window"
    }
}

/** The activity the fragment is attached to; throws while it is not attached. */
fun Fragment.requireActivity(): Activity =
    activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")
