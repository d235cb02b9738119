// Plain stand-in for an obfuscated camera capture session; the camera keeps its open sessions.
package v;

public class T_2 {
}
