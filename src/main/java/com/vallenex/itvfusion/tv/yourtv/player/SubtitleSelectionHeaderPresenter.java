/*
 * Binds Track objects to fixed-width focusable rows, each with a text label and a leading circle
 * icon in one of three states: default, active, or active and focused. On each bind, the row whose
 * getArrIndex matches the selected track is marked active and every other row is reset. Focus
 * changes on the label then switch an active row between the focused and active icons, and an
 * inactive row to the default icon. The three drawables are loaded once and shared by every row.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.playback.Track;
import com.vallenex.itvfusion.tv.yourtv.R;

public class SubtitleSelectionHeaderPresenter extends Presenter {

    private static final String TAG = SubtitleSelectionHeaderPresenter.class.getSimpleName();
    private Track mSelectedTrack;
    private final int iconWidth;
    private final int iconHeight;
    private final int compoundDrawablePadding;
    private Drawable drawableDefault;
    private Drawable drawableActive;
    private Drawable drawableActiveAndFocused;
    private float mWidth;

    SubtitleSelectionHeaderPresenter(Context context, float width) {
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.subtitle_header_item_icon_width);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.subtitle_header_item_icon_height);
        compoundDrawablePadding = context.getResources().getDimensionPixelSize(R.dimen.header_item_compound_drawable_padding);
        drawableDefault = context.getDrawable(R.drawable.circle_shape_transparent);
        drawableActive = context.getDrawable(R.drawable.circle_shape_white);
        drawableActiveAndFocused = context.getDrawable(R.drawable.circle_shape_colored);
        mWidth = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subtitle_cc_selection_item, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The inflated row width is replaced with the width passed in, truncated to int, so rows
        // fill the picker's container.
        params.width = (int) mWidth;
        view.setLayoutParams(params);
        view.setFocusable(true);
        return new SubtitlesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof Track) {
            Track track = (Track) item;
            // getName returns an int used with setText(int), which resolves a string resource; -1
            // falls back to the track's language name.
            if (track.getName() != -1) {
                ((SubtitlesViewHolder) viewHolder).subtitleSelectionButton.setText(track.getName());
            } else {
                ((SubtitlesViewHolder) viewHolder).subtitleSelectionButton.setText(track.getLanguageName());
            }
        }
        // Rows are matched by arrIndex rather than by identity. Every bind sets both the active
        // flag and the icon, so a recycled holder does not keep the state of its previous row.
        if (mSelectedTrack != null && ((Track) item).getArrIndex() == mSelectedTrack.getArrIndex()) {
            SubtitlesViewHolder subtitlesViewHolder = (SubtitlesViewHolder) viewHolder;
            subtitlesViewHolder.setActive(true);
            subtitlesViewHolder.setHeaderSelected();
        } else {
            ((SubtitlesViewHolder) viewHolder).setActive(false);
            ((SubtitlesViewHolder) viewHolder).setHeaderDefault();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public void setSelected(Track selectedTrack) {
        mSelectedTrack = selectedTrack;
    }

    public class SubtitlesViewHolder extends ViewHolder implements View.OnFocusChangeListener {

        TextView subtitleSelectionButton;
        View parentView;
        /**
         * Kept per holder. Bind sets it, and the fragment's click and selection listeners also set
         * it to true.
         */
        private boolean isActive;

        SubtitlesViewHolder(View parentView) {
            super(parentView);
            this.parentView = parentView;
            subtitleSelectionButton = parentView.findViewById(R.id.subtitle_cc_selection_button);
            subtitleSelectionButton.setOnFocusChangeListener(this);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focused and active gives the colored icon, active without focus gives the white
            // icon, and any inactive row gets the transparent one.
            if (hasFocus && isActive) {
                setHeaderFocused();
            } else if (!hasFocus && isActive) {
                setHeaderSelected();
            } else {
                setHeaderDefault();
            }
        }

        public void setHeaderSelected() {
            setDrawable(drawableActive);
        }

        public void setHeaderFocused() {
            setDrawable(drawableActiveAndFocused);
        }

        public void setHeaderDefault() {
            setDrawable(drawableDefault);
        }

        private void setDrawable(Drawable drawable) {
            // setCompoundDrawablesRelative uses the drawable's current bounds, so they are set
            // first. Because one drawable instance is shared by all rows, every row gets the same
            // fixed size.
            drawable.setBounds(0, 0, iconWidth, iconHeight);
            subtitleSelectionButton.setCompoundDrawablesRelative(drawable, null, null, null);
            subtitleSelectionButton.setCompoundDrawablePadding(compoundDrawablePadding);
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }
    }
}
