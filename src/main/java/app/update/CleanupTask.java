/*
 * A Runnable that does one of three cleanup jobs, chosen by mode. Mode 0 waits, then deletes a
 * marker file in a directory when the root state is inactive and its teardown succeeds. Mode 1
 * deletes entries of a directory that were last modified more than five minutes before a process
 * start time. Any other mode deletes the target recursively. Only mode 0 catches errors and passes
 * them to CrashLogger.
 */
package app.update;

import app.network.RootNetworkHelper;
import app.network.RootState;
import app.util.CrashLogger;
import kotlin.io.FilesKt;

import com.zenbefen.zenbefen.Application;

import startup.ProcessStart;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class CleanupTask implements Runnable {
    public final int mode;
    public final File target;

    /**
     * application and mask are ignored; this constructor always selects mode 0.
     */
    public CleanupTask(Application application, File target, int mask) {
        this.mode = 0;
        this.target = target;
    }

    public CleanupTask(File target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Removes the root TUN marker once the root tunnel is no longer active.
                File dir = this.target;
                try {
                    // RootState.active is read only after the 1.2-second pause, so a change made
                    // during the pause is seen.
                    Thread.sleep(1200L);
                    if (!RootState.active) {
                        Intrinsics.checkNotNull(dir);
                        File marker = new File(dir, ".roxi_root_tun_active");
                        // The marker is deleted only when teardown returns true, so after a failed
                        // teardown it stays in place.
                        if (marker.exists() && RootNetworkHelper.teardown()) {
                            try {
                                marker.delete();
                            } catch (Throwable e) {
                                CrashLogger.createFailure(e);
                            }
                        }
                    }
                } catch (Throwable e) {
                    CrashLogger.createFailure(e);
                }
                return;
            }
            case 1: {
                // listFiles returns null when the target is not a readable directory, and then
                // nothing is deleted.
                File[] files = this.target.listFiles();
                if (files != null) {
                    for (File file : files) {
                        long lastModified = file.lastModified();
                        long maxAge = TimeUnit.MINUTES.toMillis(5L);
                        // Example: with the process start at T, an entry modified at T minus 6
                        // minutes is deleted, while one at T minus 4 minutes, or any entry after
                        // T, is kept.
                        if (lastModified < ProcessStart.wallClockMillis - maxAge) {
                            FilesKt.deleteRecursively(file);
                        }
                    }
                }
                return;
            }
            default: {
                FilesKt.deleteRecursively(this.target);
                return;
            }
        }
    }
}
