/*
 * Writes configuration text through ConfigStore and reports the outcome to one Flutter method
 * call. The text and the result callback are captured at construction and copied into each
 * instance that create makes.
 */
package app.prirarex;

import config.ConfigStore;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

public final class ConfigSaveTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public final String configContent;
    public final io.flutter.plugin.common.MethodChannel.Result callback;

    public ConfigSaveTask(String configContent, io.flutter.plugin.common.MethodChannel.Result methodResultCallback, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.configContent = configContent;
        this.callback = methodResultCallback;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // Passing the same content and callback forward means the instance that actually runs
        // saves the text given to the first constructor.
        return new ConfigSaveTask(this.configContent, callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ConfigSaveTask) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // A false return and a thrown exception get different error codes, CONFIG_SAVE_FAILED
            // and CONFIG_SAVE_ERROR, so the Dart side can tell a refused write from one that
            // threw.
            boolean saved = ConfigStore.save(this.configContent);
            // Logged at error level whatever the outcome, so a successful save also appears as an
            // error-level line.
            android.util.Log.e("FlutterRalsavoPlugin", "Config save result: " + saved);
            if (saved) {
                callback.success(Boolean.TRUE);
            } else {
                callback.error("CONFIG_SAVE_FAILED", "Failed to save configuration", null);
            }
        } catch (Exception e) {
            android.util.Log.e("FlutterRalsavoPlugin", "Error saving config: " + e.getMessage(), e);
            callback.error("CONFIG_SAVE_ERROR", e.getMessage(), null);
        }
        return kotlin.Unit.INSTANCE;
    }
}
