/*
 * Shows a series details screen. It loads the session managers, resolves the selected episode's
 * details, fills the title, season list and episode list, and keeps the episode list current
 * through a recurring subscription to the chosen season's paging promise. Promises passed to hope
 * are kept by a holder that is dropped in onDestroyView. Selecting an episode sets it as the
 * focused asset and updates the background. Clicking one either starts playback, resuming where it
 * is before the end credits, or opens its details.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.throwables.ParentallyRestrictedException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.ListUtils;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.EpisodicFragment;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.shared.BaseTvActivity;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.List;

/**
 * Details screen for VOD series
 */
public class VodSeriesFragment extends EpisodicFragment implements Promise.Hopeful {
    public static final String TAG = "VodSeriesFragment";

    /**
     * Holds each promise passed to hope, and drop is called on it when the view is destroyed.
     */
    private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));

    private ItvVodSeriesObject mSeries;
    /**
     * True from a season subscription until its first delivery, so only that delivery chooses
     * which episode to select.
     */
    private boolean mNewSeason;
    private ItvVodSeasonObject mSeason;
    private CommonInfo mInitialPlayback;

    @Override
    public void onDestroyView() {
        hopes.drop();
        super.onDestroyView();
    }

    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        return hopes.hold(promise);
    }

    /**
     * Receives every delivery of the subscribed season's episode list, not just the first one.
     */
    private Promise.UICallback<List<CommonInfo>> mSeasonCallback = new Promise.UICallback<List<CommonInfo>>(this) {

        @Override
        protected void onArrival(List<CommonInfo> list) {
            ItvLog.d(TAG, "onArrival size:  " + list.size());
            int selectedIndex = -1;
            // For a new season the selection is the selected movie's index in the list, falling
            // back to the season's suggested episode. Later deliveries pass -1.
            if (mNewSeason) {
                selectedIndex = ListUtils.indexOfUri(list, mSelectedMovie.getUri());
                if (selectedIndex == -1) {
                    selectedIndex = mSeason.getSuggestedEpisodeIdx();
                }
            }

            boolean isCurrentSeason = false;

            // The episode with the selected movie's URI receives its resume position
            // and watched flag. Only the first match is updated. A match also marks this season as
            // the current one.
            List<ItvVodAssetObject> episodes = mSeason.getEpisodeList();
            for (int i = 0; i < episodes.size(); i++) {
                if (mSelectedMovie.getUri().equals(episodes.get(i).getUri())) {
                    episodes.get(i).setPosition(((ItvVodAssetObject) mSelectedMovie).getPosition());
                    episodes.get(i).setIsWatched(((ItvVodAssetObject) mSelectedMovie).isWatched());
                    isCurrentSeason = true;
                    break;
                }
            }
            syncEpisodeAdapter(mNewSeason, selectedIndex, list, mSeason, isCurrentSeason);
            // Cleared after the first delivery so later pages do not move the selection.
            mNewSeason = false;
        }

        @Override
        protected void onError(Exception e) {
            ItvLog.d(TAG, "Can't display season episodes", e);
        }
    };

    private void subscribeToSeason(ItvVodSeasonObject season) {
        // The previous season is unsubscribed first, so at most one season feeds the callback.
        if (mSeason != null) {
            mSeason.getPagingPromise().unsubscribe(mSeasonCallback);
        }
        mSeason = season;
        mNewSeason = true;
        season.getPagingPromise().subscribeRecurring(mSeasonCallback);
    }

    @Override
    public void onSeasonSelected(Presenter.ViewHolder itemViewHolder, Object item) {

    }

    @Override
    public void onSeasonClicked(Presenter.ViewHolder itemViewHolder, Object item) {
        // Only a click switches seasons; selecting a season does nothing.
        subscribeToSeason((ItvVodSeasonObject) item);
    }

    @Override
    public void onEpisodeSelected(Presenter.ViewHolder viewHolder, CommonInfo episode) {
        if (episode instanceof ItvVodAssetObject) {
            final ItvVodAssetObject episodeAsVodAsset = (ItvVodAssetObject) episode;
            // The episode is given the current season and series before it becomes the focused
            // asset.
            episodeAsVodAsset.setSeason(mSeason);
            episodeAsVodAsset.setSeries(mSeries);
            SingleActivity singleActivity = ((SingleActivity) getActivity());
            if (singleActivity != null) {
                singleActivity.setFocusedAsset(episode);
            }

            BaseTvActivity baseTvActivity = ((BaseTvActivity) getActivity());
            baseTvActivity.updateBackground(episode, managers);
        }
    }

    @Override
    public void onEpisodeClicked(Presenter.ViewHolder viewHolder, CommonInfo episode) {
        setSelectedMovie(episode);
        if(managers.sessionData.hasPlayback()) {
            // Resume only if the position is before the end credits
            boolean isViewResumable = ((ItvVodAssetObject) mSelectedMovie).getDuration()-((ItvVodAssetObject) mSelectedMovie).getEndCreditsDuration()> ((ItvVodAssetObject) mSelectedMovie).getPosition();
            // Example: with duration 3000, end credits 120 and position 2900, 2880 is not greater
            // than 2900, so playback starts at 0. With position 1000 it resumes at 1000.
            VideoDetailsFragment.startPlayback(getActivity(), mSelectedMovie, (isViewResumable)? ((ItvVodAssetObject) mSelectedMovie).getPosition() : 0 , PlayMode.getDefault(mSelectedMovie), false, null);

        }else{
            // Otherwise the details screen opens, starting from the episode's image view.
            presentDetails(mSelectedMovie, ((EpisodePresenter.EpisodeVH) viewHolder).getImageView());

        }

    }

    @Override
    public void loadData() {
        hope(ItvSession.getInstance().home().also(managers -> {
                    ItvLog.d(TAG, "onArrival() (ManagerHolder: " + String.valueOf(managers));
                    VodSeriesFragment.this.managers = managers;
                    final CommonInfo initialPlayback = ItvFusionApp.getInstance().getSelectedMovie();
                    // The app-wide selected movie replaces this screen's selection only when it
                    // has changed since the last load and belongs to the same series.
                    if (initialPlayback != mInitialPlayback) {
                        mInitialPlayback = initialPlayback;
                        if (mSelectedMovie instanceof ItvVodAssetObject && initialPlayback instanceof ItvVodAssetObject
                                && ((ItvVodAssetObject) mSelectedMovie).getSeriesUri().equals(((ItvVodAssetObject) initialPlayback).getSeriesUri())) {
                            setSelectedMovie(initialPlayback);
                        }
                    }
                    // The details promise is created for whichever movie is selected after that
                    // check.
                    return VodSeriesFragment.this.managers.edge.createPresentDetailsPromise(mSelectedMovie);
                }
                )).subscribe(new Promise.UICallback<VideoDetails>(getActivity()) {

            @Override
            protected void onArrival(VideoDetails result) {
                // A restricted result is sent to onError, which removes this screen.
                if (result.isRestricted() && VodSeriesFragment.this.isAdded()) {
                    onError(new ParentallyRestrictedException("Parental is changed!"));
                } else {
                    if (result instanceof ItvVodAssetObject) {
                        final ItvVodAssetObject episode = (ItvVodAssetObject) result;
                        mSeries = episode.getSeries();
                        // The old season is unsubscribed here, because update calls
                        // subscribeToSeason, which only unsubscribes the season stored in mSeason,
                        // and that is then the new one.
                        if (mSeason != null) {
                            mSeason.getPagingPromise().unsubscribe(mSeasonCallback);
                        }
                        mSeason = episode.getSeason();
                        setSelectedMovie(episode);
                    }
                    update();
                    // After the first success, later load errors pop the screen without showing a
                    // toast.
                    isInitialLoadData = false;
                }

            }

            @Override
            protected void onError(Exception e) {
                ItvLog.d(TAG, "Won't initialize because of error", e);
                if (isInitialLoadData) {
                    Toast.makeText(VodSeriesFragment.this.getActivity(),
                            TvUtils.getErrorMessage(VodSeriesFragment.this.getActivity()), Toast.LENGTH_LONG).show();
                }
                // Pops back to and including the back-stack entry named "VodSeriesFragment".
                VodSeriesFragment.this.getActivity().getSupportFragmentManager().popBackStack("VodSeriesFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    private void update() {
        updateTitle(mSeries.getTitle(), PlaybackUtils.getYear(mSeries));
        // indexOf gives -1 when the season is not in the series list.
        int selectedIndex = mSeries.getSeasonsList().indexOf(mSeason);
        syncSeasonAdapter(mSeries.getSeasonsList(), selectedIndex);
        subscribeToSeason(mSeason);
    }

    @Override
    public void syncEpisodeAdapter(boolean newSeason, int selectedIndex, List episodes, CommonInfo season, boolean isCurrentSeason) {
        // The episode presenter is given the series before the superclass rebinds the episodes.
        mEpisodePresenter.setSeries(mSeries);
        super.syncEpisodeAdapter(newSeason, selectedIndex, episodes, season, isCurrentSeason);
    }
}
