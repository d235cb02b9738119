// Stand-in for the event an event store keeps: its columns and metadata; toBuilder() gives a builder.
package eventstore;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one stored event's columns and metadata; toBuilder copies the metadata map, so addMetadata
 * changes only the event that build returns.
 */
public final class Event {
    public final String transportName;
    public final long timestampMs;
    public final long uptimeMs;
    public final String encoding;
    public final byte[] payload;
    public final Integer code;
    public final Map<String, String> metadata;

    public Event(String transportName, long timestampMs, long uptimeMs, String encoding, byte[] payload,
            Integer code, Map<String, String> metadata) {
        this.transportName = transportName;
        this.timestampMs = timestampMs;
        this.uptimeMs = uptimeMs;
        this.encoding = encoding;
        this.payload = payload;
        this.code = code;
        this.metadata = metadata;
    }

    public Builder toBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private final Event from;
        private final Map<String, String> metadata;

        Builder(Event from) {
            this.from = from;
            metadata = new HashMap<>(from.metadata);
        }

        public Builder addMetadata(String name, String value) {
            metadata.put(name, value);
            return this;
        }

        public Event build() {
            return new Event(from.transportName, from.timestampMs, from.uptimeMs, from.encoding, from.payload,
                    from.code, metadata);
        }
    }
}
