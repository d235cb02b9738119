/*
 * Carries fourteen string fields and writes them to a Parcel as tagged strings with field ids 1
 * through 14 inside a single header block.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractParcelable;

public final class ProfileRecord extends AbstractParcelable {
    public static final Parcelable.Creator<ProfileRecord> CREATOR = new ParcelableCreator(19);
    /**
     * Fields are numbered by position: value1 receives the constructor's first argument,
     * addresses, and so on in order, and valueN is written under parcel field id N.
     */
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    public final String value5;
    public final String value6;
    public final String value7;
    public final String value8;
    public final String value9;
    public final String value10;
    public final String value11;
    public final String value12;
    public final String value13;
    public final String value14;

    /**
     * Arguments are stored as given, without null checks or validation; for example the ninth
     * argument, infoUrl, becomes value9 and is written with id 9.
     */
    public ProfileRecord(String addresses, String method, String otherID, String type, String name, String displayName, String dbId, String label, String infoUrl, String invocationsMetric, String downloadBandwidth, String instance, String failReasonCounts, String failReasonPercents) {
        this.value1 = addresses;
        this.value2 = method;
        this.value3 = otherID;
        this.value4 = type;
        this.value5 = name;
        this.value6 = displayName;
        this.value7 = dbId;
        this.value8 = label;
        this.value9 = infoUrl;
        this.value10 = invocationsMetric;
        this.value11 = downloadBandwidth;
        this.value12 = instance;
        this.value13 = failReasonCounts;
        this.value14 = failReasonPercents;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The position beginHeader returns is needed by finishHeader to close the block, so every
        // field write must sit between these two calls.
        int beginHeader = ParcelWriter.beginHeader(parcel, 20293);

        // Field ids are 1-based and consecutive, matching the valueN suffix; writeString receives
        // the id and a possibly null string.
        ParcelWriter.writeString(parcel, 1, this.value1);
        ParcelWriter.writeString(parcel, 2, this.value2);
        ParcelWriter.writeString(parcel, 3, this.value3);
        ParcelWriter.writeString(parcel, 4, this.value4);
        ParcelWriter.writeString(parcel, 5, this.value5);
        ParcelWriter.writeString(parcel, 6, this.value6);
        ParcelWriter.writeString(parcel, 7, this.value7);
        ParcelWriter.writeString(parcel, 8, this.value8);
        ParcelWriter.writeString(parcel, 9, this.value9);
        ParcelWriter.writeString(parcel, 10, this.value10);
        ParcelWriter.writeString(parcel, 11, this.value11);
        ParcelWriter.writeString(parcel, 12, this.value12);
        ParcelWriter.writeString(parcel, 13, this.value13);
        ParcelWriter.writeString(parcel, 14, this.value14);
        ParcelWriter.finishHeader(parcel, beginHeader);
    }
}
