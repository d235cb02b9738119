/*
 * Picks a Lazy implementation from the ordinal of a LazyThreadSafetyMode: 0 yields a DirectStream
 * over the source, 1 a ReadStream and 2 a WriteStream. The latter two start with the
 * UNINITIALIZED_VALUE marker in defaults and the source stored in a field.
 */
package app.util;

import core.DirectStream;
import core.ReadStream;
import core.WriteStream;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class StreamFactory {
    public static Lazy createStream(LazyThreadSafetyMode mode, Function0 source) {
        // A null mode throws before any branch; source is passed on unchecked.
        Intrinsics.checkNotNullParameter(mode, "mode");
        // Branching on ordinal ties the result to the enum's declaration order, so the case
        // numbers must follow that order.
        int i = mode.ordinal();
        switch (i) {
            case 0:
                return new DirectStream(source);
            default:
                UNINITIALIZED_VALUE defaults = UNINITIALIZED_VALUE.INSTANCE;
                switch (i) {
                    case 1: {
                        ReadStream readStream = new ReadStream();
                        readStream.source = source;
                        readStream.defaults = defaults;
                        return readStream;
                    }
                    case 2: {
                        WriteStream writeStream = new WriteStream();
                        writeStream.source = source;
                        writeStream.defaults = defaults;
                        return writeStream;
                    }
                    // Any Mode constant beyond the third throws NoWhenBranchMatchedException.
                    default:
                        throw new NoWhenBranchMatchedException();
                }
        }
    }
}
