// Stand-in for the VPN core's command server callbacks (native, unserved).
package io.nekohasekai.libbox

interface CommandServerHandler {
    fun serviceReload()
}
