/*
 * A coroutine body that takes two arguments and runs one DNS exchange with the stored context and
 * message through PlatformDnsTransport.runExchange. invoke first builds a fresh copy bound to the
 * given completion, then runs that copy. invokeSuspend never suspends: it runs straight through
 * and returns Unit.
 */
package app.network;

import com.zenbefen.core.libbox.ExchangeContext;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Coroutine body that runs the transport's exchange off the caller's thread. */
public final class ExchangeRunnable extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ExchangeContext ctx;
    public final byte[] message;

    public ExchangeRunnable(ExchangeContext ctx, byte[] message, Continuation completion) {
        super(2, completion);
        this.ctx = ctx;
        this.message = message;
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Calling the body on the instance create returns gives each invocation its own
        // continuation with the same captured ctx and message.
        return ((ExchangeRunnable) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new ExchangeRunnable(ctx, message, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failed result handed in by the coroutine machinery is rethrown before any exchange
        // work starts.
        ResultKt.throwOnFailure(result);
        PlatformDnsTransport.INSTANCE.runExchange(ctx, message);
        return Unit.INSTANCE;
    }
}
