// Stands in for Kotlin's publication lazy value (kotlin.SafePublicationLazyImpl, not public):
// racing threads may each run the source, but the first stored result is the one every caller gets.
package core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

public final class ReadStream implements Lazy {
    private static final AtomicReferenceFieldUpdater<ReadStream, Object> VALUE =
            AtomicReferenceFieldUpdater.newUpdater(ReadStream.class, Object.class, "defaults");

    public volatile Function0 source;
    /** The value slot; holds UNINITIALIZED_VALUE until the source has run. */
    public volatile Object defaults;

    @Override
    public Object getValue() {
        Object current = defaults;
        if (current != UNINITIALIZED_VALUE.INSTANCE) {
            return current;
        }
        Function0 f = source;
        if (f != null) {
            Object computed = f.invoke();
            if (VALUE.compareAndSet(this, UNINITIALIZED_VALUE.INSTANCE, computed)) {
                source = null;
                return computed;
            }
        }
        return defaults;
    }

    @Override
    public boolean isInitialized() {
        return defaults != UNINITIALIZED_VALUE.INSTANCE;
    }
}
