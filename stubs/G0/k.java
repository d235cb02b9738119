// Plain stand-in for the emoji compat singleton: a guards b, the init callbacks; b() is the load state
// (0 loading, 1 succeeded, 2 failed). With no font to load, the stand-in starts as succeeded.
package G0;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class k {
    private static volatile k instance;

    public final ReentrantReadWriteLock a = new ReentrantReadWriteLock();
    public final Set<Object> b = new HashSet<>();
    private volatile int loadState = 1;

    public static k a() {
        if (instance == null) {
            synchronized (k.class) {
                if (instance == null) {
                    instance = new k();
                }
            }
        }
        return instance;
    }

    public int b() {
        return loadState;
    }
}
