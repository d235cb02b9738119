/*
 * Holds a latitude/longitude pair and writes it to a Parcel as two tagged double fields.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;

public final class Coordinate extends AbstractParcelable {
    public static final Parcelable.Creator<Coordinate> CREATOR = new ParcelableCreator(21);
    public final double latitude;
    public final double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Each double gets a header with field id and byte size 8, and finishHeader closes the
        // block at the position beginHeader returned.
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 8);
        parcel.writeDouble(this.latitude);
        ParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeDouble(this.longitude);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
