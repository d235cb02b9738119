/*
 * Holds an int code and three strings and writes them to a Parcel as fields 1 to 4 inside one
 * header block.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;

public final class TaggedRecord extends AbstractParcelable {
    public static final Parcelable.Creator<TaggedRecord> CREATOR = new ParcelableCreator(20);
    public final int code;
    public final String first;
    public final String second;
    public final String third;

    public TaggedRecord(int code, String first, String second, String third) {
        this.code = code;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        // The int needs an explicit header with field id 1 and size 4 before writeInt, while each
        // string field goes through writeString with its own id.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeString(parcel, 2, this.first);
        ParcelWriter.writeString(parcel, 3, this.second);
        ParcelWriter.writeString(parcel, 4, this.third);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
