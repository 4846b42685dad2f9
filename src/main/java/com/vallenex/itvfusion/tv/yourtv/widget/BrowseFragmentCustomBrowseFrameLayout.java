package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.BrowseFrameLayout;

/**
 * The browse screen's frame, whose owner may veto or change where a D-pad move takes the focus.
 */
public class BrowseFragmentCustomBrowseFrameLayout extends BrowseFrameLayout {

    /**
     * Checks the result of each focus search.
     */
    public interface Callbacks {
        /**
         * @param searchedFocusedView where the focus would go.
         * @return the view to focus, or null to keep the focus where it is.
         */
        View verifyFocusSearch(View focused, int direction, View searchedFocusedView);
    }

    private Callbacks callbacks;

    public BrowseFragmentCustomBrowseFrameLayout(Context context) {
        super(context);
    }

    public BrowseFragmentCustomBrowseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowseFragmentCustomBrowseFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View result = super.focusSearch(focused, direction);
        return callbacks != null ? callbacks.verifyFocusSearch(focused, direction, result) : result;
    }
}
