package app.ralsavo

/**
 * How the service runs; the plug-in only runs as a VPN.
 */
object ServiceMode {
    val mode = "vpn"
}
