package app.util;

import com.zenbefen.zenbefen.MainActivity;

/**
 * Singleton-like accessor for main activity functionality
 */
public abstract class MainActivityHolder {
    /**
     * Returns the main activity instance or null if not available
     */
    public static MainActivity getMainActivity() {
        // Returns null until MainActivity.instance is set, so callers must check for it.
        if (MainActivity.instance != null) {
            return MainActivity.instance;
        } else {
            return null;
        }
    }

}
