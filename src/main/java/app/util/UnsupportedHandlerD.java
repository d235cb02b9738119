/*
 * A singleton handler that throws Registry.unsupported(context) from onUnsupported, ignoring the
 * unsupported argument.
 */
package app.util;

import handler.BiHandler;
import registry.Registry;

public final class UnsupportedHandlerD implements BiHandler {

  public static final UnsupportedHandlerD INSTANCE = new UnsupportedHandlerD();


  static {
    // Registers five MessageType bindings, numbered 1 to 5 in ProviderScope.DEFAULT, once when the
    // class is first loaded and after INSTANCE has been created.
    Registry.register(Registry.createBinding(MessageType.class, new Binding(1, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(2, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(3, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(4, ProviderScope.DEFAULT)));
    Registry.register(Registry.createBinding(MessageType.class, new Binding(5, ProviderScope.DEFAULT)));
  }


  @Override
  public final void onUnsupported(Object context, Object unsupported) {
    throw Registry.unsupported(context);
  }

}
