/*
 * Loads the stored configuration through ConfigStore and answers one Flutter method call with it.
 * The result callback is captured at construction and passed on to each copy that create makes.
 */
package app.prirarex;

import config.ConfigStore;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

public final class ConfigFetchTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function2<Object, Object, Object> {
    public final io.flutter.plugin.common.MethodChannel.Result callback;

    public ConfigFetchTask(io.flutter.plugin.common.MethodChannel.Result methodResultCallback, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.callback = methodResultCallback;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ConfigFetchTask(callback, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ConfigFetchTask) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            // The loaded value goes back unchanged as the success reply; if loading throws, the
            // catch turns it into a CONFIG_GET_ERROR reply carrying the exception message, so the
            // call is still answered.
            callback.success(ConfigStore.load());
        } catch (Exception e) {
            callback.error("CONFIG_GET_ERROR", e.getMessage(), null);
        }
        return kotlin.Unit.INSTANCE;
    }
}
