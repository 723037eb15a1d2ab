/*
 * Finishes a stop request after a grace period. It disconnects the log client, box controller and
 * service connector, publishes Stopped, and resets the plugin's stop flag and saved config.
 */
package app.prirarex

import android.util.Log
import app.constant.ServiceStatus
import kotlinx.coroutines.delay

internal class StopPhaseCoroutine(
    val plugin: FlutterRalsavoPlugin
) {

    suspend operator fun invoke() {
        Log.e("FlutterRalsavoPlugin", "Waiting for service to stop...")
        // Waits 2 s before cleaning up; a start in the meantime clears isStopping and skips it.
        delay(2000)

        if (!plugin.isStopping) {
            Log.e("FlutterRalsavoPlugin", "Stop cleanup cancelled - VPN is starting again")
            return
        }

        Log.e("FlutterRalsavoPlugin", "Disconnecting from service after cleanup")
        // One try covers all three disconnects, so an exception skips the later ones, but the
        // status reset below still runs.
        try {
            plugin.logClient().disconnect()
            plugin.boxController().disconnect()
            plugin.serviceConnector.value.disconnect()
        } catch (e: Exception) {
            Log.e("FlutterRalsavoPlugin", "Error disconnecting: ${e.message}")
        }

        // Stopped is written to statusFlow directly and is also passed to updateStatus.
        plugin.statusFlow.value = ServiceStatus.Stopped
        plugin.updateStatus(ServiceStatus.Stopped)
        plugin.isStopping = false
        plugin.lastConfig = null
        Log.e("FlutterRalsavoPlugin", "VPN stopped successfully")
    }
}
