// Stand-in for an obfuscated encoder interface: encodes a value into an output context.
package B2;

public interface d_2 {
    void a(Object value, Object output);
}
