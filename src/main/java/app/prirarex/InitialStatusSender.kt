/*
 * Sets the plugin's initial status from whether a service with "BoxService" or "VPNService" in its
 * class name is running, then reports that status through updateStatus. The service scan runs on
 * the IO dispatcher, and the status writes and starts resume on the caller's context, so send must
 * be called from a coroutine.
 */
package app.prirarex

import app.constant.ServiceStatus
import android.app.ActivityManager
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitialStatusSender(private val plugin: FlutterRalsavoPlugin) {
    suspend fun send() {
        val activityManager = plugin.context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as ActivityManager
        val isRunning = withContext(Dispatchers.IO) {
            val runningServices = activityManager.getRunningServices(Int.MAX_VALUE)
            if (runningServices.isEmpty()) false
            else runningServices.any { it.service.className.contains("BoxService") || it.service.className.contains("VPNService") }
        }

        if (isRunning) {
            plugin.statusFlow.value = ServiceStatus.Started
            if (!plugin.boxController().state.isRunning()) {
                plugin.boxController().start()
            }
            if (plugin.tunnel != null && !plugin.logClient().state.isRunning()) {
                plugin.logClient().start()
            }
        } else {
            // The Stopped branch only sets the status; it stops neither the box controller nor the
            // log client.
            plugin.statusFlow.value = ServiceStatus.Stopped
        }

        Log.e("FlutterRalsavoPlugin", "Sending initial status: ${plugin.statusFlow.value}")
        plugin.updateStatus(plugin.statusFlow.value)
    }
}
