/*
 * Computes the scrollbar extent, offset and range for a list from its first and last visible
 * children, each method returning 0 when there are no children, no items or a missing child view.
 * Without smooth scrolling the values are item counts; with it they are pixel estimates that
 * assume every item has the average size of the laid-out ones.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrollbar extent, offset and range calculations for a list layout.
 */
public abstract class RecyclerViewMeasureUtils {

    public static int computeExtent(
            RecyclerView.State state,
            OrientationHelper helper,
            View firstChild,
            View lastChild,
            RecyclerView.LayoutManager layoutManager,
            boolean smoothScrollingEnabled) {
        if (layoutManager.getChildCount() == 0
                || state.getItemCount() == 0
                || firstChild == null
                || lastChild == null) {
            return 0;
        }
        if (!smoothScrollingEnabled) {
            // Counts items from first to last inclusive, in either order: positions 5 and 9 give
            // 5.
            return Math.abs(
                    layoutManager.getPosition(firstChild)
                            - layoutManager.getPosition(lastChild))
                    + 1;
        }

        final int extend = helper.getDecoratedEnd(lastChild) - helper.getDecoratedStart(firstChild);
        // The pixel span between the two children is capped at the helper's total space.
        return Math.min(helper.getTotalSpace(), extend);
    }

    public static int computeScrollOffset(
            RecyclerView.State state,
            OrientationHelper helper,
            View firstChild,
            View lastChild,
            RecyclerView.LayoutManager layoutManager,
            boolean smoothScrollingEnabled,
            boolean reverseLayout) {
        if (layoutManager.getChildCount() == 0
                || state.getItemCount() == 0
                || firstChild == null
                || lastChild == null) {
            return 0;
        }

        final int minPosition =
                Math.min(
                        layoutManager.getPosition(firstChild), layoutManager.getPosition(lastChild));
        final int maxPosition =
                Math.max(
                        layoutManager.getPosition(firstChild), layoutManager.getPosition(lastChild));
        // Items before the visible ones: in normal order the smaller position; reversed, the items
        // after the larger one, so 50 items with maximum position 44 give 5.
        final int itemsBefore =
                reverseLayout
                        ? Math.max(0, state.getItemCount() - maxPosition - 1)
                        : Math.max(0, minPosition);
        if (!smoothScrollingEnabled) {
            return itemsBefore;
        }
        final int laidOutArea =
                Math.abs(
                        helper.getDecoratedEnd(lastChild) - helper.getDecoratedStart(firstChild));
        final int laidOutRange =
                Math.abs(
                        layoutManager.getPosition(firstChild)
                                - layoutManager.getPosition(lastChild))
                        + 1;
        // Example: 500 pixels over 5 items gives 100 per item; 10 items before gives 1000, plus 30
        // when the first child starts 30 pixels above the start padding, for 1030.
        return Math.round(
                itemsBefore * (laidOutArea / (float) laidOutRange)
                        + (helper.getStartAfterPadding()
                        - helper.getDecoratedStart(firstChild)));
    }

    public static int computeScrollExtent(
            RecyclerView.State state,
            OrientationHelper helper,
            View firstChild,
            View lastChild,
            RecyclerView.LayoutManager layoutManager,
            boolean smoothScrollingEnabled) {
        if (layoutManager.getChildCount() == 0
                || state.getItemCount() == 0
                || firstChild == null
                || lastChild == null) {
            return 0;
        }

        if (!smoothScrollingEnabled) {
            return state.getItemCount();
        }
        final int laidOutArea =
                helper.getDecoratedEnd(lastChild) - helper.getDecoratedStart(firstChild);
        final int laidOutRange =
                Math.abs(
                        layoutManager.getPosition(firstChild)
                                - layoutManager.getPosition(lastChild))
                        + 1;
        // Estimates the total length as average item size times item count, so 500 pixels over 5
        // items with 50 items gives 5000; the cast truncates any fraction.
        return (int) ((float) laidOutArea / laidOutRange * state.getItemCount());
    }
}
