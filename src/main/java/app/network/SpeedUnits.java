package app.network;

/** Unit labels for formatted transfer rates. */
public final class SpeedUnits {
    public static final String[] labels = {"B", "KB", "MB", "GB", "TB"};
}
