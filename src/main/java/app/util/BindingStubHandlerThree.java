/*
 * Class initialization first creates INSTANCE and then registers MessageType bindings tagged 1, 2
 * and 3 in ProviderScope.DEFAULT, so those bindings exist once the class is touched; encoding
 * itself is never supported.
 */
package app.util;

public final class BindingStubHandlerThree implements encoders.ObjectEncoder {
  public static final BindingStubHandlerThree INSTANCE = new BindingStubHandlerThree ();

  static {
    common.Registry.register (common.Registry.createBinding(MessageType.class, new Binding (1, ProviderScope.DEFAULT)));
    common.Registry.register (common.Registry.createBinding(MessageType.class, new Binding (2, ProviderScope.DEFAULT)));
    common.Registry.register (common.Registry.createBinding(MessageType.class, new Binding (3, ProviderScope.DEFAULT)));
  }

  /**
   * Always throws for element; output is ignored.
   */
  @Override
  public final void encode (Object element, Object output) {
    throw common.Registry.unsupported (element);
  }
}
