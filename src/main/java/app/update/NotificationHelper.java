/*
 * One-call static wrappers over NotificationChannel, NotificationManager and Process methods. The
 * status channel uses a fixed id with default importance, and deleteLegacyChannel removes the
 * older id. Process waits use fixed limits of 1.5 s and 5 s, or a limit in milliseconds that the
 * caller gives.
 */
package app.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.util.concurrent.TimeUnit;

public abstract class NotificationHelper {

    /**
     * The channel is only built here. It exists for the system only after it is passed to
     * NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createStatusChannel() {
        return new NotificationChannel(
                "roxi_service_status_v2",
                "Roxi 运行状态",
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static NotificationChannel getStatusChannel(NotificationManager manager) {
        // Returns null when the channel has not been created yet.
        return manager.getNotificationChannel("roxi_service_status_v2");
    }

    public static void ensureChannels() {
        // Intentionally does nothing.
    }

    public static void deleteLegacyChannel(NotificationManager manager) {
        manager.deleteNotificationChannel("roxi_service_status");
    }

    public static void silenceSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /**
     * Returns true if the process exited within timeout milliseconds and false otherwise. It
     * throws InterruptedException if the waiting thread is interrupted.
     */
    public static boolean awaitExitWithin(Process process, long timeout) throws InterruptedException {
        return process.waitFor(timeout, TimeUnit.MILLISECONDS);
    }

    public static boolean awaitExitBriefly(Process process) throws InterruptedException {
        return process.waitFor(1500L, TimeUnit.MILLISECONDS);
    }

    public static void killProcess(Process process) {
        // destroyForcibly does not wait for the process to end; follow it with one of the wait
        // methods to confirm the exit.
        process.destroyForcibly();
    }

    public static boolean awaitExit(Process process) throws InterruptedException {
        return process.waitFor(5000L, TimeUnit.MILLISECONDS);
    }
}
