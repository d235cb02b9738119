/*
 * Writes an int index and a name into a Parcel as fields 2 and 3; the index header gives size 4,
 * an int's byte width, while writeString handles the name's own header.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;

public final class NamedCodeParcelable extends AbstractParcelable {

  public static final Parcelable.Creator<NamedCodeParcelable> CREATOR = new ParcelableCreator(3);

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int header = ParcelWriter.beginHeader(dest, 20293);
    ParcelWriter.writeHeader(dest, 2, 4);
    dest.writeInt(index);
    ParcelWriter.writeString(dest, 3, name);
    ParcelWriter.endHeader(dest, header);
  }

  public int index;
  public String name;
}
