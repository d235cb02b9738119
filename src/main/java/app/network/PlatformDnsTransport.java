/*
 * Resolves DNS names by sending wire-format queries straight to upstream servers over UDP,
 * switching to TCP for truncated replies, and reports each result through the ExchangeContext it
 * is given. exchange forwards a query the caller already built and returns the raw reply. lookup
 * builds A and/or AAAA queries itself, parses the answers and returns the addresses as
 * newline-separated text. Both paths pick a network (ListenerKey.cachedNetwork, else the active
 * one) and gather that network's DNS servers plus FALLBACK_SERVERS through collectServers. They
 * then hand the list to queryUpstreams, which tries the servers in order. Each exchange gets one
 * CancellationSignal tied to ctx.onCancel, and it is checked before each server and each socket
 * exchange.
 */
package app.network;

import app.text.Registry;

import app.util.AppContextHolder;
import app.util.CrashLogger;
import app.util.ResourceCloser;
import kotlin.collections.CollectionsKt;

import app.tasks.CancelTask;
import kotlin.Result.Failure;
import kotlin.collections.ArraysKt;
import kotlin.collections.EmptyList;
import app.update.FlutterPrefs;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.coroutines.Launcher;

import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.os.CancellationSignal;
import android.system.OsConstants;

import com.zenbefen.core.libbox.ExchangeContext;
import com.zenbefen.core.libbox.LocalDNSTransport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

public final class PlatformDnsTransport implements LocalDNSTransport {
    /**
     * IP literals (system property app.dns.fallback, comma-separated; default the two below)
     * appended after the network's own servers in collectServers. They
     * are only reached when earlier servers fail or answer SERVFAIL or REFUSED.
     */
    public static final List FALLBACK_SERVERS = CollectionsKt.listOf(System.getProperty("app.dns.fallback", "223.5.5.5,119.29.29.29").split(","));
    /**
     * Holds no instance fields, so this one shared instance serves all callers; the query helpers
     * are static and only take it as a parameter.
     */
    public static final PlatformDnsTransport INSTANCE = new PlatformDnsTransport();

    @Override
    public boolean raw() {
        // Reports raw exchange support only from Android 10 (API level 29, VERSION_CODES.Q)
        // upward; older releases get false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public void exchange(ExchangeContext ctx, byte[] message) {
        // Both parameters must be non-null; checkNotNullParameter throws before any work starts.
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(message, "message");
        // When FlutterPrefs.isEnabled() is false, the work is handed to Launcher.launch as an
        // ExchangeRunnable and this method returns at once; otherwise the exchange runs to
        // completion on the calling thread.
        if (!FlutterPrefs.isEnabled()) {
            Launcher.launch(new ExchangeRunnable(ctx, message, null));
            return;
        }
        runExchange(ctx, message);
    }

    /** The exchange itself, on the caller's thread: answers ctx when done. */
    public void runExchange(ExchangeContext ctx, byte[] message) {
        // A fresh signal per exchange, registered with ctx.onCancel before any socket is opened,
        // so a cancel that arrives mid-exchange is visible to queryUpstreams and the socket
        // helpers.
        CancellationSignal signal = new CancellationSignal();
        ctx.onCancel(new CancelTask(12, signal));
        Network activeNetwork = activeNetwork();
        // Servers are gathered for the same network the sockets will later be bound to, so that
        // network's resolvers are tried first, then the fallbacks.
        ArrayList servers = collectServers(activeNetwork);
        try {
            byte[] response = queryUpstreams(this, message, servers, activeNetwork, signal);
            // Both socket helpers reject replies shorter than 12 bytes, so byte 3 exists; its low
            // four bits are the DNS RCODE, e.g. 0x83 gives 3.
            int rcode = response[3] & 0xf;
            if (rcode == 0) {
                // Only RCODE 0 passes the reply bytes back unchanged; any other code, such as 2 or
                // 5 returned after every server refused, is reported as just the number.
                ctx.rawSuccess(response);
            } else {
                ctx.errorCode(rcode);
            }
        } catch (IOException e) {
            // Any I/O failure, including cancellation or a timeout from the last server tried, is
            // reported as ETIMEDOUT rather than its own cause.
            ctx.errnoCode(OsConstants.ETIMEDOUT);
        }
    }

    @Override
    public void lookup(ExchangeContext ctx, String network, String domain) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(domain, "domain");
        if (!FlutterPrefs.isEnabled()) {
            Launcher.launch(new LookupRunnable(domain, ctx, network, null));
            return;
        }
        runLookup(ctx, network, domain);
    }

    /** The lookup itself, on the caller's thread: answers ctx when done. */
    public void runLookup(ExchangeContext ctx, String network, String domain) {
        List types;
        Object queryResult;
        Object responseResult;
        // The name is trimmed first; a blank domain answers code 3 without touching the network or
        // registering a cancel hook.
        String name = StringsKt.trim(domain).toString();
        if (name.length() == 0) {
            ctx.errorCode(3);
            return;
        }
        CancellationSignal signal = new CancellationSignal();
        ctx.onCancel(new CancelTask(12, signal));
        Network activeNetwork = activeNetwork();
        ArrayList servers = collectServers(activeNetwork);
        // Network "4" asks only for A (type 1), "6" only for AAAA (type 28), and any other value
        // asks for both, A first, so IPv4 addresses come before IPv6 in the result.
        if (StringsKt.equals(network, "4", false)) {
            types = CollectionsKt.listOf(1);
        } else {
            types = StringsKt.equals(network, "6", false) ? CollectionsKt.listOf(28) : CollectionsKt.listOf(new Integer[]{1, 28});
        }
        // Insertion-ordered set: an address returned by both queries or repeated in one answer
        // appears once, in first-seen order.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator it = types.iterator();
        // rcode starts at 3 and only changes when a server answers with a non-zero code; answered
        // records whether any reply arrived at all, which separates the two failure results at the
        // end.
        int rcode = 3;
        boolean answered = false;
        while (it.hasNext()) {
            int intValue = ((Number) it.next()).intValue();
            // Cancellation stops further query types but keeps addresses already found, so a
            // cancel between the A and AAAA queries can still succeed with IPv4 results.
            if (signal.isCanceled()) {
                break;
            }
            try {
                queryResult = buildQuery(this, name, intValue);
            } catch (Throwable th) {
                queryResult = CrashLogger.log(th);
            }
            // A buildQuery error, such as an empty or over-63-byte label, goes to CrashLogger and
            // a Failure result is treated as no query, so this type is skipped rather than failing
            // the lookup.
            if (queryResult instanceof Failure) {
                queryResult = null;
            }
            byte[] query = (byte[]) queryResult;
            if (query != null) {
                try {
                    responseResult = queryUpstreams(this, query, servers, activeNetwork, signal);
                } catch (Throwable th2) {
                    responseResult = CrashLogger.log(th2);
                }
                // Likewise, a type whose upstream round throws (all servers failed, cancelled, or
                // no servers at all) is skipped and does not set answered.
                if (responseResult instanceof Failure) {
                    responseResult = null;
                }
                byte[] response = (byte[]) responseResult;
                if (response != null) {
                    // A non-zero code from this type is remembered, and a later type's non-zero
                    // code overwrites it; such a reply contributes no addresses.
                    int code = response[3] & 0xf;
                    if (code != 0) {
                        rcode = code;
                        answered = true;
                    } else {
                        Collection addresses = EmptyList.INSTANCE;
                        if (response.length >= 12) {
                            // The counts are big-endian 16-bit header fields: bytes 4-5 give
                            // QDCOUNT and bytes 6-7 give ANCOUNT; parsing starts right after the
                            // 12-byte header.
                            int qdCount = ((response[4] & 255) << 8) | (response[5] & 255);
                            int anCount = ((response[6] & 255) << 8) | (response[7] & 255);
                            int pos = 12;
                            int question = 0;
                            // Skip the question section, then collect matching A/AAAA answers
                            while (true) {
                                if (question >= qdCount) {
                                    ArrayList found = new ArrayList();
                                    addresses = found;
                                    for (int answer = 0; answer < anCount; answer++) {
                                        // Each answer starts with an owner name, possibly a 2-byte
                                        // compression pointer; it is skipped rather than compared,
                                        // so records are matched by type and class only.
                                        int nameEnd = skipName(pos, response);
                                        if (nameEnd < 0) {
                                            break;
                                        }
                                        // After the name come TYPE (2), CLASS (2), TTL (4) and
                                        // RDLENGTH (2), ten bytes in all. Example: a pointer name
                                        // at offset 29 ends at 31, so TYPE sits at 31-32, CLASS at
                                        // 33-34, RDLENGTH at 39-40 and the data starts at 41.
                                        int dataStart = nameEnd + 10;
                                        if (dataStart > response.length) {
                                            break;
                                        }
                                        int recordType = ((response[nameEnd] & 255) << 8) | (response[nameEnd + 1] & 255);
                                        int recordClass = ((response[nameEnd + 2] & 255) << 8) | (response[nameEnd + 3] & 255);
                                        int dataLength = ((response[nameEnd + 8] & 255) << 8) | (response[nameEnd + 9] & 255);
                                        // pos now points at the next record; a record whose data
                                        // would run past the packet ends parsing and keeps the
                                        // addresses already collected.
                                        pos = dataStart + dataLength;
                                        if (pos > response.length) {
                                            break;
                                        }
                                        // Only class IN records of the type just queried with the
                                        // matching size (4 bytes for A, 16 for AAAA) are used, so
                                        // CNAME and other records in the reply are stepped over.
                                        if (recordClass == 1 && recordType == intValue
                                                && ((recordType == 1 && dataLength == 4) || (recordType == 28 && dataLength == 16))) {
                                            byte[] copyOfRange = ArraysKt.copyOfRange(response, dataStart, pos);
                                            Object hostResult;
                                            try {
                                                String hostAddress = InetAddress.getByAddress(copyOfRange).getHostAddress();
                                                if (hostAddress != null) {
                                                    // getByAddress on a raw 4- or 16-byte array needs no
                                                    // lookup; anything from a '%' onward is cut off, and
                                                    // an empty or unparsable result is dropped.
                                                    hostResult = StringsKt.substringBefore(hostAddress, '%', hostAddress);
                                                } else {
                                                    hostResult = null;
                                                }
                                            } catch (Throwable th3) {
                                                hostResult = CrashLogger.log(th3);
                                            }
                                            if (hostResult instanceof Failure) {
                                                hostResult = null;
                                            }
                                            String host = (String) hostResult;
                                            if (host != null) {
                                                String nonEmptyHost = host.length() > 0 ? host : null;
                                                if (nonEmptyHost != null) {
                                                    found.add(nonEmptyHost);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Each question is a name followed by QTYPE and QCLASS (4 bytes);
                                // a malformed question section leaves addresses empty, but the
                                // reply still counts as answered.
                                pos = skipName(pos, response);
                                if (pos < 0) {
                                    break;
                                }
                                pos += 4;
                                if (pos > response.length) {
                                    break;
                                }
                                question++;
                            }
                        }
                        // A NOERROR reply marks answered even when it carries no usable address,
                        // so a name with no records of the asked types ends with errorCode(3)
                        // rather than ETIMEDOUT.
                        linkedHashSet.addAll(addresses);
                        answered = true;
                    }
                }
            }
        }
        // Outcome order: any address gives success, one address per line with no truncation (limit
        // -1); otherwise a received reply gives errorCode with the last non-zero code, or 3;
        // otherwise ETIMEDOUT. Example: both types answer NOERROR with only CNAME records, so the
        // set is empty, rcode is still 3 and errorCode(3) is sent.
        if (!linkedHashSet.isEmpty()) {
            ctx.success(CollectionsKt.joinToString(linkedHashSet, "\n", "", "", -1, "...", null));
        } else if (answered) {
            ctx.errorCode(rcode);
        } else {
            ctx.errnoCode(OsConstants.ETIMEDOUT);
        }
    }

    // Returns the offset just past a (possibly compressed) DNS name, or -1 if it is malformed
    public static int skipName(int pos, byte[] data) {
        // Walks labels from pos without following compression pointers. Example: bytes
        // 3,'w','w','w',0 at offset 12 move pos to 16, find the zero byte there and return 17.
        int jumps = 0;
        while (pos < data.length) {
            int b = data[pos] & 255;
            if (b == 0) {
                return pos + 1;
            }
            // Top two bits 11 mark a 2-byte pointer that ends the name; the result is -1 if its
            // second byte is missing.
            if ((b & 192) == 192) {
                if (pos + 1 >= data.length) {
                    return -1;
                }
                return pos + 2;
            }
            // Length bytes whose top bits are 01 or 10 are not plain labels, so the name is
            // malformed.
            if ((b & 192) != 0) {
                return -1;
            }
            pos += b + 1;
            int jumps2 = jumps + 1;
            // More than 128 labels counts as malformed, which bounds the loop; running past the
            // end of data also returns -1.
            if (jumps2 > 128) {
                return -1;
            }
            jumps = jumps2;
        }
        return -1;
    }

    public static byte[] buildQuery(PlatformDnsTransport transport, String domain, int type) throws IOException {
        // Trailing dots are stripped after trimming, so "example.com." and "example.com" build the
        // same query, while "." or "..." leaves nothing and throws IllegalArgumentException.
        String trimmed = StringsKt.trim(domain).toString();
        char[] chars = {'.'};
        Intrinsics.checkNotNullParameter(trimmed, "<this>");
        // Drop every trailing dot
        CharSequence withoutDots = "";
        for (int end = trimmed.length() - 1; end >= 0; end--) {
            char c = trimmed.charAt(end);
            boolean isDot = false;
            for (char ch : chars) {
                if (c == ch) {
                    isDot = true;
                    break;
                }
            }
            if (!isDot) {
                withoutDots = trimmed.subSequence(0, end + 1);
                break;
            }
        }
        String name = withoutDots.toString();
        if (name.length() <= 0) {
            throw new IllegalArgumentException("Empty DNS query domain");
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(64);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        // Header: a random non-zero 16-bit ID, which the socket helpers compare with the reply's
        // first two bytes, then flags 0x0100 (standard query, recursion desired), one question,
        // and zero answer, authority and additional records.
        dataOutputStream.writeShort(ThreadLocalRandom.current().nextInt(1, 65536) & 65535);
        dataOutputStream.writeShort(256);
        dataOutputStream.writeShort(1);
        dataOutputStream.writeShort(0);
        dataOutputStream.writeShort(0);
        dataOutputStream.writeShort(0);
        // Each dot-separated label is written as a length byte plus its UTF-8 bytes with no
        // further conversion; an empty label (as in "a..b") or one longer than 63 bytes throws
        // IllegalArgumentException.
        Iterator it = StringsKt.split(name, new char[]{'.'}, false, 0).iterator();
        while (it.hasNext()) {
            byte[] bytes = ((String) it.next()).getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            if (bytes.length == 0 || bytes.length > 63) {
                throw new IllegalArgumentException(Registry.concat("Invalid DNS label in '", domain, "'").toString());
            }
            dataOutputStream.writeByte(bytes.length);
            dataOutputStream.write(bytes);
        }
        // A zero byte ends the name, then come QTYPE and QCLASS 1 (IN). Example: "example.com"
        // with type 1 gives 12 + 1+7 + 1+3 + 1 + 4 = 29 bytes.
        dataOutputStream.writeByte(0);
        dataOutputStream.writeShort(type);
        dataOutputStream.writeShort(1);
        dataOutputStream.flush();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    /**
     * Opens one TCP connection per query; queryUpstreams calls this only when a UDP reply has its
     * truncation bit set.
     */
    public static byte[] queryTcp(byte[] query, InetSocketAddress upstream, Network network, CancellationSignal signal) throws IOException {
        Socket socket = new Socket();
        byte[] response;
        try {
            // The listener stays installed for the whole exchange and is cleared in finally, so a
            // later cancel on the shared signal no longer reaches this socket; the isCanceled
            // check right after covers a cancel that came before the listener existed.
            signal.setOnCancelListener(new SocketCancelListener(socket, 1));
            try {
                if (signal.isCanceled()) {
                    throw new IOException("DNS TCP query cancelled");
                }
                // Both the connect and each blocking read are limited to 5 * 300 = 1500 ms.
                socket.setSoTimeout(5 * 300);
                if (network != null) {
                    try {
                        // A binding failure is logged, and the query continues on the default
                        // route instead of failing.
                        network.bindSocket(socket);
                    } catch (Throwable th) {
                        CrashLogger.log(th);
                    }
                }
                socket.connect(upstream, 5 * 300);
                DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
                // TCP DNS framing puts a 2-byte big-endian length prefix before the message, and
                // the reply comes back framed the same way.
                dataOutputStream.writeShort(query.length & 65535);
                dataOutputStream.write(query);
                dataOutputStream.flush();
                DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
                int readUnsignedShort = dataInputStream.readUnsignedShort();
                // A declared length under 12 cannot hold a DNS header and is rejected; readFully
                // then waits for exactly that many bytes or throws EOFException.
                if (readUnsignedShort < 12 || readUnsignedShort > 65535) {
                    throw new IOException("Malformed DNS TCP response length: " + readUnsignedShort);
                }
                response = new byte[readUnsignedShort];
                dataInputStream.readFully(response);
                // The first two bytes are the transaction ID; a reply that does not echo the
                // query's ID is rejected with an IOException.
                if (response[0] != query[0] || response[1] != query[1]) {
                    throw new IOException("Mismatched DNS TCP transaction ID");
                }
            } finally {
                signal.setOnCancelListener(null);
            }
        } catch (Throwable th) {
            // On any error the socket is closed through closeFinally with the pending throwable,
            // and the same throwable is rethrown; on success it is closed below, after the
            // listener is cleared.
            ResourceCloser.closeFinally(socket, th);
            throw th;
        }
        socket.close();
        return response;
    }

    public static byte[] queryUdp(byte[] query, InetSocketAddress upstream, Network network, CancellationSignal signal) throws IOException {
        DatagramSocket datagramSocket = new DatagramSocket();
        byte[] response;
        try {
            // Uses the same cancel-listener, timeout and binding steps as queryTcp, with a fresh
            // unconnected datagram socket per query.
            signal.setOnCancelListener(new SocketCancelListener(datagramSocket, 0));
            try {
                if (signal.isCanceled()) {
                    throw new IOException("DNS UDP query cancelled");
                }
                datagramSocket.setSoTimeout(5 * 300);
                if (network != null) {
                    try {
                        network.bindSocket(datagramSocket);
                    } catch (Throwable th) {
                        CrashLogger.log(th);
                    }
                }
                datagramSocket.send(new DatagramPacket(query, query.length, upstream));
                // Replies are read into a 4096-byte buffer; receive keeps only what fits, and the
                // returned array is trimmed to the received length.
                byte[] buffer = new byte[4096];
                DatagramPacket datagramPacket = new DatagramPacket(buffer, 4096);
                datagramSocket.receive(datagramPacket);
                int length = datagramPacket.getLength();
                // Only the first datagram is read; one shorter than the 12-byte header or with a
                // different transaction ID raises an IOException, and queryUpstreams records it
                // before moving to the next server.
                if (length < 12) {
                    throw new IOException("Malformed short DNS UDP response (" + length + " bytes)");
                }
                if (buffer[0] != query[0] || buffer[1] != query[1]) {
                    throw new IOException("Mismatched DNS transaction ID");
                }
                response = ArraysKt.copyOfRange(buffer, 0, length);
            } finally {
                signal.setOnCancelListener(null);
            }
        } catch (Throwable th) {
            ResourceCloser.closeFinally(datagramSocket, th);
            throw th;
        }
        datagramSocket.close();
        return response;
    }

    // Adds the address as an upstream on port 53 unless it is local, multicast or has one of the excluded prefixes
    public static final void addUsableAddress(LinkedHashSet<String> target, ArrayList<InetSocketAddress> servers, InetAddress address) {
        String substringBefore;
        // Loopback, wildcard, link-local and multicast addresses never become upstreams, and a
        // null address is ignored.
        if (address != null && !address.isLoopbackAddress() && !address.isAnyLocalAddress() && !address.isLinkLocalAddress() && !address.isMulticastAddress()) {
            String hostAddress = address.getHostAddress();
            if (hostAddress != null) {
                String lowerCase = hostAddress.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                substringBefore = StringsKt.substringBefore(lowerCase, '%', lowerCase);
            } else {
                substringBefore = null;
            }
            if (substringBefore == null) {
                substringBefore = "";
            }
            // The prefix test runs on the lowercased text with any '%' suffix removed; an address
            // whose text is empty or starts with 172.19.0. or fdfe:dcba:9876: is skipped.
            if (substringBefore.length() == 0 || StringsKt.startsWith(substringBefore, "172.19.0.", false) || StringsKt.startsWith(substringBefore, "fdfe:dcba:9876:", false)) {
                return;
            }
            String hostAddress2 = address.getHostAddress();
            // target holds the host strings already used, so a server listed twice, or a fallback
            // equal to a network server, is added to servers only once, at its first position.
            if (hostAddress2 != null && target.add(hostAddress2)) {
                servers.add(new InetSocketAddress(address, 53));
            }
        }
    }

    public static ArrayList collectServers(Network network) {
        Object emptyServers = EmptyList.INSTANCE;
        Object dnsServers;
        if (network != null) {
            try {
                // A null network, missing link properties or an exception from the connectivity
                // service all leave only the fallbacks.
                LinkProperties linkProperties = AppContextHolder.getConnectivityManager().getLinkProperties(network);
                if (linkProperties != null) {
                    dnsServers = linkProperties.getDnsServers();
                } else {
                    dnsServers = null;
                }
                if (dnsServers == null) {
                    dnsServers = emptyServers;
                }
            } catch (Throwable th) {
                dnsServers = CrashLogger.log(th);
            }
        } else {
            dnsServers = emptyServers;
        }
        Collection list = (List) (!(dnsServers instanceof Failure) ? dnsServers : emptyServers);
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        ArrayList<InetSocketAddress> arrayList = new ArrayList<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            addUsableAddress(linkedHashSet, arrayList, (InetAddress) it.next());
        }
        Iterator it2 = FALLBACK_SERVERS.iterator();
        while (it2.hasNext()) {
            String host = (String) it2.next();
            Object byName;
            try {
                // An entry that getByName cannot turn into an address is logged and skipped; the
                // list can end up empty, which makes queryUpstreams throw
                // IllegalArgumentException.
                byName = InetAddress.getByName(host);
            } catch (Throwable th) {
                byName = CrashLogger.log(th);
            }
            InetAddress inetAddress = (InetAddress) (byName instanceof Failure ? null : byName);
            if (inetAddress != null) {
                addUsableAddress(linkedHashSet, arrayList, inetAddress);
            }
        }
        return arrayList;
    }

    public static Network activeNetwork() {
        Object activeNetwork;
        // A non-null ListenerKey.cachedNetwork is used as is. Only otherwise is
        // ConnectivityManager asked, and a failure there returns null, meaning no socket binding
        // and no network DNS servers.
        Network network = ListenerKey.cachedNetwork;
        if (network != null) {
            return network;
        }
        try {
            activeNetwork = AppContextHolder.getConnectivityManager().getActiveNetwork();
        } catch (Throwable th) {
            activeNetwork = CrashLogger.log(th);
        }
        return (Network) (activeNetwork instanceof Failure ? null : activeNetwork);
    }

    public static byte[] queryUpstreams(PlatformDnsTransport transport, byte[] query, ArrayList<InetSocketAddress> servers, Network network, CancellationSignal signal) throws IOException {
        // A query shorter than the 12-byte header, or an empty server list, is rejected with
        // IllegalArgumentException before any socket is opened.
        if (query.length < 12) {
            throw new IllegalArgumentException(Registry.withNumber(query.length, "DNS query too short: ").toString());
        }
        if (servers.isEmpty()) {
            throw new IllegalArgumentException("No upstream DNS servers available");
        }
        byte[] lastResponse = null;
        IOException iOException = null;
        for (InetSocketAddress inetSocketAddress : servers) {
            // Cancellation is checked before each server, so a cancel stops the walk with an
            // IOException even when earlier servers gave SERVFAIL or REFUSED.
            if (signal.isCanceled()) {
                throw new IOException("DNS query cancelled");
            }
            try {
                byte[] response = queryUdp(query, inetSocketAddress, network, signal);
                // Truncated UDP answer: retry over TCP, keeping the UDP answer if that fails
                if ((response[2] & 2) != 0) {
                    Object tcpResult;
                    try {
                        tcpResult = queryTcp(query, inetSocketAddress, network, signal);
                    } catch (Throwable th) {
                        tcpResult = CrashLogger.log(th);
                    }
                    if (tcpResult instanceof Failure) {
                        tcpResult = null;
                    }
                    byte[] tcpResponse = (byte[]) tcpResult;
                    if (tcpResponse != null) {
                        response = tcpResponse;
                    }
                }
                // SERVFAIL and REFUSED move on to the next server
                int rcode = response[3] & 0xf;
                // This amounts to returning unless the code is 2 or 5: NOERROR, NXDOMAIN (3) and
                // any other code end the walk at once.
                if (rcode == 0 || (rcode != 2 && rcode != 5)) {
                    return response;
                }
                // Only the latest SERVFAIL or REFUSED reply is kept.
                lastResponse = response;
            } catch (IOException e) {
                // An I/O failure (timeout, bad length, ID mismatch, or a cancel inside a socket
                // helper) moves on to the next server; only the last one is kept.
                iOException = e;
            }
        }
        // A received reply outranks exceptions. Example: server 1 answers REFUSED and server 2
        // times out, so server 1's REFUSED reply is returned instead of the timeout.
        if (lastResponse != null) {
            return lastResponse;
        }
        if (iOException == null) {
            iOException = new IOException("All upstream DNS servers failed");
        }
        throw iOException;
    }
}
