// Stand-in for the encoder library's descriptor helpers (binding maps, sealed registrations, the
// error for a value no encoder takes). common.Registry and registry.Registry reach the same code.
package codegen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Registry {
    /** Every binding map sealed so far, in order. */
    public static final List<Map> SEALED = Collections.synchronizedList(new ArrayList<>());

    /** A new map holding one binding under its annotation key. */
    public static HashMap createBindingMap(Class<?> key, Object binding) {
        HashMap map = new HashMap();
        map.put(key, binding);
        return map;
    }

    /** A read-only copy of the map. */
    public static Map immutable(HashMap map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }

    /** Seals the map (a read-only copy) and records it with the registrations. */
    public static Map sealBindings(HashMap map) {
        Map sealed = immutable(map);
        SEALED.add(sealed);
        return sealed;
    }

    /** The error for a value no encoder takes. */
    public static RuntimeException unsupportedOperation(Object value) {
        return new UnsupportedOperationException("No encoder for " + (value == null ? "null" : value.getClass().getName()));
    }
}
