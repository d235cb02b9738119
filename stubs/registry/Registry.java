// Stand-in for the encoder library's registration helpers (common.Registry under another name).
package registry;

import java.util.HashMap;

public class Registry extends common.Registry {
    public static HashMap bind(Class<?> key, Object binding) {
        return createBinding(key, binding);
    }
}
