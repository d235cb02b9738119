// Stand-in for an obfuscated task owner: e lists its listeners, guarded by the lock f.
package v2;

import java.util.ArrayList;
import java.util.List;

public class i_2 {
    public final Object f = new Object();
    public final List<a2.g_2> e = new ArrayList<>();
}
