// Stand-in for an obfuscated event metadata entry: name (a) and value (b).
package z1;

public final class f_2 {
    public final String a;
    public final String b;

    public f_2(String name, String value) {
        a = name;
        b = value;
    }
}
