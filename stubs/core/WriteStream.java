// Stands in for Kotlin's unsynchronized lazy value (kotlin.UnsafeLazyImpl, built through its
// fields here): the source runs on first use, with no locking.
package core;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

public final class WriteStream implements Lazy {
    public Function0 source;
    /** The value slot; holds UNINITIALIZED_VALUE until the source has run. */
    public Object defaults;

    @Override
    public Object getValue() {
        if (defaults == UNINITIALIZED_VALUE.INSTANCE) {
            defaults = source.invoke();
            source = null;
        }
        return defaults;
    }

    @Override
    public boolean isInitialized() {
        return defaults != UNINITIALIZED_VALUE.INSTANCE;
    }
}
