/*
 * Carries fourteen string fields and writes them into a Parcel as one object, each under the field
 * id matching its name, from 2 through 15.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holding string values that are written under field ids 2 to 15.
 */
public final class ParcelableSettings extends parcel.AbstractParcelable {
	/**
	 * Creator used to read instances back from a Parcel; the argument is passed to IndexedCreator
	 * as it stands.
	 */
	public static final Parcelable.Creator<ParcelableSettings> CREATOR = new IndexedCreator(27);

	public String value2;
	public String value3;
	public String value4;
	public String value5;
	public String value6;
	public String value7;
	public String value8;
	public String value9;
	public String value10;
	public String value11;
	public String value12;
	public String value13;
	public String value14;
	public String value15;

	@Override
	public final void writeToParcel(Parcel parcel, int i) {
		// beginObject returns a header that finishObject needs after the last field, so every
		// field write must sit between these two calls; the flags argument is not used.
		int header = ParcelWriter.beginObject(parcel, 20293);
		ParcelWriter.writeString(parcel, 2, value2);
		ParcelWriter.writeString(parcel, 3, value3);
		ParcelWriter.writeString(parcel, 4, value4);
		ParcelWriter.writeString(parcel, 5, value5);
		ParcelWriter.writeString(parcel, 6, value6);
		ParcelWriter.writeString(parcel, 7, value7);
		ParcelWriter.writeString(parcel, 8, value8);
		ParcelWriter.writeString(parcel, 9, value9);
		ParcelWriter.writeString(parcel, 10, value10);
		ParcelWriter.writeString(parcel, 11, value11);
		ParcelWriter.writeString(parcel, 12, value12);
		ParcelWriter.writeString(parcel, 13, value13);
		ParcelWriter.writeString(parcel, 14, value14);
		ParcelWriter.writeString(parcel, 15, value15);
		ParcelWriter.finishObject(parcel, header);
	}
}
