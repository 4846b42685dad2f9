package com.vallenex.itvfusion.tv.yourtv.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

/**
 * A presenter that shows nothing: an empty, zero-sized view. Used where leanback asks for a
 * presenter (for example the playback row's description) and the app shows that part elsewhere.
 */
public class EmptyPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        view.setVisibility(View.GONE);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Nothing is shown, so there is nothing to bind.
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Nothing was bound.
    }
}
