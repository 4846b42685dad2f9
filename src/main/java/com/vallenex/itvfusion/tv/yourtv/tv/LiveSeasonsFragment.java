/*
 * Fills the season row and the episode row of an episodic screen from one of two sources, picked
 * in loadData once the session's manager holder arrives. A season recording first waits for its
 * details promise. Then the recording bundle of the suggested episode supplies the other recorded
 * seasons, and the episodes come straight from the season object. A TV season instead goes through
 * the edge details promise and then streams its programme pages into mTvSeasonCallback.
 * subscribeToTvSeason and that callback share mTvSeason and mNewSeason, and the one-shot promises
 * here go through hope so they are dropped with the view.
 */
package com.vallenex.itvfusion.tv.yourtv.tv;

import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.Presenter;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.tv.ItvTvSeasonObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.remotescheduler.RecordingInfoBundleObject;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.ListUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.EpisodicFragment;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.VideoDetailsFragment;
import com.vallenex.itvfusion.tv.yourtv.ondemand.EpisodePresenter;
import com.vallenex.itvfusion.tv.yourtv.shared.BaseTvActivity;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Seasons and episodes of a TV series: the recorded seasons of a series (opened with a season
 * recording: every recorded season of the series, its recorded episodes), or a TV season (opened
 * with the season or one of its programmes: the season and its programmes, read page by page).
 * A recorded episode plays (from its bookmark) when the session can play; other episodes open
 * their details.
 */
public class LiveSeasonsFragment extends EpisodicFragment implements Promise.Hopeful {
    /**
     * onLoadError pops the back stack up to and including the entry of this name.
     */
    public static final String TAG = "LiveSeasonsFragment";

    /**
     * The promises held here are tied to this fragment and dropped together when its view is
     * destroyed.
     */
    private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));

    /**
     * Season whose paging promise currently feeds mTvSeasonCallback. It stays null on the
     * recorded-season path, so episode selection sends no paging hits there.
     */
    private ItvParentObject mTvSeason;
    /**
     * Set by subscribeToTvSeason and cleared after the callback's first delivery, so later pages
     * of the same season pass selectedIndex -1 and leave the current selection alone.
     */
    private boolean mNewSeason;

    /**
     * Subscribed as recurring, so it runs once for each page delivery of mTvSeason, handing that
     * delivery's list to syncEpisodeAdapter.
     */
    private final Promise.UICallback<List<CommonInfo>> mTvSeasonCallback = new Promise.UICallback<List<CommonInfo>>(this) {
        @Override
        protected void onArrival(List<CommonInfo> episodes) {
            // Only the first delivery after a season switch selects an episode: the one this
            // screen was opened with, else the first.
            int selectedIndex = -1;
            if (mNewSeason) {
                // For example, if the opened item is at index 3 it stays 3, and if it is missing,
                // -1 becomes 0.
                selectedIndex = Math.max(0, ListUtils.indexOfUri(episodes, mSelectedMovie.getUri()));
            }
            // mNewSeason must still hold its value when passed here, which is why it is cleared
            // only afterwards.
            syncEpisodeAdapter(mNewSeason, selectedIndex, episodes, mTvSeason, false);
            mNewSeason = false;
        }

        @Override
        protected void onError(Exception e) {
            ItvLog.d(TAG, "Can't display season programmes", e);
        }
    };

    @Override
    public void onDestroyView() {
        // This drops the one-shot promises; the recurring paging subscription isn't held by hopes,
        // so it is removed by hand next.
        hopes.drop();
        if (mTvSeason != null) {
            mTvSeason.getPagingPromise().unsubscribe(mTvSeasonCallback);
        }
        super.onDestroyView();
    }

    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        return hopes.hold(promise);
    }

    @Override
    public void loadData() {
        // Every later load needs the managers, so nothing is requested until the session's manager
        // holder arrives.
        hope(ItvSession.getInstance().home()).subscribe(new Promise.UICallback<ManagerHolder>(this) {
            @Override
            protected void onArrival(ManagerHolder result) {
                managers = result;
                CommonInfo opened = getOriginalSelectedMovie();
                // The item the screen was opened with picks the path. A programme qualifies only
                // when its season object is a TV season; anything else fails the load.
                if (opened instanceof SeasonRecording) {
                    loadRecordedSeasons((SeasonRecording) opened);
                } else if (opened instanceof ItvTvSeasonObject) {
                    loadTvSeason((ItvTvSeasonObject) opened);
                } else if (opened instanceof TvAsset && ((TvAsset) opened).getSeasonObject() instanceof ItvTvSeasonObject) {
                    loadTvSeason((ItvTvSeasonObject) ((TvAsset) opened).getSeasonObject());
                } else {
                    onLoadError(new IllegalArgumentException("No seasons for " + opened));
                }
            }

            @Override
            protected void onError(Exception e) {
                onLoadError(e);
            }
        });
    }

    /**
     * Shared failure path of the first loads: it logs, then leaves the screen. It stops after
     * logging when the fragment has no activity, since there is nothing to toast or pop with.
     */
    private void onLoadError(Exception e) {
        ItvLog.d(TAG, "Won't initialize because of error", e);
        if (getActivity() == null) {
            return;
        }
        // Only the first load tells the user; later errors just close the screen.
        if (isInitialLoadData) {
            Toast.makeText(getActivity(), TvUtils.getErrorMessage(getActivity()), Toast.LENGTH_LONG).show();
        }
        // The inclusive pop removes this fragment's own entry as well as any entries above it.
        getActivity().getSupportFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // ---- recorded seasons ----

    private void loadRecordedSeasons(final SeasonRecording season) {
        // Recorded episodes are shown only after the season's details arrive, both here and in
        // onSeasonClicked.
        hope(season.getDetailsPromise(managers)).subscribe(new Promise.UICallback<VideoDetails>(this) {
            @Override
            protected void onArrival(VideoDetails suggested) {
                // The subtitle part stays empty on this path.
                updateTitle(season.getTitle(), "");
                // Cleared once a first load succeeds, so later failures through onLoadError close
                // the screen without a toast.
                isInitialLoadData = false;
                if (suggested instanceof CommonInfo) {
                    // The other recorded seasons of the series come with the episode's recording
                    // bundle.
                    loadSeasonList(season, (CommonInfo) suggested);
                } else {
                    // With no suggested episode to look up the other seasons, the row shows just
                    // the opened season.
                    syncSeasonAdapter(Collections.singletonList(season), 0);
                }
                showRecordedEpisodes(season);
            }

            @Override
            protected void onError(Exception e) {
                onLoadError(e);
            }
        });
    }

    private void loadSeasonList(final SeasonRecording season, CommonInfo episode) {
        hope(managers.recordings_v3.createPresentRecordingPromise(episode)).subscribe(
                new Promise.UICallback<RecordingInfoBundleObject>(this) {
                    @Override
                    protected void onArrival(RecordingInfoBundleObject bundle) {
                        List<SeasonRecording> seasons = bundle.getSeasonRecordings();
                        // An empty bundle, like a failed lookup, falls back to the opened season,
                        // so the season row always gets at least that season.
                        if (seasons.isEmpty()) {
                            syncSeasonAdapter(Collections.singletonList(season), 0);
                        } else {
                            // Selects the opened season by number, else the first one; for
                            // example, seasons 1, 2, 3 with season 2 opened select index 1.
                            syncSeasonAdapter(seasons, Math.max(0, indexOfSeason(seasons, season)));
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        ItvLog.d(TAG, "No recorded seasons", e);
                        syncSeasonAdapter(Collections.singletonList(season), 0);
                    }
                });
    }

    /**
     * Matches on season number rather than identity, so a different instance with the same number
     * still matches. The first match wins, and -1 means none matched.
     */
    private static int indexOfSeason(List<? extends Seasoned> seasons, Seasoned season) {
        for (int i = 0; i < seasons.size(); i++) {
            if (seasons.get(i).getSeasonNumber() == season.getSeasonNumber()) {
                return i;
            }
        }
        return -1;
    }

    private void showRecordedEpisodes(SeasonRecording season) {
        // Copied into a new list, so the adapter gets its own list rather than the season's.
        List<CommonInfo> episodes = new ArrayList<>(season.getRecordings());
        // The episode this screen was opened with, else the season's suggested one.
        int selectedIndex = ListUtils.indexOfUri(episodes, mSelectedMovie.getUri());
        if (selectedIndex == -1) {
            // Clamps the suggested index to the last episode, and to 0 for an empty list. With 4
            // episodes and a suggested index of 7, index 3 is selected; with no episodes, 0.
            selectedIndex = Math.min(season.getSuggestedEpisodeIdx(), Math.max(0, episodes.size() - 1));
        }
        syncEpisodeAdapter(true, selectedIndex, episodes, season, false);
    }

    // ---- TV seasons ----

    private void loadTvSeason(final ItvTvSeasonObject season) {
        hope(managers.edge.createPresentDetailsPromise(season)).subscribe(new Promise.UICallback<VideoDetails>(this) {
            @Override
            protected void onArrival(VideoDetails details) {
                // Falls back to the requested season when the details aren't a TV season object,
                // so the title and season row still have a season to show.
                ItvTvSeasonObject shown = details instanceof ItvTvSeasonObject ? (ItvTvSeasonObject) details : season;
                updateTitle(shown.getTitle(), shown.getYear());
                isInitialLoadData = false;
                // A TV season appears alone in the season row; no other seasons of the series are
                // looked up on this path.
                syncSeasonAdapter(Collections.singletonList(shown), 0);
                subscribeToTvSeason(shown);
            }

            @Override
            protected void onError(Exception e) {
                onLoadError(e);
            }
        });
    }

    /**
     * The previous season is unsubscribed first, so only one season's pages reach the episode
     * list.
     */
    private void subscribeToTvSeason(ItvParentObject season) {
        if (mTvSeason != null) {
            mTvSeason.getPagingPromise().unsubscribe(mTvSeasonCallback);
        }
        mTvSeason = season;
        // Makes the next page delivery select an episode.
        mNewSeason = true;
        // Recurring, so each later page of this season reaches the same callback until it is
        // unsubscribed here or in onDestroyView.
        season.getPagingPromise().subscribeRecurring(mTvSeasonCallback);
    }

    // ---- EpisodicFragment ----

    @Override
    public void onSeasonSelected(Presenter.ViewHolder itemViewHolder, Object item) {
        // Seasons change on click only.
    }

    @Override
    public void onSeasonClicked(Presenter.ViewHolder itemViewHolder, Object item) {
        // A recorded season waits for its details again before showing episodes, while a TV season
        // switches the paging subscription and its episodes arrive through mTvSeasonCallback.
        if (item instanceof SeasonRecording) {
            final SeasonRecording season = (SeasonRecording) item;
            hope(season.getDetailsPromise(managers)).subscribe(new Promise.UICallback<VideoDetails>(this) {
                @Override
                protected void onArrival(VideoDetails suggested) {
                    showRecordedEpisodes(season);
                }

                @Override
                protected void onError(Exception e) {
                    ItvLog.d(TAG, "Can't display recorded episodes", e);
                }
            });
        } else if (item instanceof ItvParentObject) {
            subscribeToTvSeason((ItvParentObject) item);
        }
    }

    @Override
    public void onEpisodeSelected(Presenter.ViewHolder itemViewHolder, CommonInfo episode) {
        // The season's next page loads as the selection comes near the loaded end.
        if (mTvSeason != null) {
            mTvSeason.getPagingPromise().itemHit(episode);
        }
        // The host is cast to both SingleActivity and BaseTvActivity; nothing is updated once the
        // fragment is detached.
        SingleActivity singleActivity = (SingleActivity) getActivity();
        if (singleActivity != null) {
            singleActivity.setFocusedAsset(episode);
            ((BaseTvActivity) singleActivity).updateBackground(episode, managers);
        }
    }

    @Override
    public void onEpisodeClicked(Presenter.ViewHolder itemViewHolder, CommonInfo episode) {
        setSelectedMovie(episode);
        // A recording plays only when the session has playback; otherwise, and for any other
        // episode, the details screen opens.
        if (episode instanceof TvRecording && managers.sessionData.hasPlayback()) {
            // The cast relies on each TvRecording also being Playable.
            Playable recording = (Playable) episode;
            // Resume only if the bookmark is before the end credits.
            boolean resumable = recording.getDuration() - recording.getEndCreditsDuration() > recording.getPosition();
            VideoDetailsFragment.startPlayback(getActivity(), episode, resumable ? recording.getPosition() : 0,
                    PlayMode.getDefault(episode), false, null);
        } else {
            // The cast relies on episode cards being bound by EpisodePresenter's view holder.
            presentDetails(episode, ((EpisodePresenter.EpisodeVH) itemViewHolder).getImageView());
        }
    }
}
