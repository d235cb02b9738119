package app.util;

/**
 * Read-only map over an array of alternating keys and values.
 */
public class ImmutableMap {
    public final Object[] alternatingKeysAndValues;

    public ImmutableMap(Object[] alternatingKeysAndValues) {
        this.alternatingKeysAndValues = alternatingKeysAndValues;
    }

    /** The value stored for key, or null when there is none. */
    public Object get(Object key) {
        for (int i = 0; key != null && i + 1 < alternatingKeysAndValues.length; i += 2) {
            if (key.equals(alternatingKeysAndValues[i])) {
                return alternatingKeysAndValues[i + 1];
            }
        }
        return null;
    }
}
