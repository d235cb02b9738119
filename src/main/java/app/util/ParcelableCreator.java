/*
 * Decodes an object parcel into one of eight types chosen by kind. createFromParcel checks the
 * object header, reads each field into a slot array indexed by field id and typed by the layout
 * string, skips ignored ids by jumping to each field's end, and then builds the type from the
 * slots. newArray makes a typed array for the same kind. Any other kind throws
 * IllegalArgumentException from layout or type.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Reads back the header-framed parcels {@link ParcelWriter} writes; the number given picks the
 * type: 1 LatLngParcelable, 3 NamedCodeParcelable, 16 NetworkOptions, 17 RouteConfig,
 * 19 ProfileRecord, 20 TaggedRecord, 21 Coordinate, 27 ParcelableSettings.
 */
public class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    /** Field types by id: d double, i int, s string, p NetworkOptions. */
    private String layout() {
        // A character's position is its field id, and '.' marks an id that is skipped. For
        // example, kind 21 ".dd" reads ids 1 and 2 as doubles and ignores id 0.
        switch (kind) {
            case 1: return "..dd";
            case 3: return "..is";
            case 16: return ".iiiiiiis";
            case 17: return ".ssssspp";
            case 19: return ".ssssssssssssss";
            case 20: return ".isss";
            case 21: return ".dd";
            case 27: return "..ssssssssssssss";
            default: throw new IllegalArgumentException("Unknown parcelable kind " + kind);
        }
    }

    private Class<?> type() {
        switch (kind) {
            case 1: return LatLngParcelable.class;
            case 3: return NamedCodeParcelable.class;
            case 16: return NetworkOptions.class;
            case 17: return RouteConfig.class;
            case 19: return ProfileRecord.class;
            case 20: return TaggedRecord.class;
            case 21: return Coordinate.class;
            case 27: return ParcelableSettings.class;
            default: throw new IllegalArgumentException("Unknown parcelable kind " + kind);
        }
    }

    private static int size(Parcel in, int header) {
        // A high half of 0xFFFF means the real size follows as an extra int. Otherwise the high 16
        // bits are the size, so header 0x00080003 gives size 8 for id 3.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? in.readInt() : header >>> 16;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // layout() is called first so an unknown kind throws before any bytes are consumed.
        String layout = layout();
        int header = in.readInt();
        if ((header & 0xFFFF) != 20293) {
            throw new IllegalArgumentException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int end = size(in, header);
        // end becomes an absolute position: the payload size plus the position after the header
        // and any extended size int.
        end += in.dataPosition();
        Object[] f = new Object[layout.length()];
        while (in.dataPosition() < end) {
            int fieldHeader = in.readInt();
            int id = fieldHeader & 0xFFFF;
            int next = size(in, fieldHeader);
            next += in.dataPosition();
            // Ids at or beyond the layout's length are treated like '.' and skipped.
            char t = id < f.length ? layout.charAt(id) : '.';
            if (t != '.') {
                // Any layout character other than d, i or s reads a NetworkOptions through its
                // CREATOR, which is what 'p' stands for.
                f[id] = t == 'd' ? (Object) in.readDouble() : t == 'i' ? (Object) in.readInt()
                        : t == 's' ? in.readString() : NetworkOptions.CREATOR.createFromParcel(in);
            }
            // Each field ends at its declared size, whatever was actually read, so the next header
            // is always found at the right offset.
            in.setDataPosition(next);
        }
        // The reader is left just after the object, whatever the last field consumed.
        in.setDataPosition(end);
        switch (kind) {
            case 1: {
                LatLngParcelable p = new LatLngParcelable();
                // A field absent from the parcel leaves its slot null, and d and i turn that into
                // 0.
                p.latitude = d(f[2]);
                p.longitude = d(f[3]);
                return p;
            }
            case 3: {
                NamedCodeParcelable p = new NamedCodeParcelable();
                p.index = i(f[2]);
                p.name = (String) f[3];
                return p;
            }
            case 16:
                // Field 7 is stored as an int and becomes a boolean: any nonzero value is true.
                return new NetworkOptions(i(f[1]), i(f[2]), i(f[3]), i(f[4]), i(f[5]), i(f[6]), i(f[7]) != 0, (String) f[8]);
            case 17:
                return new RouteConfig((String) f[1], (String) f[2], (String) f[3], (String) f[4], (String) f[5],
                        (NetworkOptions) f[6], (NetworkOptions) f[7]);
            case 19:
                return new ProfileRecord((String) f[1], (String) f[2], (String) f[3], (String) f[4], (String) f[5],
                        (String) f[6], (String) f[7], (String) f[8], (String) f[9], (String) f[10], (String) f[11],
                        (String) f[12], (String) f[13], (String) f[14]);
            case 20:
                return new TaggedRecord(i(f[1]), (String) f[2], (String) f[3], (String) f[4]);
            case 21:
                return new Coordinate(d(f[1]), d(f[2]));
            default: {
                // Only kind 27 reaches this branch, because layout() has already rejected the
                // others. Each slot from id 2 up is set reflectively into the public field valueN,
                // and a missing field turns into IllegalStateException.
                ParcelableSettings p = new ParcelableSettings();
                try {
                    for (int id = 2; id < f.length; id++) {
                        ParcelableSettings.class.getField("value" + id).set(p, f[id]);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return p;
            }
        }
    }

    private static int i(Object value) {
        // A null slot reads as 0; a slot holding another boxed type throws ClassCastException.
        return value == null ? 0 : (Integer) value;
    }

    private static double d(Object value) {
        return value == null ? 0 : (Double) value;
    }

    @Override
    public Object[] newArray(int size) {
        // Array.newInstance yields an array of the real element type, so kind 21 gives
        // Coordinate[] rather than Object[].
        return (Object[]) Array.newInstance(type(), size);
    }
}
