/*
 * Chooses between two card presenters for recording items. An item with exactly one rec child gets
 * a single-recording card. Every other count, including zero, gets a series card. Both cards use
 * RecordingVH: they set the title and ask the data manager to load a thumbnail into the poster.
 * They differ in layout, thumbnail size and the boolean passed to putThumbnail. Unbinding clears
 * the title and image so a recycled card shows nothing stale.
 */
package com.vallenex.itvfusion.tv.yourtv.recordings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.vallenex.android.AbsDataManager;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.UIRecItem;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * This presenter renders the recordings.
 */
public class RecordingsPresenter extends PresenterSelector {
    /**
     * Index 0 holds the single presenter and index 1 the series presenter. getPresenter relies on
     * this order, and getPresenters returns this same array.
     */
    private final Presenter[] mPresenters;

    public RecordingsPresenter(AbsDataManager manager) {
        mPresenters = new Presenter[2];
        mPresenters[0] = new SinglePresenter(manager);
        mPresenters[1] = new SeriesPresenter(manager);
    }

    @Override
    public Presenter[] getPresenters() {
        return mPresenters;
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Items must implement UIRecItem, and getRecChildren() must not return null. Example: 1
        // child selects the single card, while 0 or 3 children select the series card.
        UIRecItem movie = (UIRecItem) item;
        if (movie.getRecChildren().size() == 1) {
            return mPresenters[0];
        }
        else {
            return mPresenters[1];
        }
    }

    private static class RecordingVH extends Presenter.ViewHolder {
        private final ImageView mPoster;
        private final TextView mTitle;

        /**
         * Both card layouts must contain the poster and title ids for the binding below to work.
         */
        public RecordingVH(View view) {
            super(view);
            mPoster = (ImageView) view.findViewById(R.id.poster);
            mTitle = (TextView) view.findViewById(R.id.title);
        }
    }

    private static class SinglePresenter extends Presenter {
        private final AbsDataManager manager;

        private SinglePresenter(AbsDataManager manager) {
            this.manager = manager;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.single_item, parent, false);
            // The card must be focusable for D-pad navigation to select it.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(parent.getResources().getColor(R.color.card_background));
            return new RecordingVH(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            RecordingVH holder = (RecordingVH) viewHolder;
            // The same item is also cast to CommonInfo, so recording items must implement both
            // interfaces.
            final CommonInfo common = (CommonInfo) item;
            holder.mTitle.setText(common.getTitle());
            // Single cards request a 320 by 400 browse thumbnail with the flag false, while series
            // cards use 400 by 400 with the flag true.
            manager.putThumbnail(common, ImageUsage.BROWSE, 320, 400, false, holder.mPoster);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder ViewHolder) {
            RecordingVH holder = (RecordingVH) ViewHolder;
            holder.mTitle.setText("");
            holder.mPoster.setImageDrawable(null);
        }
    }

    private static class SeriesPresenter extends Presenter {
        private final AbsDataManager manager;

        private SeriesPresenter(AbsDataManager manager) {
            this.manager = manager;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.season_item, parent, false);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(parent.getResources().getColor(R.color.card_background));
            return new RecordingVH(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            RecordingVH holder = (RecordingVH) viewHolder;
            final CommonInfo common = (CommonInfo) item;
            holder.mTitle.setText(common.getTitle());
            // Same binding as the single card, except for the square 400 by 400 size and the true
            // flag.
            manager.putThumbnail(common, ImageUsage.BROWSE, 400, 400, true, holder.mPoster);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder ViewHolder) {
            RecordingVH holder = (RecordingVH) ViewHolder;
            // Clearing the image as well as the text keeps a recycled view from briefly showing
            // the previous item's poster before the next thumbnail loads.
            holder.mTitle.setText("");
            holder.mPoster.setImageDrawable(null);
        }
    }
}
