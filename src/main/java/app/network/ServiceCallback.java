/*
 * Receives service state changes and failures tagged with an alert level.
 */
package app.network;

import app.model.AlertLevel;
import app.model.ServiceState;

public interface ServiceCallback {
    public void onState(ServiceState state);

    public void onFailure(AlertLevel alert, String message);
}
