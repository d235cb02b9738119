/*
 * Registers three MessageType bindings, tagged 1 to 3 in ProviderScope.DEFAULT, during class
 * initialization, which runs just after INSTANCE is assigned, so the bindings exist once the class
 * is first touched; the encoder itself rejects every call.
 */
package app.util;

/**
 * Handler whose static initializer registers tagged bindings and whose handle method always throws.
 */
public final class BindingStubHandlerFive
        implements encoders.ObjectEncoder {
    public static final BindingStubHandlerFive INSTANCE = new BindingStubHandlerFive();

    static {
        common.Registry.register(
                common.Registry.createBinding(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
        common.Registry.register(
                common.Registry.createBinding(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
        common.Registry.register(
                common.Registry.createBinding(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
    }

    @Override
    public final void encode(
            Object bindingKey,
            Object registeredBindings) {
        // The thrown exception comes from Registry.unsupported for the key; registeredBindings is
        // never read.
        throw common.Registry.unsupported(bindingKey);
    }
}
