/*
 * Seals binding maps for tags 1 and 2 when the class loads; its shared handler encodes nothing and
 * throws the exception Registry.unsupportedOperation builds for any object.
 */
package app.util;

import codegen.Registry;
import encoders.BiHandler;

public final class PairEncoder implements BiHandler {
    public static final PairEncoder INSTANCE = new PairEncoder();

    static {
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(1, Encoding.DEFAULT)));
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(2, Encoding.DEFAULT)));
    }

    @Override
    public void handle(Object obj, Object obj2) {
        throw Registry.unsupportedOperation(obj);
    }
}
