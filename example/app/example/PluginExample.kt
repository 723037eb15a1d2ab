/*
 * Plays the Flutter host and Android around the plug-in under Robolectric, in one fixed order: it
 * attaches to the engine and an activity, listens on the three event channels, then calls each
 * method and prints its answer. Every call blocks while pumping the main looper until the plug-in
 * answers, so results posted from background work arrive in order. Where Android would act on its
 * own, such as granting consent or starting and binding the service, the test does it by hand
 * through shadows between calls.
 */
package app.example

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import app.prirarex.FlutterRalsavoPlugin
import com.tecclub.flutter_ralsavo.bg.VPNService
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/**
 * The host's part, as a Flutter app and Android would play it: attaches the plug-in, listens on
 * its event channels, calls each method and prints every answer and event.
 */
@RunWith(RobolectricTestRunner::class)
class PluginExample {
    /**
     * Both sides share it: the plug-in registers its channels on it, and the host's calls and
     * listeners go through it.
     */
    private val messenger = BinaryMessenger()

    /**
     * Runs queued main-looper tasks every 20 ms until millis pass or done turns true. With the
     * default done it always waits the full time.
     */
    private fun pump(millis: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The host block runs after the call is sent but before the wait, so it can act while the
     * method is pending. A call with no answer gives up after 10 s and prints null.
     */
    private fun call(method: String, arguments: Any? = null, host: () -> Unit = {}): Any? {
        var answer: Any? = null
        var answered = false
        messenger.invokeMethod("flutter_ralsavo", method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result; answered = true }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode: $errorMessage"; answered = true }
            override fun notImplemented() { answer = "not implemented"; answered = true }
        })
        host()
        pump(10_000) { answered }
        println("$method -> $answer")
        return answer
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val plugin = FlutterRalsavoPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
        val activity = ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get())
        plugin.onAttachedToActivity(activity)
        for (name in listOf("status", "traffic", "logs")) {
            messenger.listen("flutter_ralsavo/$name", object : EventChannel.EventSink {
                override fun success(event: Any?) = println("[$name] $event")
            })
        }
        pump(500)

        call("saveConfig", """{"inbounds":[{"type":"mixed","tag":"mixed-in","listen_port":2080}],
            "outbounds":[{"type":"direct","tag":"direct"},{"type":"block","tag":"block"}]}""")
        call("getConfig")
        // Consent is granted by waiting up to 1 s for the plug-in to park the result in
        // permissionCallback. The host then returns RESULT_OK under its requestCode, which starts
        // again with that parked result.
        call("startVPN") {
            // The user's part: the consent screen is shown and granted.
            pump(1000) { plugin.permissionCallback != null }
            ShadowVpnService.setPrepareResult(null)
            activity.onActivityResult(plugin.requestCode, Activity.RESULT_OK, null)
        }

        // Android's part: start the service the plug-in asked for, list it as running, bind it.
        val started = shadowOf(app).nextStartedService
        // Builds the service from the intent the plug-in started; startCommand(0, 1) delivers it
        // with no flags and start id 1.
        val service = Robolectric.buildService(VPNService::class.java, started).create()
        service.startCommand(0, 1)
        val component = ComponentName(app, VPNService::class.java)
        val running = ActivityManager.RunningServiceInfo().apply { this.service = component }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
        // Binding the service's intent now hands back the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, VPNService::class.java), component, service.get().onBind(Intent()))
        pump(2500)

        call("getVPNStatus")
        pump(2500)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.browser"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.browser"; nonLocalizedLabel = "Browser" }
        })
        call("getInstalledApps")
        call("stopVPN")
        // An empty running list stands for the service having stopped.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(emptyList())
        pump(2500)
        call("getVPNStatus")
        plugin.onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding(app, messenger))
    }
}
