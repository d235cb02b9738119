// Stands in for the compat library's API 26+ tooltip call: the platform's own tooltip text.
package o;

import android.view.View;

public final class F0_2 {
    public static void a(View view, CharSequence tooltipText) {
        view.setTooltipText(tooltipText);
    }
}
