// Stand-in for a reader of event rows (columns _id, transport_name, timestamp_ms, uptime_ms,
// payload_encoding, payload, code, inline) into a list of persisted events under one context.
package eventstore;

import android.database.Cursor;
import java.util.Collections;
import java.util.List;

public final class EventRowReader implements StoreFunction<Cursor> {
    public final SQLiteEventStore store;
    public final List<PersistedEvent> events;
    public final TransportContext context;

    public EventRowReader(SQLiteEventStore store, List<PersistedEvent> events, TransportContext context) {
        this.store = store;
        this.events = events;
        this.context = context;
    }

    @Override
    public Object apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            Integer code = cursor.isNull(6) ? null : cursor.getInt(6);
            Event event = new Event(cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4),
                    cursor.getBlob(5), code, Collections.emptyMap());
            events.add(new PersistedEvent(cursor.getLong(0), context, event));
        }
        return null;
    }
}
