/*
 * Exercises the single-entry immutable views over one alternating key/value array: a list that
 * reads one slot, an entry set pairing slot 0 with slot 1, and a key set that wraps a list. It
 * then checks bounds, null slots, membership by equal entries, and that mutators throw.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ImmutableCollectionsTest {
    /**
     * Key at index 0 and value at index 1; every view below reads this array directly.
     */
    private final Object[] keyValue = {"key", "value"};
    private final ImmutableMap map = new ImmutableMap(keyValue);

    @Test
    public void singleEntryViewsReadTheAlternatingArray() {
        // The second argument picks the slot: 1 reads the value, 0 the key.
        SingletonImmutableList values = new SingletonImmutableList(keyValue, 1);
        assertEquals("value", values.get(0));
        assertEquals(List.of("value"), new ArrayList<>(values));

        ImmutableEntrySet entries = new ImmutableEntrySet(map, keyValue);
        assertEquals(List.of(new SimpleImmutableEntry<>("key", "value")), new ArrayList<>(entries));
        assertTrue(entries.contains(new SimpleImmutableEntry<>("key", "value")));
        Object[] dst = new Object[3];
        // copyIntoArray writes from the given offset and returns the next free position, so offset
        // 1 plus one entry gives 2.
        assertEquals(2, entries.copyIntoArray(dst, 1));
        assertEquals(new SimpleImmutableEntry<>("key", "value"), dst[1]);

        EntryOnlySet keys = new EntryOnlySet(map, new SingletonImmutableList(keyValue, 0));
        assertEquals(List.of("key"), new ArrayList<>(keys));
        assertTrue(keys.contains("key"));
        assertEquals(1, keys.size());
        assertArrayEquals(new Object[] {"key"}, keys.toArray());
    }

    @Test
    public void rulesAndRefusals() {
        SingletonImmutableList list = new SingletonImmutableList(keyValue, 0);
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(1));
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(-1));
        // A null in the chosen slot is rejected on read with NullPointerException.
        assertThrows(NullPointerException.class, () -> new SingletonImmutableList(new Object[] {null}, 0).get(0));

        ImmutableEntrySet entries = new ImmutableEntrySet(map, keyValue);
        assertFalse(entries.contains(new SimpleImmutableEntry<>("key", "other")));
        // Membership needs an entry whose key and value both match; a plain key object is never
        // contained.
        assertFalse(entries.contains(new SimpleImmutableEntry<>("missing", null)));
        assertFalse(entries.contains("key"));
        // The key set answers from its list only, so the value string is not a member.
        assertFalse(new EntryOnlySet(map, list).contains("value"));

        assertThrows(UnsupportedOperationException.class, () -> entries.add("x"));
        assertThrows(UnsupportedOperationException.class, () -> list.remove("key"));
        assertThrows(UnsupportedOperationException.class, () -> entries.iterator().remove());
    }
}
