package app.network;

import android.net.Network;
import android.os.CancellationSignal;
import android.system.OsConstants;

import app.tasks.CancelTask;

import com.zenbefen.core.libbox.ExchangeContext;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.LinkedHashSet;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that resolves A ("4"), AAAA ("6") or both through the upstream servers off the
 * caller's thread and answers ctx with the addresses joined by "\n".
 */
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
        return ((LookupRunnable) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new LookupRunnable(domain, ctx, network, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String name = domain.trim();
        if (name.isEmpty()) {
            ctx.errorCode(3);
            return Unit.INSTANCE;
        }
        CancellationSignal signal = new CancellationSignal();
        ctx.onCancel(new CancelTask(12, signal));
        Network active = PlatformDnsTransport.activeNetwork();
        int[] types = "4".equals(network) ? new int[]{1} : "6".equals(network) ? new int[]{28} : new int[]{1, 28};
        LinkedHashSet<String> found = new LinkedHashSet<>();
        int rcode = 3;
        boolean answered = false;
        for (int type : types) {
            try {
                byte[] r = PlatformDnsTransport.queryUpstreams(PlatformDnsTransport.INSTANCE,
                        PlatformDnsTransport.buildQuery(PlatformDnsTransport.INSTANCE, name, type),
                        PlatformDnsTransport.collectServers(active), active, signal);
                answered = true;
                if ((r[3] & 0xf) != 0) {
                    rcode = r[3] & 0xf;
                    continue;
                }
                int pos = 12;
                for (int q = ((r[4] & 255) << 8) | (r[5] & 255); q > 0 && pos >= 0; q--) {
                    pos = PlatformDnsTransport.skipName(pos, r);
                    pos = pos < 0 ? -1 : pos + 4;
                }
                for (int a = ((r[6] & 255) << 8) | (r[7] & 255); a > 0 && pos >= 0 && pos <= r.length; a--) {
                    int end = PlatformDnsTransport.skipName(pos, r);
                    if (end < 0 || end + 10 > r.length) {
                        break;
                    }
                    int length = ((r[end + 8] & 255) << 8) | (r[end + 9] & 255);
                    pos = end + 10 + length;
                    boolean match = r[end] == 0 && r[end + 1] == type && r[end + 2] == 0 && r[end + 3] == 1
                            && length == (type == 1 ? 4 : 16);
                    if (match && pos <= r.length) {
                        found.add(InetAddress.getByAddress(Arrays.copyOfRange(r, end + 10, pos)).getHostAddress());
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                ResultKt.createFailure(e);
            }
        }
        if (!found.isEmpty()) {
            ctx.success(String.join("\n", found));
        } else if (answered) {
            ctx.errorCode(rcode);
        } else {
            ctx.errnoCode(OsConstants.ETIMEDOUT);
        }
        return Unit.INSTANCE;
    }
}
