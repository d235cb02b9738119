// Stand-in for a library's SQLite event store: tables transport_contexts, events and event_metadata;
// config.loadBatchSize is the number of events read at once; inTransaction runs a function in a
// transaction.
package eventstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteEventStore extends SQLiteOpenHelper {
    public final Config config;

    public SQLiteEventStore(Context context, String name, int loadBatchSize) {
        super(context, name, null, 1);
        config = new Config(loadBatchSize);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL,"
                + " transport_name TEXT, timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL,"
                + " payload_encoding TEXT, payload BLOB NOT NULL, code INTEGER, inline BOOLEAN NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The row id of the context, or null when it was never stored. */
    public static Long getTransportContextId(SQLiteDatabase db, TransportContext context) {
        return (Long) tryWithCursor(db.query("transport_contexts", new String[] {"_id"},
                "backend_name = ? and priority = ?", new String[] {context.backendName, String.valueOf(context.priority)},
                null, null, null), cursor -> cursor.moveToNext() ? cursor.getLong(0) : null);
    }

    /** Applies the function to the cursor and closes it. */
    public static Object tryWithCursor(Cursor cursor, StoreFunction<? super Cursor> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Runs the function on the writable database inside one transaction. */
    public Object inTransaction(StoreFunction<? super SQLiteDatabase> function) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public static final class Config {
        public final int loadBatchSize;

        Config(int loadBatchSize) {
            this.loadBatchSize = loadBatchSize;
        }
    }
}
