// Stand-in for an obfuscated transport context: the backend name (a) and priority (b) events are stored under.
package t1;

public final class c_2 {
    public final String a;
    public final int b;

    public c_2(String backendName, int priority) {
        a = backendName;
        b = priority;
    }
}
