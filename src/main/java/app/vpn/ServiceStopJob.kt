/*
 * Stops the running service in a fixed order: closes the TUN descriptor, closes and releases the
 * box service, stops the network monitor, closes and releases the command server, broadcasts the
 * stopped status within this app, then runs cleanup on the main thread.
 */
package app.vpn

import android.content.Intent
import android.util.Log
import app.constant.ServiceStatus
import app.prirarex.AppRuntime
import go.Seq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ServiceStopJob(private val service: RalsaVoService) {
    suspend fun run() {
        service.tunFd?.close()
        service.tunFd = null

        service.boxService?.let {
            // A close failure is only logged, so the Go reference is still destroyed and teardown
            // goes on.
            val throwable = runCatching { it.close() }.exceptionOrNull()
            throwable?.let { e -> service.logError("service: error when closing: $e") }
            Seq.destroyRef(it.refnum)
        }

        // Unlinks the box service from the command server before the box service field is cleared.
        service.commandServer?.setService(null)
        service.boxService = null

        Log.d("DefaultNetworkMonitor", "Stopping network monitor")
        NetworkMonitorHolder.networkActor.send(MonitorStopBlock())

        service.commandServer?.let {
            it.close()
            Seq.destroyRef(it.refnum)
        }
        service.commandServer = null

        AppRuntime.sharedContext
            .sendBroadcast(
                Intent("com.tecclub.flutter_ralsavo.BROADCAST_STATUS_CHANGED").apply {
                    setPackage(AppRuntime.sharedContext.packageName)
                    putExtra("status", ServiceStatus.Stopped.ordinal)
                }
            )

        withContext(Dispatchers.Main, ServiceCleanupBlock(service))
    }
}
