/*
 * A coroutine body that takes two arguments and runs one DNS lookup through
 * PlatformDnsTransport.runLookup with the stored domain, context and network. invoke builds a
 * fresh copy through create, bound to the given completion, and runs it at once. invokeSuspend has
 * no suspension points and returns Unit.
 */
package app.network;

import com.zenbefen.core.libbox.ExchangeContext;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Coroutine body that runs the transport's lookup off the caller's thread. */
public final class LookupRunnable extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String domain;
    public final ExchangeContext ctx;
    public final String network;

    public LookupRunnable(String domain, ExchangeContext ctx, String network, Continuation completion) {
        super(2, completion);
        this.domain = domain;
        this.ctx = ctx;
        this.network = network;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // The body runs on the new instance from create, so each call gets its own continuation
        // and shares only the captured fields.
        return ((LookupRunnable) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new LookupRunnable(domain, ctx, network, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failed incoming result is rethrown before the lookup is attempted.
        ResultKt.throwOnFailure(result);
        // The argument order differs from the constructor's: ctx, network, then domain.
        PlatformDnsTransport.INSTANCE.runLookup(ctx, network, domain);
        return Unit.INSTANCE;
    }
}
