package app.network;

import android.content.Context;

/** Holds the context the service intent is built from. */
public final class ServiceHolder {
    public final Context context;

    public ServiceHolder(Context context) {
        this.context = context;
    }
}
