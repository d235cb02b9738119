package app.update;

/** The session installed without asking the user. */
public final class SessionSilent extends InstallOutcome {
    @Override
    public boolean equals(Object other) {
        return other instanceof SessionSilent;
    }

    @Override
    public int hashCode() {
        return SessionSilent.class.hashCode();
    }

    @Override
    public String toString() {
        return "SessionSilent";
    }
}
