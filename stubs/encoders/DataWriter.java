// Stand-in for the encoder library's encoding context; it keeps each field written to it, in order.
package encoders;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataWriter {
    public final Map<FieldDescriptor, Object> written = new LinkedHashMap<>();

    public DataWriter encode(FieldDescriptor field, Object value) throws IOException {
        written.put(field, value);
        return this;
    }
}
