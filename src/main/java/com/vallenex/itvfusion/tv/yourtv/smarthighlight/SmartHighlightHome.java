/*
 * Call setSmartHighlightData before the fragment's view is made, because onCreateView reads the
 * programme and highlight list once to build the screen. onCreateView sets the title line and puts
 * a FrameLayout below it. It then drives a ListRowPresenter by hand: it creates and binds the
 * row's view holder over a CustomObjectAdapter whose cards HighlightPresenter draws, fills the
 * adapter and adds the row view. A card click reaches playHighlight through the row's click
 * listener. onResume moves focus back onto the row.
 */
package com.vallenex.itvfusion.tv.yourtv.smarthighlight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightData;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.itvfusion.tv.yourtv.CustomObjectAdapter;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Smart Highlights screen of one programme: its title over a row of the highlights cut from
 * it (poster, title, length), in the order they aired. Clicking a highlight plays it as catch-up;
 * this screen stays behind the player, so a failed highlight comes back here.
 */
public class SmartHighlightHome extends Fragment {
    private static final String TAG = "SmartHighlightHome";

    /**
     * Null until setSmartHighlightData runs; onCreateView hands it to PlaybackUtils.getTitle for
     * the heading.
     */
    private CommonInfo mProgram;
    /**
     * Starts empty, so if no data was ever set, onCreateView shows the no-highlights heading over
     * an empty row.
     */
    private List<ItvSmartHighlightObject> mHighlights = new ArrayList<>();

    /**
     * Kept in fields so onResume can reach the row's view and give it focus.
     */
    private ListRowPresenter mRowPresenter;
    private Presenter.ViewHolder mRowViewHolder;

    /**
     * The programme and its highlights; call before the fragment is shown.
     */
    public void setSmartHighlightData(CommonInfo program, ItvSmartHighlightData data) {
        mProgram = program;
        // The list is copied into a new ArrayList; null data gives an empty list, which leads to
        // the no-highlights heading.
        mHighlights = data != null ? new ArrayList<>(data.getHighlights()) : new ArrayList<>();
        ItvLog.d(TAG, "SmartHighlight Live: %d highlights for %s", mHighlights.size(), program);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.smart_highlight_layout, container, false);
        TextView title = root.findViewById(R.id.sh_app_title);
        // With no highlights the heading becomes the smart_highlight_no_highlights string with the
        // programme title filled in; otherwise it is just the title.
        title.setText(mHighlights.isEmpty()
                ? getString(R.string.smart_highlight_no_highlights, PlaybackUtils.getTitle(mProgram))
                : PlaybackUtils.getTitle(mProgram));

        // The row's container is built in code and constrained below the title, full width, as
        // tall as the row.
        FrameLayout rowContainer = new FrameLayout(getActivity());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topToBottom = title.getId();
        params.startToStart = root.getId();
        params.endToEnd = root.getId();
        rowContainer.setLayoutParams(params);

        // The row presenter is driven by hand: its view holder is created, bound and added here.
        mRowPresenter = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, false);
        // No card shadows; the select effect dims or brightens the row as it gains or loses
        // selection.
        mRowPresenter.setShadowEnabled(false);
        mRowPresenter.setSelectEffectEnabled(true);
        mRowViewHolder = mRowPresenter.onCreateViewHolder(rowContainer);
        CustomObjectAdapter adapter = new CustomObjectAdapter(new HighlightPresenter());
        // The row has no header, so only the cards show.
        mRowPresenter.onBindViewHolder(mRowViewHolder, new ListRow(null, adapter));
        // The cast holds because the adapter only ever receives items of mHighlights.
        mRowPresenter.getRowViewHolder(mRowViewHolder).setOnItemViewClickedListener(
                (itemViewHolder, item, rowViewHolder, row) -> playHighlight((ItvSmartHighlightObject) item));
        // Filled after binding, so the bound row shows the highlights in list order.
        adapter.replaceAll(mHighlights);
        rowContainer.addView(mRowViewHolder.view);
        root.addView(rowContainer);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsEventListenerImpl.screenPresented("SmartHighlights");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only if the view was never made; otherwise each resume, including coming back from
        // the player, puts focus on the row.
        if (mRowViewHolder != null) {
            mRowViewHolder.view.requestFocus();
        }
    }

    private void playHighlight(ItvSmartHighlightObject highlight) {
        ItvLog.d(TAG, "SmartHighlight Live: play " + highlight);
        // Plays from position 0 in catch-up mode through SingleActivity.
        SingleActivity.startPlayback(getActivity(), highlight, 0, PlayMode.CUTV);
    }

    /**
     * "m:ss", e.g. 95 s gives "1:35".
     */
    private static String formatLength(int seconds) {
        // Negative lengths are clamped, so -5 gives "0:00"; minutes are not wrapped into hours, so
        // 3600 s gives "60:00".
        int s = Math.max(0, seconds);
        return String.format(Locale.getDefault(), "%d:%02d", s / 60, s % 60);
    }

    /**
     * One highlight card (layout smart_highlight_plays_item).
     */
    static class HighlightPresenter extends Presenter {

        /**
         * Caches the card's poster, title and length views so binding needs no lookups.
         */
        static class HighlightVH extends Presenter.ViewHolder {
            final ImageView poster;
            final TextView title;
            final TextView duration;

            HighlightVH(View view) {
                super(view);
                poster = view.findViewById(R.id.posterimage);
                title = view.findViewById(R.id.titlebottom);
                duration = view.findViewById(R.id.durationbottom);
            }
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smart_highlight_plays_item, parent, false);
            // Cards must be focusable for the row to move focus and its zoom highlight onto them.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            return new HighlightVH(view);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            HighlightVH vh = (HighlightVH) viewHolder;
            ItvSmartHighlightObject highlight = (ItvSmartHighlightObject) item;
            vh.title.setText(PlaybackUtils.getTitle(highlight));
            vh.duration.setText(formatLength(highlight.getDuration()));
            // Cleared first so a reused card does not show the previous highlight's poster while
            // the new image loads.
            vh.poster.setImageDrawable(null);
            // The image is requested at the poster size from the dimension resources, as a browse
            // image of this highlight.
            int width = vh.view.getResources().getDimensionPixelSize(R.dimen.smart_highlight_poster_width);
            int height = vh.view.getResources().getDimensionPixelSize(R.dimen.smart_highlight_poster_height);
            ImageRequest request = new ImageRequest.Builder(ItvSession.getInstance().getEdgeManager(), width, height)
                    .setCommonInfo(highlight)
                    .setImageUsage(ImageUsage.BROWSE)
                    .setImageView(vh.poster)
                    .build();
            ItvSession.getInstance().getImageManager().displayImage(request);
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            HighlightVH vh = (HighlightVH) viewHolder;
            // Emptied on unbind so a reused card starts blank.
            vh.poster.setImageDrawable(null);
            vh.title.setText("");
            vh.duration.setText("");
        }
    }
}
