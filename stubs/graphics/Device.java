// Stand-in for a graphics library's output device a position is set on.
package graphics;

public class Device {
}
