package app.network;

/** Whether the root TUN setup is running. */
public final class RootState {
    public static volatile boolean active;
}
