// Stand-in for an obfuscated metadata reader: rows (event_id, name, value) go into the map by event id.
package R2;

import android.database.Cursor;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class c_2 implements z1.e_2<Cursor> {
    private final Map<Long, Set<z1.f_2>> byEvent;

    public c_2(Map<Long, Set<z1.f_2>> byEvent) {
        this.byEvent = byEvent;
    }

    @Override
    public Object apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            Set<z1.f_2> set = byEvent.get(cursor.getLong(0));
            if (set == null) {
                set = new HashSet<>();
                byEvent.put(cursor.getLong(0), set);
            }
            set.add(new z1.f_2(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }
}
