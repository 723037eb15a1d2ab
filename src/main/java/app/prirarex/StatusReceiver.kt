/*
 * Handles broadcasts according to kind. Kind 0 handles alert broadcasts and any other kind handles
 * status-change broadcasts. Both paths write the plugin's shared isStarting, hasStartupError and
 * statusFlow. An alert marks the startup as failed, forces Stopped and posts an alert map to
 * EventDispatchTask. A status change is first checked against the isStopping and isStarting flags,
 * then stored, then starts the side services when it is Started, and finally goes through
 * updateStatus.
 */
package app.prirarex

import app.constant.Alert
import app.constant.ServiceStatus
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

class StatusReceiver(private val plugin: FlutterRalsavoPlugin, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            0 -> {
                // A null intent or any other action is ignored.
                if (intent?.action == "com.tecclub.flutter_ralsavo.BROADCAST_ALERT") {
                    // The value is -1 when the extra is missing, which leads to "Unknown error"
                    // below.
                    val alertType = intent.getIntExtra("alert", -1)
                    val message = intent.getStringExtra("alert_message")
                    // Every alert ends a pending startup as failed, whatever its type.
                    plugin.hasStartupError = true
                    plugin.isStarting = false
                    plugin.statusFlow.value = ServiceStatus.Stopped
                    // The integer is treated as an ordinal into Alert. Out-of-range values such as
                    // -1 or Alert.values().size yield "Unknown error".
                    val errorMessage = if (alertType >= 0 && alertType < Alert.values().size) {
                        when (Alert.values()[alertType]) {
                            Alert.EmptyConfiguration -> "Empty configuration"
                            // The message is appended only when it is non-empty, giving "Failed to
                            // start service: x" or just "Failed to start service".
                            Alert.StartService -> "Failed to start service" + if (!message.isNullOrEmpty()) ": $message" else ""
                            Alert.CreateService -> "Failed to create service" + if (!message.isNullOrEmpty()) ": $message" else ""
                            Alert.RequestVPNPermission -> "No VPN address configured"
                            else -> "Error: ${if (message.isNullOrEmpty()) "Unknown issue" else message}"
                        }
                    } else {
                        "Unknown error"
                    }
                    val alertMap = mapOf(
                        "type" to "alert",
                        "alert" to alertType,
                        "message" to errorMessage
                    )
                    // The alert is delivered by posting EventDispatchTask to the main looper
                    // rather than by calling it inline.
                    Handler(Looper.getMainLooper()).post(EventDispatchTask(plugin, alertMap, 2))
                }
            }
            else -> {
                if (intent?.action == "com.tecclub.flutter_ralsavo.BROADCAST_STATUS_CHANGED") {
                    // A missing extra reads as 0, the first ServiceStatus constant.
                    val statusCode = intent.getIntExtra("status", 0)
                    // getOrNull turns an out-of-range ordinal into null instead of throwing.
                    val newStatus = ServiceStatus.values().getOrNull(statusCode)
                    if (newStatus == null) {
                        Log.e("FlutterRalsavoPlugin", "Ignoring broadcast with unknown status code: $statusCode")
                        return
                    }
                    val statusName = newStatus.name
                    Log.e("FlutterRalsavoPlugin", "Received broadcast status change: $statusName, isStarting=${plugin.isStarting}, hasStartupError=${plugin.hasStartupError}")

                    // During shutdown a late Started is dropped so it cannot overwrite the stop,
                    // while Stopped and other states still pass.
                    if (plugin.isStopping && newStatus == ServiceStatus.Started) {
                        Log.e("FlutterRalsavoPlugin", "Ignoring broadcast status $newStatus during shutdown")
                        return
                    }

                    // A Stopped that arrives during startup is treated as a failed start, and it
                    // is still stored and reported below.
                    if (plugin.isStarting && newStatus == ServiceStatus.Stopped) {
                        Log.e("FlutterRalsavoPlugin", "Received Stopped during startup - marking as startup error")
                        plugin.hasStartupError = true
                        plugin.isStarting = false
                    }

                    plugin.statusFlow.value = newStatus

                    when (newStatus) {
                        ServiceStatus.Started -> {
                            if (!plugin.boxController().state.isRunning()) {
                                plugin.boxController().start()
                            }
                            // The log client is started only when a tunnel exists.
                            if (plugin.tunnel != null && !plugin.logClient().state.isRunning()) {
                                plugin.logClient().start()
                            }
                        }
                        else -> {}
                    }

                    // Every accepted status is reported, including those that start nothing above.
                    plugin.updateStatus(newStatus)
                }
            }
        }
    }
}
