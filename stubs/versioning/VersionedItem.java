// Stand-in for a library type that carries an integer version.
package versioning;

public interface VersionedItem {
    int version();
}
