/*
 * Relays libbox status messages as traffic events on the main looper.
 */
package app.event

import android.os.Handler
import android.os.Looper
import app.prirarex.EventDispatchTask
import app.prirarex.FlutterRalsavoPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage

/**
 * The box's status client: each status it is sent goes to the traffic channel.
 */
class ServiceStatusRelay(
    private val messenger: BinaryMessenger,
    private val plugin: FlutterRalsavoPlugin
) : CommandClientController(Libbox.CommandStatus) {
    override fun writeStatus(message: StatusMessage) {
        // Each map holds the six counters under fixed keys.
        val traffic = mapOf(
            "uplink" to message.uplink,
            "downlink" to message.downlink,
            "uplinkTotal" to message.uplinkTotal,
            "downlinkTotal" to message.downlinkTotal,
            "memory" to message.memory,
            "goroutines" to message.goroutines
        )
        // Posted to the main looper so the event reaches the sink from the main thread. The
        // plug-in's status events use kind 1; these use kind 0.
        Handler(Looper.getMainLooper()).post(EventDispatchTask(plugin, traffic, 0))
    }
}
