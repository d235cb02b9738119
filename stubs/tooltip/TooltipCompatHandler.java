// Stands in for the compat library's tooltip handler below API 26: it attaches itself to the
// anchor view; a long click shows the tooltip (activeHandler is the shown handler, pendingHandler
// the pending one).
package tooltip;

import android.view.MotionEvent;
import android.view.View;

public final class TooltipCompatHandler implements View.OnLongClickListener, View.OnHoverListener {
    public static TooltipCompatHandler pendingHandler;
    public static TooltipCompatHandler activeHandler;

    public final View anchor;
    public final CharSequence tooltipText;

    public TooltipCompatHandler(View anchor, CharSequence tooltipText) {
        this.anchor = anchor;
        this.tooltipText = tooltipText;
        anchor.setOnLongClickListener(this);
        anchor.setOnHoverListener(this);
    }

    public static void setPendingHandler(TooltipCompatHandler handler) {
        pendingHandler = handler;
    }

    /** Hides this handler's tooltip. */
    public void hide() {
        if (activeHandler == this) {
            activeHandler = null;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        activeHandler = this;
        return true;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        return false;
    }
}
