/*
 * On class initialization, after INSTANCE is created, two MessageType bindings numbered 1 and 2
 * are registered in the default scope. Every call to encode throws the exception that
 * Registry.unsupported returns.
 */
package app.util;

import encoders.ObjectEncoder;
import registry.Registry;

public final class RegistrarDualB implements ObjectEncoder {

    public static final RegistrarDualB INSTANCE = new RegistrarDualB();

    static {
        Registry.register(Registry.bind(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
        Registry.register(Registry.bind(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object output) {
        throw Registry.unsupported(value);
    }
}
