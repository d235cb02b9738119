/*
 * Seals binding maps for tags 1 through 6 with default encoding when the class first loads; none
 * of them is stored in a field.
 */
package app.util;

import codegen.Registry;
import encoders.BiHandler;

public final class HexEncoder implements BiHandler {
    public static final HexEncoder INSTANCE = new HexEncoder();

    static {
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(1, Encoding.DEFAULT)));
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(2, Encoding.DEFAULT)));
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(3, Encoding.DEFAULT)));
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(4, Encoding.DEFAULT)));
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(5, Encoding.DEFAULT)));
        Registry.sealBindings(Registry.createBindingMap(MessageType.class, new Word(6, Encoding.DEFAULT)));
    }

    @Override
    public void handle(Object obj, Object obj2) {
        // handle writes nothing: it throws the exception Registry.unsupportedOperation builds from
        // the object passed in.
        throw Registry.unsupportedOperation(obj);
    }
}
