// Stand-in for the encoder library's object encoder: writes a value's fields into a DataWriter.
package encoders;

import java.io.IOException;

public interface BiHandler {
    void handle(Object value, Object output) throws IOException;
}
