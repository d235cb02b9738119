// Stands in for the compressed-stream library's stream flags: integrity check type and backward size.
package f5;

public final class a_2 {
    /** Check type, 0 to 15. */
    public int a;
    /** Backward size, -1 when unknown. */
    public long b;
}
