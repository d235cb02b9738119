/*
 * Static initialization builds INSTANCE first and then registers four MessageType bindings,
 * numbered 1 to 4, in the default scope, so reading INSTANCE triggers all four registrations.
 * encode throws the exception from Registry.unsupported on every call.
 */
package app.util;

import encoders.ObjectEncoder;
import registry.Registry;

public final class RegistrarQuadA implements ObjectEncoder {

    public static final RegistrarQuadA INSTANCE = new RegistrarQuadA();

    static {
        Registry.register(Registry.bind(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
        Registry.register(Registry.bind(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
        Registry.register(Registry.bind(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
        Registry.register(Registry.bind(MessageType.class, new Binding(4, ProviderScope.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object output) {
        throw Registry.unsupported(value);
    }
}
