package app.util;

import java.util.concurrent.Executor;

/**
 * Runs a {@link QueueNode}'s action.
 */
public interface Owner extends Executor {
}
