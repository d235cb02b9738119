package app.update;

/** What the package installer reported for a committed session. */
public abstract sealed class InstallOutcome permits SessionSilent, SessionPrompt, UserCancelled, FallbackNeeded {
    protected InstallOutcome() {
    }
}
