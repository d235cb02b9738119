// Stand-in for an encoder interface: encodes a value into an output context.
package handler;

public interface BiHandler {
    void onUnsupported(Object value, Object output);
}
