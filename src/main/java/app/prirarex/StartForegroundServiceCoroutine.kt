/*
 * Hands a prepared Intent to ContextCompat.startForegroundService using the plugin's context and
 * logs before and after; StartServiceCoroutine calls it on the main dispatcher.
 */
package app.prirarex

import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat

internal class StartForegroundServiceCoroutine(
    val plugin: FlutterRalsavoPlugin,
    val intent: Intent
) {

    suspend operator fun invoke() {
        Log.e("FlutterRalsavoPlugin", "Starting foreground service")
        ContextCompat.startForegroundService(plugin.context, intent)
        Log.e("FlutterRalsavoPlugin", "Service start request sent")
    }
}
