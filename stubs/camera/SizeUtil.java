// Stands in for a camera library's size helper: a size's pixel area.
package camera;

import android.util.Size;

public final class SizeUtil {
    public static int getArea(Size size) {
        return size.getWidth() * size.getHeight();
    }
}
