/*
 * Exercises the roles of MultiRoleHandler that run on the plain JVM. Each test picks a role
 * through its constructor arguments: a debug-gated logger, a thread-list builder, URL and envelope
 * checks, a package store and toString helper, two coroutine flow operators, a wrap counter and a
 * listener remover. Flows are collected by a runBlocking helper into a list, so operators can be
 * chained and checked on their output.
 */
package io.sentry;

import static org.junit.Assert.*;

import tasks.ListenerRegistry;
import io.sentry.protocol.SdkVersion;
import io.sentry.protocol.SentryId;
import io.sentry.protocol.SentryPackage;
import io.sentry.protocol.SentryThread;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.*;
import java.util.concurrent.CopyOnWriteArraySet;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import support.CollectPredicate;
import support.StartAction;
import tasks.TaskKey;

/** The io.sentry.MultiRoleHandler roles that need no Android: Sentry helpers, flows, counts, listeners. */
public class MultiRoleHandlerSentryTest {

    @Test
    public void diagnosticLoggerPassesOnlyDebugAtOrAboveLevel() {
        SentryOptions options = new SentryOptions();
        options.setDebug(true);
        options.setDiagnosticLevel(SentryLevel.WARNING);
        List<String> seen = new ArrayList<>();
        ILogger sink = new ILogger() {
            public void log(SentryLevel l, String m, Object... a) { seen.add(l + ":" + String.format(m, a)); }
            public void log(SentryLevel l, String m, Throwable t) { seen.add(l + ":" + m); }
            public void log(SentryLevel l, Throwable t, String m, Object... a) { seen.add(l + ":" + m); }
            public boolean isEnabled(SentryLevel l) { return true; }
        };
        // Messages pass to the sink only while debug is on and their level is at or above the
        // WARNING diagnostic level.
        MultiRoleHandler logger = new MultiRoleHandler(0, options, sink);
        // INFO is below WARNING, so this message is dropped.
        logger.log(SentryLevel.INFO, "dropped %s", 1);
        logger.log(SentryLevel.ERROR, "kept %s", 2);
        logger.log(SentryLevel.WARNING, "warn", new RuntimeException());
        // A null level is treated as disabled.
        assertFalse(logger.isEnabled(null));
        options.setDebug(false);
        // With debug off, even FATAL is dropped, so the sink holds only the ERROR and WARNING
        // lines.
        logger.log(SentryLevel.FATAL, new RuntimeException(), "off");
        assertEquals(Arrays.asList("ERROR:kept 2", "WARNING:warn"), seen);
    }

    @Test
    public void threadListMarksCrashedAndAddsFramesOnlyWithAttachStacktrace() {
        SentryOptions options = new SentryOptions();
        MultiRoleHandler factory = new MultiRoleHandler(new SentryStackTraceFactory(options), options);
        Thread other = new Thread("other");
        Map<Thread, StackTraceElement[]> threads = new LinkedHashMap<>();
        threads.put(other, new StackTraceElement[] {new StackTraceElement("a.B", "c", "B.java", 3)});
        options.setAttachStacktrace(false);
        // The current thread is not in the map, so it is added after the mapped threads. The ids
        // list marks "other" as crashed, and the true flag leaves the current thread unmarked.
        ArrayList<Object> list = factory.getCurrentThreads(threads, new ArrayList<>(List.of(other.getId())), true);
        assertEquals(2, list.size());
        SentryThread first = (SentryThread) list.get(0);
        SentryThread current = (SentryThread) list.get(1);
        assertEquals("other", first.getName());
        assertTrue(first.isCrashed());
        // With attachStacktrace off, no frames are attached.
        assertNull(first.getStacktrace());
        assertEquals(Thread.currentThread().getId(), (long) current.getId());
        assertFalse(current.isCrashed());

        options.setAttachStacktrace(true);
        // With the flag false, the current thread is marked crashed instead, and a null id list
        // marks no other thread.
        list = factory.getCurrentThreads(threads, null, false);
        first = (SentryThread) list.get(0);
        assertFalse(first.isCrashed());
        assertTrue(((SentryThread) list.get(1)).isCrashed());
        assertEquals("c", first.getStacktrace().getFrames().get(0).getFunction());
        // Frames taken from a thread dump are flagged as a snapshot.
        assertTrue(first.getStacktrace().getSnapshot());
        // An empty thread map gives null rather than a list holding just the current thread.
        assertNull(factory.getCurrentThreads(new HashMap<>(), null, false));
    }

    @Test
    public void envelopeAndServerUrlChecks() {
        assertEquals("https", ((URL) new MultiRoleHandler("https://key@o1.ingest.example/1", null).R).getProtocol());
        // A scheme that URL cannot parse is reported as IllegalArgumentException wrapping the
        // MalformedURLException.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new MultiRoleHandler("nope://host/1", null));
        assertTrue(e.getCause() instanceof MalformedURLException);
        assertThrows(IllegalArgumentException.class, () -> new MultiRoleHandler("has space", null));
        // A null url is rejected with its own message instead of failing in the parser.
        assertEquals("url is required", assertThrows(IllegalArgumentException.class, () -> new MultiRoleHandler((String) null, null)).getMessage());

        SentryEnvelopeHeader header = new SentryEnvelopeHeader(new SentryId());
        assertSame(header, new MultiRoleHandler(header, Collections.emptyList()).R);
        assertEquals("SentryEnvelopeHeader is required.",
                assertThrows(IllegalArgumentException.class, () -> new MultiRoleHandler((SentryEnvelopeHeader) null, Collections.emptyList())).getMessage());
        // The item collection is required too, but an empty one is accepted.
        assertThrows(IllegalArgumentException.class, () -> new MultiRoleHandler(header, (Collection<?>) null));
        SentryId id = new SentryId();
        // Built from an id and an SDK version, the envelope gets a header carrying both, plus one
        // item made from the null third argument.
        MultiRoleHandler single = new MultiRoleHandler(id, new SdkVersion("sdk", "1.0"), null);
        assertEquals(id, ((SentryEnvelopeHeader) single.R).getEventId());
        assertEquals("sdk", ((SentryEnvelopeHeader) single.R).getSdkVersion().getName());
        assertEquals(1, ((List<?>) single.S).size());
    }

    @Test
    public void packageStoreAndToStringHelper() {
        MultiRoleHandler store = MultiRoleHandler.getInstance();
        // getInstance always returns the same store, so packages added anywhere show up in one
        // shared set.
        assertSame(store, MultiRoleHandler.getInstance());
        store.addPackage("maven:io.sentry:sentry", "8.64.0");
        // The lookup works through SentryPackage equality on name and version, not by identity.
        assertTrue(((CopyOnWriteArraySet<?>) store.S).contains(new SentryPackage("maven:io.sentry:sentry", "8.64.0")));

        MultiRoleHandler helper = new MultiRoleHandler(new StringBuilder());
        // The output starts with the wrapped object's simple class name, and empty braces mean no
        // pairs were added.
        assertEquals("StringBuilder{}", helper.toString());
        helper.add(5, "x");
        helper.add(null, "y");
        // Pairs appear in insertion order as name=value, and a null value is printed as "null".
        assertEquals("StringBuilder{x=5, y=null}", helper.toString());
    }

    @Test
    public void onStartAndTakeWhileFlows() throws Exception {
        // The start action emits 0 before any upstream value is collected.
        StartAction start = (collector, cont) -> collector.emit(0, cont);
        MultiRoleHandler started = new MultiRoleHandler(2, start, FlowKt.flowOf(1, 2, 3));
        assertEquals(Arrays.asList(0, 1, 2, 3), collect(started));
        CollectPredicate below2 = (value, cont) -> (Integer) value < 2;
        // Collection stops at the first value that fails the predicate, so 2 ends it and 3 is
        // never seen.
        assertEquals(Arrays.asList(0, 1), collect(new MultiRoleHandler(5, started, below2)));
        // An abort thrown by another collector is not swallowed.
        StartAction aborts = (collector, cont) -> { throw new flows.AbortCollectException(new Object()); };
        assertThrows(flows.AbortCollectException.class, () -> collect(new MultiRoleHandler(5, new MultiRoleHandler(2, aborts, FlowKt.emptyFlow()), below2)));
    }

    private static List<Object> collect(MultiRoleHandler flow) throws InterruptedException {
        List<Object> out = new ArrayList<>();
        FlowCollector<Object> sink = (value, cont) -> { out.add(value); return Unit.INSTANCE; };
        // runBlocking drives the suspending collect to completion on this thread before the list
        // is returned.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> flow.collect(sink, cont));
        return out;
    }

    @Test
    public void wrapCountsAndListenerRemoval() {
        assertEquals(2, MultiRoleHandler.countWraps(10, 4));
        assertEquals(2, MultiRoleHandler.countWraps(8, 4));
        // A zero second argument does not throw; it gives 4.
        assertEquals(4, MultiRoleHandler.countWraps(3, 0));

        TaskKey key = new TaskKey("k");
        Map<Object, Object> listeners = new HashMap<>(Map.of(key, "listener", "other", "x"));
        // Only the entry keyed by this TaskKey is removed; other listeners stay.
        new MultiRoleHandler(3, key, new ListenerRegistry(listeners)).removeListener(null);
        assertEquals(Map.of("other", "x"), listeners);
    }
}
