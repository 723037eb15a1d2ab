/*
 * Checks StatusReceiver, which is built from an int kind and a target, by registering it on the
 * application for each kind's actions and then sending broadcasts. Each test reads back the state
 * the target is expected to hold afterwards. The targets are instances of the short-named classes
 * and a WebViewActivity. send pumps the looper for 50 ms so the receiver has run before the
 * assertion.
 */
package app.vpn

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioFormat
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import io.flutter.plugins.urllauncher.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowTelephonyManager
import testing.pump

@RunWith(RobolectricTestRunner::class)
class StatusReceiverKindsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Registers a new StatusReceiver for kind and target, with one IntentFilter holding every
     * given action.
     */
    private fun register(kind: Int, target: Any, vararg actions: String) =
        app.registerReceiver(StatusReceiver(kind, target), IntentFilter().apply { actions.forEach { addAction(it) } })

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        pump(50)
    }

    @Test
    fun kind1_reportsTheNetworkType() {
        val listener = H1.r_2()
        register(1, listener, ConnectivityManager.CONNECTIVITY_ACTION)
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Each active network is paired with the networkType expected after a connectivity
        // broadcast. The cases are connected Wi-Fi, connected EDGE mobile, disconnected Wi-Fi and
        // no network; the last two share the value 1.
        for ((network, type) in listOf(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) to 2,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED) to 3,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED) to 1,
            null to 1,
        )) {
            connectivity.setActiveNetworkInfo(network)
            send(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            assertEquals(type, listener.networkType)
        }
        // getSystemService gives null for every name here. onReceive is called directly with this
        // context, and the type is then expected to be 0.
        val noConnectivity = object : ContextWrapper(app) {
            override fun getSystemService(name: String): Any? = null
        }
        StatusReceiver(1, listener).onReceive(noConnectivity, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertEquals(0, listener.networkType)
    }

    @Test
    fun kind1_onLteAsksTheTelephonyDisplayInfoFor5G() {
        val listener = H1.r_2()
        register(1, listener, ConnectivityManager.CONNECTIVITY_ACTION)
        // An LTE mobile network. The expected type then follows the display-info override: NONE
        // gives 5 and NR_NSA gives 10.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        for ((override, type) in listOf(TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE to 5, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA to 10)) {
            telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, override))
            send(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            assertEquals(type, listener.networkType)
        }
    }

    @Test
    fun kind2_readsTheHdmiPlug_butNotTheStickyReplay() {
        val plug = Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
            .putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)
            .putExtra(AudioManager.EXTRA_ENCODINGS, intArrayOf(AudioFormat.ENCODING_AC3, AudioFormat.ENCODING_PCM_16BIT))
            .putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 6)
        // The plug is sent sticky before the receiver exists, so registering replays it.
        // capabilities staying null shows that the replay is ignored, while the same intent sent
        // afresh afterwards is read.
        app.sendStickyBroadcast(plug)
        val receiver = P1.i_2()
        register(2, receiver, AudioManager.ACTION_HDMI_AUDIO_PLUG)
        pump(50)
        assertNull(receiver.capabilities)
        send(plug)
        // The encodings are expected sorted: AC3 (5) and PCM_16BIT (2), sent in that order, come
        // back as PCM_16BIT then AC3. The channel count of 6 is taken from the extra.
        assertEquals(P1.e_2(listOf(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_AC3), 6), receiver.capabilities)
    }

    @Test
    fun kind3_finishesTheWebViewOnTheCloseAction() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        // Any action in the filter, here the plain string "close action", should finish the
        // activity.
        register(3, activity, "close action")
        send(Intent("close action"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun kind4_setsTheConstraintStateForEachMode() {
        // The list index is passed as the mode, so mode 0 takes the charging and power actions, 1
        // the battery actions and 2 the storage actions. Within each list the actions alternate,
        // expecting state true at even indexes and false at odd ones.
        val actions = listOf(
            listOf("android.os.action.CHARGING", "android.os.action.DISCHARGING",
                Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED),
            listOf(Intent.ACTION_BATTERY_OKAY, Intent.ACTION_BATTERY_LOW),
            listOf("android.intent.action.DEVICE_STORAGE_OK", "android.intent.action.DEVICE_STORAGE_LOW"),
        )
        actions.forEachIndexed { mode, pairs ->
            val tracker = v3.a_2(mode)
            register(4, tracker, *pairs.toTypedArray())
            pairs.forEachIndexed { index, action ->
                send(Intent(action))
                // The action is the assertion message, so a failure names the broadcast whose
                // state was wrong.
                assertEquals(action, index % 2 == 0, tracker.state)
            }
        }
    }
}
