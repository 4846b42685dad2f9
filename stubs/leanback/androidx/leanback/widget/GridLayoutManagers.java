/*
 * Stand-in (not leanback source): lets the app reach members of leanback 1.0.0's package-private
 * GridLayoutManager, which the app's files used as if it were public.
 */
package androidx.leanback.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls on the layout manager of a leanback grid view (which is a GridLayoutManager).
 */
public final class GridLayoutManagers {

    private GridLayoutManagers() {
    }

    /**
     * Lets focus leave the grid through its front and / or its end.
     */
    public static void setFocusOutAllowed(RecyclerView.LayoutManager layoutManager, boolean throughFront, boolean throughEnd) {
        ((GridLayoutManager) layoutManager).setFocusOutAllowed(throughFront, throughEnd);
    }

    /**
     * With true the grid no longer scrolls (focus still moves between the laid-out items).
     */
    public static void setDisableScrolling(RecyclerView.LayoutManager layoutManager, boolean disable) {
        ((GridLayoutManager) layoutManager).setScrollEnabled(!disable);
    }

    /**
     * Moves where the grid lays out its first row by marginTop pixels (negative values move it up,
     * for example under a title the grid was placed below).
     */
    public static void setMarginTop(BaseGridView gridView, int marginTop) {
        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop() + marginTop,
                gridView.getPaddingRight(), gridView.getPaddingBottom());
        gridView.setClipToPadding(false);
    }
}
