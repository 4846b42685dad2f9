/*
 * Abstract base for a series browsing screen with two single-column Leanback grids side by side:
 * seasons on the left at 20% of the screen width and episodes on the right at 80%, both below the
 * title view. Subclasses load content in loadData() and push it in through syncSeasonAdapter and
 * syncEpisodeAdapter. Clicks and selections in either grid go to the abstract season and episode
 * hooks. The fragment also tracks the parental lock: when it becomes engaged, it restores the item
 * it was opened with and calls refresh(). It does this only while the hosting SingleActivity
 * reports its secondary view in front. The lock broadcast receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.BrandedSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Refreshable;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.ondemand.EpisodePresenter;
import com.vallenex.itvfusion.tv.yourtv.ondemand.SeasonPresenter;
import com.vallenex.itvfusion.tv.yourtv.widget.BadgeTitleView;

import java.util.List;

/**
 * Presents season/episode browsing screen.
 */
public abstract class EpisodicFragment extends BrandedSupportFragment implements ActionListener, Refreshable {
    private static final String TAG = "EpisodicFragment";
    private static final String SEASON_STATE = "EpisodicFragment.SEASON_STATE";
    private static final String EPISODE_STATE = "EpisodicFragment.EPISODE_STATE";

    private Bundle mSavedViewState;
    public final static int THEME = R.style.VodSeriesTheme;

    /**
     * Backs the episode grid; the subclass fills it through syncEpisodeAdapter.
     */
    protected CustomObjectAdapter mCustomEpisodeAdapter;
    /**
     * Parental lock state last seen, recorded in onCreate, onPause and after a lock-driven
     * refresh; it is compared with the current state to detect a transition to locked.
     */
    private boolean lastLockedState;

    protected ManagerHolder managers;
    /**
     * Forces a refresh on the next onResume; set to true each time the view is created.
     */
    protected boolean refreshOnResume;
    /**
     * Item currently shown; presentDetails or setSelectedMovie can replace it, and engaging the
     * parental lock resets it to originalSelectedMovie.
     */
    protected CommonInfo mSelectedMovie;
    private CommonInfo originalSelectedMovie;
    private BroadcastReceiver parentalChangeReceiver;
    protected CustomObjectAdapter mCustomSeasonAdapter;
    /**
     * Pixel width of the episode column, 80% of the screen width; it is also passed to
     * EpisodePresenter.
     */
    private int mEpisodeWidth;
    protected SeasonPresenter mSeasonPresenter;
    protected EpisodePresenter mEpisodePresenter;
    protected VerticalGridPresenter.ViewHolder mSeasonGridViewHolder;
    protected VerticalGridPresenter.ViewHolder mEpisodeGridViewHolder;

    protected boolean isInitialLoadData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ItvLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        mSelectedMovie = getArguments().getParcelable("movie_details");
        originalSelectedMovie = getArguments().getParcelable("movie_details");
        // For example, on a 1920 px wide display the episode column gets 1536 px, and onCreateView
        // gives the season column the other 384 px.
        mEpisodeWidth = (int)(getScreenWidth() * 0.8);
        mEpisodePresenter = new EpisodePresenter(getActivity(), mEpisodeWidth, this);
        lastLockedState = ItvSession.getInstance().getParental().isLocked();
        parentalChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(intent.getAction())) {
                    // A broadcast without the PARENTAL_LOCKED extra counts as locked because the
                    // default is true; an unlock broadcast does nothing here.
                    if(intent.getBooleanExtra("PARENTAL_LOCKED", true)) {

                        // nothing should be done unless this fragment is in front
                        if (getActivity() instanceof SingleActivity) {
                            if (!((SingleActivity) getActivity()).isSecondaryViewToFront()) {
                                return;
                            }
                        } else {
                            return;
                        }
                        // Resets to the item the fragment was opened with before reloading, so
                        // content chosen while unlocked is not reloaded under the lock.
                        mSelectedMovie = originalSelectedMovie;
                        refresh();
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is applied before the layout is inflated.
        getActivity().setTheme(R.style.VodSeriesTheme);
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.vod_series_layout, container, false);
        // The title view must be installed first, because both grids are positioned BELOW its id.
        installTitleView(inflater, root, savedInstanceState);
        View titleView = getTitleView();
        titleView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        FrameLayout seasonLayout = new FrameLayout(getActivity());
        int seasonWidth = (int) (getScreenWidth() * .2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(seasonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, titleView.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        lp.setMargins(0,0,0,(int) getResources().getDimension(R.dimen.vod_series_layout_padding_bottom));
        seasonLayout.setLayoutParams(lp);
        VerticalGridPresenter seasonPresenter = new VerticalGridPresenter(0, false);
        seasonPresenter.setNumberOfColumns(1);
        seasonPresenter.setShadowEnabled(false);
        seasonPresenter.enableChildRoundedCorners(false);
        // The holder is created inside seasonLayout, and its view is then added to that layout.
        mSeasonGridViewHolder = seasonPresenter.onCreateViewHolder(seasonLayout);
        // A 10% offset aligned to the high edge keeps the focused season near the top of the
        // column; the episode grid uses 20%.
        mSeasonGridViewHolder.getGridView().setWindowAlignmentOffsetPercent(10);
        mSeasonGridViewHolder.getGridView().setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE);
        seasonLayout.addView(mSeasonGridViewHolder.view);
        mSeasonPresenter = new SeasonPresenter(getActivity());
        mCustomSeasonAdapter = new CustomObjectAdapter(mSeasonPresenter);
        // Binds the season adapter, which starts out empty, to the grid; syncSeasonAdapter fills
        // it later.
        seasonPresenter.onBindViewHolder(mSeasonGridViewHolder, mCustomSeasonAdapter);
        seasonPresenter.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                // The subclass handles the click first, then every season item is rebound to show
                // the new selected season.
                onSeasonClicked(itemViewHolder, item);
                markSelectedSeason(item);
            }
        });
        seasonPresenter.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                onSeasonSelected(itemViewHolder, item);
            }
        });
        seasonLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        root.addView(seasonLayout);
        BrowseFrameLayout episodeLayout = new BrowseFrameLayout(getActivity());
        // Pressing up from the episode grid moves focus to the season grid; returning null for
        // other directions leaves focus search to the default behaviour.
        episodeLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                if (direction == View.FOCUS_UP) {
                    return mSeasonGridViewHolder != null ? mSeasonGridViewHolder.getGridView() : null;
                }
                return null;
            }
        });
        RelativeLayout.LayoutParams lpEpisode = new RelativeLayout.LayoutParams(mEpisodeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lpEpisode.addRule(RelativeLayout.BELOW, titleView.getId());
        lpEpisode.addRule(RelativeLayout.ALIGN_PARENT_END);
        lpEpisode.setMargins(0,0,0,(int) getResources().getDimension(R.dimen.vod_series_layout_padding_bottom));
        episodeLayout.setLayoutParams(lpEpisode);
        VerticalGridPresenter episodePresenter = new VerticalGridPresenter(0, false);
        episodePresenter.setNumberOfColumns(1);
        episodePresenter.setShadowEnabled(false);
        episodePresenter.enableChildRoundedCorners(false);
        mEpisodeGridViewHolder = episodePresenter.onCreateViewHolder(episodeLayout);
        mEpisodeGridViewHolder.getGridView().setWindowAlignmentOffsetPercent(20);
        mEpisodeGridViewHolder.getGridView().setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE);
        mEpisodeGridViewHolder.getGridView().setVerticalSpacing(0);
        episodeLayout.addView(mEpisodeGridViewHolder.view);
        mCustomEpisodeAdapter = new CustomObjectAdapter(mEpisodePresenter);
        // Binds the episode adapter that syncEpisodeAdapter replaces later; items are cast to
        // CommonInfo in the listeners below.
        episodePresenter.onBindViewHolder(mEpisodeGridViewHolder, mCustomEpisodeAdapter);
        episodePresenter.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                onEpisodeClicked(itemViewHolder, (CommonInfo) item);
            }
        });
        episodePresenter.setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                onEpisodeSelected(itemViewHolder, (CommonInfo) item);
            }
        });
        episodeLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        root.addView(episodeLayout);
        // Catches a lock that engaged between onCreate or the last onPause and this view creation;
        // only a change to locked resets the selection and updates lastLockedState.
        if (lastLockedState != ItvSession.getInstance().getParental().isLocked()) {
            if (ItvSession.getInstance().getParental().isLocked()) {
                mSelectedMovie = originalSelectedMovie;
                lastLockedState = ItvSession.getInstance().getParental().isLocked();
            }
        }


        setupUi();

        // Ensures that onResume reloads content for this newly built view.
        refreshOnResume = true;
        return root;
    }

    /**
     * Returns the item from the "movie_details" argument, unaffected by later calls to
     * setSelectedMovie.
     */
    public CommonInfo getOriginalSelectedMovie() {
        return originalSelectedMovie;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Registration is paired with the unregisterReceiver call in onPause, so broadcasts
            // are only handled while the fragment is resumed.
            getActivity().registerReceiver(parentalChangeReceiver, new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE"));
        }
        // refresh on the next pass of the event loop
        getView().post(() -> {
            // The posted block runs later, when the fragment may already be detached or have saved
            // its state, so both conditions are checked again.
            if (!isStateSaved()&&isAdded()) {
                boolean parentalLocked = ItvSession.getInstance().getParental().isLocked();
                // Refreshes when forced, or when the lock went from off at onPause to on now;
                // unlocking alone, for example true to false, does not trigger a reload.
                if (refreshOnResume || (parentalLocked && lastLockedState != parentalLocked)) {
                    if (getActivity() instanceof SingleActivity) {
                        if (!((SingleActivity) getActivity()).isSecondaryViewToFront()) {
                            return;
                        }
                    } else {
                        return;
                    }
                    // Recording the state here prevents the same lock transition from triggering a
                    // second refresh.
                    lastLockedState = ItvSession.getInstance().getParental().isLocked();
                    refresh();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Saves the lock state when leaving, so onResume can tell whether the lock engaged while
        // the fragment was paused.
        lastLockedState = ItvSession.getInstance().getParental().isLocked();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(parentalChangeReceiver);
        }
        super.onPause();
    }

    //  Set selected season when season is clicked.
    private void markSelectedSeason(Object object) {
        if (object instanceof Seasoned) {
            if (mSeasonPresenter != null && mCustomSeasonAdapter != null) {
                mSeasonPresenter.setSelectedSeason((Seasoned) object);
                // Notifies the full range, not a single item, so the previously selected season
                // also rebinds and drops its highlight.
                mCustomSeasonAdapter.notifyArrayItemRangeChanged(0, mCustomSeasonAdapter.size());
            }
        }
    }

    /**
     * Width in pixels of the activity's default display, read fresh on each call.
     */
    private float getScreenWidth() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private void setupUi() {
        int iconColor = getColor(R.color.search_normal);
        int white = getColor(R.color.selected_background);
        int black = getColor(android.R.color.black);
        // Search orb colours: the normal search icon colour, the selected background colour and
        // black.
        setSearchAffordanceColors(new SearchOrbView.Colors(iconColor, white, black));
        showTitle(TitleViewAdapter.FULL_VIEW_VISIBLE);
        ItvLog.d(TAG, "onCretate() getTitleView() " + getTitleView());
        View v1 = getTitleView().findViewById(R.id.title_text);
        if (v1 != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v1.getLayoutParams();
            // Changes gravity on the existing layout params of the title text, aligning the title
            // to the start edge.
            params.gravity = Gravity.START;
        }
    }

    private int getColor(int resId) {
        return ResourcesCompat.getColor(getResources(), resId, null);
    }


    @Override
    public void refresh() {
        ItvLog.d(TAG, "refresh()");
        // Reloads through the subclass, then reports the screen as "EpisodesList", with "_" and
        // the content type appended when that type is non-empty.
        loadData();
        if (mSelectedMovie != null) {
            String contentType = AnalyticsEventListenerImpl.getContentType(mSelectedMovie);
            AnalyticsEventListenerImpl.screenPresented(contentType.isEmpty() ? "EpisodesList" : "EpisodesList_" + contentType);
        }
    }

    public void updateTitle(String title, String year) {
        String decoratedTitle = title;
        if (ItvSession.getInstance().isWatchListEnabled()) {
            // The watch-list badge is added only when the watch list is enabled and the current
            // item is a VodAsset marked as favourite.
            if (mSelectedMovie instanceof VodAsset && ((VodAsset)mSelectedMovie).isFavorite()) {
                decoratedTitle = addWatchListBadge(title);
            }
        }
        setTitle(PlaybackUtils.addYearToTitle(decoratedTitle, year));
        ((BadgeTitleView)getTitleView()).showTitle(true);
        // Hands the current managers to the episode presenter each time the title is updated.
        mEpisodePresenter.setManagerHolder(managers);
    }

    private String addWatchListBadge(String title) {
        // The icon font is set on the whole title text view, so the badge glyph renders as an icon
        // in front of the title.
        Typeface typeface = TextDrawable.getIcoFont(getContext());
        ((BadgeTitleView)getTitleView()).getTextView().setTypeface(typeface);
        return IcoFont.DI_WATCHLIST + " " + title;
    }

    public void syncSeasonAdapter(List seasonList, int selectedIndex) {
        // Replaces all seasons, then scrolls smoothly to selectedIndex.
        mCustomSeasonAdapter.replaceAll(seasonList);
        mSeasonGridViewHolder.getGridView().setSelectedPositionSmooth(selectedIndex);
        // The highlight is applied only when the list is non-empty and the index is below its
        // size.
        if (seasonList != null && seasonList.size() > 0 && selectedIndex < seasonList.size()) {
            markSelectedSeason(seasonList.get(selectedIndex));
        }
    }

    public void syncEpisodeAdapter(boolean requestFocus, int selectedPosition, List<CommonInfo> episodes, CommonInfo season, boolean postDelayed) {
        // The season is set on the presenter before the items are replaced, so rebinding episodes
        // see the new season.
        mEpisodePresenter.setSeason(season);
        mCustomEpisodeAdapter.replaceAll(episodes, postDelayed);
        if (mEpisodeGridViewHolder != null && mEpisodeGridViewHolder.getGridView().getAdapter() != null) {
            // A selectedPosition of -1 keeps the grid's current selection.
            if (selectedPosition != -1) {
                mEpisodeGridViewHolder.getGridView().setSelectedPosition(selectedPosition);
            }
            // Both focus calls are made, so the episode grid takes focus in touch mode as well as
            // in key navigation.
            if (requestFocus) {
                mEpisodeGridViewHolder.getGridView().requestFocus();
                mEpisodeGridViewHolder.getGridView().requestFocusFromTouch();
            }
        }
    }

    public abstract void onSeasonClicked(Presenter.ViewHolder itemViewHolder, Object item);

    public abstract void onSeasonSelected(Presenter.ViewHolder itemViewHolder, Object item);

    public abstract void onEpisodeClicked(Presenter.ViewHolder itemViewHolder, CommonInfo item);

    public abstract void onEpisodeSelected(Presenter.ViewHolder itemViewHolder, CommonInfo item);

    public abstract void loadData();

    @Override
    public void presentDetails(CommonInfo info, View posterView) {
        // Records the chosen item as current before opening its details through SingleActivity.
        setSelectedMovie(info);
        SingleActivity.presentDetails(getActivity(), info, -1, true);
    }

    @Override
    public void presentDetails(Stripe stripe, View posterView) {
        // not supported in this context
    }

    protected void closeFragment() {
        // Closes the screen by popping the fragment manager's back stack.
        getFragmentManager().popBackStack();
    }

    protected void setSelectedMovie(CommonInfo movie) {
        this.mSelectedMovie = movie;
    }
}
