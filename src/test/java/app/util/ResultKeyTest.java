/*
 * Checks that ResultKey equality and hash follow the ResultEntry and the code held by a
 * MultiRoleHandler. The same entry instance with the same code is equal; a different code or a
 * fresh entry is not; two all-null handlers are equal.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import io.sentry.MultiRoleHandler;

import org.junit.Test;

public class ResultKeyTest {
    @Test
    public void keyedByEntryAndCode() {
        ResultEntry entry = new ResultEntry();
        ResultKey key = new ResultKey(new MultiRoleHandler(0, entry, 7));
        ResultKey same = new ResultKey(new MultiRoleHandler(0, entry, 7));
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        assertNotEquals(key, new ResultKey(new MultiRoleHandler(0, entry, 8)));
        assertNotEquals(key, new ResultKey(new MultiRoleHandler(0, new ResultEntry(), 7)));
        assertEquals(new ResultKey(new MultiRoleHandler(0, null, null)), new ResultKey(new MultiRoleHandler(0, null, null)));
        // A non-ResultEntry in the entry position fails the cast when the key is constructed.
        assertThrows(ClassCastException.class, () -> new ResultKey(new MultiRoleHandler(0, "entry", 7)));
    }
}
