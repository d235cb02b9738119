// Plain stand-in for an obfuscated camera: the sessions it holds (g0), its state (U_3), error code (b0),
// the open device (a0) and a log (u).
package v;

import android.util.Log;
import java.util.HashSet;
import java.util.Set;

public class A_2 {
    public final Set<T_2> g0 = new HashSet<>();
    public State U_3 = State.INITIALIZED;
    public int b0;
    public AutoCloseable a0;

    public void u(String message, Throwable t) {
        Log.d("Camera", message, t);
    }

    public enum State {
        INITIALIZED, PENDING_OPEN, OPENING, OPENED, CONFIGURED, CLOSING, REOPENING, REOPENING_AFTER_ERROR,
        RELEASING, RELEASED
    }
}
