/*
 * When the class initializes, one MessageType binding numbered 1 is registered in the default
 * scope. Every encode call throws the exception returned by Registry.unsupported.
 */
package app.util;

import encoders.ObjectEncoder;
import registry.Registry;

public final class RegistrarSingleB implements ObjectEncoder {

    public static final RegistrarSingleB INSTANCE = new RegistrarSingleB();

    static {
        Registry.register(Registry.bind(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object output) {
        throw Registry.unsupported(value);
    }
}
