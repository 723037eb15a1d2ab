// Stand-in for the VPN core's tun options (native, unserved), read from the config's tun inbound.
package io.nekohasekai.libbox

class TunOptions(val mtu: Int, val inet4Address: List<String>)
