package app.update;

/** The installer showed its confirmation screen to the user. */
public final class SessionPrompt extends InstallOutcome {
    @Override
    public boolean equals(Object other) {
        return other instanceof SessionPrompt;
    }

    @Override
    public int hashCode() {
        return SessionPrompt.class.hashCode();
    }

    @Override
    public String toString() {
        return "SessionPrompt";
    }
}
