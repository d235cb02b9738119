package app.util;

/**
 * Handler whose static initializer registers tagged bindings and whose handle method always throws.
 */
public final class BindingStubHandler
        implements encoders.ObjectEncoder {

    /** Singleton instance of the handler */
    public static final BindingStubHandler INSTANCE = new BindingStubHandler();

    static {
        // Register a binding for each tag
        common.Registry.register(
                common.Registry.createBinding(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
        // Registration runs once, when the class initialises, after INSTANCE has already been
        // built.
        common.Registry.register(
                common.Registry.createBinding(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
        common.Registry.register(
                common.Registry.createBinding(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
    }

    /**
     * Never returns normally: every call throws what common.Registry.unsupported builds from b,
     * and set is never read.
     */
    @Override
    public final void encode(Object b, Object set) {
        throw common.Registry.unsupported(b);
    }
}
