// Stand-in for an obfuscated Sentry-side context provider (the real sentry jar has no such class): R is the context.
package io.sentry.clientreport;

import android.content.Context;

public final class a_2 {
    public final Object R;

    public a_2(Context context) {
        R = context;
    }
}
