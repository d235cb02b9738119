/*
 * Checks under Robolectric that the application and connectivity-manager holders are filled once
 * the app starts. It also checks that the main-activity holder points at the running activity
 * after setup and is emptied again when that activity is destroyed.
 */
package app.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zenbefen.zenbefen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppHoldersTest {
    @Test
    public void holdersAfterTheStart() {
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getApplication());
        assertNotNull(AppContextHolder.getConnectivityManager());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(controller.get(), MainActivityHolder.getMainActivity());
        // Destroy has to run before the null check, because the holder is only expected to drop
        // the activity once the destroy step has happened.
        controller.destroy();
        assertNull(MainActivityHolder.getMainActivity());
    }
}
