// Stand-in for the VPN core's command server (native, unserved). One server can listen at a
// time, as on the core's socket; it keeps the last maxLines log lines and feeds the command
// clients joined to it in-process.
package io.nekohasekai.libbox

import go.Seq

class CommandServer(val handler: CommandServerHandler, private val maxLines: Int) {
    val refnum = Seq.register(this)
    private val lines = ArrayDeque<String>()
    private val clients = ArrayList<CommandClient>()
    private var box: BoxService? = null

    fun start() {
        synchronized(CommandServer) {
            check(current == null) { "listen command server: address already in use" }
            current = this
        }
    }

    fun close() {
        synchronized(CommandServer) { if (current === this) current = null }
        synchronized(this) { clients.toList() }.forEach { it.disconnect() }
    }

    fun setService(service: BoxService?) {
        box?.server = null
        service?.server = this
        box = service
    }

    fun writeMessage(message: String) {
        val logClients = synchronized(this) {
            lines.addLast(message)
            while (lines.size > maxLines) lines.removeFirst()
            clients.filter { it.options.command == Libbox.CommandLog }
        }
        logClients.forEach { it.handler.writeLog(message) }
    }

    internal fun join(client: CommandClient) {
        val replay = synchronized(this) {
            clients.add(client)
            lines.toList()
        }
        client.handler.connected()
        if (client.options.command == Libbox.CommandLog) {
            client.handler.clearLog()
            replay.forEach { client.handler.writeLog(it) }
        }
    }

    internal fun leave(client: CommandClient) {
        synchronized(this) { clients.remove(client) }
    }

    private var lastUplink = 0L
    private var lastDownlink = 0L

    /** Measures the process and the traffic the joined box counted since the last status. */
    @Synchronized
    internal fun status(): StatusMessage {
        val runtime = Runtime.getRuntime()
        val up = box?.uplinkTotal?.get() ?: 0
        val down = box?.downlinkTotal?.get() ?: 0
        val message = StatusMessage(
            runtime.totalMemory() - runtime.freeMemory(),
            Thread.activeCount(),
            up - lastUplink,
            down - lastDownlink,
            up,
            down,
        )
        lastUplink = up
        lastDownlink = down
        return message
    }

    companion object {
        @Volatile
        internal var current: CommandServer? = null
    }
}
