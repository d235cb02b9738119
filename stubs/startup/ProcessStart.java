// Stand-in for an SDK class whose static field wallClockMillis holds the wall-clock time, in
// milliseconds, taken when the SDK's state was loaded in this process.
package startup;

public final class ProcessStart {
    public static long wallClockMillis = System.currentTimeMillis();
}
