// Stand-in for the VPN core's callbacks into the platform (native, unserved).
package io.nekohasekai.libbox

interface PlatformInterface {
    /** Opens the tun device the config asks for and returns its file descriptor. */
    fun openTun(options: TunOptions): Int
}
