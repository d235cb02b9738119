package app.util;

/**
 * Handler whose static initializer registers tagged bindings and whose handle method always throws.
 */
public final class BindingStubHandlerSix
   implements encoders.ObjectEncoder {
  /** Singleton instance of the handler */
  public static final BindingStubHandlerSix INSTANCE = new BindingStubHandlerSix();

  static {
    // Tags 1 to 3 are registered in order, once, when the class initialises.
    common.Registry.register(common.Registry.createBinding(MessageType.class,
        new Binding(1, ProviderScope.DEFAULT)));
    common.Registry.register(common.Registry.createBinding(MessageType.class,
        new Binding(2, ProviderScope.DEFAULT)));
    common.Registry.register(common.Registry.createBinding(MessageType.class,
        new Binding(3, ProviderScope.DEFAULT)));
  }

  /**
   * Every call throws the exception built from bindingType; bindings is never read.
   */
  @Override
  public final void encode(Object bindingType, Object bindings) {
    throw common.Registry.unsupported(bindingType);
  }
}
