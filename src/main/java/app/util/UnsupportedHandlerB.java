/*
 * A singleton handler whose onUnsupported throws whatever Registry.unsupported returns for the
 * context; the second argument is not read.
 */
package app.util;

import handler.BiHandler;
import registry.Registry;

public final class UnsupportedHandlerB implements BiHandler {

  public static final UnsupportedHandlerB INSTANCE = new UnsupportedHandlerB();


  static {
    // On class load, registers MessageType bindings 1 to 3 in the default scope.
    Registry.register(Registry.createBinding(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
  }


  @Override
  public final void onUnsupported(Object context, Object unsupported) {
    throw Registry.unsupported(context);
  }

}
