// Stand-in for a camera library's per-surface stream configuration (only its stream use case).
package cameraimpl;

public final class CameraStreamConfig {
    public final StreamUseCase streamUseCase;

    public CameraStreamConfig(long streamUseCase) {
        this.streamUseCase = new StreamUseCase(streamUseCase);
    }

    public static final class StreamUseCase {
        private final long value;

        public StreamUseCase(long value) {
            this.value = value;
        }

        public long value() {
            return value;
        }
    }
}
