package app.prirarex;

import N6.D_2;

import config.ConfigStore;

import kotlin.jvm.functions.Function2;

import o3.x_2;

/**
 * Coroutine that saves the given configuration text and answers the pending method call.
 */
public final class ConfigSaveTask extends v6.i_2 implements Function2 {
    public final String configContent;
    public final Y5.i_2 callback;

    public ConfigSaveTask(String configContent, Y5.i_2 methodResultCallback, t6.c_2 continuation) {
        super(2, continuation);
        this.configContent = configContent;
        this.callback = methodResultCallback;
    }

    @Override
    public final t6.c_2 create(Object value, t6.c_2 continuation) {
        // The new instance carries over both the content and the callback.
        return new ConfigSaveTask(this.configContent, callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ConfigSaveTask) create((D_2) scope, (t6.c_2) continuation)).invokeSuspend(o6.o.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Y5.i_2 methodResultCallback = callback;
        u6.a_2 coroutineSuspended = u6.a_2.COROUTINE_SUSPENDED;
        x_2.S(result);
        try {
            boolean saved = ConfigStore.save(this.configContent);
            android.util.Log.e("FlutterRalsavoPlugin", "Config save result: " + saved);
            // A false result and a thrown exception use different codes, CONFIG_SAVE_FAILED and
            // CONFIG_SAVE_ERROR, so the caller can tell them apart.
            if (saved) {
                // Success always replies with TRUE, while any failure goes through the error reply
                // instead of a FALSE value.
                methodResultCallback.a(Boolean.TRUE);
            } else {
                methodResultCallback.b(null, "CONFIG_SAVE_FAILED", "Failed to save configuration");
            }
        } catch (Exception e) {
            android.util.Log.e("FlutterRalsavoPlugin", "Error saving config: " + e.getMessage(), e);
            methodResultCallback.b(null, "CONFIG_SAVE_ERROR", e.getMessage());
        }
        return o6.o.a;
    }
}
