// Stand-in for an obfuscated event metadata entry: name (a) and value (b).
package z1;

import java.util.Objects;

public final class f_2 {
    public final String a;
    public final String b;

    public f_2(String name, String value) {
        a = name;
        b = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof f_2 && Objects.equals(a, ((f_2) o).a) && Objects.equals(b, ((f_2) o).b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b);
    }
}
