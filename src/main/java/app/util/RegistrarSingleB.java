package app.util;

import B2.d_2;
import registry.Registry;

public final class RegistrarSingleB implements d_2 {

    public static final RegistrarSingleB INSTANCE = new RegistrarSingleB();

    static {
        // Runs once at class initialization, registering binding 1 for MessageType.
        Registry.register(Registry.bind(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
    }

    /**
     * Every call throws.
     */
    @Override
    public final void a(Object value, Object output) {
        throw Registry.unsupported(value);
    }
}
