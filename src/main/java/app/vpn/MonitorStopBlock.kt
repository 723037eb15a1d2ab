package app.vpn

/**
 * A network actor message: the monitor stops following the default network.
 */
class MonitorStopBlock : () -> Unit {
    override fun invoke() {
        NetworkMonitorHolder.stop()
    }
}
