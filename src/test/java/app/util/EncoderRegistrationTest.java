/*
 * Loads each listed encoder class by name and checks that its static initialisation appends the
 * expected number of sealed property maps to Registry.SEALED, tagged 1 to n in order. It also
 * checks that a second access adds nothing and that every encoder refuses to encode a value.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.Test;

import codegen.Registry;

public class EncoderRegistrationTest {
    /**
     * Each row pairs a class name in app.util with the number of registrations that initialising
     * it should add.
     */
    private static final Object[][] ENCODERS = {
        {"RegistrarSingleA", 1}, {"RegistrarSingleB", 1}, {"RegistrarDualA", 2}, {"RegistrarDualB", 2},
        {"RegistrarTripleA", 3}, {"RegistrarQuadA", 4}, {"RegistrarQuadB", 4},
        {"UnsupportedHandlerA", 6}, {"UnsupportedHandlerB", 3}, {"UnsupportedHandlerC", 7},
        {"UnsupportedHandlerD", 5}, {"UnsupportedHandlerE", 6}, {"UnsupportedHandlerF", 4},
        {"BindingStubHandler", 3}, {"BindingStubHandlerTwo", 2}, {"BindingStubHandlerThree", 3},
        {"BindingStubHandlerFour", 4}, {"BindingStubHandlerFive", 3}, {"BindingStubHandlerSix", 3},
        {"FieldEncoder", 1}, {"ValueEncoder", 1}, {"PairEncoder", 2}, {"TripleEncoder", 3},
        {"RectEncoder", 4}, {"HexEncoder", 6},
    };

    @Test
    public void classInitRegistersTagsInOrderAndEveryValueIsRefused() throws Exception {
        for (Object[] row : ENCODERS) {
            // The size is read before Class.forName because initialising the class is what
            // registers. A class already initialised elsewhere in the same JVM would add nothing
            // and fail the count.
            int before = Registry.SEALED.size();
            Class<?> type = Class.forName("app.util." + row[0]);
            Object encoder = type.getField("INSTANCE").get(null);
            int count = (Integer) row[1];
            assertEquals(row[0] + " registrations", count, Registry.SEALED.size() - before);
            for (int i = 0; i < count; i++) {
                Map sealed = Registry.SEALED.get(before + i);
                // The i-th new map carries a Binding under MessageType.class with tag i + 1, and
                // the map rejects writes.
                assertEquals(i + 1, ((Binding) sealed.get(MessageType.class)).tag);
                assertThrows(UnsupportedOperationException.class, () -> sealed.put("k", "v"));
            }
            // second access registers nothing more
            type.getField("INSTANCE").get(null);
            assertEquals(count, Registry.SEALED.size() - before);

            assertThrows(UnsupportedOperationException.class, () -> encode(encoder, "value"));
        }
    }

    private static void encode(Object encoder, Object value) throws Exception {
        // Encoders come under three interfaces with differently named entry points, so the call is
        // picked by type. The last branch casts unchecked, so any other type fails with
        // ClassCastException instead of the expected exception.
        if (encoder instanceof encoders.ObjectEncoder) {
            ((encoders.ObjectEncoder) encoder).encode(value, null);
        } else if (encoder instanceof handler.BiHandler) {
            ((handler.BiHandler) encoder).onUnsupported(value, null);
        } else {
            ((encoders.BiHandler) encoder).handle(value, null);
        }
    }
}
