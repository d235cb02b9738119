// Plain stand-in for a camera implementation: the capture sessions being released, its state, the
// camera device error, the open camera device and a debug log.
package camera;

import android.util.Log;
import java.util.HashSet;
import java.util.Set;

public class CameraImpl {
    public final Set<CaptureSession> releasedCaptureSessions = new HashSet<>();
    public State state = State.INITIALIZED;
    public int cameraDeviceError;
    public AutoCloseable cameraDevice;

    public void debugLog(String message, Throwable t) {
        Log.d("Camera", message, t);
    }

    public enum State {
        INITIALIZED, PENDING_OPEN, OPENING, OPENED, CONFIGURED, CLOSING, REOPENING, REOPENING_AFTER_ERROR,
        RELEASING, RELEASED
    }
}
