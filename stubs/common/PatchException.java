// Stand-in for a patch library's exception for a malformed patch.
package common;

public class PatchException extends Exception {
    public PatchException(String message) {
        super(message);
    }

    public PatchException(String field, long value) {
        super("Corrupt patch; " + field + " = " + value);
    }
}
