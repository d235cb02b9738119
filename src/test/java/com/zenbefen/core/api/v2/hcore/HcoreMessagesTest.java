/*
 * Checks ParseRequest's wire adapter and its Parcelable support. The encoded bytes are pinned to
 * one exact hex string, and encodedSize must agree with them. Decoding and a Parcel round trip
 * must each give back an equal message. The second half covers fields left at their defaults,
 * which encode to zero bytes, and an unknown tag, which is kept through decode and re-encode,
 * counts in equality and is stripped by redact.
 */
package com.zenbefen.core.api.v2.hcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;
import android.os.Parcelable;

import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HcoreMessagesTest {
    /**
     * Writes the value into a pooled Parcel, rewinds it and reads it back through the given
     * Creator, so the test compares a value against its own parcelled copy.
     */
    private static <T> T parcelled(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // writeToParcel leaves the position at the end of the data; without rewinding,
            // createFromParcel would start reading past everything just written.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the Parcel to the pool even when createFromParcel
            // throws.
            parcel.recycle();
        }
    }

    @Test
    public void parseRequestRoundTrips() throws Exception {
        ParseRequest request = new ParseRequest("abc", "/c", "/t", true, ByteString.EMPTY);
        byte[] bytes = ParseRequest.ADAPTER.encode(request);
        assertEquals("0a0361626312022f631a022f742001", ByteString.of(bytes).hex());
        // encodedSize is computed separately from encode, so this checks that the two agree on the
        // length.
        assertEquals(bytes.length, ParseRequest.ADAPTER.encodedSize(request));
        assertEquals(request, ParseRequest.ADAPTER.decode(bytes));
        assertEquals(request, parcelled(request, ParseRequest.CREATOR));

        // defaults are never written; an unknown tag survives decode and encode
        assertEquals(0, ParseRequest.ADAPTER.encode(new ParseRequest()).length);
        // The first bytes carry the known content field; the rest is a tag the message does not
        // declare.
        byte[] withUnknown = ByteString.decodeHex("0a01784805").toByteArray();
        ParseRequest decoded = ParseRequest.ADAPTER.decode(withUnknown);
        assertEquals("x", decoded.getContent());
        // The undeclared tag is kept as raw bytes on the decoded message rather than dropped.
        assertEquals(ByteString.decodeHex("4805"), decoded.unknownFields());
        assertArrayEquals(withUnknown, ParseRequest.ADAPTER.encode(decoded));
        // Unknown fields take part in equals, so the decoded message differs from one built with
        // the same declared fields.
        assertNotEquals(decoded, new ParseRequest("x", "", "", false, ByteString.EMPTY));
        // redact returns a copy with the unknown bytes removed, which then equals the plain
        // message.
        assertEquals(new ParseRequest("x", "", "", false, ByteString.EMPTY), ParseRequest.ADAPTER.redact(decoded));
    }
}
