// Stand-in for an obfuscated reply holder: whether a value was set (a) and the pending value (b).
package A3;

public class Q_2 {
    public boolean a;
    public Object b;
}
