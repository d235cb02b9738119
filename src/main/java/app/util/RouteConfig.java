/*
 * Immutable route description holding a tag, host, domain, path and protocol strings plus primary
 * and secondary NetworkOptions. It is written to an Android Parcel with numbered field ids. The
 * constructor stores every reference as given and does no null checks.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.AbstractParcelable;

public final class RouteConfig extends AbstractParcelable {
    public static final Parcelable.Creator<RouteConfig> CREATOR = new ParcelableCreator(17);
    public final String domain;
    public final String host;
    public final String path;
    public final NetworkOptions primary;
    public final String protocol;
    public final NetworkOptions secondary;
    public final String tag;

    public RouteConfig(String tag, String host, String domain, String path, String protocol, NetworkOptions primary, NetworkOptions secondary) {
        this.tag = tag;
        this.host = host;
        this.domain = domain;
        this.path = path;
        this.protocol = protocol;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.tag);
        ParcelWriter.writeString(parcel, 2, this.host);
        ParcelWriter.writeString(parcel, 3, this.domain);
        ParcelWriter.writeString(parcel, 4, this.path);
        ParcelWriter.writeString(parcel, 5, this.protocol);
        // The nested options are written through writeParcelable with the same flags, so their own
        // writeToParcel output is embedded under ids 6 and 7 inside this object's header.
        ParcelWriter.writeParcelable(parcel, 6, this.primary, flags);
        ParcelWriter.writeParcelable(parcel, 7, this.secondary, flags);
        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
