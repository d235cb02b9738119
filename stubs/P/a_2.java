// Stands in for a camera library's size helpers: the zero size and a size's pixel area.
package P;

import android.util.Size;

public final class a_2 {
    public static final Size a = new Size(0, 0);

    public static int a(Size size) {
        return size.getWidth() * size.getHeight();
    }
}
