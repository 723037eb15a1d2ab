package testing

import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** Runs the main looper until [done] holds or [millis] pass; returns whether it holds. */
fun pump(millis: Long = 5000, done: () -> Boolean = { false }): Boolean {
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

/** A method call's answer, as Dart would get it. */
class Reply : MethodChannel.Result {
    @Volatile var answered = false
    var value: Any? = null
    var code: String? = null

    override fun success(result: Any?) { value = result; answered = true }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { code = errorCode; value = errorMessage; answered = true }
    override fun notImplemented() { code = "notImplemented"; answered = true }
}

class Sink : EventChannel.EventSink {
    val events = CopyOnWriteArrayList<Any?>()

    override fun success(event: Any?) { events.add(event) }
}

/** A command server listening in-process, where the service's would. */
fun listeningCommandServer(maxLines: Int) = CommandServer(object : CommandServerHandler {
    override fun serviceReload() {}
}, maxLines).also { it.start() }
