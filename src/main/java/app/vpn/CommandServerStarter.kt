/*
 * Creates and starts the libbox command server for the service, stores it on the service, then
 * starts the service; a failure to start is logged and reported, and the service is then not
 * started.
 */
package app.vpn

import android.util.Log
import app.constant.Alert
import io.nekohasekai.libbox.CommandServer

class CommandServerStarter(private val service: RalsaVoService) {
    suspend fun run() {
        try {
            Log.e("BoxService", "Starting command server")
            CommandServer(service, 300).apply {
                start()
                service.commandServer = this
            }
        } catch (e: Exception) {
            Log.e("BoxService", "Failed to start command server: ${e.message}", e)
            service.reportError(Alert.StartCommandServer, e.message)
            return
        }
        Log.e("BoxService", "Calling startService()")
        RalsaVoService.startService(service)
    }
}
