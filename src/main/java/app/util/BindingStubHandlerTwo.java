package app.util;

/**
 * Handler whose static initializer registers tagged bindings and whose handle method always throws.
 */
public final class BindingStubHandlerTwo
   implements encoders.ObjectEncoder {
  /** Singleton instance of the handler */
  public static final BindingStubHandlerTwo INSTANCE = new BindingStubHandlerTwo ();

  static {
    // Register a binding for each tag
    common.Registry.register (common.Registry.createBinding(MessageType.class,
        new Binding (1, ProviderScope.DEFAULT)));
    // Only tags 1 and 2 are registered here, once per class initialisation.
    common.Registry.register (common.Registry.createBinding(MessageType.class,
        new Binding (2, ProviderScope.DEFAULT)));
  }

  /**
   * Always throws the exception built from b; set is unused.
   */
  @Override
  public final void encode (Object b, Object set) {
    throw common.Registry.unsupported (b);
  }
}
