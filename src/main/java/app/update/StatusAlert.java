package app.update;

import app.model.AlertLevel;
import app.model.ServiceState;

/** A service state with an optional alert level and message, as sent to Flutter. */
public final class StatusAlert {
    public final ServiceState state;
    public final AlertLevel level;
    public final String message;

    public StatusAlert(ServiceState state, AlertLevel level, String message) {
        this.state = state;
        this.level = level;
        this.message = message;
    }

    @Override
    public String toString() {
        return "StatusAlert(state=" + state + ", level=" + level + ", message=" + message + ")";
    }
}
