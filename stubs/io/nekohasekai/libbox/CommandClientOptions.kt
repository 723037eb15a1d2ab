// Stand-in for the VPN core's command client options (native, unserved).
package io.nekohasekai.libbox

class CommandClientOptions(val command: Int, val statusInterval: Long)
