/*
 * Starts the service again through the service's static startService.
 */
package app.vpn

class ServiceRestartJob(private val service: RalsaVoService) {
    suspend fun run() {
        RalsaVoService.startService(service)
    }
}
