// Stand-in for a camera library's typed configuration option id.
package cameraimpl;

public final class ConfigOption {
    public final String id;

    public ConfigOption(String id) {
        this.id = id;
    }
}
