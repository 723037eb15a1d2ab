package app.prirarex

import app.vpn.ServiceConnector
import app.event.LogClient
import app.event.ServiceStatusRelay

class ServiceFactory(private val plugin: FlutterRalsavoPlugin, private val kind: Int) : () -> Any? {
    /**
     * Kind 0 builds the connector and 1 the relay; any other value builds the log client.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> ServiceConnector(plugin.context, plugin)
        1 -> ServiceStatusRelay(plugin.messenger, plugin)
        else -> LogClient(plugin.messenger, plugin)
    }
}
