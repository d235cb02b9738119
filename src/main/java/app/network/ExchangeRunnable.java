package app.network;

import android.net.Network;
import android.os.CancellationSignal;
import android.system.OsConstants;

import app.tasks.CancelTask;

import com.zenbefen.core.libbox.ExchangeContext;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that runs a raw exchange through the upstream servers off the caller's thread
 * and answers ctx when done.
 */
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
        return ((ExchangeRunnable) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new ExchangeRunnable(ctx, message, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CancellationSignal signal = new CancellationSignal();
        ctx.onCancel(new CancelTask(12, signal));
        Network network = PlatformDnsTransport.activeNetwork();
        try {
            byte[] response = PlatformDnsTransport.queryUpstreams(PlatformDnsTransport.INSTANCE, message,
                    PlatformDnsTransport.collectServers(network), network, signal);
            int rcode = response[3] & 0xf;
            if (rcode == 0) {
                ctx.rawSuccess(response);
            } else {
                ctx.errorCode(rcode);
            }
        } catch (IOException e) {
            ctx.errnoCode(OsConstants.ETIMEDOUT);
        }
        return Unit.INSTANCE;
    }
}
