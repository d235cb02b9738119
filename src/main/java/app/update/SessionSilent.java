package app.update;

/** The session installed without asking the user. */
public final class SessionSilent extends InstallOutcome {
}
