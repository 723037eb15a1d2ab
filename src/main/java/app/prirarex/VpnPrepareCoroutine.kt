/*
 * Checks whether Android still needs user consent for a VPN and, if so, opens the system consent
 * screen from the plugin's activity. The Flutter result is stored in plugin.permissionCallback
 * before the launch under plugin.requestCode.
 */
package app.prirarex

import android.net.VpnService
import android.util.Log
import io.flutter.plugin.common.MethodChannel.Result as MethodResultCallback
import kotlinx.coroutines.CoroutineScope

internal class VpnPrepareCoroutine(
    val scope: CoroutineScope,
    val plugin: FlutterRalsavoPlugin,
    val result: MethodResultCallback
) {

    /** Returns true when a permission request was launched and the caller should stop. */
    suspend operator fun invoke(): Boolean {
        var handled = false
        try {
            Log.e("FlutterRalsavoPlugin", "Preparing VPN service")
            // VpnService.prepare returns null when this app may already run a VPN, and otherwise
            // returns an Intent for the consent dialog.
            val prepareIntent = VpnService.prepare(plugin.context)
            if (prepareIntent != null) {
                Log.e("FlutterRalsavoPlugin", "VPN preparation returned an intent, need permission")
                val activity = plugin.activity
                if (activity != null) {
                    Log.e("FlutterRalsavoPlugin", "Starting VPN permission request activity")
                    // Stored before startActivityForResult so the callback is already in place
                    // when the result comes back.
                    plugin.permissionCallback = result
                    activity.startActivityForResult(prepareIntent, plugin.requestCode)
                    handled = true
                } else {
                    // With no activity nothing is launched, so false lets the caller keep starting
                    // the service without consent.
                    Log.e("FlutterRalsavoPlugin", "Activity unavailable for permission request")
                }
            } else {
                Log.e("FlutterRalsavoPlugin", "VPN preparation returned null, permission already granted")
            }
        } catch (e: Exception) {
            // Any exception is logged and counts as not handled, so the caller goes on with the
            // start.
            Log.e("FlutterRalsavoPlugin", "Error preparing VPN: ${e.message}", e)
        }
        return handled
    }
}
