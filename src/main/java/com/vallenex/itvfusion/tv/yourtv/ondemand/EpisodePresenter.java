/*
 * Each EpisodeVH reads the presenter's shared state (row width, image size, managers, season and
 * series) at the moment it binds. Call the setters before rows are bound, because a row that is
 * already bound keeps what it read. Binding clears the row and starts an image request that one
 * callback per holder writes into. Unbinding takes that callback off the request and forgets the
 * episode, so a reused row stops getting the old episode's image.
 */
package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.ActionListener;
import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * Presents an episode of a season as a row of the episode list (R.layout.vod_episode): its
 * landscape image (else the season's or the series' image), "S1 E2" and title, duration, the time
 * left and the progress of a started episode, its description, a play mark when the session can
 * play, and the shield of a protected recording. A long press opens the episode's details
 * through the ActionListener.
 */
public class EpisodePresenter extends Presenter {
    private static final String TAG = "EpisodePresenter";

    /** Units shown in the episode durations, e.g. "1 h 5 min". */
    private static final int DURATION_UNITS = 2;

    private final Context mContext;
    /**
     * Row width in pixels, given to every row view when it is created.
     */
    private final int mWidth;
    private final ActionListener mActionListener;
    /**
     * Worked out once in the constructor. Every row's image view and focus border get this size,
     * and every image request asks for it.
     */
    private final int mImageWidth;
    private final int mImageHeight;

    /**
     * Null until setManagerHolder is called. Until then titles come from PlaybackUtils,
     * descriptions come from the episode itself, and the play mark stays hidden.
     */
    private ManagerHolder mManagers;
    private CommonInfo mSeason;
    private ItvVodSeriesObject mSeries;

    /**
     * @param width the width of an episode row in pixels; the image takes a quarter of it, 16:9.
     */
    public EpisodePresenter(Context context, int width, ActionListener actionListener) {
        mContext = context;
        mWidth = width;
        mActionListener = actionListener;
        // Example: width 1280 gives an image 320 wide, and 320 * 9 / 16 = 180 high. Integer
        // division rounds down, so width 1000 gives 250 by 140.
        mImageWidth = width / 4;
        mImageHeight = mImageWidth * 9 / 16;
    }

    /**
     * The session's managers: titles of restricted episodes are hidden, and the play mark shows
     * only when the session has playback. Rows bound later use them.
     */
    public void setManagerHolder(ManagerHolder managers) {
        mManagers = managers;
    }

    /**
     * The season the episodes belong to; its image stands in for an episode without one.
     */
    public void setSeason(CommonInfo season) {
        mSeason = season;
    }

    /**
     * The series the episodes belong to; its image stands in when neither the episode nor the
     * season has one.
     */
    public void setSeries(ItvVodSeriesObject series) {
        mSeries = series;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating with the parent but not attaching gives the root view layout params, and the
        // next line relies on them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_episode, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Every row is as wide as the presenter says; the height follows the content, which
        // changes with the description and the progress views.
        params.width = mWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        return new EpisodeVH(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((EpisodeVH) viewHolder).bind((CommonInfo) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((EpisodeVH) viewHolder).unbind();
    }

    /**
     * Returns the first of episode, season and series that has an image for this usage. Example:
     * an episode with no image in a season that has one returns the season. A null season or
     * series is skipped.
     */
    private CommonInfo getImageSource(CommonInfo episode, ImageUsage usage) {
        if (episode.hasImage(usage)) {
            return episode;
        }
        if (mSeason != null && mSeason.hasImage(usage)) {
            return mSeason;
        }
        if (mSeries != null && mSeries.hasImage(usage)) {
            return mSeries;
        }
        // The episode's default image is shown.
        return episode;
    }

    /**
     * With managers, the session's info provider gives the title; without them, PlaybackUtils
     * does. Episodic items get their number label in front, followed by one space: "S1 E2" and
     * "Pilot" give "S1 E2 Pilot". A null or empty label leaves the title as it is.
     */
    private String getTitle(CommonInfo episode) {
        String title = mManagers != null
                ? mManagers.sessionData.getInfoProvider().getTitle(episode)
                : PlaybackUtils.getTitle(episode);
        if (episode instanceof Episodic) {
            String number = ((Episodic) episode).getSeasonEpisodeString(mContext);
            if (!TextUtils.isEmpty(number)) {
                return number + " " + title;
            }
        }
        return title;
    }

    /**
     * One holder per row view. It keeps the views, the bound episode and that episode's image
     * request.
     */
    public class EpisodeVH extends ViewHolder {
        private final ImageView image;
        private final View imageBorder;
        private final ImageView playButton;
        private final ProgressBar progress;
        private final TextView title;
        private final TextView timeLeft;
        private final TextView duration;
        private final TextView description;
        private final TextView protectedIcon;

        /**
         * Null while unbound. The long-press listener reads it, so a press on an unbound row is
         * left unhandled.
         */
        private CommonInfo episode;
        /**
         * Kept so that unbind can take the callback off this exact request.
         */
        private Promise<ImagePromise.Result> imagePromise;
        /**
         * Created once per holder and subscribed to each new request, which is why unbind must
         * remove it from the old one.
         */
        private final Promise.UICallback<ImagePromise.Result> imageCallback;

        EpisodeVH(View view) {
            super(view);
            image = view.findViewById(R.id.episode_image);
            imageBorder = view.findViewById(R.id.image_border);
            playButton = view.findViewById(R.id.play_btn);
            progress = view.findViewById(R.id.playback_progress);
            title = view.findViewById(R.id.episode_title);
            timeLeft = view.findViewById(R.id.episode_title_duration);
            duration = view.findViewById(R.id.episode_duration);
            description = view.findViewById(R.id.episode_description);
            protectedIcon = view.findViewById(R.id.protected_episode_icon);

            // The image and its border get the same size, so the border frames the image.
            setSize(image, mImageWidth, mImageHeight);
            setSize(imageBorder, mImageWidth, mImageHeight);
            // The shield is a glyph of the icon font, so the typeface is set together with the
            // text.
            protectedIcon.setTypeface(TextDrawable.getIcoFont(view.getContext()));
            protectedIcon.setText(IcoFont.PROTECTED_SHIELD);

            view.setFocusable(true);
            // The border starts hidden and then follows the row's focus.
            imageBorder.setVisibility(View.INVISIBLE);
            view.setOnFocusChangeListener((v, hasFocus) ->
                    imageBorder.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
            // Returning false leaves the press unhandled when nothing is bound or no listener is
            // set. Otherwise the image view goes along with the episode to presentDetails.
            view.setOnLongClickListener(v -> {
                if (episode == null || mActionListener == null) {
                    return false;
                }
                mActionListener.presentDetails(episode, image);
                return true;
            });

            imageCallback = new Promise.UICallback<ImagePromise.Result>(view.getContext()) {
                @Override
                protected void onArrival(ImagePromise.Result result) {
                    // A drawable result is used when present; otherwise the bitmap is used.
                    if (result.drawable != null) {
                        image.setImageDrawable(result.drawable);
                    } else {
                        image.setImageBitmap(result.bitmap);
                    }
                }

                @Override
                protected void onError(Exception e) {
                    // On a failed image load the row keeps the image view that bind cleared, and
                    // the failure is only logged.
                    ItvLog.d(TAG, "No image for episode " + episode, e);
                }
            };
        }

        /**
         * The views come from an inflated layout, so their layout params are present to change.
         */
        private void setSize(View view, int width, int height) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }

        /**
         * The episode's image view (the shared element of its details).
         */
        public ImageView getImageView() {
            return image;
        }

        /**
         * Every view is set or hidden on each bind. A holder is reused across episodes and would
         * otherwise keep the previous episode's progress, play mark or shield.
         */
        void bind(CommonInfo episode) {
            this.episode = episode;
            title.setText(getTitle(episode));
            description.setText(mManagers != null
                    ? mManagers.sessionData.getInfoProvider().getDescription(episode)
                    : episode.getDescription());

            // Only Playable items can have length > 0, so the cast in started is reached only for
            // them. Example: length 3000, position 1200 and not watched gives started, with the
            // bar at 1200 of 3000. A watched episode, or one at position 0, shows neither the bar
            // nor the time left.
            int length = episode instanceof Playable ? ((Playable) episode).getDuration() : 0;
            int position = PlaybackUtils.getPosition(episode);
            boolean started = length > 0 && position > 0 && !((Playable) episode).isWatched();
            // A zero length hides the duration instead of showing a zero value.
            duration.setText(length > 0 ? DetailedInfoProvider.formatDuration(mContext, length, DURATION_UNITS) : "");
            duration.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
            if (started) {
                progress.setMax(length);
                // A position past the end is clamped. Position 3500 of 3000 fills the bar, and
                // Math.max below makes the time left 0 instead of negative.
                progress.setProgress(Math.min(position, length));
                timeLeft.setText(mContext.getString(R.string.episode_time_left,
                        DetailedInfoProvider.formatDuration(mContext, Math.max(0, length - position), DURATION_UNITS)));
            }
            progress.setVisibility(started ? View.VISIBLE : View.GONE);
            timeLeft.setVisibility(started ? View.VISIBLE : View.GONE);

            // All three conditions must hold: managers are set, the session has playback, and the
            // episode is technically playable.
            boolean canPlay = mManagers != null && mManagers.sessionData.hasPlayback() && episode.isTechnicallyPlayable();
            playButton.setVisibility(canPlay ? View.VISIBLE : View.GONE);
            protectedIcon.setVisibility(episode instanceof TvRecording && ((TvRecording) episode).isProtected()
                    ? View.VISIBLE : View.GONE);

            // Cleared before the new request, so the previous episode's image does not show while
            // this one loads.
            image.setImageDrawable(null);
            ImageUsage usage = UIUtils.getCardImageUsageEpisode(episode);
            // Asks for the image at the row's image size from whichever source getImageSource
            // picked.
            imagePromise = UIUtils.makeImagePromise(getImageSource(episode, usage), usage,
                    mImageWidth, mImageHeight, true, null, null, false);
            imagePromise.subscribeRecurring(imageCallback);
        }

        /**
         * Drops the request, the image and the episode, so a recycled holder gets no late image
         * and opens no stale details.
         */
        void unbind() {
            if (imagePromise != null) {
                imagePromise.unsubscribe(imageCallback);
                imagePromise = null;
            }
            image.setImageDrawable(null);
            episode = null;
        }
    }
}
