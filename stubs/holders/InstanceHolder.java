// Stand-in for a provider of one instance given up front (the application context here).
package holders;

public final class InstanceHolder {
    public final Object instance;

    public InstanceHolder(Object instance) {
        this.instance = instance;
    }
}
