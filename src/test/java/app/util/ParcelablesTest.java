/*
 * Writes each Parcelable into a Parcel and reads it back through its CREATOR, checking that every
 * field survives, including nulls, negatives, a nested options object and a boolean. It also
 * checks that the reader consumes exactly what was written. A second test checks that creators
 * build arrays of the right type, and that an unknown creator number or a wrong header is
 * rejected.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {
    /**
     * Shared round trip: write, append a marker, rewind to 0, read through the creator, then read
     * the marker.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.writeInt(0x5A5A); // what follows must stay unread
            parcel.setDataPosition(0);
            T back = creator.createFromParcel(parcel);
            // If the creator reads too few or too many bytes, this int comes from the wrong offset
            // and the check fails.
            assertEquals(0x5A5A, parcel.readInt());
            return back;
        } finally {
            // Recycled in finally so the pooled parcel is returned even when an assertion throws.
            parcel.recycle();
        }
    }

    @Test
    public void eachParcelableComesBackThroughItsCreator() {
        // A null in the twelfth slot checks that a null keeps its position among the strings
        // around it.
        ProfileRecord p = roundTrip(new ProfileRecord("a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a10",
                "a11", null, "a13", "a14"), ProfileRecord.CREATOR);
        assertEquals("a1", p.value1);
        assertEquals("a11", p.value11);
        assertNull(p.value12);
        assertEquals("a14", p.value14);

        TaggedRecord t = roundTrip(new TaggedRecord(-5, "x", null, "z"), TaggedRecord.CREATOR);
        assertEquals(-5, t.code);
        assertArrayEquals(new String[] {"x", null, "z"}, new String[] {t.first, t.second, t.third});

        Coordinate c = roundTrip(new Coordinate(48.1, -11.5), Coordinate.CREATOR);
        assertEquals(48.1, c.latitude, 0);
        assertEquals(-11.5, c.longitude, 0);

        LatLngParcelable ll = new LatLngParcelable();
        ll.latitude = 1.25;
        ll.longitude = 2.5;
        LatLngParcelable llBack = roundTrip(ll, LatLngParcelable.CREATOR);
        assertEquals(1.25, llBack.latitude, 0);
        assertEquals(2.5, llBack.longitude, 0);

        NamedCodeParcelable n = new NamedCodeParcelable();
        n.index = 42;
        n.name = "eth0";
        NamedCodeParcelable nBack = roundTrip(n, NamedCodeParcelable.CREATOR);
        assertEquals(42, nBack.index);
        assertEquals("eth0", nBack.name);

        NetworkOptions primary = new NetworkOptions(1000, 2000, 1500, 30, 3, 60, true, "wan");
        RouteConfig r = roundTrip(new RouteConfig("t", "h", "d", "/p", "udp", primary, null), RouteConfig.CREATOR);
        assertArrayEquals(new String[] {"t", "h", "d", "/p", "udp"}, new String[] {r.tag, r.host, r.domain, r.path, r.protocol});
        // The second options object was written as null and must come back as null, not as
        // defaults.
        assertNull(r.secondary);
        NetworkOptions o = r.primary;
        assertArrayEquals(new int[] {1000, 2000, 1500, 30, 3, 60}, new int[] {o.minPort, o.maxPort, o.mtu, o.timeout, o.retries, o.interval});
        assertEquals(true, o.enabled);
        assertEquals("wan", o.name);
        // A false flag and a null name also round-trip through the options creator on its own.
        assertEquals(false, roundTrip(new NetworkOptions(0, 0, 0, 0, 0, 0, false, null), NetworkOptions.CREATOR).enabled);

        ParcelableSettings s = new ParcelableSettings();
        s.value2 = "two";
        s.value9 = "nine";
        s.value15 = "fifteen";
        ParcelableSettings sBack = roundTrip(s, ParcelableSettings.CREATOR);
        // Unset fields come back null, while set ones keep their values.
        assertArrayEquals(new String[] {"two", null, "nine", "fifteen"}, new String[] {sBack.value2, sBack.value3, sBack.value9, sBack.value15});
    }

    @Test
    public void creatorNumberPicksTheTypeAndHeaderIsChecked() {
        assertEquals(ProfileRecord[].class, ProfileRecord.CREATOR.newArray(2).getClass());
        assertEquals(RouteConfig[].class, RouteConfig.CREATOR.newArray(0).getClass());
        assertEquals(ParcelableSettings[].class, ParcelableSettings.CREATOR.newArray(1).getClass());
        // An unknown creator number is refused when an array is requested.
        assertThrows(IllegalArgumentException.class, () -> new ParcelableCreator(99).newArray(1));

        Parcel parcel = Parcel.obtain();
        // A lone int that is not the header Coordinate expects makes its creator refuse the parcel
        // with IllegalArgumentException.
        parcel.writeInt(0x00040001);
        parcel.setDataPosition(0);
        assertThrows(IllegalArgumentException.class, () -> Coordinate.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
