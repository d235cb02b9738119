// Stand-in for an obfuscated library class: parcel.AbstractParcelable under another name.
package J1;

public abstract class a_2 extends parcel.AbstractParcelable {
}
