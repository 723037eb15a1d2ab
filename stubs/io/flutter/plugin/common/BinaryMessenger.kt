// Stand-in for the Flutter engine's messenger (the engine is the host and no registry serves its
// embedding). Channels are routed by name in-process; the "Dart side" methods let a host call
// the plug-in the way Dart does.
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, Any>()

    internal fun setHandler(channel: String, handler: Any?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Dart side: invokes [method] on the method channel [channel]. */
    fun invokeMethod(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = handlers[channel] as MethodChannel.MethodCallHandler?
        if (handler == null) result.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), result)
    }

    /** Dart side: starts listening on the event channel [channel]. */
    fun listen(channel: String, sink: EventChannel.EventSink) {
        (handlers[channel] as EventChannel.StreamHandler?)?.onListen(null, sink)
    }

    /** Dart side: stops listening on the event channel [channel]. */
    fun cancel(channel: String) {
        (handlers[channel] as EventChannel.StreamHandler?)?.onCancel(null)
    }
}
