/*
 * Checks that a status channel prepared by NotificationHelper keeps default importance with no
 * sound, vibration or badge after the manager stores it, and that the old "roxi_service_status"
 * channel is deleted. A second test checks that the process wait helpers report a timeout on a
 * process that is still running and report the exit once the process ends.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelHelperTest {
    @Test
    public void statusChannelIsQuietAndLegacyChannelGoes() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The old channel is registered first so that deleteLegacyChannel has something to remove.
        manager.createNotificationChannel(new NotificationChannel("roxi_service_status", "old", 3));
        NotificationChannel channel = NotificationHelper.createStatusChannel();
        NotificationHelper.silenceSound(channel);
        NotificationHelper.disableVibration(channel);
        NotificationHelper.disableBadge(channel);
        // The lookup finds nothing even though the old channel exists, so the status channel uses
        // a different id and only appears once it is registered.
        assertNull(NotificationHelper.getStatusChannel(manager));
        manager.createNotificationChannel(channel);
        NotificationHelper.deleteLegacyChannel(manager);
        NotificationChannel stored = NotificationHelper.getStatusChannel(manager);
        // Reading the channel back from the manager shows that the settings made before
        // registration were stored along with it.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, stored.getImportance());
        assertTrue(stored.getSound() == null && !stored.shouldVibrate() && !stored.canShowBadge());
        // The old id is gone while the new channel remains, so the delete touches only the old
        // channel.
        assertNull(manager.getNotificationChannel("roxi_service_status"));
    }

    @Test
    public void processWaitsTimeOutOrSeeTheExit() throws Exception {
        // Needs a host that has the sleep and true commands, because real processes are started.
        Process slow = new ProcessBuilder("sleep", "30").start();
        // A 30 second sleep cannot end within the 200 limit, so the bounded wait returns false and
        // leaves the process running.
        assertFalse(NotificationHelper.awaitExitWithin(slow, 200));
        NotificationHelper.killProcess(slow);
        // After the kill, the short wait sees the exit.
        assertTrue(NotificationHelper.awaitExitBriefly(slow));
        assertTrue(NotificationHelper.awaitExit(new ProcessBuilder("true").start()));
    }
}
