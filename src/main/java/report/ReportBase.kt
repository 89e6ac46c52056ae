package report

import app.diagnostics.AppWindow

/**
 * A report on the app's window: the app's version with its status markers, then the layout section.
 */
public abstract class ReportBase(private val appWindow: AppWindow) {

    protected abstract fun layoutInfo(): String

    protected abstract fun statusSuffix(): String

    fun text(): String {
        val context = appWindow.appContext()
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return "version " + version + statusSuffix() + "\n" + layoutInfo()
    }
}
