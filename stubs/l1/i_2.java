// Stand-in for an obfuscated value holder: n sets the value, get returns it.
package l1;

public class i_2 {
    private volatile Object value;

    public Object get() {
        return value;
    }

    public void n(Object newValue) {
        value = newValue;
    }
}
