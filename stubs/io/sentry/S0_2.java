// Stand-in for a Sentry SDK class (absent from the real jar) whose static field e holds the wall-clock
// time, in milliseconds, taken when the SDK's state was loaded in this process.
package io.sentry;

public final class S0_2 {
    public static long e = System.currentTimeMillis();
}
