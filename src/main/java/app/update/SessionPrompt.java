package app.update;

/** The installer showed its confirmation screen to the user. */
public final class SessionPrompt extends InstallOutcome {
}
