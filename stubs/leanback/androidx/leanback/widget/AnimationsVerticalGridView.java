/*
 * Stand-in (not leanback source): leanback 1.0.0's grid views have no
 * setSupportsPredictiveItemAnimations (their layout manager always supports predictive item
 * animations); the app's grid screen turns them off. The app's lb_vertical_grid layout uses this
 * view, so every VerticalGridPresenter grid has the setter.
 */
package androidx.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A VerticalGridView whose predictive item animations can be turned off. Leanback's layout
 * manager always asks for them, so turning them off takes the grid's item animator away (the
 * animator runs them); turning them on again gives it back.
 */
public class AnimationsVerticalGridView extends VerticalGridView {

    private RecyclerView.ItemAnimator removedAnimator;

    public AnimationsVerticalGridView(Context context) {
        super(context);
    }

    public AnimationsVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationsVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSupportsPredictiveItemAnimations(boolean supports) {
        if (!supports && getItemAnimator() != null) {
            removedAnimator = getItemAnimator();
            setItemAnimator(null);
        } else if (supports && getItemAnimator() == null && removedAnimator != null) {
            setItemAnimator(removedAnimator);
            removedAnimator = null;
        }
    }
}
