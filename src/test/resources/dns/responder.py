#!/usr/bin/env python3
"""DNS responder for the PlatformDnsTransport tests.

Usage: responder.py PRIMARY SECONDARY TABLE_JSON  (TABLE_JSON: {"name": {"A": [...], "AAAA": [...]}})
Listens on port 53 (UDP and TCP) at both addresses. The query name's first label picks a behaviour:
servfail / refused: that code from PRIMARY, a normal answer from SECONDARY; nx: NXDOMAIN;
tc: truncated UDP answer (TC set, no records), full answer over TCP; badid: UDP reply from PRIMARY
with another transaction id; drop: no reply; cname: a CNAME record before the table's records.
Otherwise the table answers (NXDOMAIN for unknown names). Prints "ready" once listening.
"""
import ipaddress, json, socket, struct, sys, threading

primary, secondary, table = sys.argv[1], sys.argv[2], json.loads(sys.argv[3])


def parse(q):
    pos, labels = 12, []
    while q[pos]:
        labels.append(q[pos + 1:pos + 1 + q[pos]].decode())
        pos += 1 + q[pos]
    qtype = struct.unpack(">H", q[pos + 1:pos + 3])[0]
    return ".".join(labels), qtype, pos + 5


def answer(q, local, tcp):
    name, qtype, end = parse(q)
    mode = name.split(".")[0]
    rid, rcode, flags = q[:2], 0, 0x8180
    if mode == "drop":
        return None
    if mode in ("servfail", "refused") and local == primary:
        rcode = 2 if mode == "servfail" else 5
    if mode == "nx" or name not in table:
        rcode = rcode or 3
    if mode == "badid" and local == primary and not tcp:
        rid = struct.pack(">H", (struct.unpack(">H", rid)[0] + 1) & 0xFFFF)
    records = []
    if rcode == 0 and not (mode == "tc" and not tcp):
        if mode == "cname":
            target = b"\x05alias\xc0\x0c"
            records.append(b"\xc0\x0c" + struct.pack(">HHIH", 5, 1, 60, len(target)) + target)
        kind = {1: "A", 28: "AAAA"}.get(qtype)
        for addr in table.get(name, {}).get(kind, []):
            data = ipaddress.ip_address(addr).packed
            records.append(b"\xc0\x0c" + struct.pack(">HHIH", qtype, 1, 60, len(data)) + data)
    if mode == "tc" and not tcp:
        flags |= 0x0200
    header = rid + struct.pack(">HHHHH", flags | rcode, 1, len(records), 0, 0)
    return header + q[12:end] + b"".join(records)


def serve_udp(s, addr):
    while True:
        q, peer = s.recvfrom(4096)
        r = answer(q, addr, False)
        if r:
            s.sendto(r, peer)


def serve_tcp(s, addr):
    s.listen(8)
    while True:
        c, _ = s.accept()
        with c:
            n = struct.unpack(">H", c.recv(2, socket.MSG_WAITALL))[0]
            r = answer(c.recv(n, socket.MSG_WAITALL), addr, True)
            if r:
                c.sendall(struct.pack(">H", len(r)) + r)


for a in (primary, secondary):
    for f, kind in ((serve_udp, socket.SOCK_DGRAM), (serve_tcp, socket.SOCK_STREAM)):
        sock = socket.socket(socket.AF_INET, kind)
        sock.bind((a, 53))
        threading.Thread(target=f, args=(sock, a), daemon=True).start()
print("ready", flush=True)
threading.Event().wait()
