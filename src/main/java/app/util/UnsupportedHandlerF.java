/*
 * A singleton handler whose loading registers four MessageType bindings, 1 to 4, with
 * ProviderScope.DEFAULT.
 */
package app.util;

import handler.BiHandler;
import registry.Registry;

public final class UnsupportedHandlerF implements BiHandler {

  public static final UnsupportedHandlerF INSTANCE = new UnsupportedHandlerF();


  static {
    Registry.register(Registry.createBinding(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(4, ProviderScope.DEFAULT)));
  }


  /**
   * Always throws what Registry.unsupported returns for the context, without reading the second
   * argument.
   */
  @Override
  public final void onUnsupported(Object context, Object unsupported) {
    throw Registry.unsupported(context);
  }

}
