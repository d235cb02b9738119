// Stand-in for a library's multi-purpose posted Runnable. Kind 18 (the only one used) hands a
// finished outcome, a value or a kotlin.Result failure, to a method channel reply the way
// app.update.DeltaReportAction does.
package common;

import java.io.Serializable;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object value;
    public final Object target;

    public DispatchRunnable(int kind, Object value, Object target) {
        this.kind = kind;
        this.value = value;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind != 18) {
            throw new IllegalStateException("unknown dispatch kind " + kind);
        }
        new app.update.DeltaReportAction((Serializable) value, (channel.MethodResultCallback) target, null)
                .invokeSuspend(kotlin.Unit.INSTANCE);
    }
}
