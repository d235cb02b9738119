// Stands in for the compat library's tooltip handler below API 26: it attaches itself to the
// anchor view; a long click shows the tooltip (b0 is the shown handler, a0 the pending one).
package o;

import android.view.MotionEvent;
import android.view.View;

public final class H0_2 implements View.OnLongClickListener, View.OnHoverListener {
    public static H0_2 a0;
    public static H0_2 b0;

    public final View Q;
    public final CharSequence R;

    public H0_2(View anchor, CharSequence tooltipText) {
        Q = anchor;
        R = tooltipText;
        anchor.setOnLongClickListener(this);
        anchor.setOnHoverListener(this);
    }

    /** Sets the pending handler. */
    public static void b(H0_2 handler) {
        a0 = handler;
    }

    /** Hides this handler's tooltip. */
    public void a() {
        if (b0 == this) {
            b0 = null;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        b0 = this;
        return true;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        return false;
    }
}
