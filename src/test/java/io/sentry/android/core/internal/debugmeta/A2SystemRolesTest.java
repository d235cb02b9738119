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

/** F1 debug-meta and config files, F2 local IPv4, F3 stored events. */
@RunWith(RobolectricTestRunner.class)
public class A2SystemRolesTest {
    private final Application app = RuntimeEnvironment.getApplication();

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
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            if (content != null) {
                zip.putNextEntry(new ZipEntry("assets/sentry-debug-meta.properties"));
                zip.write(content.getBytes(StandardCharsets.ISO_8859_1));
            }
            zip.putNextEntry(new ZipEntry("assets/other.txt"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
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
        return new a_2(context, log).loadDebugMeta();
    }

    @Test
    public void debugMetaAndConfigFilesAreReadOrLogged() throws Exception {
        Recorder log = new Recorder();
        assertEquals("uuid-1", debugMeta("io.sentry.ProguardUuids=uuid-1\n", log).get(0)
                .getProperty("io.sentry.ProguardUuids"));
        assertNull(debugMeta(null, log));
        assertNull(debugMeta("key=\\uZZZZ\n", log));
        assertEquals(List.of("INFO sentry-debug-meta.properties file was not found.",
                "ERROR sentry-debug-meta.properties file is malformed."), log.lines);

        File config = File.createTempFile("sentry", ".properties");
        Files.write(config.toPath(), "dsn=https://key@localhost/1\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("https://key@localhost/1", new a_2(1, config.getPath(), log).e().getProperty("dsn"));
        assertNull(new a_2(1, config.getParent(), log).e());
    }

    @Test
    public void localIpv4ComesFromLinkPropertiesFromApi31() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("fd00::5"), 64));
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("10.0.0.7"), 24));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        assertEquals("10.0.0.7", new a_2(1, null, cm).d());
        assertEquals("192.168.1.20", a_2.b(0x1401A8C0));
    }

    @Test
    public void localIpv4ComesFromWifiBelowApi31() throws Exception {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setConnectionInfo(info);
        a_2 role = new a_2(1, wifi, null);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            assertNull(role.d());
            shadowOf(info).setInetAddress(InetAddress.getByName("172.16.4.9"));
            assertEquals("172.16.4.9", role.d());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void storedEventsAreReadInQueryOrderWithMetadata() {
        z1.g_2 store = new z1.g_2(app, "events.db", 10);
        SQLiteDatabase db = store.getWritableDatabase();
        t1.c_2 context = new t1.c_2("cct", 1);
        long contextId = db.insert("transport_contexts", null, values("backend_name", "cct", "priority", 1));
        long otherId = db.insert("transport_contexts", null, values("backend_name", "cct", "priority", 2));
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = db.insert("events", null, values("context_id", contextId, "transport_name", "t" + i,
                    "timestamp_ms", 100 + i, "uptime_ms", i, "payload", new byte[] {(byte) i}));
        }
        db.insert("events", null, values("context_id", otherId, "timestamp_ms", 9, "uptime_ms", 9, "payload",
                new byte[0]));
        db.insert("event_metadata", null, values("event_id", ids[0], "name", "net", "value", "wifi"));
        db.insert("event_metadata", null, values("event_id", ids[2], "name", "net", "value", "lte"));
        db.insert("event_metadata", null, values("event_id", ids[2], "name", "app", "value", "1.0"));

        @SuppressWarnings("unchecked")
        List<z1.b_2> events = (List<z1.b_2>) new a_2(15, store, context).apply(db);
        assertEquals(3, events.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[i], events.get(i).a);
            assertEquals("t" + i, events.get(i).c.transportName);
        }
        assertEquals("wifi", events.get(0).c.metadata.get("net"));
        assertTrue(events.get(1).c.metadata.isEmpty());
        assertEquals("lte", events.get(2).c.metadata.get("net"));
        assertEquals("1.0", events.get(2).c.metadata.get("app"));

        List<?> viaStore = (List<?>) new a_2(1, new y1.g_2(store), context).execute();
        assertEquals(3, viaStore.size());
        assertTrue(((List<?>) new a_2(15, store, new t1.c_2("none", 1)).apply(db)).isEmpty());
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof byte[]) {
                values.put((String) pairs[i], (byte[]) v);
            } else {
                values.put((String) pairs[i], String.valueOf(v));
            }
        }
        return values;
    }
}
