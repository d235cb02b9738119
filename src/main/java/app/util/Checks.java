package app.util;

/** Argument checks: a false condition throws IllegalArgumentException with the given message. */
public final class Checks {
    private Checks() {
    }

    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
