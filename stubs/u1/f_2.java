// Stand-in for an obfuscated creation context: the application context (a) and backend factory (b).
package u1;

import android.content.Context;

public final class f_2 {
    public final Context a;
    public final e_2 b;

    public f_2(Context context, e_2 backendFactory) {
        a = context;
        b = backendFactory;
    }
}
