package app.network;

import kotlin.ResultKt;

import app.update.FlutterPrefs;

import android.content.Intent;

/**
 * Coroutine body that returns the intent for the service.
 */
public final class ServiceIntentFactory extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ServiceHolder host;

    public ServiceIntentFactory(ServiceHolder host, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.host = host;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a fresh instance through create and runs its body once with the unit value.
        return ((ServiceIntentFactory) create(p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new ServiceIntentFactory(host, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);

        // The body has no suspension point, so it completes in a single call. Each call returns a
        // new explicit Intent for the service class with this action.
        return new Intent(host.context, FlutterPrefs.serviceClass())
                .setAction("com.zenbefen.app.SERVICE");
    }
}
