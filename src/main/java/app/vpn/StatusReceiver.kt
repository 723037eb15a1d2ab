/*
 * Handles broadcasts according to a kind fixed at construction, casting the target to the type
 * that kind expects, so a target of the wrong type makes the cast throw. Kind 0 acts on service
 * close and device idle changes for the VPN service, kind 1 classifies the active network into a
 * numeric type and hands it on with the target, kind 2 passes a value built from the intent to the
 * target, kind 3 finishes a web view activity, and any other kind reports power, battery or
 * storage state to a monitor.
 */
package app.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import androidx.media3.common.util.Util
import androidx.work.Logger
import app.prirarex.AppRuntime
import io.flutter.plugins.urllauncher.WebViewActivity

class StatusReceiver(private val kind: Int, private val target: Any) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                // Intents without an action are ignored.
                val action = intent.action ?: return
                val obj = target as RalsaVoService
                when (action) {
                    "com.tecclub.flutter_ralsavo.SERVICE_CLOSE" -> {
                        obj.closeService()
                    }
                    PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> {
                        // Entering idle mode pauses the box service and leaving it wakes it; when
                        // there is no box service, nothing is called.
                        if ((AppRuntime.powerManager.value as PowerManager).isDeviceIdleMode) {
                            obj.boxService?.pause()
                        } else {
                            obj.boxService?.wake()
                        }
                    }
                }
            }
            1 -> {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val type = networkType(cm)
                val listener = target as H1.r_2
                // From Android S on, type 5 is not reported directly: a telephony callback is
                // registered and unregistered at once, and 5 is reported here only if that throws
                // a RuntimeException.
                if (Util.SDK_INT >= Build.VERSION_CODES.S && type == 5) {
                    try {
                        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val callback = H1.q_2(listener)
                        telephony.registerTelephonyCallback(context.mainExecutor, callback)
                        telephony.unregisterTelephonyCallback(callback)
                    } catch (e: RuntimeException) {
                        H1.r_2.a(5, listener)
                    }
                } else {
                    H1.r_2.a(type, listener)
                }
            }
            2 -> {
                // Ignores the sticky value replayed when the receiver is registered, so only later
                // broadcasts reach the target.
                if (isInitialStickyBroadcast) return
                val b = target as P1.i_2
                b.a(P1.e_2.c(context, intent, b.i, b.h))
            }
            3 -> {
                if ("close action" == intent.action) {
                    (target as WebViewActivity).finish()
                }
            }
            else -> {
                val monitor = target as v3.a_2
                // The monitor's g value selects the action set: 0 for charging and power
                // connection, 1 for battery low or okay, anything else for storage low or ok; each
                // action passes true or false to b, and other actions do nothing.
                when (monitor.g) {
                    0 -> {
                        val action = intent.action ?: return
                        Logger.get().debug(v3.b_2.a, "Received $action")
                        when (action) {
                            "android.os.action.DISCHARGING" -> monitor.b(false)
                            "android.os.action.CHARGING" -> monitor.b(true)
                            "android.intent.action.ACTION_POWER_CONNECTED" -> monitor.b(true)
                            "android.intent.action.ACTION_POWER_DISCONNECTED" -> monitor.b(false)
                        }
                    }
                    1 -> {
                        val action = intent.action ?: return
                        Logger.get().debug(v3.c_2.a, "Received $action")
                        when (action) {
                            "android.intent.action.BATTERY_LOW" -> monitor.b(false)
                            "android.intent.action.BATTERY_OKAY" -> monitor.b(true)
                        }
                    }
                    else -> {
                        val action = intent.action ?: return
                        Logger.get().debug(v3.j_2.a, "Received $action")
                        when (action) {
                            "android.intent.action.DEVICE_STORAGE_LOW" -> monitor.b(false)
                            "android.intent.action.DEVICE_STORAGE_OK" -> monitor.b(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 with no manager or when reading the active network throws SecurityException, 1
     * when there is no active network or it is not connected, and otherwise a code from the
     * transport and, for mobile, its subtype.
     */
    private fun networkType(cm: ConnectivityManager?): Int {
    if (cm == null) return 0

    val info = try {
        cm.activeNetworkInfo
    } catch (e: SecurityException) {
        return 0
    } ?: return 1

    if (!info.isConnected) return 1

    return when (info.type) {
        ConnectivityManager.TYPE_WIMAX     -> 5
        ConnectivityManager.TYPE_ETHERNET  -> 7
        ConnectivityManager.TYPE_MOBILE,
        ConnectivityManager.TYPE_MOBILE_DUN,
        ConnectivityManager.TYPE_MOBILE_HIPRI -> when (info.subtype) {
            // For example, mobile on EDGE gives 3, on HSPA 4, on LTE 5 like WiMAX, on IWLAN 2 like
            // Wi-Fi, and an unlisted subtype gives 6.
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE -> 3

            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4

            TelephonyManager.NETWORK_TYPE_LTE -> 5

            TelephonyManager.NETWORK_TYPE_IWLAN -> 2

            // NR gives 9 only when Util.SDK_INT is at least 29, otherwise 0.
            TelephonyManager.NETWORK_TYPE_NR ->
                if (Util.SDK_INT >= Build.VERSION_CODES.Q) 9 else 0

            else -> 6
        }
        // Any transport not listed, such as Bluetooth or VPN, gives 8.
        ConnectivityManager.TYPE_WIFI -> 2
        else -> 8
    }
}
}
