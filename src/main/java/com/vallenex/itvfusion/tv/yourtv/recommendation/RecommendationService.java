/*
 * Publishes the app's content recommendations to the Android TV home screen from a periodic
 * JobScheduler job. Each run loads the session's home managers, fetches recommendation rows, and
 * writes them either as preview programs in the app's own preview channel plus Watch Next programs
 * (Android O and later) or as ContentRecommendation notifications (older releases). Existing
 * provider rows are read back as Movie snapshots and reconciled against the new rows: matches are
 * updated in place, leftovers are deleted and shortfalls are inserted. Rows from the backend are
 * matched to parent categories by list index, so both lists must stay in the same order. All
 * provider writes after the fetch run as one task on the session bus's serial pipeline.
 */
package com.vallenex.itvfusion.tv.yourtv.recommendation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;
import androidx.recommendation.app.ContentRecommendation;
import androidx.tvprovider.media.tv.BasePreviewProgram;
import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.recommendations.MXRecommendationManager;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvSeason;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.ListUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.async.SyncAdapter;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.tvinput.LiveTVInputService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class RecommendationService extends JobService {

    private static final String TAG = "RecommendationService";
    /**
     * Caps the notification path: the limit check stops posting at index MAX_RECOMMENDATIONS - 1,
     * so at most 19 notifications go out per run.
     */
    private static final int MAX_RECOMMENDATIONS = 20;

    /**
     * Job id shared by schedule and cancel; scheduling again under this id replaces the earlier
     * job.
     */
    public static final int RECOMMENDATIONS_JOB_ID = 1;
    /**
     * Intent action and extra key set on every recommendation intent so the launched activity can
     * tell it came from the launcher.
     */
    public static final String LAUNCHER_RECOMMENDATION_ACTION = "launcher_recommendation";
    public static final String MOVIE_URI = "launcher_recommendation_movie_uri";

    /**
     * Query parameter on the preview video URI that carries the item's playable or trailer URI to
     * the live TV input.
     */
    public static final String PREVIEW_INFO_URI_QUERY_PARAM = "preview_info_uri";

    private static final int UPDATE_INTERVAL_MINUTES = 30;

    /**
     * Pixel sizes read once in onCreate from dimension resources; background and poster sizes feed
     * the notification path, the newRecommendation* sizes feed the preview program poster art.
     */
    private int mBGPictureWidth;
    private int mBGPictureHeight;
    private int posterWidth;
    private int posterHeight;

    private int newRecommendationPosterVerticalWidth;
    private int newRecommendationPosterHorizontalWidth;
    private int newRecommendationPosterHeight;

    private int mRecommendationChannelLogoWidth;
    private int mRecommendationChannelLogoHeight;

    private String liveTv;
    private String onDemand;

    /**
     * Resource flag that lets free, purchased, running or restartable items get a preview video
     * even when they have no trailer.
     */
    private boolean mPreviewFreeVodAndLiveTv;

    private NotificationManager mNotifManager;

    /**
     * Schedules the periodic sync on the application context so the job outlives the caller.
     * Cancelling first then scheduling keeps a single job under RECOMMENDATIONS_JOB_ID; the job is
     * persisted across reboots, needs any network and retries with exponential backoff when it
     * asks for a reschedule.
     */
    public static void scheduleSyncingRecommendations(Context context) {
        Context appContext = context.getApplicationContext();
        ComponentName component = new ComponentName(appContext, RecommendationService.class);
        JobInfo.Builder builder = new JobInfo.Builder(RECOMMENDATIONS_JOB_ID, component);
        final long intervalMs = TimeUnit.MINUTES.toMillis(UPDATE_INTERVAL_MINUTES);
        builder.setBackoffCriteria(JobInfo.DEFAULT_INITIAL_BACKOFF_MILLIS, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setMinimumLatency(0);

        builder.setPeriodic(intervalMs);

        JobScheduler scheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            ItvLog.w(TAG, "No JobScheduler service enabled");
            return;
        }
        scheduler.cancel(RECOMMENDATIONS_JOB_ID);

        // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so any positive
        // status means the job was accepted.
        int status = scheduler.schedule(builder.build());

        if (status > 0) {
            ItvLog.d(TAG, "Successfully scheduled job!");
        } else {
            ItvLog.w(TAG, "Failed to schedule a job: " + status);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service as a client of the application; onDestroy performs the matching
        // unregister.
        ItvFusionApp.getInstance().onClientCreated(this);

        Resources res = getResources();
        mBGPictureWidth = res.getDimensionPixelSize(R.dimen.recommendation_background_picture_width);
        mBGPictureHeight = res.getDimensionPixelSize(R.dimen.recommendation_background_picture_height);

        // Both poster dimensions come from the same resource, so the notification card image is
        // requested square.
        posterWidth = res.getDimensionPixelSize(R.dimen.playback_overlay_height);
        posterHeight = res.getDimensionPixelSize(R.dimen.playback_overlay_height);

        newRecommendationPosterHeight = res.getDimensionPixelSize(R.dimen.recommendation_poster_height);
        newRecommendationPosterHorizontalWidth = res.getDimensionPixelSize(R.dimen.recommendation_poster_horizontal_width);
        newRecommendationPosterVerticalWidth = res.getDimensionPixelSize(R.dimen.recommendation_poster_vertical_width);

        mRecommendationChannelLogoWidth = res.getDimensionPixelSize(R.dimen.recommendation_channel_logo_width);
        mRecommendationChannelLogoHeight = res.getDimensionPixelSize(R.dimen.recommendation_channel_logo_height);

        liveTv = getString(R.string.stripe_livetv_recommendations);
        onDemand = getString(R.string.on_demand);
        mPreviewFreeVodAndLiveTv = res.getBoolean(R.bool.launcher_preview_free_vod_and_livetv);

        if (mNotifManager == null) {
            mNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Component of the live TV input service; buildProgram turns it into the TV input id put
        // on preview video URIs.
        mComponentName = new ComponentName(this, LiveTVInputService.class);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        ItvLog.d(TAG, "Starting job service");

        ItvSession session = ItvSession.getInstance();
        Promise promise = session.home();

        final AtomicReference<ManagerHolder> managerRef = new AtomicReference<>();
        promise.also((Functions.F1<Promise, ManagerHolder>) managerHolder -> {
            managerRef.set(managerHolder);
            if (managerHolder.recommendations != null) {
                return managerHolder.recommendations.promiseRecommendations(true);
            } else {
                return Promise.forValue(Collections.emptyList());
            }
        }).subscribe(new Promise.UICallback<List<List<CommonInfo>>>(this) {
            @Override
            protected void onArrival(final List<List<CommonInfo>> value) {
                // Null, empty, or all-empty rows end the job without a reschedule and leave the
                // current home-screen content untouched.
                if (isEmpty(value)) {
                    ItvLog.d(TAG, "Received empty recommendations value=" + value);
                    jobFinished(params, false);
                    return;
                }
                // Provider writes and synchronous image loads are handed to the serial pipeline at
                // critical priority instead of running in the callback itself.
                ItvSession.getInstance().getBus().serial.submit(new Pipeline.Task(() -> {
                    try {
                        ManagerHolder managerHolder = managerRef.get();
                        if (managerHolder.recommendations != null) {
                            // Watch Next rows exist only from Android O, so that step is skipped
                            // on older releases; showRecommendations still runs and chooses its
                            // own path by release.
                            if (isOreoOrAbove()) {
                                showWatchNextRecommendations(managerHolder, managerHolder.recommendations, value);
                            }
                            showRecommendations(managerHolder, managerHolder.recommendations, value, true);
                        } else {
                            ItvLog.d(TAG, "ManagerHolder.recommendations is null");
                        }
                    } catch (Exception e) {
                        // Any exception is swallowed so jobFinished below is always reached, and
                        // the job is finished without asking for a reschedule.
                        e.printStackTrace();
                    }
                    jobFinished(params, false);
                    return null;
                }, Pipeline.Priority.CRITICAL));
            }

            @Override
            protected void onError(Exception error) {
                ItvLog.d(TAG, "Can't show recommendations!", error);

                // An unset managerRef means the failure came before the recommendations step;
                // forgetting only failed home results lets the next run retry the home request.
                // The job asks to be rescheduled in either case.
                if (managerRef.get() == null) {
                    // the home request itself failed
                    session.forgetHome(Promise.Amnesia.FAILURES_ONLY);
                }
                jobFinished(params, true);
            }
        });

        return true;
    }

    /**
     * Returns true for null, for no rows, or when every row is null or empty; for example [[],
     * null] is empty while [[], [x]] is not.
     */
    private boolean isEmpty(List<List<CommonInfo>> value) {
        if (value != null && value.size() != 0) {
            for (List<CommonInfo> listCommon : value) {
                if (listCommon != null && listCommon.size() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to run the job again after it was stopped early.
        ItvLog.d(TAG, "onStopJob!");
        //return false if job is completed (no need to reschedule)
        //return true if job is not completed (will be rescheduled)
        return true;
    }


    /**
     * Finds the first continue-watching parent category and publishes the row at the same index as
     * Watch Next programs; if the value list is shorter than that index nothing is published, and
     * later continue-watching categories are ignored.
     */
    private void showWatchNextRecommendations(ManagerHolder managerHolder, MXRecommendationManager recommendations, List<List<CommonInfo>> value) {
        List<ItvParentObject> parentCategories = recommendations.getAllSubCategories();
        for (int i = 0; i < parentCategories.size(); i++) {
            ItvParentObject parentCategory = parentCategories.get(i);
            if (VodStorefrontManager.VodStorefrontParentCategory.isContinueWatching(parentCategory)) {
                if (i < value.size()) {
                    populateWatchNextRecommendations(value.get(i), managerHolder);
                }
                break;
            }
        }
    }

    /**
     * Column order matters: getProgramIds reads positions 1 to 3 of this array as provider id,
     * browsable and flag columns.
     */
    private static String[] WATCH_NEXT_PROGRAMS_PROJECTION = {
            TvContract.WatchNextPrograms._ID,
            TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.WatchNextPrograms.COLUMN_BROWSABLE,
            TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_FLAG1,
    };

    /**
     * Watch Next rows have no channel, so -1 is passed as the channel id.
     */
    private void populateWatchNextRecommendations(List<CommonInfo> recommendations, ManagerHolder managerHolder) {
        List<Movie> movies = getProgramIds(TvContract.WatchNextPrograms.CONTENT_URI, WATCH_NEXT_PROGRAMS_PROJECTION);
        updateMovies(-1, managerHolder, movies, recommendations, true /* isWatchNext */);
    }

    /**
     * On Android O and later, continue-watching rows are dropped here because they go to Watch
     * Next, and categories not flagged for recommendations are dropped too; older releases keep
     * every row. The emptiness check runs on the filtered rows, so a run where only
     * continue-watching content exists does not clear the preview channel when checkEmptiness is
     * true.
     */
    private void showRecommendations(final ManagerHolder managerHolder, MXRecommendationManager recommendations, List<List<CommonInfo>> value, boolean checkEmptiness) {
        List<ItvParentObject> parentCategories = recommendations.getAllSubCategories();
        boolean removeVod = isOreoOrAbove();
        if (removeVod) {
            List<List<CommonInfo>> recommendedRows = new ArrayList<>();
            for (int i = 0; i < parentCategories.size(); i++) {
                ItvParentObject parentCategory = parentCategories.get(i);
                if (i < value.size()
                        && !VodStorefrontManager.VodStorefrontParentCategory.isContinueWatching(parentCategory)
                        && parentCategory.showContentInRecommendations()) {
                    recommendedRows.add(value.get(i));
                }
            }
            value = recommendedRows;
        }

        // check for emptiness.
        if(checkEmptiness && isEmpty(value)){
            ItvLog.v(TAG,"Will not update recommendations with EMPTY LIST");
            return;
        }

        // Rows are merged into one list by ListUtils.combineLists, then app library items are
        // removed since only content items are published.
        List<CommonInfo> commons = filterAppLibraryItems(ListUtils.combineLists(2, value));
        populateRecommendations(commons, managerHolder);
    }


    /**
     * On Android O and later the items are reconciled against the preview programs already in the
     * provider under the app's recommendation channel. Older releases post one notification per
     * item, with the list index as the notification id, so a later run replaces the notifications
     * at the same indexes.
     */
    private void populateRecommendations(List<CommonInfo> movies, ManagerHolder managerHolder) {
        int size = movies.size();
        if (isOreoOrAbove()) {
            long channelId = findOrCreateRecommendationChannel(this, managerHolder);
            List<Movie> existingMovies = getProgramIds(TvContract.PreviewPrograms.CONTENT_URI, PREVIEW_PROGRAMS_PROJECTION);
            updateMovies(channelId, managerHolder, existingMovies, movies, false /* isWatchNext */);
        } else {
            for (int k = 0; k < size; k++) {
                if (isOldRecommendationsLimitReached(k)) {
                    break;
                }
                CommonInfo movie = movies.get(k);
                postOldRecommendation(k, movie);
            }
        }
    }

    private List<CommonInfo> filterAppLibraryItems(List<CommonInfo> list) {
        List<CommonInfo> result = new ArrayList<>();
        for (CommonInfo commonInfo : list) {
            if (!(commonInfo instanceof AppLibraryItem)) {
                result.add(commonInfo);
            }
        }
        return result;
    }

    /**
     * Linear search by content id; returns the index of the first item whose content id equals the
     * stored program's, or -1 when none does.
     */
    private static int findUpdate(Movie movie, List<CommonInfo> movies) {
        for (int i = 0; i < movies.size(); i++) {
            CommonInfo movie2 = movies.get(i);
            if (movie2.getContentId().equals(movie.contentId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses the Watch Next or preview program table for the same numeric row id, so the caller's
     * isWatchNext must match the table the id was read from.
     */
    private static Uri buildProgramUri(long programId, boolean isWatchNext) {
        return isWatchNext ? TvContractCompat.buildWatchNextProgramUri(programId) : TvContractCompat.buildPreviewProgramUri(programId);
    }

    /**
     * Rewrites the whole program row from the new item and then records the new content id on the
     * snapshot.
     */
    private void updateMovie(Movie movie, CommonInfo commonInfo, boolean isWatchNext, ManagerHolder managerHolder, long channelId, String logPrefix) {
        getContentResolver().update(buildProgramUri(movie.programId, isWatchNext), buildProgram(managerHolder, channelId, commonInfo, isWatchNext), null, null);
        movie.contentId = commonInfo.getContentId();
    }

    private void deleteMovie(Movie movie, boolean isWatchNext, String logPrefix) {
        Uri uri = buildProgramUri(movie.programId, isWatchNext);
        getContentResolver().delete(uri, null, null);
    }

    /**
     * Reconciles existing provider rows with the desired content in three phases. First, rows that
     * are not browsable or were added by the user are taken out of movies: each one is updated in
     * place when its content id is still wanted (and that item leaves updateList), otherwise it is
     * deleted only when not browsable, so browsable user-added rows stay untouched. Second, the
     * remaining rows are overwritten by position with the remaining items. Third, surplus rows are
     * deleted or missing items inserted.
     */
    private void updateMovies(long channelId, ManagerHolder managerHolder, List<Movie> movies, List<CommonInfo> recommendationContent, boolean isWatchNext) {
        final String logPrefix = isWatchNext ? "WatchNext: " : "PreviewProgram: ";

        List<CommonInfo> updateList = new ArrayList<>(recommendationContent);
        Iterator<Movie> iterator = movies.iterator();
        while (iterator.hasNext()) {
            // check existing programs
            Movie movie = iterator.next();
            if (!movie.isBrowsable || movie.isAddedByUser()) {
                iterator.remove();
                // check if update is needed
                int index = findUpdate(movie, updateList);
                if (index == -1) {
                    // there's no such item in updateList so we no longer need it on recommendations list
                    if (!movie.isBrowsable) { // delete only not in watch next
                        deleteMovie(movie, isWatchNext, logPrefix);
                    }
                } else {
                    // .update program
                    CommonInfo commonInfo = updateList.get(index);
                    updateMovie(movie, commonInfo, isWatchNext, managerHolder, channelId, logPrefix);
                    // remove item from update list
                    updateList.remove(index);
                }
            }
        }
        // at this point we have existing movies (program IDs) and updated recommendations in updateList
        // let's start updating existing programs
        int k = 0; // used to determine if it makes sense to insert new recommendations
        // Example: after phase one, movies [B, C] and updateList [y] give B updated with y, then
        // the loop stops with k = 1 because only one item remains.
        for (int m = 0, n = movies.size(); m < n; m++, k++) {
            if (k < updateList.size()) {
                Movie movie = movies.get(m);
                CommonInfo commonInfo = updateList.get(k);
                updateMovie(movie, commonInfo, isWatchNext, managerHolder, channelId, logPrefix);
            } else {
                break;
            }
        }

        // Continuing the example, two rows against one item deletes rows from index k = 1 onward,
        // so C is removed.
        if (movies.size() > updateList.size()) {
            // extra items on bottom
            for (int i = k, n = movies.size(); i < n; i++) {
                Movie movie = movies.get(i);
                deleteMovie(movie, isWatchNext, logPrefix);
            }
        } else if (movies.size() < updateList.size()) {
            // need to add extra records
            int insertedCount = 0;
            Uri uri = isWatchNext ? TvContract.WatchNextPrograms.CONTENT_URI : TvContract.PreviewPrograms.CONTENT_URI;
            // Inserts the items beyond the last overwritten row: with one existing row and three
            // items, item 0 went into that row and items 1 and 2 are inserted here.
            for (int n = movies.size(), m = updateList.size(); n + insertedCount < m; insertedCount++) {
                CommonInfo commonInfo = updateList.get(n + insertedCount);
                Uri insert = getContentResolver().insert(uri, buildProgram(managerHolder, channelId, commonInfo, isWatchNext));
                Movie newMovie = new Movie();
                newMovie.programId = ContentUris.parseId(insert);
                newMovie.contentId = commonInfo.getContentId();
            }
        }
    }

    /**
     * Marks an existing Watch Next program as added by the user by writing flag 1 on its row, so
     * later reconciliation keeps it instead of replacing or deleting it. The write runs on the
     * serial pipeline, in order with the job's own writes, and failures are only logged.
     */
    public static void addUserFavoriteToWatchNext(final Context context, final long programId) {
        ItvSession.getInstance().getBus().serial.submit(new Pipeline.Task(() -> {
            try {
                WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
                builder.setInternalProviderFlag1(FLAG_PROGRAM_ADDED_BY_USER);
                // update temp flag
                Uri uri = buildProgramUri(programId, true);
                context.getContentResolver().update(uri, builder.build().toContentValues(), null, null);
            } catch (Exception e) {
                Log.e(TAG, "addUserFavoriteToWatchNext() programId: " + programId + " failed!", e);
            }
            return null;
        }, Pipeline.Priority.CRITICAL));
    }

    /**
     * Bit set in COLUMN_INTERNAL_PROVIDER_FLAG1 for programs the user added; tested with a bitwise
     * AND so other bits in the column do not interfere.
     */
    static final long FLAG_PROGRAM_ADDED_BY_USER = 2L; // temporary flag to recognize programs added by user

    /**
     * Snapshot of one program row read from the TV provider: its row id, the content id stored as
     * internal provider id, and the browsable and flag columns used to decide whether the row is
     * replaced, kept or deleted.
     */
    private static class Movie {
        long programId;
        String contentId;
        boolean isBrowsable = true;
        int providerFlag1 = 0;

        @Override
        public String toString() {
            return super.toString();
        }

        public boolean isAddedByUser() {
            // Example: a flag value of 3 has bit 2 set and counts as user-added, while 1 does not.
            return (providerFlag1 & FLAG_PROGRAM_ADDED_BY_USER) != 0; // Program is added by user using FAVORITE button. See addUserFavoriteToWatchNext()
        }
    }

    private static String[] PREVIEW_PROGRAMS_PROJECTION = {
            TvContract.PreviewPrograms._ID,
            TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            TvContract.PreviewPrograms.COLUMN_BROWSABLE,
            TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_FLAG1,
    };

    /**
     * Reads every visible row of the given table into Movie snapshots, using column positions from
     * the projection. The _ID name is the same column in both program tables, so one lookup serves
     * both. A null cursor or any exception yields an empty immutable list; updateMovies then only
     * inserts, and never removes from it because its iterator yields nothing.
     */
    private List<Movie> getProgramIds(Uri contentUri, String[] projection) {
        try (Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null)) {
            if (cursor == null) {
                return Collections.emptyList();
            }
            List<Movie> movies = new ArrayList<>(cursor.getCount());
            int programIdIndex = cursor.getColumnIndex(TvContract.PreviewPrograms._ID);
            int contentIdIndex = cursor.getColumnIndex(projection[1]);
            int browsableIndex = cursor.getColumnIndex(projection[2]);
            int programFlagsIndex = cursor.getColumnIndex(projection[3]);
            while (cursor.moveToNext()) {
                Movie movie = new Movie();
                movie.programId = cursor.getLong(programIdIndex);
                movie.contentId = cursor.getString(contentIdIndex);
                movie.isBrowsable = cursor.getInt(browsableIndex) != 0;
                movie.providerFlag1 = cursor.getInt(programFlagsIndex);
                movies.add(movie);
            }
            return movies;
        } catch (Exception e) {
            ItvLog.e(TAG, "Unable to getProgramIds: ", e);
        }
        return Collections.emptyList();
    }

    // Build the content values of a preview or watch next program.
    private ContentValues buildProgram(ManagerHolder managerHolder, long channelId, CommonInfo item, boolean isWatchNext) {
        CommonInfo movie = item;
        // Preview programs must belong to a channel, so only that builder gets the channel id;
        // Watch Next programs have none.
        BasePreviewProgram.Builder builder = isWatchNext ? new WatchNextProgram.Builder() : new PreviewProgram.Builder().setChannelId(channelId);

        int type = 0;
        boolean isLive = false;
        String channelLogoContentDescription = null;
        Uri channelLogoUri = null;
        // Type codes are chosen by interface, and the order of checks decides when an item matches
        // several: a TvSeason gets 2 before the TvProgram test is reached, a TvProgram 3, a VOD
        // series object 1, anything else 0.
        if (item instanceof TvSeason) {
            type = 2;
        } else if (item instanceof TvProgram) {
            type = 3;
            TvProgram tvProgram = (TvProgram) item;
            isLive = tvProgram.isCurrentlyRunning();
            if (tvProgram.getChannel() != null) {
                // The channel logo URL is requested at the recommendation channel logo size and is
                // shown with the channel title as its content description.
                String imageUrl = UIUtils.getImageUrl(managerHolder.edge, tvProgram.getChannel(), ImageUsage.CH_LOGO, mRecommendationChannelLogoWidth, mRecommendationChannelLogoHeight, false);
                channelLogoUri = Uri.parse(imageUrl);
                channelLogoContentDescription = tvProgram.getChannel().getTitle();
            }

        } else if (movie instanceof ItvVodSeriesObject) {
            type = 1;
        }

        int posterArtAspectRatio;
        ImageUsage imageUsage;
        int width;
        // Defaults to a vertical 2:3 details poster; an item that has an S_DESC image switches to
        // a horizontal 16:9 poster using that image and the horizontal width.
        imageUsage = ImageUsage.DETAILS;
        posterArtAspectRatio = TvContractCompat.PreviewPrograms.ASPECT_RATIO_2_3;
        width = newRecommendationPosterVerticalWidth;
        if (movie.hasImage(ImageUsage.S_DESC)) {
            imageUsage = ImageUsage.S_DESC;
            posterArtAspectRatio = TvContractCompat.PreviewPrograms.ASPECT_RATIO_16_9;
            width = newRecommendationPosterHorizontalWidth;
        }

        if (isWatchNext) {
            WatchNextProgram.Builder builder1 = ((WatchNextProgram.Builder) builder);
            builder1.setPosterArtAspectRatio(posterArtAspectRatio);
            // A last engagement time of 0 is written for every Watch Next program; series objects
            // are typed as next episodes, everything else as continue watching.
            builder1.setLastEngagementTimeUtcMillis(0);
            if (movie instanceof ItvVodSeriesObject) {
                builder1.setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_NEXT);
            } else {
                builder1.setWatchNextType(TvContractCompat.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE);
            }
        } else {
            ((PreviewProgram.Builder) builder).setPosterArtAspectRatio(posterArtAspectRatio);
        }

        String episodeTitle = null;
        if (movie instanceof Episodic) {
            Episodic episodic = (Episodic) movie;
            episodeTitle = episodic.getSeasonEpisodeString(this);
        }

        String[] genres = { };
        if (movie instanceof Genre) {
            genres = TvUtils.getCanonicalGenres(movie);
        }

        // Timing fields stay -1 for items without timing data. The duration is converted from
        // seconds to milliseconds and narrowed to int, as is the playback position below.
        long startTimeUtcMillis = -1;
        long endTimeUtcMillis = -1;
        int durationMillis = -1;
        if (movie instanceof TimedUnit) {
            TimedUnit timedUnit = (TimedUnit) movie;
            startTimeUtcMillis = timedUnit.getStartDateTime();
            endTimeUtcMillis = timedUnit.getEndDateTime();
            durationMillis = (int) TimeUnit.SECONDS.toMillis(timedUnit.getDuration());
        }

        int lastPlaybackPositionMillis = 0;
        if (movie instanceof Playable) {
            Playable playable = (Playable) movie;
            lastPlaybackPositionMillis = (int) TimeUnit.SECONDS.toMillis(playable.getPosition());
        }

        String year = "";
        String previewInfoUri = null;
        // Preview video source in priority order: a non-empty trailer, then, only when the preview
        // resource flag is set, the item's own URI if it is free or purchased, then the URI of a
        // TV program that is running now or can be restarted.
        if (movie instanceof VideoDetails) {
            VideoDetails details = (VideoDetails) movie;
            year = details.getYear();
            if (details.hasTrailer() && !TextUtils.isEmpty(details.getTrailer())) {
                previewInfoUri = details.getTrailer();
            }
        }
        if (mPreviewFreeVodAndLiveTv && TextUtils.isEmpty(previewInfoUri) && movie instanceof Purchasable) {
            Purchasable purchasable = (Purchasable) movie;
            if (purchasable.isFree() || purchasable.isPurchased()) {
                previewInfoUri = movie.getUri();
            }
        }
        if (mPreviewFreeVodAndLiveTv && TextUtils.isEmpty(previewInfoUri) && movie instanceof TvProgram) {
            TvProgram tvProgram = (TvProgram) movie;
            if (tvProgram.isCurrentlyRunning() || tvProgram.isRestartEnabled()) {
                previewInfoUri = movie.getUri();
            }
        }
        ItvLog.d(TAG, "previewInfoUri: " + previewInfoUri);
        Uri previewVideoUri = null;
        if (!TextUtils.isEmpty(previewInfoUri)) {
            // The preview video URI points at the recommendation channel with the live TV input id
            // and the source URI as query parameters. Finding the channel here also rewrites its
            // row and logo on each call.
            previewVideoUri = getRecommendationChannelUri(this, managerHolder)
                    .buildUpon()
                    .appendQueryParameter("input", TvContract.buildInputId(mComponentName))
                    .appendQueryParameter(PREVIEW_INFO_URI_QUERY_PARAM, previewInfoUri)
                    .build();
        }

        // Items that are neither free nor purchased are shown as paid content with a formatted
        // rental price; all other items are marked available and carry no price.
        int availability = TvContractCompat.PreviewPrograms.AVAILABILITY_AVAILABLE;
        String price = null;
        if ((movie instanceof Purchasable)) {
            Purchasable purchasable = (Purchasable) movie;
            if (!purchasable.isFree() && !purchasable.isPurchased()) {
                availability = TvContractCompat.PreviewPrograms.AVAILABILITY_PAID_CONTENT;
                price = UIUtils.formatRentPriceDuration(purchasable, true, this, managerHolder.sessionData);
            }
        }

        builder.setType(type)
                .setLive(isLive)
                .setLogoUri(channelLogoUri)
                .setLogoContentDescription(channelLogoContentDescription)
                .setStartTimeUtcMillis(startTimeUtcMillis)
                .setEndTimeUtcMillis(endTimeUtcMillis)
                .setDurationMillis(durationMillis)
                .setLastPlaybackPositionMillis(lastPlaybackPositionMillis)
                .setReleaseDate(year)
                .setPreviewVideoUri(previewVideoUri)
                .setAvailability(availability)
                .setOfferPrice(price)
                .setIntent(buildPendingIntent(movie))
                .setInternalProviderId(movie.getContentId())
                .setPosterArtUri(Uri.parse(UIUtils.getImageUrl(managerHolder.edge, movie, imageUsage, width, newRecommendationPosterHeight, false)))
                .setEpisodeTitle(episodeTitle)
                .setCanonicalGenres(genres)
                .setTitle(movie.getTitle())
                .setDescription(movie.getDescription())
                .setSearchable(true);

        if (isWatchNext) {
            return ((WatchNextProgram.Builder) builder).build().toContentValues();
        }

        return ((PreviewProgram.Builder) builder).build().toContentValues();
    }

    /**
     * Always false on Android O and later; below that it becomes true once the index reaches
     * MAX_RECOMMENDATIONS - 1.
     */
    private boolean isOldRecommendationsLimitReached(int index) {
        return !isOreoOrAbove() && index == MAX_RECOMMENDATIONS - 1;
    }

    private static void deleteChannelContent(ContentResolver resolver, Uri uri) {
        resolver.delete(uri, null, null);
    }

    private static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Builds a preview-type channel titled from the recommendations_title string, whose app link
     * opens SingleActivity; the ManagerHolder argument is not read.
     */
    private static Channel.Builder makeChannelBuilder(Context context, ManagerHolder managerHolder) {
        Channel.Builder builder = new Channel.Builder()
                .setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(context.getString(R.string.recommendations_title))
                .setAppLinkIntent(getActivityIntent(context));
        return builder;
    }

    private static final String[] CHANNELS_PROJECTION = {
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_DISPLAY_NAME};

    /**
     * Takes the first row returned by a query on the channels table as the recommendation channel,
     * or null when there are none. When a ManagerHolder is given the row is rewritten with the
     * current title and app link; the logo is stored again and the channel is asked to be made
     * browsable in both cases.
     */
    private static Channel findRecommendationChannel(Context context, ManagerHolder managerHolder) {
        try (Cursor cursor = context.getContentResolver().query(TvContract.Channels.CONTENT_URI, CHANNELS_PROJECTION, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Channel channel = Channel.fromCursor(cursor);
            ItvLog.i(TAG, "findRecommendationChannel isBrowsable: " + channel.isBrowsable());
            long id = channel.getId();
            if(managerHolder != null){
                Channel.Builder builder = makeChannelBuilder(context, managerHolder);
                context.getContentResolver().update(TvContractCompat.buildChannelUri(id), builder.build().toContentValues(), null, null);
            }

            updateChannelLogo(id, context);

            TvContract.requestChannelBrowsable(context, id);
            return channel;
        }
    }

    /**
     * Inserts a new preview channel, stores its logo and requests that it be shown on the home
     * screen, returning the id parsed from the inserted row's URI.
     */
    private static long createRecommendationChannel(Context context, ManagerHolder managerHolder) {
        ContentResolver resolver = context.getContentResolver();
        Channel.Builder builder = makeChannelBuilder(context, managerHolder);
        Uri result = resolver.insert(TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
        long id = ContentUris.parseId(result);
        updateChannelLogo(id, context);

        TvContract.requestChannelBrowsable(context, id);

        return id;
    }

    /**
     * Reuses the first existing channel when there is one, so repeated runs do not add more
     * channels.
     */
    private static long findOrCreateRecommendationChannel(Context context, ManagerHolder managerHolder) {
        Channel channel = findRecommendationChannel(context, managerHolder);

        return channel != null ? channel.getId() : createRecommendationChannel(context, managerHolder);
    }

    private static void updateChannelLogo(long channelId, Context context) {
        // The logo is the launcher icon converted to a bitmap and stored for the channel.
        ChannelLogoUtils.storeChannelLogo(context, channelId, UIUtils.convertToBitmap(context, R.mipmap.ic_launcher));
    }

    private void debugPrintProgramData(Uri uri) {
    }

    private void addUserFavoriteToWatchNext(long programId) {
        // Set temp flag to recognize programs added by user
        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();
        builder.setInternalProviderFlag1(FLAG_PROGRAM_ADDED_BY_USER);
        // update temp flag
        Uri uri = buildProgramUri(programId, true);
        ContentValues contentValues = builder.build().toContentValues();
        getContentResolver().update(uri, contentValues, null, null);
    }

    // Build the intent to display the recommendations
    private Intent buildPendingIntent(CommonInfo commonInfo) {

        Intent detailsIntent = getActivityIntent(this);
        detailsIntent.putExtra("NotificationId", -2);
        detailsIntent.putExtra("movie_details", commonInfo);
        detailsIntent.putExtra(MOVIE_URI, commonInfo.getUri());
        detailsIntent.setAction(LAUNCHER_RECOMMENDATION_ACTION);

        return  detailsIntent;
    }

    /**
     * Set in onCreate and read in buildProgram to build the TV input id.
     */
    private
    ComponentName mComponentName;

    /**
     * Builds and posts one legacy recommendation notification. The card bitmap is loaded
     * synchronously through SyncAdapter, so this blocks the calling thread until the image
     * arrives; an empty URL or a failed load posts the notification without a content image. The
     * text reads as live TV for TV programs and as on demand otherwise.
     */
    private void postOldRecommendation(int id, CommonInfo commonInfo) {
        Intent intent = buildPendingIntent(commonInfo);

        String text = commonInfo instanceof TvProgram ? liveTv : onDemand;

        ItvEdgeManager edge = ItvSession.getInstance().getEdgeManager();
        String backgroundImageUrl = UIUtils.getBackgroundImageUrl(edge, commonInfo, mBGPictureWidth, mBGPictureHeight);
        String cardImageUrl = UIUtils.getCardImageUrl(edge, commonInfo, posterWidth, posterHeight);

        Bitmap cardBitmap = null;
        if (!TextUtils.isEmpty(cardImageUrl)) {
            try {
                ImagePromise promise = ImagePromise.forURL(cardImageUrl);
                cardBitmap = SyncAdapter.valueForPromise(promise).bitmap;
            } catch (Exception e) {
                ItvLog.d(TAG, "Cant decode bitmap", e);
            }
        }

        ContentRecommendation.Builder builder = new ContentRecommendation.Builder();
                if (cardBitmap != null) {
                    builder.setContentImage(cardBitmap);
                }
                builder.setIdTag("Video " + id)
                    .setTitle(commonInfo.getTitle())
                    .setText(text)
                    .setSourceName(text)
                    .setBadgeIcon(R.drawable.ic_app_badge)
                    .setBackgroundImageUri(backgroundImageUrl)
                    .setColor(ResourcesCompat.getColor(getResources(), R.color.lb_default_brand_color, null))
                    .setContentIntentData(ContentRecommendation.INTENT_TYPE_ACTIVITY, intent, id, null);

                Notification notification = builder.build().getNotificationObject(getApplicationContext());

                // The notification id is the item's list index, so posting again at the same index
                // replaces the earlier notification.
                mNotifManager.notify(id, notification);
    }

    /**
     * Removes the app's Watch Next programs and, on Android O and later, the preview programs of
     * the recommendation channel, leaving the channel itself. Passing no ManagerHolder means the
     * channel row is not rewritten, though its logo and browsable request are still refreshed. The
     * RuntimeException is only built so the log carries the caller's stack trace.
     */
    public static void cleanUpRecommendations(Context context) {
        ItvLog.d(TAG, "cleanUpRecommendations", new RuntimeException("cleanUpRecommendations ----------"));
        if(isOreoOrAbove()){
            ContentResolver resolver = context.getContentResolver();
            deleteChannelContent(resolver, TvContract.WatchNextPrograms.CONTENT_URI);
            Channel channel = findRecommendationChannel(context, null);
            if (channel != null) {
                deleteChannelContent(resolver, TvContract.buildPreviewProgramsUriForChannel(TvContract.buildChannelUri(channel.getId())));
            }
        }
    }

    /**
     * Finds or creates the recommendation channel and returns its provider URI.
     */
    private static Uri getRecommendationChannelUri(Context context, ManagerHolder managerHolder) {
        long channelId = findOrCreateRecommendationChannel(context, managerHolder);
        return TvContract.buildChannelUri(channelId);
    }

    private static Intent getActivityIntent(Context context){
        return new Intent(context, SingleActivity.class);
    }
    @Override
    public void onDestroy() {
        // Unregisters the client registered in onCreate before the service is torn down.
        ItvFusionApp.getInstance().onClientDestroyed(this);
        super.onDestroy();
    }
}
