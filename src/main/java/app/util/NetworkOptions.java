/*
 * Immutable value holding a port range, MTU, timeout, retry count, interval, an enabled flag and a
 * name, written to an Android Parcel through ParcelWriter under numbered field ids. RouteConfig
 * embeds two of these as its primary and secondary options. The constructor stores every value as
 * given, with no range or null checks.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;
import parcel.AbstractParcelable;

public final class NetworkOptions extends AbstractParcelable {
    public static final Parcelable.Creator<NetworkOptions> CREATOR = new ParcelableCreator(16);
    public final int interval;
    public final int maxPort;
    public final int minPort;
    public final int mtu;
    public final String name;
    public final boolean enabled;
    public final int retries;
    public final int timeout;

    public NetworkOptions(int minPort, int maxPort, int mtu, int timeout, int retries, int interval, boolean enabled, String name) {
        this.minPort = minPort;
        this.maxPort = maxPort;
        this.mtu = mtu;
        this.timeout = timeout;
        this.retries = retries;
        this.interval = interval;
        this.enabled = enabled;
        this.name = name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written under ids 1 to 8 in constructor order, and each int is preceded by
        // its own header. enabled is encoded as 1 or 0, and name goes through writeString.
        // finishObjectHeader closes the header opened here, so every field write must stay between
        // the two calls.
        int header = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.minPort);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.maxPort);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.mtu);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.timeout);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.retries);
        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeInt(this.interval);
        ParcelWriter.writeHeader(parcel, 7, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeString(parcel, 8, this.name);
        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
