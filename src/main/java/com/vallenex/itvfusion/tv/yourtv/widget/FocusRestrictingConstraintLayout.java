/*
 * Focus search is filtered so that a candidate outside this layout's subtree is swapped for the
 * view that already has focus. isInside decides this by walking the candidate's parent chain up to
 * the root, looking for this layout.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A constraint layout that keeps the focus inside itself: a D-pad move that would leave it
 * keeps the focus where it is.
 */
public class FocusRestrictingConstraintLayout extends ConstraintLayout {

    public FocusRestrictingConstraintLayout(Context context) {
        super(context);
    }

    public FocusRestrictingConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusRestrictingConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        // A null result, meaning no candidate anywhere, is returned as is. The caller sees no move
        // instead of getting the focused view back.
        return next == null || isInside(next) ? next : focused;
    }

    private boolean isInside(View view) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == this) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
