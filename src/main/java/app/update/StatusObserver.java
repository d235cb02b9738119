/*
 * A LiveData Observer whose reaction depends on kind. Kind 0 forwards a service state name as a
 * status entry. Kind 1 forwards an alert as a map of status, alert level and message, leaving out
 * null values. Other kinds pass the value to a Function1. For kinds 0 and 1 the target is a
 * ResultCallback that may be null, and then the change is only logged.
 */
package app.update;

import android.util.Log;

import androidx.lifecycle.Observer;

import bridge.ResultCallback;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import app.model.AlertLevel;
import app.model.ServiceState;

public final class StatusObserver implements Observer {
    public final int kind;
    public final Object target;

    public StatusObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                ServiceState it = (ServiceState) value;
                // A null state throws here, while kind 1 silently ignores a null alert.
                Intrinsics.checkNotNullParameter(it, "it");
                Log.d("A/EventHandler", "new status: " + it);
                Map params = MapsKt.mapOf(new Pair("status", it.name()));
                ResultCallback callback = (ResultCallback) this.target;
                if (callback != null) {
                    callback.onResult(params);
                }
                break;
            }
            case 1: {
                StatusAlert alert = (StatusAlert) value;
                if (alert != null) {
                    Log.d("A/EventHandler", "new alert: " + alert);
                    Pair statusPair = new Pair("status", alert.state.name());
                    AlertLevel level = alert.level;
                    String levelName = level != null ? level.name() : null;
                    Pair[] pairs = new Pair[3];
                    pairs[0] = statusPair;
                    pairs[1] = new Pair("alert", levelName);
                    pairs[2] = new Pair("message", alert.message);
                    // Example: an alert with no level and a message of x gives a map with only
                    // status and message, with no alert key. If both level and message are null,
                    // only status remains.
                    Iterable iterable = ArraysKt.asList(pairs);
                    ArrayList destination = new ArrayList<>();
                    for (Object element : iterable) {
                        Pair pair = (Pair) element;
                        Pair mappedPair = null;
                        if (pair.getSecond() != null) {
                            mappedPair = new Pair(pair.getFirst(), pair.getSecond());
                        }
                        if (mappedPair != null) {
                            destination.add(mappedPair);
                        }
                    }
                    // The keys are distinct, so toMap drops no pairs.
                    Map values = MapsKt.toMap(destination);
                    ResultCallback callback = (ResultCallback) this.target;
                    if (callback != null) {
                        callback.onResult(values);
                    }
                }
                break;
            }
            default: {
                ((Function1) this.target).invoke(value);
                break;
            }
        }
    }
}
