/*
 * concat joins three strings in order; withNumber appends the decimal number to the prefix, so (7,
 * "id") gives "id7".
 */
package app.text;

/** String building helpers. */
public final class Registry {
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String withNumber(int number, String prefix) {
        return prefix + number;
    }
}
