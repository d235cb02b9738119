// Stand-in for a metadata reader: rows (event_id, name, value) go into the map by event id.
package eventstore;

import android.database.Cursor;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class MetadataReader implements StoreFunction<Cursor> {
    private final Map<Long, Set<EventMetadata>> byEvent;

    public MetadataReader(Map<Long, Set<EventMetadata>> byEvent) {
        this.byEvent = byEvent;
    }

    @Override
    public Object apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            Set<EventMetadata> set = byEvent.get(cursor.getLong(0));
            if (set == null) {
                set = new HashSet<>();
                byEvent.put(cursor.getLong(0), set);
            }
            set.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }
}
