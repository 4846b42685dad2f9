package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.PresenterSwitcher;

import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.utils.ItvLog;

/**
 * Shows the hover card (footer) of a superhero row for the selected card: the card view is added
 * to the row view, bound to the selected item and the stripe it belongs to, and placed so that it
 * starts at the selected card's start edge (kept inside the row).
 */
public class HorizontalHoverCardSwitcher extends PresenterSwitcher {
    private static final String TAG = "HorizontalHoverCardSwitcher";

    private final Rect childRect = new Rect();
    private PresenterSelector presenterSelector;
    private View selectedChild;

    /**
     * Sets the row view that holds the hover card and the presenters of the card. Calling it again
     * with the same row view and presenters keeps the card that is shown.
     */
    @Override
    public void init(ViewGroup parent, PresenterSelector selector) {
        if (parent == getParentViewGroup() && selector == presenterSelector) {
            return;
        }
        presenterSelector = selector;
        super.init(parent, selector);
    }

    /**
     * Shows the hover card for the item of the given child of the row's grid.
     */
    public void select(HorizontalGridView gridView, View childView, Object item, Stripe stripe) {
        if (presenterSelector instanceof SuperheroHoverPresenter) {
            ((SuperheroHoverPresenter) presenterSelector).setStripe(stripe);
        }
        selectedChild = childView;
        ItvLog.v(TAG, "select() (item: %s) (grid: %s)", item, gridView);
        select(item);
    }

    @Override
    public void unselect() {
        selectedChild = null;
        super.unselect();
    }

    @Override
    protected void insertView(View view) {
        getParentViewGroup().addView(view);
    }

    @Override
    protected void onViewSelected(View view) {
        ViewGroup parent = getParentViewGroup();
        if (selectedChild == null || parent == null || selectedChild.getParent() == null) {
            return;
        }
        // Start edge of the selected card in the row view's coordinates.
        selectedChild.getDrawingRect(childRect);
        parent.offsetDescendantRectToMyCoords(selectedChild, childRect);
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int start = rtl ? parent.getWidth() - childRect.right : childRect.left;
        // The card stays inside the row: it never starts past the point where its width still
        // fits.
        int maxStart = parent.getWidth() - view.getWidth();
        if (view.getWidth() > 0 && start > maxStart) {
            start = maxStart;
        }
        start = Math.max(0, start);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            if (margins.getMarginStart() != start) {
                margins.setMarginStart(start);
                view.setLayoutParams(margins);
            }
        }
    }
}
