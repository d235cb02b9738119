/*
 * Writes a latitude/longitude pair into a Parcel as fields 2 and 3, each headed with size 8, a
 * double's byte width, inside a block that endHeader closes using the position beginHeader
 * returned.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;

public final class LatLngParcelable extends AbstractParcelable {

  public static final Parcelable.Creator<LatLngParcelable> CREATOR = new ParcelableCreator(1);

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int header = ParcelWriter.beginHeader(dest, 20293);
    ParcelWriter.writeHeader(dest, 2, 8);
    dest.writeDouble(latitude);
    ParcelWriter.writeHeader(dest, 3, 8);
    dest.writeDouble(longitude);
    ParcelWriter.endHeader(dest, header);
  }

  public double latitude;
  public double longitude;
}
