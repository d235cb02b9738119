package app.model;

/** State of the VPN service as reported to Flutter. */
public enum ServiceState {
    STOPPED,
    STARTING,
    STARTED,
    STOPPING
}
