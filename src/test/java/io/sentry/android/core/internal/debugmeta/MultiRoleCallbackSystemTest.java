/*
 * Covers several MultiRoleCallback roles on Robolectric: reading the debug-meta asset from a
 * temporary APK, loading a properties file by path, finding the local IPv4 address and reading
 * stored events. Logged messages go to a Recorder so the tests can assert their exact text. Each
 * role is chosen by the constructor arguments. The stored-event test fills the event tables
 * directly through SQL and then reads them back both directly and through an Uploader.
 */
package io.sentry.android.core.internal.debugmeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import eventstore.PersistedEvent;
import eventstore.SQLiteEventStore;
import eventstore.TransportContext;
import eventstore.Uploader;
import io.sentry.ILogger;
import io.sentry.SentryLevel;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Debug-meta and config files, local IPv4, stored events. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoleCallbackSystemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records each message as "LEVEL text"; the varargs overloads format their arguments, while
     * the Throwable overload keeps the message unformatted.
     */
    static final class Recorder implements ILogger {
        final List<String> lines = new ArrayList<>();

        public void log(SentryLevel level, String message, Object... args) {
            lines.add(level + " " + String.format(message, args));
        }

        public void log(SentryLevel level, String message, Throwable t) {
            lines.add(level + " " + message);
        }

        public void log(SentryLevel level, Throwable t, String message, Object... args) {
            lines.add(level + " " + String.format(message, args));
        }

        public boolean isEnabled(SentryLevel level) {
            return true;
        }
    }

    private List<Properties> debugMeta(String content, Recorder log) throws Exception {
        // Builds a real zip so the AssetManager can open it; the extra entry keeps the archive
        // non-empty even when no properties entry is written.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            if (content != null) {
                zip.putNextEntry(new ZipEntry("assets/sentry-debug-meta.properties"));
                // Properties.load on a byte stream reads ISO-8859-1, so the content is written in
                // that charset.
                zip.write(content.getBytes(StandardCharsets.ISO_8859_1));
            }
            zip.putNextEntry(new ZipEntry("assets/other.txt"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The wrapper returns null for the application context and serves assets from the
        // temporary APK, so the only assets the role can reach through this context are the ones
        // in that archive.
        Context context = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return null;
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        return new MultiRoleCallback(context, log).loadDebugMeta();
    }

    @Test
    public void debugMetaAndConfigFilesAreReadOrLogged() throws Exception {
        Recorder log = new Recorder();
        assertEquals("uuid-1", debugMeta("io.sentry.ProguardUuids=uuid-1\n", log).get(0)
                .getProperty("io.sentry.ProguardUuids"));
        // A missing asset gives null and logs one INFO line.
        assertNull(debugMeta(null, log));
        assertNull(debugMeta("key=\\uZZZZ\n", log));
        // The exact two-line list also shows that the successful load logged nothing.
        assertEquals(List.of("INFO sentry-debug-meta.properties file was not found.",
                "ERROR sentry-debug-meta.properties file is malformed."), log.lines);

        File config = File.createTempFile("sentry", ".properties");
        Files.write(config.toPath(), "dsn=https://key@localhost/1\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("https://key@localhost/1", new MultiRoleCallback(1, config.getPath(), log).loadProperties().getProperty("dsn"));
        // A directory path cannot be read as a properties file, so null is returned.
        assertNull(new MultiRoleCallback(1, config.getParent(), log).loadProperties());
    }

    @Test
    public void localIpv4ComesFromLinkPropertiesFromApi31() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("fd00::5"), 64));
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("10.0.0.7"), 24));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        assertEquals("10.0.0.7", new MultiRoleCallback(1, null, cm).getLocalIpv4Address());
        // The int is read low byte first: 0x1401A8C0 gives the bytes C0, A8, 01, 14, which is
        // 192.168.1.20.
        assertEquals("192.168.1.20", MultiRoleCallback.formatIpv4Address(0x1401A8C0));
    }

    @Test
    public void localIpv4ComesFromWifiBelowApi31() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setConnectionInfo(info);
        MultiRoleCallback role = new MultiRoleCallback(1, wifi, null);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared with later tests, so it is forced to 30 only for this
        // block and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // Without an address on the connection info, no IPv4 string is produced.
            assertNull(role.getLocalIpv4Address());
            shadowOf(info).setInetAddress(InetAddress.getByName("172.16.4.9"));
            assertEquals("172.16.4.9", role.getLocalIpv4Address());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void storedEventsAreReadInQueryOrderWithMetadata() {
        SQLiteEventStore store = new SQLiteEventStore(app, "events.db", 10);
        SQLiteDatabase db = store.getWritableDatabase();
        TransportContext context = new TransportContext("cct", 1);
        // Both contexts share the backend name and differ only in priority, so events of the
        // second context must not be returned.
        long contextId = db.insert("transport_contexts", null, values("backend_name", "cct", "priority", 1));
        long otherId = db.insert("transport_contexts", null, values("backend_name", "cct", "priority", 2));
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            // Numbers go through values(), which stores them in string form.
            ids[i] = db.insert("events", null, values("context_id", contextId, "transport_name", "t" + i,
                    "timestamp_ms", 100 + i, "uptime_ms", i, "payload", new byte[] {(byte) i}));
        }
        db.insert("events", null, values("context_id", otherId, "timestamp_ms", 9, "uptime_ms", 9, "payload",
                new byte[0]));
        // Only events 0 and 2 get metadata; event 2 has two entries, which must both land in its
        // map.
        db.insert("event_metadata", null, values("event_id", ids[0], "name", "net", "value", "wifi"));
        db.insert("event_metadata", null, values("event_id", ids[2], "name", "net", "value", "lte"));
        db.insert("event_metadata", null, values("event_id", ids[2], "name", "app", "value", "1.0"));

        @SuppressWarnings("unchecked")
        List<PersistedEvent> events = (List<PersistedEvent>) new MultiRoleCallback(15, store, context).apply(db);
        // The event stored under the other context is left out, leaving just the three inserted
        // for this one.
        assertEquals(3, events.size());
        for (int i = 0; i < 3; i++) {
            // The events come back in insertion order, matching the ids assigned by the inserts.
            assertEquals(ids[i], events.get(i).id);
            assertEquals("t" + i, events.get(i).event.transportName);
        }
        assertEquals("wifi", events.get(0).event.metadata.get("net"));
        assertTrue(events.get(1).event.metadata.isEmpty());
        assertEquals("lte", events.get(2).event.metadata.get("net"));
        assertEquals("1.0", events.get(2).event.metadata.get("app"));

        // Reading through the Uploader returns the same three events.
        List<?> viaStore = (List<?>) new MultiRoleCallback(1, new Uploader(store), context).execute();
        assertEquals(3, viaStore.size());
        // A context with no matching stored row gives an empty list rather than null.
        assertTrue(((List<?>) new MultiRoleCallback(15, store, new TransportContext("none", 1)).apply(db)).isEmpty());
    }

    /**
     * Takes alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            // Byte arrays are stored as blobs, and every other value is stored through
            // String.valueOf.
            if (v instanceof byte[]) {
                values.put((String) pairs[i], (byte[]) v);
            } else {
                values.put((String) pairs[i], String.valueOf(v));
            }
        }
        return values;
    }
}
