/*
 * Class initialization creates INSTANCE and then registers three MessageType bindings, numbered 1
 * to 3, in the default scope, so first use of the class performs all three. encode throws the
 * exception from Registry.unsupported on every call.
 */
package app.util;

import encoders.ObjectEncoder;
import registry.Registry;

public final class RegistrarTripleA implements ObjectEncoder {

    public static final RegistrarTripleA INSTANCE = new RegistrarTripleA();

    static {
        Registry.register(Registry.bind(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
        Registry.register(Registry.bind(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
        Registry.register(Registry.bind(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object output) {
        throw Registry.unsupported(value);
    }
}
