// Stands in for the compat library's API 26+ tooltip call: the platform's own tooltip text.
package tooltip;

import android.view.View;

public final class TooltipApi26 {
    public static void setTooltipText(View view, CharSequence tooltipText) {
        view.setTooltipText(tooltipText);
    }
}
