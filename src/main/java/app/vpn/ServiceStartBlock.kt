package app.vpn

import kotlinx.coroutines.CoroutineScope

/**
 * The IO step of a start: the network monitor begins to follow the default network.
 */
class ServiceStartBlock : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        NetworkMonitorHolder.start()
    }
}
