/*
 * Flutter stream handler used by three event channels, selected by kind: 0 for status, 1 for
 * traffic, and any other value for logs. onListen stores the channel's sink on the plugin, where
 * other code picks it up to push events, and onCancel sets it back to null. Listening on status
 * also launches a coroutine that sends the initial status. Listening on logs replays buffered
 * lines and starts the log client while the service is running.
 */
package app.prirarex;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import common.IndexedRunnable;
import app.constant.ServiceStatus;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class EventChannelHandler implements io.flutter.plugin.common.EventChannel.StreamHandler {
    /**
     * Fixed for the handler's lifetime; any value other than 0 or 1 falls into the log branch of
     * both callbacks.
     */
    public final int kind;
    public final FlutterRalsavoPlugin plugin;

    public EventChannelHandler(FlutterRalsavoPlugin flutterRalsavoPlugin, int kind) {
        this.kind = kind;
        this.plugin = flutterRalsavoPlugin;
    }

    @Override
    public final void onListen(Object arguments, io.flutter.plugin.common.EventChannel.EventSink eventSink) {
        switch (this.kind) {
            case 0:
                android.util.Log.e("FlutterRalsavoPlugin", "Status event channel - onListen called");
                FlutterRalsavoPlugin plugin = this.plugin;
                plugin.statusSink = eventSink;
                // Dispatched on the plugin's scope with default start, so the initial status may
                // not have been sent yet when onListen returns.
                BuildersKt.launch(plugin.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new InitialStatusSender(plugin).send(continuation)); // Launch the status sender
                break;
            case 1:
                android.util.Log.e("FlutterRalsavoPlugin", "Traffic event channel - onListen called");
                this.plugin.trafficSink = eventSink;
                break;
            default:
                android.util.Log.e("FlutterRalsavoPlugin", "Log event channel - onListen called");
                FlutterRalsavoPlugin plugin2 = this.plugin;
                plugin2.logSink = eventSink;
                // The buffer is copied while its lock is held, and the runnable posted to the main
                // looper gets that snapshot, because Flutter event sinks are called on the
                // platform main thread.
                synchronized (plugin2.logBuffer) {
                    // Deliver logs buffered before a listener was attached
                    if (!plugin2.logBuffer.isEmpty()) {
                        List<String> list = kotlin.collections.CollectionsKt.toList(plugin2.logBuffer);
                        new Handler(Looper.getMainLooper()).post(new IndexedRunnable(11, list, plugin2));
                    }
                }
                // Connects only when the service is Started and the connection is not already
                // active, so reattaching a log listener does not open a second connection.
                if (this.plugin.statusFlow.getValue() == ServiceStatus.Started && !this.plugin.logClient().connection.isActive()) {
                    this.plugin.logClient().connect();
                }
                break;
        }
    }

    @Override
    public final void onCancel(Object arguments) {
        switch (this.kind) {
            case 0:
                android.util.Log.e("FlutterRalsavoPlugin", "Status event channel - onCancel called");
                this.plugin.statusSink = null;
                break;
            case 1:
                android.util.Log.e("FlutterRalsavoPlugin", "Traffic event channel - onCancel called");
                this.plugin.trafficSink = null;
                break;
            default:
                android.util.Log.e("FlutterRalsavoPlugin", "Log event channel - onCancel called");
                FlutterRalsavoPlugin plugin = this.plugin;
                plugin.logSink = null;
                // Cancelling the log stream also disconnects the log client; a later onListen
                // reconnects it if the status is Started by then.
                plugin.logClient().disconnect();
                break;
        }
    }
}
