/*
 * Drives FlutterRalsavoPlugin under Robolectric the way the Dart side would. Tests send method
 * calls on the "flutter_ralsavo" channel through the BinaryMessenger, listen on its
 * "flutter_ralsavo/<name>" event channels, and push broadcasts or shadow state at the plugin.
 * Reply and Sink catch the answers and events, and pump runs the main looper until an answer
 * arrives, so assertions after a call see the settled state. The plugin is attached to an engine
 * binding before each test and detached after it. Some tests also attach an activity binding to
 * reach the consent and service-check paths.
 */
package app.prirarex

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.constant.Alert
import app.constant.ServiceStatus
import com.tecclub.flutter_ralsavo.bg.VPNService
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.nekohasekai.libbox.Libbox
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import testing.Reply
import testing.Sink
import testing.listeningCommandServer
import testing.pump
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private val messenger = BinaryMessenger()
    private val plugin = FlutterRalsavoPlugin()
    /**
     * A getter, so each use builds a new FlutterPluginBinding: attach and detach get different
     * binding objects over the same app and messenger.
     */
    private val binding get() = FlutterPluginBinding(app, messenger)

    @Before
    fun attach() {
        // Clears any consent intent set earlier, so by default VpnService.prepare returns null and
        // startVPN needs no consent.
        ShadowVpnService.setPrepareResult(null)
        plugin.onAttachedToEngine(binding)
    }

    @After
    fun detach() = plugin.onDetachedFromEngine(binding)

    /**
     * Sends one method call and returns the Reply that will hold its answer. With wait left true,
     * the test fails unless an answer comes within pump's default 5000 ms. Pass wait = false when
     * the answer depends on a later step, as with the consent result.
     */
    private fun call(method: String, arguments: Any? = null, wait: Boolean = true) = Reply().also {
        messenger.invokeMethod("flutter_ralsavo", method, arguments, it)
        if (wait) assertTrue("$method answered", pump { it.answered })
    }

    /**
     * Subscribes a Sink to "flutter_ralsavo/<name>"; for example, listen("logs") uses
     * "flutter_ralsavo/logs", and pushed events collect in Sink.events.
     */
    private fun listen(name: String) = Sink().also { messenger.listen("flutter_ralsavo/$name", it) }

    /**
     * setPackage keeps the broadcast inside this app. The 100 ms pump lets the plugin's receiver
     * handle it before the caller asserts.
     */
    private fun broadcast(action: String, extra: String, value: Int, message: String? = null) {
        app.sendBroadcast(Intent(action).setPackage(app.packageName).putExtra(extra, value).putExtra("alert_message", message))
        pump(100)
    }

    /**
     * Makes the shadow ActivityManager list VPNService as running, or list nothing. The
     * activity-attach and getVPNStatus tests use this to make the service look up or down.
     */
    private fun setRunning(running: Boolean) {
        val info = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, VPNService::class.java) }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(if (running) listOf(info) else emptyList())
    }

    @Test
    fun attach_setsUpLibbox_andTheActivityChecksTheService() {
        // pump waits for stderr.log because the file need not exist yet when attach returns.
        // Attach is also expected to set up Libbox with filesDir as its base path.
        assertTrue(pump { File(app.getExternalFilesDir(null), "stderr.log").exists() })
        assertEquals(app.filesDir.path, Libbox.setupOptions!!.basePath)
        // With the service listed as running and a command server listening, attaching an activity
        // should move the status to Started and leave the box controller running against that
        // server.
        setRunning(true)
        val server = listeningCommandServer(10)
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        assertTrue(pump { plugin.statusFlow.value == ServiceStatus.Started })
        assertTrue(plugin.boxController().state.isRunning())
        server.close()
    }

    @Test
    fun configIsSavedAndReadBack_andFailuresCarryTheirCodes() {
        // A save and read-back round trip comes first. Clearing AppRuntime.sharedContext then
        // makes both calls fail, and each error reply is expected to carry its own code.
        assertEquals(true, call("saveConfig", "{\"outbounds\":[]}").value)
        assertEquals("{\"outbounds\":[]}", call("getConfig").value)
        AppRuntime.sharedContext = null
        assertEquals("CONFIG_GET_ERROR", call("getConfig").code)
        assertEquals("CONFIG_SAVE_ERROR", call("saveConfig", "{}").code)
    }

    @Test
    fun startVPN_sendsTheConfigToTheService_thenBindsIt() {
        // Expected sequence: the saved config goes to VPNService as the "config_content" extra,
        // and the reply is true at once while isStarting is still set. Within 4000 ms isStarting
        // should clear, and exactly one service connection should be bound by then.
        call("saveConfig", "{\"inbounds\":[]}")
        assertEquals(true, call("startVPN").value)
        val intent = shadowOf(app).nextStartedService
        assertEquals(VPNService::class.java.name, intent.component!!.className)
        assertEquals("{\"inbounds\":[]}", intent.getStringExtra("config_content"))
        assertTrue(plugin.isStarting)
        assertTrue(pump(4000) { !plugin.isStarting })
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
    }

    @Test
    fun startVPN_asksForConsentThroughTheActivity_andARefusalIsAnError() {
        // A non-null prepare result means consent is needed. With an activity attached, the plugin
        // should launch it for a result under plugin.requestCode and keep the pending Reply as
        // permissionCallback.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val activityBinding = ActivityPluginBinding(activity)
        plugin.onAttachedToActivity(activityBinding)
        // wait = false, because this call cannot be answered until the activity result below is
        // delivered.
        val reply = call("startVPN", wait = false)
        assertTrue(pump { plugin.permissionCallback === reply })
        assertEquals(plugin.requestCode, shadowOf(activity).nextStartedActivityForResult.requestCode)
        // RESULT_CANCELED, passed through the binding's listeners, should answer the pending call
        // with VPN_PERMISSION_DENIED and start no service.
        activityBinding.onActivityResult(plugin.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals("VPN_PERMISSION_DENIED", reply.code)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun startVPN_withoutAnActivityGoesOnWithoutConsent() {
        // Consent is needed here too, but with no activity attached startVPN is expected to answer
        // true and start VPNService anyway.
        ShadowVpnService.setPrepareResult(Intent("consent"))
        assertEquals(true, call("startVPN").value)
        assertEquals(VPNService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun stopVPN_closesTheService_andCleansUpAfterTheWait() {
        // The state is set by hand so stopVPN has a running state to tear down without a real
        // start.
        plugin.lastConfig = "{}"
        plugin.statusFlow.value = ServiceStatus.Started
        // stopVPN should answer true at once, set isStopping and broadcast SERVICE_CLOSE. Cleanup
        // comes only after a wait, so the 4000 ms pump is needed before checking Stopped and a
        // null lastConfig.
        assertEquals(true, call("stopVPN").value)
        assertTrue(plugin.isStopping)
        assertEquals("com.tecclub.flutter_ralsavo.SERVICE_CLOSE", shadowOf(app).broadcastIntents.last().action)
        assertTrue(pump(4000) { !plugin.isStopping })
        assertEquals(ServiceStatus.Stopped, plugin.statusFlow.value)
        assertNull(plugin.lastConfig)
    }

    @Test
    fun aStartDuringTheStopWaitSkipsTheCleanup() {
        // startVPN is called during the stop wait. lastConfig is still "{}" after 2500 ms, so the
        // delayed cleanup is expected to be skipped once a start has begun.
        plugin.lastConfig = "{}"
        call("stopVPN")
        call("startVPN")
        pump(2500)
        assertEquals("{}", plugin.lastConfig)
    }

    @Test
    fun getVPNStatus_answersFromTheRunningServices() {
        // With nothing listed as running the answer is "Stopped". Once VPNService is listed and a
        // command server listens, the answer becomes "Started" and the box controller should be
        // running.
        assertEquals("Stopped", call("getVPNStatus").value)
        setRunning(true)
        val server = listeningCommandServer(10)
        assertEquals("Started", call("getVPNStatus").value)
        assertTrue(plugin.boxController().state.isRunning())
        server.close()
    }

    @Test
    fun getInstalledApps_listsOtherAppsByName() {
        // "org.b" is installed before "org.a", yet the expected list is ["Alpha", "beta"]: the
        // result is ordered by name, not install order, and com.android.shell is not listed.
        for ((name, label) in listOf("org.b" to "beta", "org.a" to "Alpha", "com.android.shell" to "Shell")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
            })
        }
        val apps = call("getInstalledApps").value as List<*>
        assertEquals(listOf("Alpha", "beta"), apps.map { (it as Map<*, *>)["appName"] })
        assertEquals(false, (apps[0] as Map<*, *>)["isSystemApp"])
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // Reply records notImplemented as the code "notImplemented".
        assertEquals("notImplemented", call("reboot").code)
    }

    @Test
    fun statusStream_sendsTheStatusOnListen_andUpdates() {
        // A new listener should get the current status at once as a map with type "status";
        // updateStatus then pushes a new map to the same sink.
        val status = listen("status")
        assertTrue(pump { status.events.isNotEmpty() })
        assertEquals(mapOf("type" to "status", "status" to "Stopped"), status.events.last())
        plugin.updateStatus(ServiceStatus.Started)
        pump(100)
        assertEquals(mapOf("type" to "status", "status" to "Started"), status.events.last())
    }

    @Test
    fun logStream_deliversTheBufferedLinesOnListen() {
        // Lines buffered before anyone listens are expected to arrive in order on listen, and the
        // buffer should then be empty.
        plugin.logBuffer.addAll(listOf("one", "two"))
        val logs = listen("logs")
        pump(100)
        assertEquals(listOf("one", "two"), logs.events)
        assertTrue(plugin.logBuffer.isEmpty())
    }

    @Test
    fun trafficAndLogClients_relayWhatTheCommandServerSends() {
        // The command server keeps 2 lines. "before" is written while nobody listens, so it should
        // land in logBuffer. "after" is written once both streams listen and should reach the logs
        // sink, and the box controller should send traffic maps with a positive "memory".
        val server = listeningCommandServer(2)
        try {
            server.writeMessage("before")
            plugin.logClient().start()
            assertEquals(listOf("before"), plugin.logBuffer)
            val logs = listen("logs")
            val traffic = listen("traffic")
            server.writeMessage("after")
            plugin.boxController().start()
            assertTrue(pump { traffic.events.isNotEmpty() && logs.events.contains("after") })
            assertTrue((traffic.events[0] as Map<*, *>)["memory"] as Long > 0)
            // stop should end the log client's connection.
            plugin.logClient().stop()
            assertFalse(plugin.logClient().connection.isActive)
        } finally {
            server.close()
        }
        // Checked after the finally: closing the server, with no stop call, should stop the box
        // controller.
        assertFalse("a closed server stops its clients", plugin.boxController().state.isRunning())
    }

    @Test
    fun alertBroadcast_failsTheStartAndSendsTheAlert() {
        val status = listen("status")
        // With a start in progress, an alert broadcast should set hasStartupError and clear
        // isStarting. It should also emit an alert map whose message is prefixed "Failed to create
        // service: ", with Stopped as the last status event.
        plugin.isStarting = true
        broadcast(FlutterRalsavoPlugin.ACTION_ALERT, "alert", Alert.CreateService.ordinal, "bad json")
        assertTrue(plugin.hasStartupError)
        assertFalse(plugin.isStarting)
        val alert = mapOf("type" to "alert", "alert" to Alert.CreateService.ordinal, "message" to "Failed to create service: bad json")
        assertTrue(status.events.contains(alert))
        assertEquals(mapOf("type" to "status", "status" to "Stopped"), status.events.last())
    }

    @Test
    fun statusBroadcast_rules() {
        // Four rules, checked in order. A Started broadcast during isStopping is dropped. A status
        // extra of 9 leaves the status unchanged. A plain Started is applied. A Stopped broadcast
        // during isStarting marks a startup error.
        plugin.isStopping = true
        broadcast(FlutterRalsavoPlugin.ACTION_STATUS, "status", ServiceStatus.Started.ordinal)
        assertEquals("late Started during shutdown is dropped", ServiceStatus.Stopped, plugin.statusFlow.value)
        plugin.isStopping = false
        broadcast(FlutterRalsavoPlugin.ACTION_STATUS, "status", 9)
        assertEquals(ServiceStatus.Stopped, plugin.statusFlow.value)
        broadcast(FlutterRalsavoPlugin.ACTION_STATUS, "status", ServiceStatus.Started.ordinal)
        assertEquals(ServiceStatus.Started, plugin.statusFlow.value)
        plugin.isStarting = true
        broadcast(FlutterRalsavoPlugin.ACTION_STATUS, "status", ServiceStatus.Stopped.ordinal)
        assertTrue(plugin.hasStartupError)
        assertEquals(ServiceStatus.Stopped, plugin.statusFlow.value)
    }
}
