/*
 * Pins down the rules of several small helpers. These are VarintCodec's varint reading, sizing,
 * tag decoding and CRC32 check; IoUtils' array conversion, quiet closing, bounded and whole-stream
 * copying and prefix test; StepMath alignment; StreamFactory's Lazy per thread-safety mode; and
 * ResponseUtils' checks and body copy on OkHttp responses. Inputs are built inline, with in()
 * turning int literals into a byte stream.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;

public class UtilRulesTest {
    /**
     * Each int is cast to a byte, so 0x80 to 0xFF become negative bytes but keep their low eight
     * bits.
     */
    private static InputStream in(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        return new ByteArrayInputStream(b);
    }

    @Test
    public void varintCodec() throws Exception {
        // Low seven bits come first and the high bit means more follows: 0xAC gives 44 and
        // continues, then 0x02 adds 2 << 7 = 256, for a total of 300.
        assertEquals(300L, VarintCodec.readVarint(in(0xAC, 0x02)));
        assertEquals(2, VarintCodec.varintSize(300));
        assertEquals(1, VarintCodec.varintSize(0));
        assertEquals(1, VarintCodec.varintSize(127));
        // -1, read as an unsigned 64-bit value, needs all ten seven-bit groups.
        assertEquals(10, VarintCodec.varintSize(-1));
        // nine bytes are the limit: the ninth may end the value, a tenth is refused
        assertEquals(1L << 56, VarintCodec.readVarint(in(0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x01)));
        // Ten bytes overrun the limit and are reported as corrupt input, not as a short read.
        assertThrows(org.tukaani.xz.CorruptedInputException.class, () -> VarintCodec.readVarint(in(0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x01)));
        // A final 0x00 after a continuation byte adds nothing to the value, and this form is
        // refused as corrupt.
        assertThrows(org.tukaani.xz.CorruptedInputException.class, () -> VarintCodec.readVarint(in(0x81, 0x00)));
        // Input that ends while the continuation bit is set, or is empty, raises EOFException.
        assertThrows(EOFException.class, () -> VarintCodec.readVarint(in(0x81)));
        assertThrows(EOFException.class, () -> VarintCodec.readVarint(in()));

        // From offset 1, the flag bytes read are 0 and 15, which gives check type 15.
        org.tukaani.xz.common.StreamFlags flags = VarintCodec.decodeTag(1, new byte[] {9, 0, 15});
        assertEquals(15, flags.checkType);
        assertEquals(-1L, flags.backwardSize);
        // A second flag byte above 15 or a nonzero first byte is refused as an unsupported option.
        assertThrows(org.tukaani.xz.UnsupportedOptionsException.class, () -> VarintCodec.decodeTag(0, new byte[] {0, 16}));
        assertThrows(org.tukaani.xz.UnsupportedOptionsException.class, () -> VarintCodec.decodeTag(0, new byte[] {1, 0}));

        // CRC32("123456789") = 0xCBF43926, stored little-endian after the data
        byte[] buf = new byte[13];
        System.arraycopy("123456789".getBytes(StandardCharsets.US_ASCII), 0, buf, 0, 9);
        buf[9] = 0x26; buf[10] = 0x39; buf[11] = (byte) 0xF4; buf[12] = (byte) 0xCB;
        // The arguments cover the nine data bytes from position 0 and the stored CRC from position
        // 9. Flipping one data bit below must then fail the check.
        assertTrue(VarintCodec.verifyCrc32(0, 9, 9, buf));
        buf[3] ^= 1;
        assertFalse(VarintCodec.verifyCrc32(0, 9, 9, buf));
    }

    @Test
    public void ioUtils() throws Exception {
        // An int array is widened element by element, a long array comes back as the same
        // instance, and any other object gives null.
        assertArrayEquals(new long[] {1, -2}, IoUtils.toLongArray(new int[] {1, -2}));
        long[] longs = {5};
        assertSame(longs, IoUtils.toLongArray(longs));
        assertNull(IoUtils.toLongArray("x"));

        // null is ignored and an IOException from close is swallowed, but unchecked exceptions
        // still propagate.
        IoUtils.closeQuietly(null);
        IoUtils.closeQuietly(() -> { throw new IOException("swallowed"); });
        assertThrows(IllegalStateException.class, () -> IoUtils.closeQuietly(() -> { throw new IllegalStateException(); }));

        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the requested 10000 bytes reach the output.
        IoUtils.copyBytes(new ByteArrayInputStream(data), out, 10000);
        assertArrayEquals(java.util.Arrays.copyOf(data, 10000), out.toByteArray());
        ByteArrayOutputStream shortOut = new ByteArrayOutputStream();
        // Asking for one byte more than the 20000 available fails with IOException. One full
        // 16384-byte chunk is written first; the remaining 3616 fall short.
        assertThrows(IOException.class, () -> IoUtils.copyBytes(new ByteArrayInputStream(data), shortOut, 20001));
        assertEquals(16384, shortOut.size()); // whole chunks before the short one stay written

        out.reset();
        IoUtils.copyStream(new ByteArrayInputStream(data), out);
        assertArrayEquals(data, out.toByteArray());

        // An empty prefix matches any array, while a prefix longer than the array, or a null
        // prefix, never matches.
        assertTrue(IoUtils.startsWith(new byte[] {1, 2, 3}, new byte[] {1, 2}));
        assertTrue(IoUtils.startsWith(new byte[] {1}, new byte[0]));
        assertFalse(IoUtils.startsWith(new byte[] {1, 2}, new byte[] {1, 3}));
        assertFalse(IoUtils.startsWith(new byte[] {1}, new byte[] {1, 2}));
        assertFalse(IoUtils.startsWith(new byte[] {1}, null));
    }

    @Test
    public void stepMath() {
        // The result is the last term of a, a + step, and so on that does not pass b: 2, 5, 8
        // stops before 11, giving 8.
        assertEquals(8, StepMath.alignToStep(2, 10, 3));
        assertEquals(7, StepMath.alignToStep(-5, 7, 4)); // negative remainders shifted
        assertEquals(2, StepMath.alignToStep(10, 2, 3)); // one element: anchor
        // With a negative step the walk goes down: 10, 7, 4, and 1 would pass 2, so the result is
        // 4.
        assertEquals(4, StepMath.alignToStep(10, 2, -3));
        assertEquals(-7, StepMath.alignToStep(5, -10, -4));
        // When the step points away from b, b itself is returned, as in the 10-to-2 case above.
        assertEquals(9, StepMath.alignToStep(2, 9, -3));
        // A zero step is refused.
        assertThrows(IllegalArgumentException.class, () -> StepMath.alignToStep(0, 5, 0));
    }

    @Test
    public void streamFactoryPerMode() {
        // Modes map by ordinal to the three Lazy classes. Each one must defer the initializer
        // until getValue, run it once and keep the result.
        Class<?>[] kinds = {core.DirectStream.class, core.ReadStream.class, core.WriteStream.class};
        for (LazyThreadSafetyMode mode : LazyThreadSafetyMode.values()) {
            int[] calls = {0};
            Lazy lazy = StreamFactory.createStream(mode, () -> ++calls[0]);
            assertSame(kinds[mode.ordinal()], lazy.getClass());
            assertFalse(lazy.isInitialized());
            assertEquals(1, lazy.getValue());
            assertEquals(1, lazy.getValue());
            assertEquals(1, calls[0]);
            assertTrue(lazy.isInitialized());
        }
    }

    @Test
    public void responseUtils() throws Exception {
        Request request = new Request.Builder().url("http://localhost/").build();
        Response bare = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
        Response response = bare.newBuilder()
                .body(ResponseBody.create("hello", MediaType.get("text/plain"))).build();
        // null passes, and so does a response with no prior, network or cache response attached.
        ResponseUtils.checkStandaloneResponse("cacheResponse", null);
        ResponseUtils.checkStandaloneResponse("cacheResponse", response);
        // Any linked response fails, and the message names the argument and the field found. With
        // both cache and network set, networkResponse is the one reported.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ResponseUtils.checkStandaloneResponse("networkResponse", bare.newBuilder().priorResponse(bare).build()));
        assertEquals("networkResponse.priorResponse != null", e.getMessage());
        e = assertThrows(IllegalArgumentException.class,
                () -> ResponseUtils.checkStandaloneResponse("x", bare.newBuilder().cacheResponse(bare).networkResponse(bare).build()));
        assertEquals("x.networkResponse != null", e.getMessage());

        // The copy keeps the code, the content type with the charset that ResponseBody.create
        // added, and the length. Its body cannot be read, while the original's content stays
        // available.
        Response copy = ResponseUtils.withBodyCopy(response);
        assertEquals(200, copy.code());
        assertEquals(MediaType.get("text/plain; charset=utf-8"), copy.body().contentType());
        assertEquals(5, copy.body().contentLength());
        assertThrows(IllegalStateException.class, () -> copy.body().string());
        assertEquals("hello", response.body().string()); // the original body stays readable
    }
}
