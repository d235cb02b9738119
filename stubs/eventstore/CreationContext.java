// Stand-in for a creation context: the application context and the backend factory.
package eventstore;

import android.content.Context;

public final class CreationContext {
    public final Context applicationContext;
    public final BackendFactory backendFactory;

    public CreationContext(Context applicationContext, BackendFactory backendFactory) {
        this.applicationContext = applicationContext;
        this.backendFactory = backendFactory;
    }
}
