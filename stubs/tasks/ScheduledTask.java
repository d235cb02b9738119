// Stand-in for a scheduled task: its future and the flag that tells it was cancelled.
package tasks;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScheduledTask {
    public final ScheduledFuture<?> future;
    public final AtomicBoolean cancelled;

    public ScheduledTask(ScheduledFuture<?> future, AtomicBoolean cancelled) {
        this.future = future;
        this.cancelled = cancelled;
    }
}
