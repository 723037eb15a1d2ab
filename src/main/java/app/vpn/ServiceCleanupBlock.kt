package app.vpn

import android.app.Service
import kotlinx.coroutines.CoroutineScope

/**
 * The last step of a stop, on Main: the hosting service leaves the foreground and ends.
 */
class ServiceCleanupBlock(private val service: RalsaVoService) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        service.service.stopSelf()
    }
}
