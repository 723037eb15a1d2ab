// Stand-in for the VPN core's status message (native, unserved): what the box measured.
package io.nekohasekai.libbox

class StatusMessage(
    val memory: Long,
    val goroutines: Int,
    val uplink: Long,
    val downlink: Long,
    val uplinkTotal: Long,
    val downlinkTotal: Long,
)
