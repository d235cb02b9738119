// Stand-in for a camera interop container that holds a wrapped capture callback.
package camera;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureCallbackContainer {
    public final CameraCaptureSession.CaptureCallback captureCallback;

    public CaptureCallbackContainer(CameraCaptureSession.CaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }
}
