package app.prirarex;

import N6.D_2;

import config.ConfigStore;

import kotlin.jvm.functions.Function2;

import o3.x_2;

/**
 * Coroutine that loads the stored configuration and answers the pending method call through the
 * callback.
 */
public final class ConfigFetchTask extends v6.i_2 implements Function2 {
    public final Y5.i_2 callback;

    public ConfigFetchTask(Y5.i_2 methodResultCallback, t6.c_2 continuation) {
        super(2, continuation);
        this.callback = methodResultCallback;
    }

    @Override
    public final t6.c_2 create(Object value, t6.c_2 continuation) {
        // The new instance keeps the same callback, so the reply still reaches the original call.
        return new ConfigFetchTask(callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ConfigFetchTask) create((D_2) scope, (t6.c_2) continuation)).invokeSuspend(o6.o.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Y5.i_2 methodResultCallback = callback;
        u6.a_2 coroutineSuspended = u6.a_2.COROUTINE_SUSPENDED;
        x_2.S(result);
        try {
            methodResultCallback.a(ConfigStore.load());
        } catch (Exception e) {
            // Any Exception from loading is reported as CONFIG_GET_ERROR. The message part may be
            // null.
            methodResultCallback.b(null, "CONFIG_GET_ERROR", e.getMessage());
        }
        return o6.o.a;
    }
}
