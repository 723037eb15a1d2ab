// Stand-in for the VPN core's command client (native, unserved): joins the listening command
// server in-process; a status client is sent a measured status every statusInterval ms.
package io.nekohasekai.libbox

class CommandClient(internal val handler: CommandClientHandler, internal val options: CommandClientOptions) {
    private var server: CommandServer? = null
    private var ticker: Thread? = null

    fun connect() {
        val target = CommandServer.current ?: throw Exception("dial command server: no such file or directory")
        server = target
        target.join(this)
        if (options.command == Libbox.CommandStatus) {
            ticker = Thread {
                try {
                    while (true) {
                        handler.writeStatus(target.status())
                        Thread.sleep(options.statusInterval)
                    }
                } catch (e: InterruptedException) {
                }
            }.apply { isDaemon = true; start() }
        }
    }

    fun disconnect() {
        val target = server ?: return
        server = null
        ticker?.interrupt()
        ticker = null
        target.leave(this)
        handler.disconnected(null)
    }
}
