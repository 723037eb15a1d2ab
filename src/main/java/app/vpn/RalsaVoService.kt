/*
 * Drives the box inside a hosting Android service. onStartCommand stores the config text,
 * registers the close and idle receiver once, then on an IO coroutine runs libbox setup followed
 * by the command-server starter. startService builds the box from the stored text and starts it;
 * each failure in it sends an alert broadcast and then launches the stop job. All coroutines share
 * one supervisor scope, so a failed job does not cancel the others.
 */
package app.vpn

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.util.Log
import androidx.core.content.ContextCompat
import app.constant.Alert
import app.constant.ServiceStatus
import app.prirarex.LibboxInitializer
import app.prirarex.asCoroutineBlock
import go.Seq
import io.nekohasekai.libbox.BoxService
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.PlatformInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Owns the box for the Android service that hosts it: the command server, the box service and
 * the tun, from the start intent to the close.
 */
class RalsaVoService(val service: Service, private val platformInterface: PlatformInterface) : CommandServerHandler {
    var commandServer: CommandServer? = null
    var boxService: BoxService? = null
    var tunFd: ParcelFileDescriptor? = null
    private var configContent = ""
    private val receiver = StatusReceiver(0, this)
    /**
     * Lets repeated start intents register the receiver once, and onDestroy unregister it only
     * when it was registered.
     */
    private var receiverRegistered = false
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun onStartCommand(intent: Intent?) {
        // A null intent or missing extra leaves an empty string, which startService stops on with
        // EmptyConfiguration.
        configContent = intent?.getStringExtra("config_content") ?: ""
        if (!receiverRegistered) {
            val filter = IntentFilter().apply {
                addAction("com.tecclub.flutter_ralsavo.SERVICE_CLOSE")
                addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
            }
            ContextCompat.registerReceiver(service, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        }
        scope.launch {
            // Setup runs to its end in this coroutine before the command server starter runs.
            LibboxInitializer(2, null).asCoroutineBlock()(this)
            CommandServerStarter(this@RalsaVoService).run()
        }
    }

    fun onDestroy() {
        if (receiverRegistered) service.unregisterReceiver(receiver)
        receiverRegistered = false
    }

    fun reportError(alert: Alert, message: String?) {
        Log.e("BoxService", "Alert $alert: $message")
        service.sendBroadcast(
            Intent("com.tecclub.flutter_ralsavo.BROADCAST_ALERT")
                .setPackage(service.packageName)
                .putExtra("alert", alert.ordinal)
                .putExtra("alert_message", message)
        )
    }

    fun logError(message: String) {
        Log.e("BoxService", message)
        // Also writes the message to the command server when one is set; before that it only goes
        // to the log.
        commandServer?.writeMessage(message)
    }

    /** A start that cannot go on: the alert, then the teardown. */
    private fun stopAndAlert(alert: Alert, message: String?) {
        reportError(alert, message)
        closeService()
    }

    fun closeService() {
        // The stop runs on the scope, so this returns before the stop job has finished.
        scope.launch { ServiceStopJob(this@RalsaVoService).run() }
    }

    /**
     * Order on reload: the box is closed and its Go reference destroyed, then the tun descriptor
     * is closed, then the restart job runs; a null box or tun skips its step.
     */
    override fun serviceReload() {
        scope.launch {
            boxService?.let {
                it.close()
                Seq.destroyRef(it.refnum)
            }
            tunFd?.close()
            ServiceRestartJob(this@RalsaVoService).run()
        }
    }

    companion object {
        /** Makes the box from the config, joins it to the command server and starts it. */
        suspend fun startService(service: RalsaVoService) {
            // isBlank: an empty or whitespace-only config stops the service and nothing is
            // created.
            if (service.configContent.isBlank()) {
                service.stopAndAlert(Alert.EmptyConfiguration, null)
                return
            }
            val box = try {
                Libbox.newService(service.configContent, service.platformInterface)
            } catch (e: Exception) {
                service.stopAndAlert(Alert.CreateService, e.message)
                return
            }
            // The box is stored and handed to the command server before start, so both hold it
            // even when start throws and the stop job follows.
            service.boxService = box
            service.commandServer?.setService(box)
            try {
                box.start()
            } catch (e: Exception) {
                service.stopAndAlert(Alert.StartService, e.message)
                return
            }
            // The Started broadcast goes out only when start and BoxStartJob both return without
            // throwing.
            BoxStartJob.run()
            service.service.sendBroadcast(
                Intent("com.tecclub.flutter_ralsavo.BROADCAST_STATUS_CHANGED")
                    .setPackage(service.service.packageName)
                    .putExtra("status", ServiceStatus.Started.ordinal)
            )
        }
    }
}
