package app.util;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

/**
 * Sets tooltip text on a view, using a tooltip handler below API level 26.
 */
public abstract class TooltipHelper {

    /**
     * Sets the tooltip text for a view
     *
     * @param view the view to set the tooltip text for
     * @param tooltipText the tooltip text
     */
    public static void setTooltipText(View view, CharSequence tooltipText) {
        // From API 26 the call is handed to F0_2; everything below runs only on older versions.
        if (Build.VERSION.SDK_INT >= 26) {
            o.F0_2.a(view, tooltipText);
        } else {
            if (o.H0_2.a0 != null
                    && o.H0_2.a0.Q == view) {
                o.H0_2.b(null);
            }
            // Null or empty text detaches long-click and hover handling from the view; any other
            // text builds a new H0_2 for it.
            if (TextUtils.isEmpty(tooltipText)) {
                if (o.H0_2.b0 != null
                        && o.H0_2.b0.Q == view) {
                    o.H0_2.b0.a();
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            } else {
                new o.H0_2(view, tooltipText);
            }
        }
    }
}
