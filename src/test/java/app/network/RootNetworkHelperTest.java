package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Root scripts run through the su stand-in (stubs/bin), whose tools only log their arguments. */
@RunWith(RobolectricTestRunner.class)
public class RootNetworkHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void suIsTheStandIn() throws Exception {
        // The scripts must never reach a real su: stubs/bin comes first on PATH.
        Process which = new ProcessBuilder("sh", "-c", "command -v su").start();
        assertTrue(new String(which.getInputStream().readAllBytes()).trim().endsWith("stubs/bin/su"));
    }

    private String logged(String script) throws Exception {
        File log = tmp.newFile();
        assertTrue(RootNetworkHelper.runWithMarker(RootNetworkHelper.INSTANCE,
                "exec </dev/null; ROOT_STUB_LOG=" + log + "; export ROOT_STUB_LOG\n" + script));
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void hotspotScriptRoutesClientsThroughTun() throws Exception {
        String log = logged(RootNetworkHelper.buildHotspotScript("tun7", 10123, " 10.0.0.1 "));
        assertTrue(log.contains("ip route replace default dev tun7 table 9091\n"));
        assertTrue(log.contains("ip rule add pref 8944 uidrange 10123-10123 goto 8960\n"));
        assertTrue(log.contains("ip rule add pref 8946 to 10.0.0.1/32 lookup 9091\n"));
        assertTrue(log.contains("iptables -w -t nat -A ROXI_HOTSPOT_DNS -i bt-pan+ -p tcp --dport 53 -j DNAT --to-destination 10.0.0.1:53\n"));
        assertTrue(log.contains("ip6tables -w -I INPUT 1 -j ROXI_HOTSPOT_V6_DNS\n"));
        assertTrue(log.contains("sysctl -w net.ipv4.ip_forward=1\n"));
        // The cleanup at the top stops each bounded delete loop at its first failing delete.
        assertTrue(log.startsWith("iptables -w -D FORWARD -j ROXI_HOTSPOT_FWD\niptables -w -F ROXI_HOTSPOT_FWD\n"));
    }

    @Test
    public void sanitizersFallBackOnUnsafeInput() {
        String unsafe = RootNetworkHelper.buildHotspotScript("tun 0;reboot", -1, "10.0.0.256");
        assertTrue(unsafe.contains("dev roxitun0 table 9091") && !unsafe.contains("reboot"));
        assertTrue(unsafe.contains("pref 8946 to 172.19.0.2/32") && !unsafe.contains("uidrange"));
        String blank = RootNetworkHelper.buildHotspotScript("tun0", 1, "  ");
        assertFalse(blank.contains("8946 to") || blank.contains("-N ROXI_HOTSPOT_DNS"));
        assertEquals("roxitun0", RootNetworkHelper.sanitizeTunName("a234567890123456"));
        assertEquals("wg.0_a-b", RootNetworkHelper.sanitizeTunName(" wg.0_a-b "));
        assertEquals("172.19.0.2", RootNetworkHelper.sanitizeIpv4("1.2.3"));
        assertEquals("255.0.0.9", RootNetworkHelper.sanitizeIpv4("255.0.0.9"));
        assertEquals("fd00::/64", RootNetworkHelper.sanitizeCidr(" fd00::/64 ", "x"));
        assertEquals("x", RootNetworkHelper.sanitizeCidr("10.0.0.0/8;id", "x"));
        assertEquals("x", RootNetworkHelper.sanitizeCidr(null, "x"));
        assertEquals("'it'\"'\"'s'", RootNetworkHelper.shellQuote("it's"));
    }

    @Test
    public void cleanupScriptsAndQuotedCanaryRunThroughSu() throws Exception {
        String tun = logged(RootNetworkHelper.buildTunCleanupScript("tun9"));
        assertTrue(tun.contains("ip -6 rule del pref 9010\n") && tun.contains("ip tuntap del mode tun dev tun9\n"));
        assertFalse(tun.contains("ip -6 rule del pref 8994"));
        File canary = new File(tmp.getRoot(), "it's here");
        assertTrue(canary.createNewFile());
        // No STOP on stdin (EOF): the watchdog tears everything down and deletes the canary.
        String log = logged(RootNetworkHelper.buildWatchdogScript(canary.getPath()));
        assertTrue(log.contains("ip route flush table 9091\n") && log.contains("dev roxitun0 down\n"));
        assertFalse(canary.exists());
    }

    @Test
    public void rootRunsReportExitMarkerTimeoutAndFailure() throws Exception {
        RootScriptResult ok = RootNetworkHelper.runRootScript("echo __ROXI_SU_OK__; seq 1 20000", 5000);
        assertTrue(ok.isSuccessful());
        assertTrue(ok.output.endsWith("\n19999\n20000\n"));
        RootScriptResult failed = RootNetworkHelper.runRootScript("echo __ROXI_SU_OK__; exit 3", 5000);
        assertEquals(3, failed.exitCode);
        assertFalse(failed.isSuccessful());
        RootScriptResult slow = RootNetworkHelper.runRootScript("echo __ROXI_SU_OK__; exec sleep 20", 700);
        assertTrue(slow.timedOut && slow.suGranted && slow.exitCode == -1 && !slow.isSuccessful());
        RootScriptResult broken = RootNetworkHelper.runRootScript("bad\u0000script", 700);
        assertTrue(broken.output.startsWith("IOException: ") && broken.exitCode == -1 && !broken.suGranted);
        assertFalse(RootNetworkHelper.runWithMarker(RootNetworkHelper.INSTANCE, "exit 0; echo __ROXI_SU_OK__"));
        assertTrue(RootNetworkHelper.checkRootAccess());
    }

    @Test
    public void summaryJoinsTrimmedLinesWithinLimit() {
        assertEquals("a; b c", new RootScriptResult("  a \n\n\t\n b c\n", 0, true, false).getSummary());
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            many.append("line").append(i).append('\n');
        }
        String summary = new RootScriptResult(many.toString(), 1, true, false).getSummary();
        assertEquals(240, summary.length());
        assertTrue(summary.startsWith("line0; line1; "));
        assertFalse(new RootScriptResult("", 0, false, false).isSuccessful());
    }

    @Test
    public void stopRootShellAndTeardown() throws Exception {
        File canary = tmp.newFile();
        Process watchdog = new ProcessBuilder("su", "-c", RootNetworkHelper.buildWatchdogScript(canary.getPath())).start();
        RootNetworkHelper.rootProcess = watchdog;
        RootNetworkHelper.stopRootShell();
        assertNull(RootNetworkHelper.rootProcess);
        assertEquals(0, watchdog.waitFor());
        assertTrue(canary.exists());
        // A shell that ignores STOP is killed after the brief wait.
        Process stubborn = new ProcessBuilder("su", "-c", "exec sleep 30").start();
        RootNetworkHelper.rootProcess = stubborn;
        RootNetworkHelper.stopRootShell();
        assertTrue(stubborn.waitFor(2, java.util.concurrent.TimeUnit.SECONDS));
        RootNetworkHelper.tunFile = canary;
        assertTrue(RootNetworkHelper.teardown());
        assertFalse(canary.exists());
        assertNull(RootNetworkHelper.tunFile);
    }
}
