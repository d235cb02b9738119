/*
 * A singleton handler whose onUnsupported always throws the exception Registry.unsupported builds
 * from the context argument, ignoring the second argument.
 */
package app.util;

import handler.BiHandler;
import registry.Registry;

public final class UnsupportedHandlerA implements BiHandler {

  public static final UnsupportedHandlerA INSTANCE = new UnsupportedHandlerA();


  static {
    // Runs after INSTANCE is assigned, registering six MessageType bindings numbered 1 to 6, all
    // in ProviderScope.DEFAULT, once when the class loads.
    Registry.register(Registry.createBinding(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(4, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(5, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(6, ProviderScope.DEFAULT)));
  }


  @Override
  public final void onUnsupported(Object context, Object unsupported) {
    throw Registry.unsupported(context);
  }

}
