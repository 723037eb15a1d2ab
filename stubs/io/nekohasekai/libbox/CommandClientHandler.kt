// Stand-in for the VPN core's command client callbacks (native, unserved).
package io.nekohasekai.libbox

interface CommandClientHandler {
    fun connected()
    fun disconnected(message: String?)
    fun clearLog()
    fun writeLog(message: String)
    fun writeStatus(message: StatusMessage)
}
