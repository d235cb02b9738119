// Stand-in for an obfuscated multi-role class. Kind 9 reads event rows (columns _id, transport_name,
// timestamp_ms, uptime_ms, payload_encoding, payload, code, inline) into the list in S as z1.b_2 under the
// context in T; the two-value form is a pair (R, S).
package t1;

import android.database.Cursor;
import java.util.Collections;
import java.util.List;

public final class b_2 implements z1.e_2<Cursor> {
    public final int Q;
    public Object R;
    public Object S;
    public Object T;

    public b_2(Object first, Object second) {
        Q = 0;
        R = first;
        S = second;
    }

    public b_2(Object store, Object events, Object context, int kind) {
        Q = kind;
        R = store;
        S = events;
        T = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object apply(Cursor cursor) {
        List<z1.b_2> events = (List<z1.b_2>) S;
        while (cursor.moveToNext()) {
            Integer code = cursor.isNull(6) ? null : cursor.getInt(6);
            Event event = new Event(cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getString(4),
                    cursor.getBlob(5), code, Collections.emptyMap());
            events.add(new z1.b_2(cursor.getLong(0), (c_2) T, event));
        }
        return null;
    }
}
