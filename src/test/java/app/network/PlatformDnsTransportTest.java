/*
 * Checks the platform DNS transport against a real DNS responder, a Python script run inside a
 * Linux network namespace that a veth pair links to the host. The class setup builds that
 * namespace and waits for the responder to print "ready". Before each test the platform-DNS
 * preference is switched on and a shadow network is given the server list to read. Each test then
 * calls exchange or lookup and reads the result the transport left in an ExchangeContext. The
 * class teardown kills the responder and removes the link and the namespace.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.system.OsConstants;

import com.zenbefen.core.libbox.ExchangeContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Queries go to src/test/resources/dns/responder.py, listening on port 53 at two addresses inside
 * a network namespace made here (a veth pair with private addresses), named by the network's
 * LinkProperties. The fallback servers are set to loopback, which the transport drops.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformDnsTransportTest {
    /**
     * The process id keeps namespace, link and subnet names apart between test JVMs running at
     * once; for pid 1234 they are "dnst1234", "dnsv1234" and 10.253.234.x, and the modulo keeps
     * the third octet between 0 and 249.
     */
    static final long ID = ProcessHandle.current().pid();
    static final String NS = "dnst" + ID, LINK = "dnsv" + ID, NET = "10.253." + (ID % 250) + ".";
    static final String PRIMARY = NET + "2", SECONDARY = NET + "3";
    static final String TABLE = "{\"a.test\":{\"A\":[\"10.1.1.1\"]},"
            + "\"dual.test\":{\"A\":[\"10.1.1.1\",\"10.1.1.2\",\"10.1.1.1\"],\"AAAA\":[\"fd00::1\"]},"
            + "\"servfail.test\":{\"A\":[\"10.3.3.3\"]},\"refused.test\":{\"A\":[\"10.4.4.4\"]},"
            + "\"tc.test\":{\"A\":[\"10.5.5.5\"]},\"badid.test\":{\"A\":[\"10.6.6.6\"]},"
            + "\"cname.test\":{\"A\":[\"10.7.7.7\"]},\"drop.test\":{}}";
    // The real ip by its path: stubs/bin/ip, first on PATH, only records its arguments.
    static final String IP = Arrays.stream(new String[]{"/usr/sbin/ip", "/sbin/ip", "/usr/bin/ip", "/bin/ip"})
            .filter(p -> new File(p).canExecute()).findFirst().orElse("ip");
    /**
     * Shared by every test in the class and killed only in stopResponder.
     */
    static Process responder;

    /**
     * Every "IP " in the script becomes the resolved ip path; a non-zero exit fails the test, with
     * the script as the message.
     */
    static void sh(String script) throws Exception {
        Process p = new ProcessBuilder("sh", "-c", script.replace("IP ", IP + " ")).inheritIO().start();
        assertEquals(script, 0, p.waitFor());
    }

    @BeforeClass
    public static void startResponder() throws Exception {
        // With set -e the first failing command aborts the script. The host end takes .1 and the
        // namespace end takes .2 and .3, all inside one /29 (.0 to .7), so the host reaches both
        // servers directly.
        sh("set -e; IP netns add " + NS + "; IP link add " + LINK + " type veth peer name " + LINK + "n netns " + NS
                + "; IP addr add " + NET + "1/29 dev " + LINK + "; IP link set " + LINK + " up"
                + "; IP -n " + NS + " addr add " + PRIMARY + "/29 dev " + LINK + "n"
                + "; IP -n " + NS + " addr add " + SECONDARY + "/29 dev " + LINK + "n"
                + "; IP -n " + NS + " link set " + LINK + "n up");
        // Going through a File needs the resource to exist on disk as a plain file, not inside an
        // archive.
        String script = new File(PlatformDnsTransportTest.class.getResource("/dns/responder.py").toURI()).getPath();
        // ip netns exec runs python3 inside the namespace, so it binds PRIMARY and SECONDARY
        // there; stderr is merged so a crash message also shows on the stream read below.
        responder = new ProcessBuilder(IP, "netns", "exec", NS, "python3", script, PRIMARY, SECONDARY, TABLE)
                .redirectErrorStream(true).start();
        // Blocks until the responder's first line arrives; if it exits early, readLine returns
        // null and the assertion fails.
        assertEquals("ready", new BufferedReader(new InputStreamReader(responder.getInputStream())).readLine());
    }

    @AfterClass
    public static void stopResponder() throws Exception {
        // Null when setup failed before the responder was started.
        if (responder != null) {
            responder.destroyForcibly().waitFor();
        }
        // Deleting one end of a veth pair also removes its peer, so no second link delete is
        // needed.
        sh("IP link del " + LINK + "; IP netns del " + NS);
    }

    @Before
    public void useNamespaceServers() throws Exception {
        // commit writes synchronously, so the transport sees the flag at once; the last test turns
        // it off again.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("flutter.vpn_platform_dns_enabled", true).commit();
        Network network = ShadowNetwork.newInstance(7);
        LinkProperties properties = new LinkProperties();
        for (String server : new String[]{"127.0.0.53", "fe80::1", "172.19.0.2", PRIMARY, SECONDARY, PRIMARY}) {
            properties.addDnsServer(InetAddress.getByName(server));
        }
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setLinkProperties(network, properties);
        // The network the transport reads its servers from; the first test passes it to
        // collectServers.
        ListenerKey.cachedNetwork = network;
    }

    /**
     * Query type 1 is A. The result is read straight away, so exchange must have filled the
     * context before it returns.
     */
    static ExchangeContext exchange(String name) throws Exception {
        ExchangeContext ctx = new ExchangeContext();
        PlatformDnsTransport.INSTANCE.exchange(ctx, PlatformDnsTransport.buildQuery(null, name, 1));
        return ctx;
    }

    static ExchangeContext lookup(String network, String name) {
        ExchangeContext ctx = new ExchangeContext();
        PlatformDnsTransport.INSTANCE.lookup(ctx, network, name);
        return ctx;
    }

    /**
     * For a reply carrying one A record, the last four bytes are that record's address.
     */
    static byte[] tail(byte[] answer, int n) {
        return Arrays.copyOfRange(answer, answer.length - n, answer.length);
    }

    @Test
    public void exchangeRelaysAnswersAndMovesOnFromFailingServers() throws Exception {
        // The only fallback is loopback, which is filtered out, so every query goes to the
        // namespace servers.
        assertEquals(List.of("127.0.0.1"), PlatformDnsTransport.FALLBACK_SERVERS);
        assertEquals(2, PlatformDnsTransport.collectServers(ListenerKey.cachedNetwork).size());
        assertArrayEquals(new byte[]{10, 1, 1, 1}, tail(exchange("a.test").raw, 4));
        // rcode 3 is NXDOMAIN, returned for a name missing from the table.
        assertEquals(Integer.valueOf(3), exchange("nx.test").rcode);
        assertArrayEquals(new byte[]{10, 3, 3, 3}, tail(exchange("servfail.test").raw, 4));
        assertArrayEquals(new byte[]{10, 4, 4, 4}, tail(exchange("refused.test").raw, 4));
        assertArrayEquals(new byte[]{10, 5, 5, 5}, tail(exchange("tc.test").raw, 4));
        assertArrayEquals(new byte[]{10, 6, 6, 6}, tail(exchange("badid.test").raw, 4));
        // drop.test is never answered, so the transport reports ETIMEDOUT in errno rather than an
        // rcode.
        assertEquals(Integer.valueOf(OsConstants.ETIMEDOUT), exchange("drop.test").errno);
        // The transport's sockets were bound to the shadow network.
        assertTrue(shadowOf(ListenerKey.cachedNetwork).boundSocketCount() > 0);
    }

    @Test
    public void lookupJoinsAddressesOfTheAskedFamilies() {
        assertEquals("10.1.1.1\n10.1.1.2", lookup("4", "dual.test").addresses);
        assertEquals("fd00:0:0:0:0:0:0:1", lookup("6", "dual.test.").addresses);
        assertEquals("10.1.1.1\n10.1.1.2\nfd00:0:0:0:0:0:0:1", lookup("ip", " dual.test ").addresses);
        assertEquals("10.7.7.7", lookup("4", "cname.test").addresses);
        // a.test has no AAAA record, so a v6 lookup yields rcode 3.
        assertEquals(Integer.valueOf(3), lookup("6", "a.test").rcode);
        assertEquals(Integer.valueOf(3), lookup("ip", "nx.test").rcode);
        // A blank name gives rcode 3 with no cancelHandler, so no query is started.
        ExchangeContext blank = lookup("4", " \t");
        assertEquals(Integer.valueOf(3), blank.rcode);
        assertNull(blank.cancelHandler);
    }

    @Test
    public void queryAndNameRules() throws Exception {
        // Worked bytes after the two-byte ID: flags 0x0100 (recursion desired), one question,
        // three zero counts, then labels 2 "ab" and 1 "c", the terminator 0, type 28 (AAAA) and
        // class 1. Comparing from index 2 leaves the ID out.
        byte[] query = PlatformDnsTransport.buildQuery(null, "ab.c", 28);
        assertArrayEquals(new byte[]{1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 'a', 'b', 1, 'c', 0, 0, 28, 0, 1},
                Arrays.copyOfRange(query, 2, query.length));
        // Trailing dots are dropped, so the name bytes match the query above.
        byte[] dotted = PlatformDnsTransport.buildQuery(null, "ab.c..", 28);
        assertArrayEquals(Arrays.copyOfRange(query, 2, 20), Arrays.copyOfRange(dotted, 2, 20));
        String label63 = "x".repeat(63);
        // 12 header bytes, plus 1 length byte, 63 label bytes and a terminating 0 (65), plus 4
        // bytes of type and class.
        assertEquals(12 + 65 + 4, PlatformDnsTransport.buildQuery(null, label63, 1).length);
        // Empty labels and a 64-byte label are rejected.
        for (String bad : new String[]{"...", "a..b", label63 + "x.com"}) {
            assertThrows(IllegalArgumentException.class, () -> PlatformDnsTransport.buildQuery(null, bad, 1));
        }
        // skipName returns the offset just past the name: 5 for two labels and a terminator, and 4
        // when a two-byte 0xC0 pointer at offset 2 ends the name. A truncated pointer, a 0x40
        // length byte and a label running past the end each give -1.
        assertEquals(5, PlatformDnsTransport.skipName(0, new byte[]{1, 'a', 1, 'b', 0}));
        assertEquals(4, PlatformDnsTransport.skipName(2, new byte[]{1, 'a', (byte) 0xC0, 12}));
        assertEquals(-1, PlatformDnsTransport.skipName(0, new byte[]{(byte) 0xC0}));
        assertEquals(-1, PlatformDnsTransport.skipName(0, new byte[]{0x40, 0}));
        assertEquals(-1, PlatformDnsTransport.skipName(0, new byte[]{3, 'a'}));
    }

    @Test
    public void cancellingThroughTheContextEndsTheQuery() throws Exception {
        ExchangeContext ctx = new ExchangeContext();
        byte[] query = PlatformDnsTransport.buildQuery(null, "drop.test", 1);
        // exchange blocks on drop.test, so it runs on its own thread while the test cancels it.
        Thread thread = new Thread(() -> PlatformDnsTransport.INSTANCE.exchange(ctx, query));
        long start = System.nanoTime();
        thread.start();
        Thread.sleep(300);
        // Assumes exchange has set cancelHandler within the 300 ms sleep.
        ctx.cancelHandler.run();
        assertTrue(ctx.answered.await(1, TimeUnit.SECONDS));
        // The whole run stays under 1.4 s, so cancelling cut the wait short while the result
        // stayed a timeout.
        assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(1400));
        assertEquals(Integer.valueOf(OsConstants.ETIMEDOUT), ctx.errno);
    }

    @Test
    public void withThePreferenceOffTheLauncherAnswers() throws Exception {
        // With the preference off the answer arrives asynchronously, so both contexts are awaited
        // through their answered latch before the fields are read.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("flutter.vpn_platform_dns_enabled", false).commit();
        ExchangeContext looked = lookup("ip", "dual.test");
        ExchangeContext blank = lookup("4", " \t");
        assertTrue(looked.answered.await(5, TimeUnit.SECONDS) && blank.answered.await(5, TimeUnit.SECONDS));
        assertEquals("10.1.1.1\n10.1.1.2\nfd00:0:0:0:0:0:0:1", looked.addresses);
        assertEquals(Integer.valueOf(3), blank.rcode);
    }
}
