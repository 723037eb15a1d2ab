/*
 * Starts the VPN service for a Flutter method call. In "vpn" mode it first runs
 * VpnPrepareCoroutine on the main dispatcher and returns early if a permission request was
 * launched. Otherwise it loads the stored config text, puts it into an ACTION_START Intent for
 * VPNService and passes that Intent to StartForegroundServiceCoroutine on the main thread.
 */
package app.prirarex

import android.content.Intent
import android.util.Log
import app.ralsavo.ServiceMode
import config.ConfigStore
import io.flutter.plugin.common.MethodChannel.Result as MethodResultCallback
import com.tecclub.flutter_ralsavo.bg.VPNService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StartServiceCoroutine(
    val plugin: FlutterRalsavoPlugin,
    val result: MethodResultCallback
) {

    suspend operator fun invoke() {
        Log.e("FlutterRalsavoPlugin", "Starting service in IO coroutine")

        if (ServiceMode.mode == "vpn") {
            Log.e("FlutterRalsavoPlugin", "Service mode is VPN, checking if prepare is needed")
            // The caller's scope is passed to VpnPrepareCoroutine. True means the consent activity
            // was opened and the result callback was parked on the plugin, so no service start
            // happens on this call.
            val shouldReturn =
                withContext(Dispatchers.Main) {
                    VpnPrepareCoroutine(this, plugin, result).invoke()
                }
            if (shouldReturn) {
                Log.e("FlutterRalsavoPlugin", "VPN prepare returned true, exiting launch")
                return
            }
            Log.e("FlutterRalsavoPlugin", "VPN prepare returned false, continuing")
        }

        val configContent = ConfigStore.load()
        Log.e("FlutterRalsavoPlugin", "Loaded config from SimpleConfigManager, length: ${configContent.length}")

        val intent =
            Intent(plugin.context, VPNService::class.java).apply {
                action = "io.nekohasekai.sfa.ACTION_START"
                // The full config text goes into the Intent as the config_content extra.
                putExtra("config_content", configContent)
            }
        Log.e("FlutterRalsavoPlugin", "Created intent with ACTION_START and config extra")

        // Switches back to Main because the start request goes through the plugin's Android
        // context.
        withContext(Dispatchers.Main) {
            StartForegroundServiceCoroutine(plugin, intent).invoke()
        }
    }
}
