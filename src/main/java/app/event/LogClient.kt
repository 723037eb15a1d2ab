package app.event

import android.os.Handler
import android.os.Looper
import app.prirarex.FlutterRalsavoPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.nekohasekai.libbox.Libbox

/**
 * The box's log client: lines go to the log sink, or to the log buffer while nobody listens.
 */
class LogClient(
    private val messenger: BinaryMessenger,
    private val plugin: FlutterRalsavoPlugin
) : CommandClientController(Libbox.CommandLog) {
    override fun clearLog() {
        synchronized(plugin.logBuffer) { plugin.logBuffer.clear() }
    }

    override fun writeLog(message: String) {
        synchronized(plugin.logBuffer) {
            if (plugin.logSink == null) {
                plugin.logBuffer.add(message)
                return
            }
        }
        Handler(Looper.getMainLooper()).post { plugin.logSink?.success(message) }
    }
}
