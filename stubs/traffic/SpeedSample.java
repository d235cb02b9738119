// Stand-in for a library's speed test sample: its five values (Float, or null when not measured).
package traffic;

public class SpeedSample {
    public Object upload;
    public Object download;
    public Object latency;
    public Object jitter;
    public Object loss;
}
