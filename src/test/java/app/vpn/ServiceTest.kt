/*
 * Runs VPNService under Robolectric with a Libbox config and checks its lifecycle through what it
 * broadcasts. A start should bring up the box and a command server and report Started, and the
 * close broadcast should tear both down and report Stopped. Failures should report an Alert
 * ordinal and end the service. Broadcasts are counted from the shadow application's sent intents,
 * and go.Seq shows whether the native references were destroyed. AppRuntime and ContextHolder get
 * the app context before each test; no plugin is attached in this class.
 */
package app.vpn

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.PowerManager
import app.constant.Alert
import app.constant.ServiceStatus
import app.prirarex.AppRuntime
import app.prirarex.ContextHolder
import com.tecclub.flutter_ralsavo.bg.VPNService
import go.Seq
import io.nekohasekai.libbox.Libbox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import testing.listeningCommandServer
import testing.pump

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val config = """{"inbounds":[{"type":"mixed","tag":"in"}],"outbounds":[{"type":"direct","tag":"out"}]}"""
    /**
     * Set by start; box and close read it, so they must only run after a start.
     */
    private lateinit var controller: ServiceController<VPNService>
    private val box get() = controller.get().box

    @Before
    fun contexts() {
        AppRuntime.sharedContext = app
        ContextHolder.sharedAppContext = app
    }

    /**
     * Starts the service with the start action and content as "config_content" (null in one case),
     * running onCreate and then onStartCommand with flags 0 and start id 1.
     */
    private fun start(content: String?): VPNService {
        val intent = Intent(app, VPNService::class.java).setAction("io.nekohasekai.sfa.ACTION_START").putExtra("config_content", content)
        controller = Robolectric.buildService(VPNService::class.java, intent).create().startCommand(0, 1)
        return controller.get()
    }

    /**
     * Counts the broadcasts sent so far with this action whose int extra equals value. The default
     * of -1 keeps intents without the extra from matching ordinal 0.
     */
    private fun sent(action: String, extra: String, value: Int) =
        shadowOf(app).broadcastIntents.count { it.action == action && it.getIntExtra(extra, -1) == value }

    private fun statuses(status: ServiceStatus) = sent("com.tecclub.flutter_ralsavo.BROADCAST_STATUS_CHANGED", "status", status.ordinal)

    private fun alerts(alert: Alert) = sent("com.tecclub.flutter_ralsavo.BROADCAST_ALERT", "alert", alert.ordinal)

    /**
     * Waits until exactly one Stopped has been sent and the service has stopped itself.
     */
    private fun close() {
        app.sendBroadcast(Intent("com.tecclub.flutter_ralsavo.SERVICE_CLOSE").setPackage(app.packageName))
        assertTrue(pump { statuses(ServiceStatus.Stopped) == 1 && shadowOf(controller.get()).isStoppedBySelf })
    }

    /**
     * The callbacks now registered on the shadow ConnectivityManager: a start should add one and
     * close should remove it.
     */
    private val networkCallbacks get() = shadowOf(AppRuntime.connectivityManager.value as ConnectivityManager).networkCallbacks

    @Test
    fun startIntent_bringsTheBoxUp_andTheCloseBroadcastTearsItDown() {
        val service = start(config)
        assertTrue(pump { statuses(ServiceStatus.Started) == 1 })
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals(app.filesDir.path, Libbox.setupOptions!!.basePath)
        val boxService = box.boxService!!
        val server = box.commandServer!!
        assertEquals(1, networkCallbacks.size)
        close()
        assertNull(box.boxService)
        assertNull(box.commandServer)
        // Neither refnum may still be in go.Seq after close, which shows both references were
        // destroyed.
        assertFalse(Seq.isLive(boxService.refnum) || Seq.isLive(server.refnum))
        assertTrue(networkCallbacks.isEmpty())
    }

    @Test
    fun reload_makesANewBox() {
        start(config)
        assertTrue(pump { statuses(ServiceStatus.Started) == 1 })
        val first = box.boxService!!
        // Reload should send a second Started, replace boxService and destroy the first one's
        // reference.
        box.serviceReload()
        assertTrue(pump { statuses(ServiceStatus.Started) == 2 })
        assertNotSame(first, box.boxService)
        assertFalse(Seq.isLive(first.refnum))
        close()
    }

    @Test
    fun deviceIdle_pausesAndWakesTheBox() {
        start(config)
        assertTrue(pump { statuses(ServiceStatus.Started) == 1 })
        val power = shadowOf(AppRuntime.powerManager.value as PowerManager)
        // Idle mode is turned on and then off. Each ACTION_DEVICE_IDLE_MODE_CHANGED broadcast
        // should pause or wake the box to match.
        for (idle in listOf(true, false)) {
            power.setIsDeviceIdleMode(idle)
            app.sendBroadcast(Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
            pump(100)
            assertEquals(idle, box.boxService!!.isPaused)
        }
        close()
    }

    @Test
    fun aCloseThatThrowsStillTearsDown() {
        start(config)
        assertTrue(pump { statuses(ServiceStatus.Started) == 1 })
        // The box service is closed by hand first, so the close made during teardown hits an
        // already closed service. Teardown should still clear commandServer.
        box.boxService!!.close()
        close()
        assertNull(box.commandServer)
    }

    @Test
    fun aCommandServerThatFailsToStartReportsItsAlert() {
        // A command server already listening takes the place the service's own would. The start
        // should then report StartCommandServer once and leave commandServer null.
        val other = listeningCommandServer(10)
        try {
            start(config)
            assertTrue(pump { alerts(Alert.StartCommandServer) == 1 })
            assertNull(box.commandServer)
        } finally {
            other.close()
        }
    }

    @Test
    fun badConfigs_reportTheirAlerts_andEndTheService() {
        // Three failures, each expected to send its own alert and one Stopped and to make the
        // service stop itself. The cases are a null config, JSON that does not parse, and a tun
        // inbound that passes creation but fails on start.
        for ((content, alert) in listOf(null to Alert.EmptyConfiguration, "{" to Alert.CreateService,
            """{"inbounds":[{"type":"tun","address":["172.19.0.1/30"]}]}""" to Alert.StartService)) {
            // Clearing broadcasts per case makes the counts of 1 refer to this case only.
            shadowOf(app).clearBroadcastIntents()
            start(content)
            assertTrue("$alert", pump { alerts(alert) == 1 && statuses(ServiceStatus.Stopped) == 1 })
            assertTrue(pump { shadowOf(controller.get()).isStoppedBySelf })
            // Destroys this case's service before the next start replaces controller.
            controller.destroy()
        }
    }
}
