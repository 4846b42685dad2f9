/*
 * Shows a single-column leanback grid of Track options for choosing an audio or subtitle track,
 * and reports a click on a row that is not yet active to the listener, together with the chooser
 * type. newInstance stores the state in fields. onCreate sizes the container to 48% of the screen
 * width, and onCreateView builds the grid, its presenters and listeners, loads the tracks and
 * marks options[selected] as the presenter's selected track. Audio tracks pass through
 * PlaybackUtils.renameTracksIfRequired before display. The focus search listener keeps D-pad focus
 * inside the picker.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.FocusFinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.playback.Track;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.itvfusion.tv.yourtv.CustomObjectAdapter;
import com.vallenex.itvfusion.tv.yourtv.GuidanceContainerFragment;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public class SubtitleSelectFragment extends Fragment {

    public static final String TAG = SubtitleSelectFragment.class.getSimpleName();
    public static final int AUDIO_CHOOSER = 1;
    public static final int SUBTITLE_CHOOSER = 2;
    /**
     * Passed to setWindowAlignmentOffsetPercent, so the focused row aligns at 55% together with
     * WINDOW_ALIGN_HIGH_EDGE.
     */
    private static final float OFFSET = 55.0f;
    private CustomObjectAdapter mCustomSubtitlesAdapter;
    private BrowseFrameLayout subtitleOptions;
    private VerticalGridPresenter mSubtitlesGridPresenter;
    private SubtitleSelectionHeaderPresenter mSubtitlesPresenter;
    private ArrayObjectAdapter mRowsAdapter;
    private VerticalGridPresenter.ViewHolder subtitlesViewHolder;
    private FrameLayout.LayoutParams params;
    private BaseSelectionFragment.TrackSelectedListener listener;
    private Track[] options;
    /**
     * Used both as an index into options and as the value compared with each track's getArrIndex()
     * in the selection listener.
     */
    private int selected;
    private int chooserType;
    /**
     * Width in pixels, 48% of the display width. It is shared by the layout params and the header
     * presenter so that rows match the container.
     */
    private int subtitlesContainerWidth;

    /**
     * State is set on fields rather than arguments, so a picker the system recreates closes.
     * selected must be a valid index into options, because onCreateView reads options[selected].
     */
    public static SubtitleSelectFragment newInstance(Track[] options, int selected,
                                                     BaseSelectionFragment.TrackSelectedListener listener,
                                                     @ChooserType int chooserType) {
        SubtitleSelectFragment fragment = new SubtitleSelectFragment();
        fragment.options = options;
        fragment.selected = selected;
        fragment.listener = listener;
        fragment.chooserType = chooserType;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (options == null) {
            // Recreated by the system: the tracks and the listener were not kept, so the picker
            // closes and shows no view.
            requireActivity().getSupportFragmentManager().popBackStack(GuidanceContainerFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Example: a 1920 px wide display gives 1920 × 0.48 = 921.6, which is truncated to 921 px.
        // This still runs after the back stack pop above.
        subtitlesContainerWidth = (int) (getScreenWidth() * 0.48);
        params = new FrameLayout.LayoutParams(subtitlesContainerWidth, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private float getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Relies on getActivity() being attached, which holds during onCreate.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // Takes focus on resume so that D-pad input lands in the picker.
            view.requestFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (options == null) {
            // Returns no view when recreated without state, matching the pop in onCreate.
            return null;
        }
        subtitleOptions = (BrowseFrameLayout) inflater.inflate(R.layout.subtitle_select_layout, container, false);

        subtitleOptions.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                final View nextFocus = FocusFinder.getInstance()
                    .findNextFocus(subtitleOptions, focused, direction);
                if (nextFocus != null) {
                    return nextFocus;
                } else {
                    // When FocusFinder finds nothing in that direction, focus stays on the current
                    // view instead of leaving the picker at its edges.
                    return focused;
                }
            }
        });

        // params is a single object shared by the container, the grid view and onViewCreated, so
        // this bottom margin applies to all of them.
        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.vod_series_layout_padding_bottom));
        subtitleOptions.setLayoutParams(params);

        // Creates a presenter with no focus zoom and no focus dimming; one column makes it a
        // vertical list.
        mSubtitlesGridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false);
        mSubtitlesGridPresenter.setNumberOfColumns(1);
        mSubtitlesGridPresenter.setShadowEnabled(false);
        mSubtitlesGridPresenter.enableChildRoundedCorners(false);

        // The grid's view holder is created and bound by hand, and its view is added to the
        // inflated container below.
        subtitlesViewHolder = mSubtitlesGridPresenter.onCreateViewHolder(subtitleOptions);

        subtitlesViewHolder.getGridView().setLayoutParams(params);
        subtitlesViewHolder.getGridView().setPadding(0, 0, 0, 0);
        subtitlesViewHolder.getGridView().setWindowAlignmentOffsetPercent(OFFSET);
        subtitlesViewHolder.getGridView().setWindowAlignment(VerticalGridView.WINDOW_ALIGN_HIGH_EDGE);
        subtitlesViewHolder.getGridView().setVerticalSpacing(10);

        subtitleOptions.addView(subtitlesViewHolder.view);
        mSubtitlesPresenter = new SubtitleSelectionHeaderPresenter(getActivity(), subtitlesContainerWidth);

        mCustomSubtitlesAdapter = new CustomObjectAdapter(mSubtitlesPresenter);
        // The empty adapter is bound first; loadData fills it later through replaceAll.
        mSubtitlesGridPresenter.onBindViewHolder(subtitlesViewHolder, mCustomSubtitlesAdapter);
        mSubtitlesGridPresenter.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                SubtitleSelectionHeaderPresenter.SubtitlesViewHolder subtitlesViewHolder = (SubtitleSelectionHeaderPresenter.SubtitlesViewHolder) itemViewHolder;
                // Clicking the row that is already active only logs. Otherwise the row shows the
                // focused active icon and the listener receives the track and the chooser type.
                if (!subtitlesViewHolder.isActive()) {
                    subtitlesViewHolder.setHeaderFocused();
                    subtitlesViewHolder.setActive(true);
                    Track track = (Track) item;
                    listener.onTrackSelected(track, chooserType);
                }
                ItvLog.w(TAG, "Subtitle item clicked.");
            }
        });

        mSubtitlesGridPresenter.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
                ItvLog.w(TAG, "Subtitle item selected.");
                SubtitleSelectionHeaderPresenter.SubtitlesViewHolder subtitlesViewHolder = (SubtitleSelectionHeaderPresenter.SubtitlesViewHolder) itemViewHolder;
                // A row becomes active on selection when its track's arrIndex equals selected; the
                // focused icon then appears only while the label holds focus.
                if (((Track) item).getArrIndex() == selected) {
                    subtitlesViewHolder.setActive(true);
                }
                // show the focused icon when the active item holds focus
                if (subtitlesViewHolder.isActive() && subtitlesViewHolder.subtitleSelectionButton.hasFocus()) {
                    subtitlesViewHolder.setHeaderFocused();
                }
            }
        });

        loadData(options);
        // options[selected] throws if selected is out of range. The presenter compares each bound
        // row's arrIndex with this track to mark it active.
        mSubtitlesPresenter.setSelected(options[selected]);
        return subtitleOptions;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VerticalGridView grid = view.findViewById(R.id.browse_grid);
        // Applies the shared width-limited params to the grid found in the inflated view.
        grid.setLayoutParams(params);
    }

    public
    @ChooserType
    int getChooserType() {
        return chooserType;
    }

    private void loadData(Track[] options) {
        // Only the audio chooser renames tracks, using the app-wide language map, before the
        // adapter receives them.
        if (chooserType == AUDIO_CHOOSER) {
            PlaybackUtils.renameTracksIfRequired(ItvFusionApp.languageStreamsMap, options);
        }
        // Replaces the adapter's contents with the tracks in array order.
        mCustomSubtitlesAdapter.replaceAll(Arrays.asList(options));
    }


    /**
     * Limits chooser-type arguments to the two constants for lint checks; source retention keeps
     * the annotation out of the compiled class.
     */
    @IntDef(value = {AUDIO_CHOOSER, SUBTITLE_CHOOSER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChooserType {
    }
}
