package common

import app.prirarex.FlutterRalsavoPlugin

/**
 * One runnable type for several posted tasks, picked by kind. Kind 11 delivers buffered log
 * lines to the log sink and drops them from the buffer.
 */
class IndexedRunnable(private val kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            11 -> {
                val lines = first as List<*>
                val plugin = second as FlutterRalsavoPlugin
                val sink = plugin.logSink ?: return
                lines.forEach { sink.success(it) }
                synchronized(plugin.logBuffer) {
                    plugin.logBuffer.subList(0, minOf(lines.size, plugin.logBuffer.size)).clear()
                }
            }
        }
    }
}
