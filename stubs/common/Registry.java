// Stand-in for a library's shared static helpers; the registration names here reach
// codegen.Registry's code.
package common;

import java.util.HashMap;
import java.util.Map;

public class Registry extends codegen.Registry {
    public static HashMap createBinding(Class<?> key, Object binding) {
        return createBindingMap(key, binding);
    }

    public static Map register(HashMap map) {
        return sealBindings(map);
    }

    public static RuntimeException unsupported(Object value) {
        return unsupportedOperation(value);
    }

    // String building as Kotlin's string templates compile it.
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatTo(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String formatMessage(int first, int second, String prefix, String middle) {
        return prefix + first + middle + second;
    }
}
