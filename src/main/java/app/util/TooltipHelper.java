package app.util;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import tooltip.TooltipApi26;
import tooltip.TooltipCompatHandler;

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
        // From API 26 the call is handed to TooltipApi26; everything below runs only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TooltipApi26.setTooltipText(view, tooltipText);
        } else {
            if (TooltipCompatHandler.pendingHandler != null
                    && TooltipCompatHandler.pendingHandler.anchor == view) {
                TooltipCompatHandler.setPendingHandler(null);
            }
            // Null or empty text detaches long-click and hover handling from the view; any other
            // text builds a new TooltipCompatHandler for it.
            if (TextUtils.isEmpty(tooltipText)) {
                if (TooltipCompatHandler.activeHandler != null
                        && TooltipCompatHandler.activeHandler.anchor == view) {
                    TooltipCompatHandler.activeHandler.hide();
                }
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            } else {
                new TooltipCompatHandler(view, tooltipText);
            }
        }
    }
}
