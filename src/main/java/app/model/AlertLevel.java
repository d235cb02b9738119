package app.model;

/** Severity of a service alert. */
public enum AlertLevel {
    INFO,
    WARNING,
    ERROR
}
