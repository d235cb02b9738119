package app.util;

import android.net.ConnectivityManager;

import com.zenbefen.zenbefen.Application;

import kotlin.jvm.internal.Intrinsics;

/**
 * Singleton-like accessor for application-wide resources and values
 */
public abstract class AppContextHolder {
    /**
     * Returns the application instance
     */
    public static Application getApplication() {
        Application application = Application.application;
        if (application == null) {
            // Throws the Kotlin uninitialized-property exception while Application.application is
            // unset; the throw null after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("application");
            throw null;
        }
        return application;
    }

    /**
     * Returns the ConnectivityManager instance
     */
    public static ConnectivityManager getConnectivityManager() {
        return Application.connectivity.getValue();
    }
}
