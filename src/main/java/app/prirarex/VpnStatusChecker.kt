/*
 * Reconciles the plugin with whether a service whose class name contains "BoxService" or
 * "VPNService" is running. A running service sets Started and starts the box controller and, when
 * a tunnel exists, the log client. Otherwise it sets Stopped and stops both. The result is then
 * reported through updateStatus.
 */
package app.prirarex

import app.constant.ServiceStatus
import android.app.ActivityManager
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VpnStatusChecker(private val plugin: FlutterRalsavoPlugin) {
    suspend fun check() {
        try {
            val activityManager = plugin.context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as ActivityManager
            val isRunning = withContext(Dispatchers.IO) {
                val runningServices = activityManager.getRunningServices(Int.MAX_VALUE)
                // The match is a substring test, so any class name containing either word counts.
                if (runningServices.isEmpty()) false
                else runningServices.any { it.service.className.contains("BoxService") || it.service.className.contains("VPNService") }
            }
            Log.e("FlutterRalsavoPlugin", "VPN service running check: $isRunning")

            if (isRunning) {
                plugin.statusFlow.value = ServiceStatus.Started
                if (!plugin.boxController().state.isRunning()) {
                    plugin.boxController().start()
                }
                if (plugin.tunnel != null && !plugin.logClient().state.isRunning()) {
                    plugin.logClient().start()
                }
            } else {
                plugin.statusFlow.value = ServiceStatus.Stopped
                // Stop is called without first checking isRunning, unlike the start branch.
                plugin.boxController().stop()
                plugin.logClient().stop()
            }
            plugin.updateStatus(plugin.statusFlow.value)
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, which skips updateStatus even though statusFlow
            // may already hold the new value.
            Log.e("FlutterRalsavoPlugin", "Error checking service status: ${e.message}")
        }
    }
}
