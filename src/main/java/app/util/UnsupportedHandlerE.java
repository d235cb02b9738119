/*
 * Provides a single shared INSTANCE; when the class loads it registers six MessageType bindings, 1
 * to 6, under ProviderScope.DEFAULT.
 */
package app.util;

import handler.BiHandler;
import registry.Registry;

// Unsupported handler
public final class UnsupportedHandlerE implements BiHandler {

  public static final UnsupportedHandlerE INSTANCE = new UnsupportedHandlerE();


  static {
    Registry.register(Registry.createBinding(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(4, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(5, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(6, ProviderScope.DEFAULT)));
  }


  /**
   * Never completes normally: it throws the exception Registry.unsupported makes from context, and
   * the second argument is ignored.
   */
  @Override
  public final void onUnsupported(Object context, Object unsupported) {
    throw Registry.unsupported(context);
  }

}
