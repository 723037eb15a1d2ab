/*
 * Answers a Flutter status query. It checks running services on the IO dispatcher and aligns
 * statusFlow with the result, starting the box controller and log client when a service is
 * running. It then replies with the status name and reports it through updateStatus.
 */
package app.prirarex

import app.constant.ServiceStatus
import io.flutter.plugin.common.MethodChannel.Result as MethodResultCallback
import android.app.ActivityManager
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VpnStatusQuery(
    private val plugin: FlutterRalsavoPlugin,
    private val callback: MethodResultCallback
) {
    suspend fun query() {
        try {
            // Check the real service status
            val activityManager = plugin.context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as ActivityManager
            // The check is true only when some running service's class name contains "BoxService"
            // or "VPNService".
            val isRunning = withContext(Dispatchers.IO) {
                val runningServices = activityManager.getRunningServices(Int.MAX_VALUE)
                if (runningServices.isEmpty()) false
                else runningServices.any { it.service.className.contains("BoxService") || it.service.className.contains("VPNService") }
            }
            Log.e("FlutterRalsavoPlugin", "VPN service running check in getVPNStatus: $isRunning")

            if (isRunning) {
                plugin.statusFlow.value = ServiceStatus.Started
                if (!plugin.boxController().state.isRunning()) {
                    plugin.boxController().start()
                }
                if (plugin.tunnel != null && !plugin.logClient().state.isRunning()) {
                    plugin.logClient().start()
                }
            } else {
                // Nothing is stopped here; only the status changes.
                plugin.statusFlow.value = ServiceStatus.Stopped
            }

            // The reply is the enum name, for example "Started", and it is sent before
            // updateStatus runs.
            callback.success(plugin.statusFlow.value.name)
            plugin.updateStatus(plugin.statusFlow.value)
        } catch (e: Exception) {
            Log.e("FlutterRalsavoPlugin", "Error checking VPN status", e)
            // On error the caller still gets a status name, which may be the value from before or
            // after this check depending on where the failure happened.
            callback.success(plugin.statusFlow.value.name)
        }
    }
}
