package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenex.itvfusion.tv.yourtv.databinding.ViewInappPipControlsBinding;

/**
 * The buttons shown over the in-app picture-in-picture window: back to full screen, put the app
 * in the background, stop. The owner is told of each click and of each show / hide.
 */
public class InappPipControlsView extends LinearLayout {

    /**
     * Owner of the controls.
     */
    public interface Callbacks {
        /**
         * @param view the clicked button (its id names the action).
         */
        void onInappPipControlClicked(View view);

        void onVisibilityChanged(boolean isShown);
    }

    private ViewInappPipControlsBinding binding;
    private Callbacks callbacks;

    public InappPipControlsView(Context context) {
        super(context);
        init();
    }

    public InappPipControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        binding = ViewInappPipControlsBinding.inflate(LayoutInflater.from(getContext()), this);
        OnClickListener onClick = v -> {
            if (callbacks != null) {
                callbacks.onInappPipControlClicked(v);
            }
        };
        binding.inappPipActionMaximize.setOnClickListener(onClick);
        binding.inappPipActionPutBackground.setOnClickListener(onClick);
        binding.inappPipActionStop.setOnClickListener(onClick);
        setVisibility(GONE);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows or hides the controls and tells the owner when that changes.
     */
    public void changeVisibility(boolean show) {
        if (show == isShowing()) {
            return;
        }
        setVisibility(show ? VISIBLE : GONE);
        if (callbacks != null) {
            callbacks.onVisibilityChanged(show);
        }
    }

    /**
     * The focus goes to the full-screen button.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return binding.inappPipActionMaximize.requestFocus() || super.requestFocus(direction, previouslyFocusedRect);
    }
}
