package app.network;

import V1.X5;

import app.update.FlutterPrefs;

import android.content.Intent;

/**
 * Coroutine body that returns the intent for the service.
 */
public final class ServiceIntentFactory extends e4.h_2 implements m4.p_2 {
    public final ServiceHolder host;

    public ServiceIntentFactory(ServiceHolder host, c4.c_2 continuation) {
        super(2, continuation);
        this.host = host;
    }

    @Override
    public final Object b(Object p1, Object p2) {
        // Builds a fresh instance through g and runs its body once with the unit value.
        return ((ServiceIntentFactory) g((c4.c_2) p2, p1)).l(X3.l_2.a);
    }

    @Override
    public final c4.c_2 g(c4.c_2 completion, Object value) {
        return new ServiceIntentFactory(host, completion);
    }

    @Override
    public final Object l(Object result) {
        d4.a_2 suspended = d4.a_2.COROUTINE_SUSPENDED;
        X5.b(result);

        // The body has no suspension point, so it completes in a single call. Each call returns a
        // new explicit Intent for the service class with this action.
        return new Intent(host.context, FlutterPrefs.serviceClass())
                .setAction("com.zenbefen.app.SERVICE");
    }
}
