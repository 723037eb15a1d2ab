package app.event

import android.util.Log
import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage

/**
 * One libbox command client: running between start and stop, connected to the service's command
 * server while the connection is active.
 */
abstract class CommandClientController(private val command: Int) : CommandClientHandler {
    @JvmField val state = State()
    @JvmField val connection = Connection()
    private var client: CommandClient? = null

    class State {
        @Volatile
        internal var running = false

        fun isRunning() = running
    }

    class Connection {
        @Volatile
        var isActive = false
            internal set
    }

    fun start() {
        state.running = true
        connect()
    }

    fun stop() {
        state.running = false
        disconnect()
    }

    @Synchronized
    fun connect() {
        if (connection.isActive) return
        try {
            client = Libbox.newCommandClient(this, CommandClientOptions(command, 1000)).also { it.connect() }
        } catch (e: Exception) {
            Log.e("FlutterRalsavoPlugin", "Command client $command failed to connect: ${e.message}")
        }
    }

    @Synchronized
    fun disconnect() {
        client?.disconnect()
        client = null
    }

    override fun connected() {
        connection.isActive = true
    }

    override fun disconnected(message: String?) {
        connection.isActive = false
    }

    override fun clearLog() {}

    override fun writeLog(message: String) {}

    override fun writeStatus(message: StatusMessage) {}
}
