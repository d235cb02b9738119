// Stand-in for Sentry Android's first-draw helper: runs a callback once after the view's next draw.
package io.sentry.android.core.internal.util;

import android.view.View;
import android.view.ViewTreeObserver;

import io.sentry.android.core.E_2;

public final class f_2 {
    public static void b(View view, Runnable callback, E_2 buildInfo) {
        view.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            private boolean drawn;

            @Override
            public void onDraw() {
                if (drawn) {
                    return;
                }
                drawn = true;
                ViewTreeObserver.OnDrawListener self = this;
                view.post(() -> view.getViewTreeObserver().removeOnDrawListener(self));
                callback.run();
            }
        });
    }
}
