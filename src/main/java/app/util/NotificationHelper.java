/*
 * Reports whether the app can show notifications and formats byte rates for display.
 * isNotificationChannelEnabled combines the app-wide flag from areNotificationsEnabled with the
 * status channel's importance on Android O and later. Both catch any Throwable, pass it to
 * CrashLogger.capture and treat a Failure result as an unknown value. formatSpeed scales by 1024
 * through SpeedUnits.labels with one decimal place.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.zenbefen.zenbefen.Application;

import app.network.SpeedUnits;
import compat.NotificationManagerWrapper;
import kotlin.Result.Failure;

public abstract class NotificationHelper {
    public static boolean isNotificationChannelEnabled() {
        boolean enabled = NotificationHelper.areNotificationsEnabled();
        Integer importance = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Object obj;
            try {
                NotificationChannel channel = app.update.NotificationHelper.getStatusChannel(Application.notificationManager.getValue());
                if (channel != null) {
                    obj = channel.getImportance();
                } else {
                    obj = null;
                }
            } catch (Throwable e) {
                obj = CrashLogger.capture(e);
            }
            if (!(obj instanceof Failure)) {
                importance = (Integer) obj;
            }
        }
        // A missing channel or failed lookup leaves importance null and does not block; false
        // comes only from disabled notifications or an importance at or below IMPORTANCE_MIN.
        return enabled && (importance == null || importance.intValue() > NotificationManager.IMPORTANCE_MIN);
    }

    public static boolean areNotificationsEnabled() {
        Object obj;
        try {
            Application instance = AppContextHolder.getApplication();
            NotificationManagerWrapper notificationManagerWrapper = new NotificationManagerWrapper(instance);
            obj = Boolean.valueOf(notificationManagerWrapper.manager.areNotificationsEnabled());
        } catch (Throwable e) {
            obj = CrashLogger.capture(e);
        }
        // When the enabled query fails, the answer is true below Android 13 (TIRAMISU) and false
        // from 13 on.
        boolean fallback = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fallback = false;
        }
        if (obj instanceof Failure) {
            obj = Boolean.valueOf(fallback);
        }
        return ((Boolean) obj).booleanValue();
    }

    public static String formatSpeed(long bytesPerSecond) {
        // Zero and negative rates print as "0 B/s".
        boolean canGrow = bytesPerSecond > 0;
        if (!canGrow) {
            bytesPerSecond = 0;
        }
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        }
        // Example: 1536000 gives 1500.0 at index 1; 10*1500+0.5 floors to 15000, not below 10240,
        // so it divides to about 1.465 at index 2, rounds to 15 and prints "1.5" with labels[2].
        double value = bytesPerSecond / 1024.0d;
        int unitIndex = 1;
        while (true) {
            // The index stops at 4, so labels needs at least five entries; at index 4 the value is
            // no longer divided however large it is.
            canGrow = unitIndex < 4;
            long round = (long) Math.floor((10 * value) + 0.5d);
            if (!canGrow || round < 10240) {
                break;
            }
            value /= 1024.0d;
            unitIndex++;
        }
        long round = (long) Math.floor((10 * value) + 0.5d);
        return (round / 10) + "." + (round % 10) + " " + SpeedUnits.labels[unitIndex] + "/s";
    }
}
