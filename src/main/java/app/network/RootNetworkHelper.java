package app.network;

import app.text.Registry;

import app.update.NotificationHelper;

import kotlin.ResultKt;

import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

/**
 * Builds and runs root shell scripts (through {@code su}) that route hotspot clients through the
 * VPN TUN interface, and removes that setup again.
 *
 * All iptables changes live in chains this helper owns (ROXI_HOTSPOT_* and their IPv6
 * equivalents), which are detached, flushed and deleted by name; other chains are left untouched.
 * TUN names and IPv4/CIDR values are validated before they are put into a script.
 *
 * Policy routing table: 9091.
 */
public final class RootNetworkHelper {
    /**
     * Log tag used by every warning and error this helper writes.
     */
    private static final String TAG = "A/RootNetworkHelper";
    public static final RootNetworkHelper INSTANCE = new RootNetworkHelper();


    /** Root watchdog shell; receives STOP when the helper stops it. Guarded by {@link #lock}. */
    public static Process rootProcess;

    /** File deleted after a successful teardown. */
    public static volatile File tunFile;

    // ────────────────────────────────────────────────────────────
    //  Policy-routing rule priorities installed by the hotspot setup:
    //
    //    8944       uidrange <uid> → main (via goto 8960)
    //    8945       iif lo → main (via goto 8960)
    //    8946       to <dns address>/32 → 9091
    //    8947-8949  to 192.168.0.0/16, 10.0.0.0/8, 172.16.0.0/12 → main (via goto 8960)
    //    8950-8952  from 192.168.0.0/16, 172.16.0.0/12, 10.0.0.0/8 → 9091
    //    8960       final catch-all main lookup
    //
    //  `goto` targets a rule by its numeric pref.
    // ────────────────────────────────────────────────────────────
    public static final List<Integer> rulePrefs =
            kotlin.collections.CollectionsKt.listOf(new Integer[]{8944, 8945, 8946, 8947, 8948, 8949, 8950, 8951, 8952, 8960});

    /**
     * Guards rootProcess. stopRootShell takes and clears the field under this lock, so two callers
     * never both write STOP to the same shell.
     */
    public static final Object lock = new Object();

    /**
     * The trailing '+' is the iptables interface wildcard, so "wlan+" matches wlan0, wlan1 and so
     * on. Each entry adds two FORWARD rules, two DNS rules when a router address is set, and three
     * IPv6 rules.
     */
    public static final List<String> tetherInterfaces =
            kotlin.collections.CollectionsKt.listOf(new String[]{"ap+", "wlan+", "softap+", "swlan+", "rndis+", "ncm+", "usb+", "bt-pan+"});

    // TUN interface names must be Linux-safe.
    public static final kotlin.text.Regex tunNamePattern = new kotlin.text.Regex("^[a-zA-Z0-9_.-]{1,15}$");
    /**
     * This only checks the shape. \d{1,3} also admits 256..999, so sanitizeIpv4 checks the octet
     * range separately.
     */
    public static final kotlin.text.Regex ipv4Pattern = new kotlin.text.Regex("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
    /**
     * Hex digits, colons and dots let both IPv4 and IPv6 prefixes through. The prefix length is
     * only limited to 1-3 digits here.
     */
    public static final kotlin.text.Regex cidrPattern = new kotlin.text.Regex("^[0-9a-fA-F:.]{2,39}/\\d{1,3}$");

    /**
     * Build the shell script that forwards hotspot clients through the TUN interface.
     */
    public static String buildHotspotScript(String tunInterface, int uid, String routerAddress) {
        // Both inputs are reduced to pattern-matching values before they are concatenated into
        // root shell text. Anything else falls back to a fixed default.
        String tunName = sanitizeTunName(tunInterface);
        // With a null routerAddr, the pref 8946 rule and the ROXI_HOTSPOT_DNS chain are left out.
        // A malformed address does not give null: sanitizeIpv4 returns 172.19.0.2.
        String routerAddr = kotlin.text.StringsKt.isBlank(routerAddress)
                ? null : sanitizeIpv4(routerAddress);
        StringBuilder b = new StringBuilder();

        // Keep going when single commands fail; sysctl writes are best-effort and iptables
        // -N/-D/-F/-X tolerate missing rules and chains.
        b.append("set +e\n");

        // Remove any previously installed hotspot chains/rules first, then add the fresh set.
        b.append(buildCleanupScript());

        // Enable IPv4 forwarding, falling back to /proc when sysctl fails.
        b.append("sysctl -w net.ipv4.ip_forward=1 >/dev/null 2>&1 || echo 1 > /proc/sys/net/ipv4/ip_forward\n");

        // IPv6 forwarding stays off; hotspot IPv6 traffic is rejected further below.
        b.append("sysctl -w net.ipv6.conf.all.forwarding=0 >/dev/null 2>&1 || true\n");

        // ────────────────────────────────────────────────────────
        //  Policy-routing rules for hotspot forwarding.
        //   - Packets from tethered clients go through the TUN (table 9091).
        //   - Packets from the given UID and loopback traffic escape to the main table.
        // ────────────────────────────────────────────────────────
        b.append("ip route replace default dev ").append(tunName).append(" table 9091");
        b.append("\n");

        // Final catch-all main lookup target (referenced by the goto rules below).
        b.append("ip rule add pref 8960 from all lookup main\n");

        // 1) UID → main. Skipped for negative UIDs.
        if (uid >= 0) {
            // Start and end are the same UID, so only that UID matches. Its packets jump to 8960
            // before the 9091 source rules at 8950-8952 and stay off the TUN.
            b.append("ip rule add pref 8944 uidrange ").append(uid).append("-").append(uid)
             .append(" goto 8960 2>/dev/null || true");
            b.append('\n');
        }
        // 2) loopback → main.
        b.append("ip rule add pref 8945 iif lo goto 8960\n");

        // 3) DNS address → table 9091.
        if (routerAddr != null && !kotlin.text.StringsKt.isBlank(routerAddr)) {
            b.append("ip rule add pref 8946 to ").append(routerAddr).append("/32 lookup 9091");
            b.append('\n');
        }

        // 4) RFC1918 LAN destinations → main table.
        b.append("ip rule add pref 8947 to 192.168.0.0/16 goto 8960 2>/dev/null || true\n");
        b.append("ip rule add pref 8948 to 10.0.0.0/8 goto 8960 2>/dev/null || true\n");
        b.append("ip rule add pref 8949 to 172.16.0.0/12 goto 8960 2>/dev/null || true\n");

        // 5) tethered clients (common hotspot source ranges) → table 9091.
        b.append("ip rule add pref 8950 from 192.168.0.0/16 lookup 9091\n");
        b.append("ip rule add pref 8951 from 172.16.0.0/12 lookup 9091\n");
        b.append("ip rule add pref 8952 from 10.0.0.0/8 lookup 9091\n");

        // Forwarding between the tether interfaces and the TUN.
        b.append("iptables -w -N ROXI_HOTSPOT_FWD 2>/dev/null || true\n");
        // The cleanup at the top normally removed this chain already. -N followed by -F still
        // leaves it empty if that removal failed.
        b.append("iptables -w -F ROXI_HOTSPOT_FWD\n");
        // Traffic from each tether interface into the TUN is accepted. The reverse direction is
        // accepted only for RELATED,ESTABLISHED, so new connections cannot be opened from the TUN
        // toward clients.
        for (String ifaceKT : tetherInterfaces) {
            b.append("iptables -w -A ROXI_HOTSPOT_FWD -i ").append(ifaceKT).append(" -o ").append(tunName).append(" -j ACCEPT");
            b.append('\n');
            b.append("iptables -w -A ROXI_HOTSPOT_FWD -i ").append(tunName).append(" -o ").append(ifaceKT)
             .append(" -m state --state RELATED,ESTABLISHED -j ACCEPT");
            b.append('\n');
        }
        // Same direction rules for interfaces that match no entry in tetherInterfaces.
        b.append("iptables -w -A ROXI_HOTSPOT_FWD -o ").append(tunName).append(" -j ACCEPT");
        b.append('\n');
        b.append("iptables -w -A ROXI_HOTSPOT_FWD -i ").append(tunName).append(" -m state --state RELATED,ESTABLISHED -j ACCEPT");
        // Inserted at position 1, so it is evaluated before FORWARD rules already present.
        // Repeated inserts are removed by the bounded -D loop in the cleanup.
        b.append("\niptables -w -I FORWARD 1 -j ROXI_HOTSPOT_FWD\n");

        // TCP MSS clamping for SYN packets entering/exiting the TUN.
        b.append("iptables -w -t mangle -N ROXI_HOTSPOT_MSS 2>/dev/null || true\n");
        b.append("iptables -w -t mangle -F ROXI_HOTSPOT_MSS 2>/dev/null || true\n");
        // --tcp-flags SYN,RST SYN matches packets with SYN set and RST clear. Their MSS is clamped
        // to the path MTU in both directions.
        b.append("iptables -w -t mangle -A ROXI_HOTSPOT_MSS -o ").append(tunName).append(" -p tcp --tcp-flags SYN,RST SYN -j TCPMSS --clamp-mss-to-pmtu 2>/dev/null || true");
        b.append('\n');
        b.append("iptables -w -t mangle -A ROXI_HOTSPOT_MSS -i ").append(tunName).append(" -p tcp --tcp-flags SYN,RST SYN -j TCPMSS --clamp-mss-to-pmtu 2>/dev/null || true");
        b.append("\niptables -w -t mangle -I FORWARD 1 -j ROXI_HOTSPOT_MSS 2>/dev/null || true\n");

        b.append("iptables -w -t nat -N ROXI_HOTSPOT_NAT 2>/dev/null || true\n");
        b.append("iptables -w -t nat -F ROXI_HOTSPOT_NAT\n");
        // MASQUERADE egress over the TUN (owned chain, not flush-all).
        b.append("iptables -w -t nat -A ROXI_HOTSPOT_NAT -o ").append(tunName).append(" -j MASQUERADE");
        // Position 1 puts the MASQUERADE chain ahead of existing POSTROUTING rules.
        b.append("\niptables -w -t nat -I POSTROUTING 1 -j ROXI_HOTSPOT_NAT\n");

        // DNAT DNS (UDP+TCP) from hotspot interfaces to `routerAddr:53`.
        if (routerAddr != null && !kotlin.text.StringsKt.isBlank(routerAddr)) {
            // Same condition as the pref 8946 rule, which routes the DNAT destination into table
            // 9091.
            b.append("iptables -w -t nat -N ROXI_HOTSPOT_DNS 2>/dev/null || true\n");
            b.append("iptables -w -t nat -F ROXI_HOTSPOT_DNS\n");
            for (String ifaceKT : tetherInterfaces) {
                b.append("iptables -w -t nat -A ROXI_HOTSPOT_DNS -i ").append(ifaceKT)
                 .append(" -p udp --dport 53 -j DNAT --to-destination ").append(routerAddr).append(":53");
                b.append('\n');
                b.append("iptables -w -t nat -A ROXI_HOTSPOT_DNS -i ").append(ifaceKT)
                 .append(" -p tcp --dport 53 -j DNAT --to-destination ").append(routerAddr).append(":53");
                b.append('\n');
            }
            // The DNAT happens in PREROUTING, before the routing decision, so the rewritten
            // destination matches pref 8946.
            b.append("iptables -w -t nat -I PREROUTING 1 -j ROXI_HOTSPOT_DNS\n");
        }

        // Reject hotspot IPv6 forwarding and DNS where ip6tables is available (DROP as fallback).
        b.append("if command -v ip6tables >/dev/null 2>&1; then\n");
        // Every ip6tables call is silenced, and the command -v guard skips the block on devices
        // without ip6tables. The IPv4 setup does not depend on IPv6 support.
        b.append("  ip6tables -w -N ROXI_HOTSPOT_V6_FWD 2>/dev/null || true\n");
        b.append("  ip6tables -w -F ROXI_HOTSPOT_V6_FWD 2>/dev/null || true\n");
        b.append("  ip6tables -w -N ROXI_HOTSPOT_V6_DNS 2>/dev/null || true\n");
        b.append("  ip6tables -w -F ROXI_HOTSPOT_V6_DNS 2>/dev/null || true\n");
        for (String ifaceKT : tetherInterfaces) {
            // If the REJECT append fails, the same match is appended with DROP instead.
            b.append("  ip6tables -w -A ROXI_HOTSPOT_V6_FWD -i ").append(ifaceKT)
             .append(" -j REJECT --reject-with icmp6-adm-prohibited 2>/dev/null || ")
             .append("ip6tables -w -A ROXI_HOTSPOT_V6_FWD -i ").append(ifaceKT)
             .append(" -j DROP 2>/dev/null || true");
            b.append('\n');
            b.append("  ip6tables -w -A ROXI_HOTSPOT_V6_DNS -i ").append(ifaceKT)
             .append(" -p udp --dport 53 -j REJECT --reject-with icmp6-port-unreachable 2>/dev/null || ")
             .append("ip6tables -w -A ROXI_HOTSPOT_V6_DNS -i ").append(ifaceKT)
             .append(" -p udp --dport 53 -j DROP 2>/dev/null || true");
            b.append('\n');
            b.append("  ip6tables -w -A ROXI_HOTSPOT_V6_DNS -i ").append(ifaceKT)
             .append(" -p tcp --dport 53 -j REJECT --reject-with tcp-reset 2>/dev/null || ")
             .append("ip6tables -w -A ROXI_HOTSPOT_V6_DNS -i ").append(ifaceKT)
             .append(" -p tcp --dport 53 -j DROP 2>/dev/null || true");
            b.append('\n');
        }
        // FORWARD blocks routed IPv6 from clients. INPUT blocks IPv6 DNS queries aimed at the
        // device itself.
        b.append("  ip6tables -w -I FORWARD 1 -j ROXI_HOTSPOT_V6_FWD 2>/dev/null || true\n");
        b.append("  ip6tables -w -I INPUT 1 -j ROXI_HOTSPOT_V6_DNS 2>/dev/null || true\n");
        b.append("fi\n");

        return b.toString();
    }

    // ── Cleanup script for the hotspot chains and rules ─────────────
    public static String buildCleanupScript() {
        // Every command here is silenced, so the script also runs cleanly when nothing is
        // installed. It is used at the start of each setup, in the watchdog and in teardown.
        StringBuilder c = new StringBuilder();
        // IPv4 chains: detach (bounded) → flush → delete each.
        c.append("for _i in 1 2 3 4 5 6 7 8; do iptables -w -D FORWARD -j ROXI_HOTSPOT_FWD 2>/dev/null || break; done\n");
        c.append("iptables -w -F ROXI_HOTSPOT_FWD 2>/dev/null || true\n");
        c.append("iptables -w -X ROXI_HOTSPOT_FWD 2>/dev/null || true\n");
        c.append("for _i in 1 2 3 4 5 6 7 8; do iptables -w -t mangle -D FORWARD -j ROXI_HOTSPOT_MSS 2>/dev/null || break; done\n");
        c.append("iptables -w -t mangle -F ROXI_HOTSPOT_MSS 2>/dev/null || true\n");
        c.append("iptables -w -t mangle -X ROXI_HOTSPOT_MSS 2>/dev/null || true\n");
        c.append("for _i in 1 2 3 4 5 6 7 8; do iptables -w -t nat -D POSTROUTING -j ROXI_HOTSPOT_NAT 2>/dev/null || break; done\n");
        c.append("iptables -w -t nat -F ROXI_HOTSPOT_NAT 2>/dev/null || true\n");
        c.append("iptables -w -t nat -X ROXI_HOTSPOT_NAT 2>/dev/null || true\n");
        c.append("for _i in 1 2 3 4 5 6 7 8; do iptables -w -t nat -D PREROUTING -j ROXI_HOTSPOT_DNS 2>/dev/null || break; done\n");
        c.append("iptables -w -t nat -F ROXI_HOTSPOT_DNS 2>/dev/null || true\n");
        c.append("iptables -w -t nat -X ROXI_HOTSPOT_DNS 2>/dev/null || true\n");
        // IPv6 equivalents if present (same scoped chain-by-name treatment).
        c.append("if command -v ip6tables >/dev/null 2>&1; then\n");
        c.append("  for _i in 1 2 3 4 5 6 7 8; do ip6tables -w -D FORWARD -j ROXI_HOTSPOT_V6_FWD 2>/dev/null || break; done\n");
        c.append("  ip6tables -w -F ROXI_HOTSPOT_V6_FWD 2>/dev/null || true\n");
        c.append("  ip6tables -w -X ROXI_HOTSPOT_V6_FWD 2>/dev/null || true\n");
        c.append("  for _i in 1 2 3 4 5 6 7 8; do ip6tables -w -D INPUT -j ROXI_HOTSPOT_V6_DNS 2>/dev/null || break; done\n");
        c.append("  ip6tables -w -F ROXI_HOTSPOT_V6_DNS 2>/dev/null || true\n");
        c.append("  ip6tables -w -X ROXI_HOTSPOT_V6_DNS 2>/dev/null || true\n");
        c.append("fi\n");
        // Policy-routing rules, deleted by pref number. The loop is bounded to 8 passes.
        for (int pref : rulePrefs) {
            // Each del removes one rule with that pref, so up to 8 duplicates per pref are
            // removed.
            c.append("for _i in 1 2 3 4 5 6 7 8; do ip rule del pref ").append(pref).append(" 2>/dev/null || break; done\n");
        }
        // Flush the hotspot routing table 9091.
        c.append("ip route flush table 9091 2>/dev/null || true\n");
        return c.toString();
    }

    /**
     * Removes the TUN's own routing: ROXI_ROOT_DNS, prefs 8988-9010 and table 9090. The name is
     * sanitized because it is written into shell text.
     */
    public static String buildTunCleanupScript(String tunInterface) {
        String tunName = sanitizeTunName(tunInterface);
        StringBuilder c = new StringBuilder();
        // Detach, flush and delete the ROXI_ROOT_DNS chain. Never flushes all of OUTPUT.
        c.append("for _i in 1 2 3 4 5 6 7 8; do iptables -w -t nat -D OUTPUT -j ROXI_ROOT_DNS 2>/dev/null || break; done\n");
        c.append("iptables -w -t nat -F ROXI_ROOT_DNS 2>/dev/null || true\n");
        c.append("iptables -w -t nat -X ROXI_ROOT_DNS 2>/dev/null || true\n");
        // Numeric prefs deleted separately for each protocol family.
        for (int pref : new int[] { 8988, 8990, 8991, 8992, 8993, 8994, 8995, 8996,
                9000, 9001, 9010 }) {
            c.append("for _i in 1 2 3 4 5 6 7 8; do ip rule del pref ").append(pref).append(" 2>/dev/null || break; done\n");
        }
        // This list is shorter than the IPv4 one: 8994, 8995 and 8996 are only removed for IPv4.
        for (int pref : new int[] { 8988, 8990, 8991, 8992, 8993, 9000, 9001, 9010 }) {
            c.append("for _i in 1 2 3 4 5 6 7 8; do ip -6 rule del pref ").append(pref).append(" 2>/dev/null || break; done\n");
        }
        // Flush routing table 9090 for IPv4 and IPv6.
        c.append("ip route flush table 9090 2>/dev/null || true\n");
        c.append("ip -6 route flush table 9090 2>/dev/null || true\n");
        // Bring the TUN interface down and delete it by name.
        c.append("ip link set dev ").append(tunName).append(" down 2>/dev/null || true").append('\n');
        // The link is set down before the device is deleted. Both steps are silenced because the
        // device may already be gone.
        c.append("ip tuntap del mode tun dev ").append(tunName).append(" 2>/dev/null || true").append('\n');
        return c.toString();
    }

    /**
     * Watchdog script for a root shell. It prints the su marker and reads one line from stdin.
     * Unless that line is STOP (including when stdin reaches EOF), it tears down all hotspot and
     * TUN routing and deletes the file at {@code canaryPath}, if given.
     *
     * The script ends with `exit` so sh does not keep reading stdin.
     */
    public static String buildWatchdogScript(String canaryPath) {
        StringBuilder w = new StringBuilder();
        w.append("set +e\n");
        // Ignore hangup and termination signals.
        w.append("trap '' HUP TERM\n");
        w.append("echo __ROXI_SU_OK__\n");
        // IFS= and -r keep the line verbatim. The comparison is exact, so " STOP" or "stop" still
        // triggers the teardown.
        w.append("IFS= read -r _ROXI_WD_CMD\n");
        w.append("if [ \"$_ROXI_WD_CMD\" != \"STOP\" ]; then\n");
        w.append(buildCleanupScript());
        // Uses the fixed name roxitun0, not a configured name.
        w.append(buildTunCleanupScript("roxitun0"));
        if (canaryPath != null && !kotlin.text.StringsKt.isBlank(canaryPath)) {
            // Quoted so that a path with spaces or quotes stays one argument to rm.
            w.append("rm -f ").append(shellQuote(canaryPath)).append(" 2>/dev/null || true").append('\n');
        }
        w.append("fi\n");
        w.append("exit 0\n");
        return w.toString();
    }

    /** Returns true when {@code su -c id} finishes successfully and reports uid=0. */
    public static boolean checkRootAccess() {
        try {
            // stderr is merged so su's error text reaches the reader. The reader is a daemon
            // thread, so it cannot keep the JVM alive.
            Process process = new ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start();
            AtomicReference reference = new AtomicReference<>("");
            Thread thread = new Thread(new ProcessOutputCapture(reference, process, 1), "roxi-su-id-reader");
            thread.setDaemon(true);
            thread.start();
            // On timeout the process is killed and the check returns false, even if some output
            // already arrived.
            if (!NotificationHelper.awaitExit(process)) {
                NotificationHelper.killProcess(process);
                thread.join(300L);
                return false;
            }
            // Gives the reader up to 500 ms to finish copying output after the process exits.
            thread.join(500L);
            // Both a zero exit code and uid=0 in the output are needed to return true.
            if (process.exitValue() == 0) {
                Object output = reference.get();
                if (kotlin.text.StringsKt.contains((CharSequence) output, "uid=0", false)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "checkRootAccess failed: " + e.getMessage());
        }
        return false;
    }

    // Prefixes the su marker when the script lacks it, so a successful run can be detected.
    public static boolean runWithMarker(RootNetworkHelper helper, String setupScript) {
        String script = setupScript;
        if (!kotlin.text.StringsKt.contains(script, "__ROXI_SU_OK__", false)) {
            script = "echo __ROXI_SU_OK__\n" + script;
        }
        // 8 s timeout, the same as teardown.
        RootScriptResult result = runRootScript(script, 8000);
        return result.isSuccessful();
    }

    /** Runs a script through {@code su -c}, killing it when it takes longer than {@code timeoutMs}. */
    public static RootScriptResult runRootScript(String script, long timeoutMs) {
        try {
            // The whole script is passed as one argument to su -c. Values from outside must go
            // through the sanitize methods or shellQuote first.
            String[] command = {"su", "-c", script};
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            AtomicReference reference = new AtomicReference<>("");
            ProcessOutputCapture reader = new ProcessOutputCapture(reference, process, 0);
            Thread thread = new Thread(reader, "roxi-su-script-reader");
            thread.setDaemon(true);
            thread.start();
            // A timed-out run is returned with exit code -1 and the timeout flag set. The marker
            // is still searched in the partial output, which shows whether su started the shell
            // before it hung.
            if (!NotificationHelper.awaitExitWithin(process, timeoutMs)) {
                NotificationHelper.killProcess(process);
                thread.join(500L);
                String output = (String) reference.get();
                Log.w(TAG, "runRootScript timed out after " + timeoutMs + "ms: " + output);
                Objects.requireNonNull(output);
                boolean sawMarker = kotlin.text.StringsKt.contains(output, "__ROXI_SU_OK__", false);
                return new RootScriptResult(output, -1, sawMarker, true);
            }
            // Waits up to 1 s for the reader to drain the pipe after exit.
            thread.join(1000L);
            int exitValue = process.exitValue();
            String output = (String) reference.get();
            if (exitValue != 0) {
                Log.w(TAG, "runRootScript exited with " + exitValue + ": " + output);
            }
            Objects.requireNonNull(output);
            boolean sawMarker = kotlin.text.StringsKt.contains(output, "__ROXI_SU_OK__", false);
            return new RootScriptResult(output, exitValue, sawMarker, false);
        } catch (Exception e) {
            Log.e(TAG, "runRootScript exception: " + e.getMessage(), e);
            // Exceptions, such as a missing su binary, give exit code -1, no marker and no timeout
            // flag.
            String output = Registry.concat(e.getClass().getSimpleName(), ": ", e.getMessage());
            return new RootScriptResult(output, -1, false, false);
        }
    }

    // Returns the trimmed CIDR when it is valid, otherwise the fallback (also for empty input).
    public static String sanitizeCidr(String subnet, String fallback) {
        String clean;
        if (subnet != null) {
            clean = kotlin.text.StringsKt.trim(subnet).toString();
        } else {
            clean = null;
        }
        String candidate = clean == null ? "" : clean;
        if (candidate.length() != 0) {
            if (cidrPattern.matches(candidate)) {
                return candidate;
            }
            try {
                Log.w(TAG, "Rejecting unsafe CIDR '" + subnet + "'; falling back to " + fallback);
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            // The fallback is returned as given, without checking it against cidrPattern.
            return fallback;
        }
        return fallback;
    }

    /**
     * At most 15 characters from the allowed set, matching the Linux interface name limit. For
     * example, "tun 0" contains a space and falls back to roxitun0.
     */
    public static String sanitizeTunName(String tunInterface) {
        String candidate = kotlin.text.StringsKt.trim(tunInterface).toString();
        candidate = candidate == null ? "" : candidate;
        if (!tunNamePattern.matches(candidate)) {
            try {
                Log.w(TAG, "Rejecting unsafe TUN interface name '" + tunInterface + "'; falling back to roxitun0");
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            return "roxitun0";
        }
        return candidate;
    }

    // Accepts a dotted IPv4 literal whose four octets are all within 0..255.
    public static String sanitizeIpv4(String address) {
        String candidate = kotlin.text.StringsKt.trim(address).toString();
        candidate = candidate == null ? "" : candidate;
        Matcher matcher = ipv4Pattern.toPattern().matcher(candidate);
        kotlin.text.MatchResult match = !matcher.matches()
                ? null : ipv4Pattern.matchEntire(candidate);
        if (match != null) {
            List groups = match.getDestructured().toList();
            boolean octetsValid = true;
            if (!groups.isEmpty()) {
                Iterator it = groups.iterator();
                while (it.hasNext()) {
                    String part = (String) it.next();
                    Integer numberOrNull = kotlin.text.StringsKt.toIntOrNull(part);
                    if (numberOrNull == null) {
                        octetsValid = false;
                        break;
                    }
                    // The regex admits values up to 999 per octet. This check rejects, for
                    // example, 10.0.0.256.
                    kotlin.ranges.IntRange octetRange = new kotlin.ranges.IntRange(0, 255);
                    int octet = numberOrNull;
                    if (octet < 0 || octet > octetRange.getLast()) {
                        octetsValid = false;
                        break;
                    }
                }
            }
            if (octetsValid) {
                return candidate;
            }
        }
        try {
            Log.w(TAG, "Rejecting unsafe IPv4 literal '" + address + "'; falling back to 172.19.0.2");
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
        return "172.19.0.2";
    }

    /** Single-quote a value for safe interpolation as one root-shell argument. */
    public static String shellQuote(String value) {
        // Nothing is expanded inside single quotes. '"'"' closes the quote, adds a literal quote
        // and reopens it, so it's becomes 'it'"'"'s'.
        return Registry.concat("'",
                kotlin.text.StringsKt.replace(value, "'", "'\"'\"'", false), "'");
    }

    // Sends STOP to the watchdog shell and kills it when it does not exit in time.
    public static void stopRootShell() {
        Process process = null;
        synchronized (lock) {
            Process p = rootProcess;
            process = p;
            rootProcess = null;
        }
        if (process != null) {
            try {
                // If writing STOP fails, closing stdin still gives the shell EOF, and it runs the
                // full teardown.
                OutputStream outputStream = process.getOutputStream();
                byte[] bytes = "STOP\n".getBytes(kotlin.text.Charsets.UTF_8);
                outputStream.write(bytes);
                process.getOutputStream().flush();
                process.getOutputStream().close();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            try {
                // The shell is killed when it does not exit within the brief wait.
                if (!NotificationHelper.awaitExitBriefly(process)) {
                    NotificationHelper.killProcess(process);
                }
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }
    }

    // Stops the watchdog, removes all hotspot/TUN routing and the TUN interface, and on success
    // deletes the stored file.
    public static boolean teardown() {
        // The watchdog gets STOP first, so it does not run its own teardown alongside this script.
        stopRootShell();
        StringBuilder script = new StringBuilder();
        script.append("echo __ROXI_SU_OK__\n");
        script.append(buildCleanupScript());
        script.append(buildTunCleanupScript("roxitun0"));
        String scriptStr = script.toString();
        // tunFile is kept when the script fails, so a later teardown can still delete it.
        boolean ok = RootNetworkHelper.runRootScript(scriptStr, 8000).isSuccessful();
        if (ok) {
            try {
                File s = tunFile;
                if (s != null) {
                    s.delete();
                }
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            tunFile = null;
        }
        return ok;
    }
}
