/*
 * Builds the installed-app list for a Flutter method call and answers the callback on the main
 * thread. Each app becomes a map of package name, label and system flag. The plugin's own package
 * and every package starting with "com.android." are dropped.
 */
package app.prirarex

import io.flutter.plugin.common.MethodChannel.Result as MethodResultCallback
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

class InstalledAppsLoader(
    private val plugin: FlutterRalsavoPlugin,
    private val callback: MethodResultCallback
) {
    fun load() {
        try {
            val packageManager: PackageManager = plugin.context.packageManager
            // The list is sorted case-insensitively by label, so "beta" comes before "Zeta".
            val installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                .filterNot { it.packageName == plugin.context.packageName }
                .filter { !it.packageName.startsWith("com.android.") }
                .map { appInfo ->
                    try {
                        // If the label lookup throws, the catch below still keeps the entry and
                        // uses the package name as its label.
                        val appName = packageManager.getApplicationLabel(appInfo).toString()
                        mapOf(
                            "packageName" to appInfo.packageName,
                            "appName" to appName,
                            "isSystemApp" to ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
                        )
                    } catch (e: Exception) {
                        mapOf(
                            "packageName" to appInfo.packageName,
                            "appName" to appInfo.packageName,
                            "isSystemApp" to ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
                        )
                    }
                }
                .sortedWith(compareBy { (it["appName"] as String).lowercase() })
            // Both success and error are posted to the main looper, so load itself may run on any
            // thread.
            Handler(Looper.getMainLooper()).post { callback.success(installedApps) }
        } catch (e: Exception) {
            // Any failure while querying or mapping yields one INSTALLED_APPS_ERROR carrying the
            // exception message, which may be null.
            Handler(Looper.getMainLooper()).post { callback.error("INSTALLED_APPS_ERROR", e.message, null) }
        }
    }
}
