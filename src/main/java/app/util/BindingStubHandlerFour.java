package app.util;

/**
 * Handler whose static initializer registers tagged bindings and whose handle method always throws.
 */
public final class BindingStubHandlerFour implements encoders.ObjectEncoder {
  /** Singleton instance of the handler */
  public static final BindingStubHandlerFour INSTANCE = new BindingStubHandlerFour ();

  static {
    // Register a binding for each tag
    common.Registry.register (common.Registry.createBinding(MessageType.class,
        new Binding (1, ProviderScope.DEFAULT)));
    common.Registry.register (common.Registry.createBinding(MessageType.class,
        new Binding (2, ProviderScope.DEFAULT)));
    common.Registry.register (common.Registry.createBinding(MessageType.class,
        new Binding (3, ProviderScope.DEFAULT)));
    // Tags 1 to 4 are registered in order when the class initialises, after INSTANCE is built.
    common.Registry.register (common.Registry.createBinding(MessageType.class,
        new Binding (4, ProviderScope.DEFAULT)));
  }

  /**
   * Any call throws; type goes to common.Registry.unsupported and bindings is never read.
   */
  @Override
  public final void encode (Object type, Object bindings) {
    throw common.Registry.unsupported (type);
  }
}
