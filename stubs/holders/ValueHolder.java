// Stand-in for a value holder: set sets the value, get returns it.
package holders;

public class ValueHolder {
    private volatile Object value;

    public Object get() {
        return value;
    }

    public void set(Object newValue) {
        value = newValue;
    }
}
