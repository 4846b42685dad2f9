package com.vallenex.itvfusion.tv.yourtv.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.vod.BingeObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.ImageUtils;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.databinding.FragmentBingeBinding;

/**
 * The binge overlay the player shows near the end of a video: it offers the next content (the
 * next episode, or a suggestion) with a countdown, and starts it on its own when the countdown
 * ends. When the user has been idle too long (too many items played or too much time without a
 * key) nothing starts on its own and the overlay asks whether the user is still watching. Play
 * now starts the next content at once (the current one counts as watched), see details opens its
 * details, cancel closes the overlay. It lives as a child of the PlaybackFragment.
 */
public class BingeFragment extends Fragment {
    private static final String TAG = BingeFragment.class.getSimpleName();

    private static final long COUNTDOWN_TICK_MILLIS = 1000;

    private BingeObject bingeObject;
    private Playable current;
    private long nextEpisodeStartDelay;
    private boolean userIdle;

    /**
     * When the next content starts on its own (uptime ms); 0 when it never does.
     */
    private long startAtUptime;

    private FragmentBingeBinding binding;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            long remaining = startAtUptime - SystemClock.uptimeMillis();
            if (remaining <= 0) {
                playNext(true);
            } else {
                showCountdown(remaining);
                handler.postDelayed(this, Math.min(COUNTDOWN_TICK_MILLIS, remaining));
            }
        }
    };

    /**
     * State is set on fields, as the player keeps the overlay only for the playback it was made
     * for.
     *
     * @param nextEpisodeStartDelay ms until the next content starts on its own; Integer.MAX_VALUE
     *                              or more when the time left is not known (no countdown)
     * @param userIdle              the user has been idle too long: nothing starts on its own
     */
    public static BingeFragment newInstance(BingeObject bingeObject, Playable current, long nextEpisodeStartDelay, boolean userIdle) {
        BingeFragment fragment = new BingeFragment();
        fragment.bingeObject = bingeObject;
        fragment.current = current;
        fragment.nextEpisodeStartDelay = nextEpisodeStartDelay;
        fragment.userIdle = userIdle;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAtUptime = !userIdle && nextEpisodeStartDelay < Integer.MAX_VALUE
                ? SystemClock.uptimeMillis() + Math.max(0, nextEpisodeStartDelay) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentBingeBinding.inflate(inflater, container, false);
        CommonInfo next = getNext();

        binding.bingeTitleTv.setText(next != null ? next.getTitle() : null);
        String seasonEpisode = next != null ? DetailedInfoProvider.getSeasonEpisodeFullTitle(getContext(), next) : null;
        binding.bingeSubtitleTv.setText(seasonEpisode);
        binding.bingeSubtitleTv.setVisibility(TextUtils.isEmpty(seasonEpisode) ? View.GONE : View.VISIBLE);
        binding.bingeDescriptionTv.setText(next != null ? next.getDescription() : null);

        if (userIdle) {
            binding.bingeSuggestionTv.setText(R.string.binge_still_watching);
        } else {
            binding.bingeSuggestionTv.setText(getString(isNextEpisode() ? R.string.binge_next_episode : R.string.binge_up_next));
        }

        binding.bingePlayNowBtn.setOnClickListener(v -> playNext(false));
        binding.bingeSeeDetailsBtn.setOnClickListener(v -> showDetails());
        binding.bingeCancelBtn.setOnClickListener(v -> dismiss());

        loadPoster(next);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.bingePlayNowBtn.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startAtUptime > 0) {
            handler.removeCallbacks(countdown);
            handler.post(countdown);
        }
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(countdown);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(countdown);
        binding = null;
        super.onDestroyView();
    }

    private CommonInfo getNext() {
        return bingeObject != null ? bingeObject.getNext() : null;
    }

    private boolean isNextEpisode() {
        return getNext() instanceof Episodic && current instanceof Episodic;
    }

    private void showCountdown(long remainingMillis) {
        if (binding != null) {
            int seconds = (int) ((remainingMillis + 999) / 1000);
            binding.bingeSuggestionTv.setText(getString(isNextEpisode() ? R.string.binge_next_episode_in : R.string.binge_up_next_in, seconds));
        }
    }

    private void loadPoster(CommonInfo next) {
        PlaybackFragment playbackFragment = getPlaybackFragment();
        ManagerHolder managers = playbackFragment != null ? playbackFragment.getManagersHolder() : null;
        if (next == null || managers == null) {
            return;
        }
        int width = getResources().getDimensionPixelSize(R.dimen.binge_poster_width);
        int height = getResources().getDimensionPixelSize(R.dimen.binge_poster_height);
        ImageUtils.getEpisodePromise(managers, width, height, next)
                .subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
                    @Override
                    protected void onArrival(ImagePromise.Result result) {
                        if (binding != null && result != null) {
                            if (result.bitmap != null) {
                                binding.bingePosterIv.setImageBitmap(result.bitmap);
                            } else {
                                binding.bingePosterIv.setImageDrawable(result.drawable);
                            }
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        ItvLog.d(TAG, "No poster for the next content: " + e);
                    }
                });
    }

    /**
     * Starts the next content. Started by the countdown it counts as one more item played without
     * the user; started by the user the current content counts as watched.
     */
    private void playNext(boolean automatic) {
        handler.removeCallbacks(countdown);
        CommonInfo next = getNext();
        FragmentActivity activity = getActivity();
        if (next == null || activity == null) {
            dismiss();
            return;
        }
        ItvLog.i(TAG, "playNext(" + (automatic ? "countdown" : "user") + "): " + next.getTitle());
        if (automatic) {
            if (activity instanceof SingleActivity) {
                ((SingleActivity) activity).increaseConsecutiveContentCount();
            }
        } else {
            PlaybackFragment playbackFragment = getPlaybackFragment();
            if (playbackFragment != null && current != null) {
                playbackFragment.setWatchedStatus(current, 0, true);
            }
        }
        SingleActivity.startPlayback(activity, next, 0, PlayMode.getDefault(next));
    }

    private void showDetails() {
        CommonInfo next = getNext();
        FragmentActivity activity = getActivity();
        dismiss();
        if (next != null && activity != null) {
            SingleActivity.presentDetails(activity, next, -1, true);
        }
    }

    private void dismiss() {
        handler.removeCallbacks(countdown);
        PlaybackFragment playbackFragment = getPlaybackFragment();
        if (playbackFragment != null) {
            playbackFragment.dismissBinge();
        }
    }

    private PlaybackFragment getPlaybackFragment() {
        Fragment parent = getParentFragment();
        return parent instanceof PlaybackFragment ? (PlaybackFragment) parent : null;
    }
}
