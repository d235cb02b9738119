/*
 * Holds one shared INSTANCE whose onUnsupported never returns normally: it throws the exception
 * that Registry.unsupported creates from the context, and the unsupported argument plays no part.
 */
package app.util;

import handler.BiHandler;
import registry.Registry;

public final class UnsupportedHandlerC implements BiHandler {

  public static final UnsupportedHandlerC INSTANCE = new UnsupportedHandlerC();


  static {
    // Static initializers run in source order, so INSTANCE already exists when these seven
    // MessageType bindings, numbered 1 through 7 with ProviderScope.DEFAULT, are registered.
    Registry.register(Registry.createBinding(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(4, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(5, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(6, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(7, ProviderScope.DEFAULT)));
  }


  @Override
  public final void onUnsupported(Object context, Object unsupported) {
    throw Registry.unsupported(context);
  }

}
