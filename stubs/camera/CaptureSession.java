// Plain stand-in for a camera capture session; the camera keeps the sessions it is releasing.
package camera;

public class CaptureSession {
}
