// Stand-in for an obfuscated task listener: h is told the task it listens to.
package a2;

public interface c_2<T> {
    void h(j_2 task);
}
