/*
 * Delivers one payload map to a Flutter event sink chosen by kind: 0 for traffic, 1 for status,
 * and any other value for status followed by marking the plugin Stopped. The sink is read when run
 * executes, not when the task is built, so a listener that cancelled in the meantime receives
 * nothing and the payload is dropped.
 */
package app.prirarex;

import app.constant.ServiceStatus;

import java.util.Map;

public final class EventDispatchTask implements Runnable {
    public final int kind;
    public final FlutterRalsavoPlugin owner;
    public final Object payload;

    public EventDispatchTask(FlutterRalsavoPlugin flutterRalsavoPlugin, Map map, int kind) {
        this.kind = kind;
        this.owner = flutterRalsavoPlugin;
        this.payload = map;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                io.flutter.plugin.common.EventChannel.EventSink eventSink = owner.trafficSink;
                if (eventSink != null) {
                    eventSink.success(payload); // Traffic event
                }
                break;
            case 1:
                io.flutter.plugin.common.EventChannel.EventSink eventSink2 = owner.statusSink;
                if (eventSink2 != null) {
                    eventSink2.success(payload); // Status event
                }
                break;
            default: // Status event, then mark the service as stopped
                FlutterRalsavoPlugin plugin = owner;
                io.flutter.plugin.common.EventChannel.EventSink eventSink3 = plugin.statusSink;
                if (eventSink3 != null) {
                    eventSink3.success(payload);
                }
                // Runs even when no status listener is attached, so the stopped state is recorded
                // whether or not the event was delivered.
                plugin.updateStatus(ServiceStatus.Stopped);
                break;
        }
    }
}
