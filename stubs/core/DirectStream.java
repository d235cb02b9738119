// Stands in for Kotlin's synchronized lazy value (kotlin.SynchronizedLazyImpl, not public):
// the source runs once, under this object's lock.
package core;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

public final class DirectStream implements Lazy {
    private Function0 source;
    private Object value = UNINITIALIZED_VALUE.INSTANCE;

    public DirectStream(Function0 source) {
        this.source = source;
    }

    @Override
    public synchronized Object getValue() {
        if (value == UNINITIALIZED_VALUE.INSTANCE) {
            value = source.invoke();
            source = null;
        }
        return value;
    }

    @Override
    public synchronized boolean isInitialized() {
        return value != UNINITIALIZED_VALUE.INSTANCE;
    }
}
