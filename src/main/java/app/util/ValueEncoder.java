/*
 * Seals a single tag-1 binding at class load; handle always throws the exception
 * Registry.unsupportedOperation builds.
 */
package app.util;

import codegen.Registry;
import encoders.BiHandler;

public final class ValueEncoder implements BiHandler {
    public static final ValueEncoder INSTANCE = new ValueEncoder();

    static {
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(1, Encoding.DEFAULT)));
    }

    @Override
    public void handle(Object obj, Object obj2) {
        throw Registry.unsupportedOperation(obj);
    }
}
