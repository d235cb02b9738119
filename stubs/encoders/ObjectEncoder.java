// Stand-in for the encoder library's object encoder: encodes a value into an output context.
package encoders;

public interface ObjectEncoder {
    void encode(Object value, Object output);
}
