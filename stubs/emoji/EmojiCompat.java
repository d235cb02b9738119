// Plain stand-in for the emoji compat singleton: initLock guards initCallbacks; getLoadState() is the
// load state (0 loading, 1 succeeded, 2 failed). With no font to load, the stand-in starts as succeeded.
package emoji;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EmojiCompat {
    private static volatile EmojiCompat instance;

    public final ReentrantReadWriteLock initLock = new ReentrantReadWriteLock();
    public final Set<Object> initCallbacks = new HashSet<>();
    private volatile int loadState = 1;

    public static EmojiCompat get() {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat();
                }
            }
        }
        return instance;
    }

    public int getLoadState() {
        return loadState;
    }
}
