/*
 * Connects a Flutter app to the VPN service. Attaching to the engine sets up the method channel,
 * the status, traffic and log event channels, two broadcast receivers and a setup task on the IO
 * dispatcher. Each method call launches its work on one supervisor scope that runs on the main
 * thread and moves to IO where work blocks. A start may park its result in permissionCallback
 * until the consent activity result arrives, which relaunches the start with it. Detaching
 * unregisters everything and cancels the scope's children.
 */
package app.prirarex

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import app.constant.ServiceStatus
import app.event.LogClient
import app.event.ServiceStatusRelay
import app.vpn.ServiceConnector
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The plug-in: the method channel, the status, traffic and log event channels, and the start and
 * stop of the VPN service.
 */
class FlutterRalsavoPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {
    lateinit var context: Context
    lateinit var messenger: BinaryMessenger
    /**
     * A supervisor job keeps one failed task from cancelling the rest. Detach cancels only the
     * children, so the scope still works after a new attach.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField val statusFlow = MutableStateFlow(ServiceStatus.Stopped)
    @JvmField var statusSink: EventChannel.EventSink? = null
    @JvmField var trafficSink: EventChannel.EventSink? = null
    /**
     * While logSink is null, the log client adds lines to logBuffer, which is locked on itself.
     */
    @JvmField var logSink: EventChannel.EventSink? = null
    @JvmField val logBuffer = ArrayList<String>()
    var activity: Activity? = null
    /**
     * Only activity results with this code are taken; others return false so other listeners can
     * handle them.
     */
    val requestCode = 24601
    /**
     * Holds a start's result while consent is pending. onActivityResult clears it before using it,
     * so a repeated result finds nothing.
     */
    var permissionCallback: MethodChannel.Result? = null
    var tunnel: IBinder? = null
    /**
     * Volatile, so writes made on the main thread are seen by code on other threads.
     */
    @Volatile var isStarting = false
    @Volatile var isStopping = false
    @Volatile var hasStartupError = false
    var lastConfig: String? = null

    /**
     * Built on first use by ServiceFactory kinds 0 to 2. The cast fails at that first use if the
     * factory returns another type.
     */
    val serviceConnector = lazy { ServiceFactory(this, 0).invoke() as ServiceConnector }
    private val boxController = lazy { ServiceFactory(this, 1).invoke() as ServiceStatusRelay }
    private val logClient = lazy { ServiceFactory(this, 2).invoke() as LogClient }

    private var channel: MethodChannel? = null
    private val eventChannels = ArrayList<EventChannel>()
    /**
     * Registered at attach in this order: index 0 on the alert action, index 1 on the status
     * action.
     */
    private val receivers = listOf(StatusReceiver(this, 0), StatusReceiver(this, 1))
    private var activityBinding: ActivityPluginBinding? = null

    fun boxController(): ServiceStatusRelay = boxController.value

    fun logClient(): LogClient = logClient.value

    fun updateStatus(status: ServiceStatus) {
        Handler(Looper.getMainLooper()).post(EventDispatchTask(this, mapOf("type" to "status", "status" to status.name), 1))
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        messenger = binding.binaryMessenger
        AppRuntime.sharedContext = context
        ContextHolder.sharedAppContext = context
        channel = MethodChannel(messenger, "flutter_ralsavo").also { it.setMethodCallHandler(this) }
        // The index becomes the handler kind: 0 for status, 1 for traffic, 2 for logs.
        listOf("status", "traffic", "logs").forEachIndexed { kind, name ->
            eventChannels.add(EventChannel(messenger, "flutter_ralsavo/$name").also { it.setStreamHandler(EventChannelHandler(this, kind)) })
        }
        // Not exported, so only this app's own broadcasts reach the receivers.
        ContextCompat.registerReceiver(context, receivers[0], IntentFilter(ACTION_ALERT), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(context, receivers[1], IntentFilter(ACTION_STATUS), ContextCompat.RECEIVER_NOT_EXPORTED)
        scope.launch(Dispatchers.IO, block = ApplicationLibboxSetup(2, null).asCoroutineBlock())
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        eventChannels.forEach { it.setStreamHandler(null) }
        eventChannels.clear()
        receivers.forEach { context.unregisterReceiver(it) }
        scope.coroutineContext.cancelChildren()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityBinding = binding
        binding.addActivityResultListener(this)
        // Checks the service's status each time an activity attaches, including after a
        // configuration change.
        scope.launch { VpnStatusChecker(this@FlutterRalsavoPlugin).check() }
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.e("FlutterRalsavoPlugin", "Method call: ${call.method}")
        when (call.method) {
            "getConfig" -> scope.launch(Dispatchers.IO, block = ConfigFetchTask(result, null).asCoroutineBlock())
            "saveConfig" -> scope.launch(Dispatchers.IO, block = ConfigSaveTask(call.arguments as String, result, null).asCoroutineBlock())
            "startVPN" -> {
                isStarting = true
                isStopping = false
                hasStartupError = false
                launchStart(result)
            }
            "stopVPN" -> {
                isStopping = true
                // The close request goes only to this package, and the call answers true before
                // the service has stopped.
                context.sendBroadcast(Intent(ACTION_CLOSE).setPackage(context.packageName))
                result.success(true)
                scope.launch(Dispatchers.IO) { StopPhaseCoroutine(this@FlutterRalsavoPlugin)() }
            }
            "getVPNStatus" -> scope.launch { VpnStatusQuery(this@FlutterRalsavoPlugin, result).query() }
            "getInstalledApps" -> scope.launch(Dispatchers.IO) { InstalledAppsLoader(this@FlutterRalsavoPlugin, result).load() }
            else -> result.notImplemented()
        }
    }

    /** Sends the start request, answers [result] once it is sent, then waits for the service. */
    private fun launchStart(result: MethodChannel.Result) = scope.launch(Dispatchers.IO) {
        // This may park the result in permissionCallback and ask for consent. The identity check
        // below then leaves it unanswered until the activity result arrives.
        StartServiceCoroutine(this@FlutterRalsavoPlugin, result)()
        // A pending consent answers through permissionCallback once the user has decided.
        if (permissionCallback === result) return@launch
        // Flutter results are answered on the main thread.
        withContext(Dispatchers.Main) { result.success(true) }
        // Runs after the answer, so the Dart call returns before this phase finishes.
        StartupPhaseCoroutine(this@FlutterRalsavoPlugin)()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != this.requestCode) return false
        val callback = permissionCallback ?: return false
        permissionCallback = null
        if (resultCode == Activity.RESULT_OK) {
            launchStart(callback)
        } else {
            // A refusal ends the start attempt and reports the error through the parked result.
            isStarting = false
            callback.error("VPN_PERMISSION_DENIED", "VPN permission was denied", null)
        }
        return true
    }

    companion object {
        const val ACTION_ALERT = "com.tecclub.flutter_ralsavo.BROADCAST_ALERT"
        const val ACTION_STATUS = "com.tecclub.flutter_ralsavo.BROADCAST_STATUS_CHANGED"
        const val ACTION_CLOSE = "com.tecclub.flutter_ralsavo.SERVICE_CLOSE"
    }
}
