/*
 * Wraps a libbox command client for one command: connect creates and connects a client with
 * options (command, 1000). The libbox connected and disconnected callbacks set the flag that State
 * and Connection report.
 */
package app.event

import android.util.Log
import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage

/**
 * One libbox command client. It runs while it is connected to the service's command server, so
 * a closed server leaves it stopped and a later start connects it again.
 */
abstract class CommandClientController(private val command: Int) : CommandClientHandler {
    @JvmField val state = State()
    @JvmField val connection = Connection()
    private var client: CommandClient? = null
    /**
     * The callbacks write it, and State and Connection read it, possibly on other threads.
     */
    @Volatile
    private var connected = false

    inner class State {
        fun isRunning() = connected
    }

    inner class Connection {
        val isActive get() = connected
    }

    fun start() = connect()

    fun stop() = disconnect()

    @Synchronized
    fun connect() {
        // If already connected there is nothing to do. A failed connect is only logged and leaves
        // client unchanged.
        if (connected) return
        try {
            client = Libbox.newCommandClient(this, CommandClientOptions(command, 1000)).also { it.connect() }
        } catch (e: Exception) {
            Log.e("FlutterRalsavoPlugin", "Command client $command failed to connect: ${e.message}")
        }
    }

    @Synchronized
    fun disconnect() {
        // This does not clear connected; only the disconnected callback does.
        client?.disconnect()
        client = null
    }

    override fun connected() {
        connected = true
    }

    override fun disconnected(message: String?) {
        connected = false
    }

    /**
     * Subclasses override only the outputs they relay.
     */
    override fun clearLog() {}

    override fun writeLog(message: String) {}

    override fun writeStatus(message: StatusMessage) {}
}
