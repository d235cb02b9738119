/*
 * Seals binding maps for tags 1 to 3 at class load; its shared handler encodes nothing and throws
 * the exception Registry.unsupportedOperation builds for any object.
 */
package app.util;

import codegen.Registry;
import encoders.BiHandler;

public final class TripleEncoder implements BiHandler {
    public static final TripleEncoder INSTANCE = new TripleEncoder();

    static {
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(1, Encoding.DEFAULT)));
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(2, Encoding.DEFAULT)));
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(3, Encoding.DEFAULT)));
    }

    @Override
    public void handle(Object obj, Object obj2) {
        throw Registry.unsupportedOperation(obj);
    }
}
