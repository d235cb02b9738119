package app.tasks;

import android.os.CancellationSignal;

/** Cancel hook handed to libbox; kind 12 cancels a CancellationSignal. */
public final class CancelTask implements Runnable {
    public final int kind;
    public final Object target;

    public CancelTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((CancellationSignal) target).cancel();
    }
}
