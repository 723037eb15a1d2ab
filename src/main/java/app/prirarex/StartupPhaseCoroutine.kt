/*
 * Waits for a just-started service, then binds to it unless the plugin flagged a startup error.
 * isStarting is cleared on both paths, which ends the starting phase.
 */
package app.prirarex

import android.util.Log
import kotlinx.coroutines.delay

internal class StartupPhaseCoroutine(
    val plugin: FlutterRalsavoPlugin
) {

    suspend operator fun invoke() {
        Log.e("FlutterRalsavoPlugin", "Waiting for service to initialize...")
        // A fixed 1.5 s gives the service time to come up before any connect attempt.
        delay(1500)

        if (plugin.hasStartupError) {
            Log.e("FlutterRalsavoPlugin", "Startup error detected, not connecting to service")
            plugin.isStarting = false
            return
        }

        Log.e("FlutterRalsavoPlugin", "Connecting to service after delay")
        plugin.serviceConnector.value.connect()
        // The extra 500 ms keeps isStarting true briefly after connect() returns.
        delay(500)
        plugin.isStarting = false
        Log.e("FlutterRalsavoPlugin", "Starting phase complete")
    }
}
