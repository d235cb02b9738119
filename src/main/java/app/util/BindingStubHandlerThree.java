package app.util;

/**
 * Registers MessageType bindings for tags 1 to 3 once, when the class initialises.
 */
public final class BindingStubHandlerThree implements B2.d_2 {
  public static final BindingStubHandlerThree INSTANCE = new BindingStubHandlerThree ();

  static {
    common.Registry.register (common.Registry.createBinding(MessageType.class, new Binding (1, ProviderScope.DEFAULT)));
    common.Registry.register (common.Registry.createBinding(MessageType.class, new Binding (2, ProviderScope.DEFAULT)));
    common.Registry.register (common.Registry.createBinding(MessageType.class, new Binding (3, ProviderScope.DEFAULT)));
  }

  /**
   * Always throws for element; yeets is ignored.
   */
  @Override
  public final void a (Object element, Object yeets) {
    throw common.Registry.unsupported (element);
  }
}
