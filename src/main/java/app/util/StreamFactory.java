package app.util;

import core.Defaults;
import core.DirectStream;
import core.Mode;
import core.ReadStream;
import core.Stream;
import core.WriteStream;
import errors.UnsupportedModeException;
import functions.Source;
import runtime.Intrinsics;

public abstract class StreamFactory {
    /**
     * The stream type is chosen by the Mode constant's ordinal, so reordering the Mode constants
     * changes which stream each mode produces.
     */
    public static Stream createStream(Mode mode, Source source) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        int i = mode.ordinal();
        switch (i) {
            case 0:
                return new DirectStream(source);
            default:
                // Only the read and write streams get the shared Defaults; the direct stream
                // receives just the source.
                Defaults defaults = Defaults.INSTANCE;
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
                    // Any Mode constant beyond the third throws UnsupportedModeException.
                    default:
                        throw new UnsupportedModeException();
                }
        }
    }
}
