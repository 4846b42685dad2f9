package com.vallenex.android.utils;

import android.text.TextUtils;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.playback.Track;
import com.vallenex.android.remotescheduler.RecAsset;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Playback facts read from content objects: which live modes (restart, network pause, catch-up) a
 * programme offers, card titles and subtitles, progress values (seconds of stream, pads included;
 * see PadinPadoutHelper) and whether a play request starts a new playback.
 */
public class PlaybackUtils {

    private static final String TAG = "PlaybackUtils";

    private PlaybackUtils() {
    }

    /** URL of the content's default stream, or "" when it has none. */
    public static String getPlaybackUrl(CommonInfo info) {
        PlayableResource resource = null;
        if (info instanceof Playable) {
            resource = ((Playable) info).getDefaultPlayableResource();
        }
        if (resource == null && info instanceof TvProgram && ((TvProgram) info).getChannel() != null) {
            resource = ((TvProgram) info).getChannel().getDefaultPlayableResource();
        }
        String url = resource != null ? resource.getPlaybackUrl() : null;
        return url != null ? url : "";
    }

    /** A running programme whose channel lets it be restarted from its start. */
    public static boolean hasRestartTv(CommonInfo info) {
        return info instanceof TvProgram && ((TvProgram) info).isCurrentlyRunning() && ((TvProgram) info).isRestartEnabled();
    }

    /** A running programme that may be paused and resumed over the network. */
    public static boolean hasNetworkPauseLiveTv(CommonInfo info) {
        return info instanceof TvProgram && ((TvProgram) info).isCurrentlyRunning()
                && ((TvProgram) info).isNetworkPauseLtvTrickplayEnabled();
    }

    /** A programme offered as catch-up now. */
    public static boolean hasCatchupTv(CommonInfo info) {
        return info instanceof TvProgram && ((TvProgram) info).isCatchupEnabled(System.currentTimeMillis());
    }

    /** A recording still being recorded now. */
    public static boolean isOngoingRecording(CommonInfo info) {
        return isRecordingInProgress(info, System.currentTimeMillis());
    }

    /** A recording whose programme runs at {@code now} (ms). */
    public static boolean isRecordingInProgress(CommonInfo info, long now) {
        if (!(info instanceof RecAsset)) {
            return false;
        }
        RecAsset recording = (RecAsset) info;
        return recording.getStartDateTime() <= now && now < recording.getEndDateTime();
    }

    /** Seconds recorded so far of a recording in progress: its pad-in plus the part already run. */
    public static int getActiveRecordingProgressValue(RecAsset recording, long now) {
        long elapsed = Math.max(0L, now - recording.getStartDateTime()) / 1000L;
        return (int) elapsed + getPadin(recording);
    }

    /**
     * Stream position in seconds to show on a card: for a running programme the part already run
     * (after its pad-in), else the bookmark.
     */
    public static int getCurrentProgressValue(CommonInfo info, long now) {
        if (info instanceof TvProgram && ((TvProgram) info).isCurrentlyRunning()) {
            long elapsed = Math.max(0L, now - ((TvProgram) info).getStartDateTime()) / 1000L;
            return (int) elapsed + getPadin(info);
        }
        if (info instanceof Playable) {
            return ((Playable) info).getPosition();
        }
        return 0;
    }

    /** Length in seconds of the programme itself (no pads). */
    public static int getMaxProgressValue(CommonInfo info) {
        if (info instanceof TvProgram) {
            TvProgram program = (TvProgram) info;
            return (int) (Math.max(0L, program.getEndDateTime() - program.getStartDateTime()) / 1000L);
        }
        if (info instanceof Playable) {
            return ((Playable) info).getDuration();
        }
        return 0;
    }

    /** The bookmark in seconds, 0 for content without one. */
    public static int getPosition(CommonInfo info) {
        return info instanceof Playable ? ((Playable) info).getPosition() : 0;
    }

    public static String getTitle(CommonInfo info) {
        String title = info != null ? info.getTitle() : null;
        return title != null ? title : "";
    }

    /** Title as the VOD info panel shows it (same text as {@link #getTitle}). */
    public static String getTitleVod(CommonInfo info) {
        return getTitle(info);
    }

    /** Production year, or "". */
    public static String getYear(CommonInfo info) {
        String year = null;
        if (info instanceof VideoDetails) {
            year = ((VideoDetails) info).getYear();
        } else if (info instanceof TvProgram) {
            year = ((TvProgram) info).getYear();
        }
        return year != null ? year : "";
    }

    /** "Title (2019)", or just the title without a year. */
    public static String getTitleAndYear(CommonInfo info) {
        return addYearToTitle(getTitle(info), getYear(info));
    }

    public static String addYearToTitle(String title, String year) {
        if (TextUtils.isEmpty(year)) {
            return title;
        }
        return String.format(Locale.getDefault(), "%s (%s)", title, year);
    }

    /** Card subtitle: the time slot of a programme, else its first genre, else "". */
    public static String getSubtitle(CommonInfo info) {
        if (info instanceof TvProgram) {
            return getTimeSlot((TvProgram) info);
        }
        if (info instanceof Genre) {
            String genres = ((Genre) info).getGenre();
            if (!TextUtils.isEmpty(genres)) {
                return genres.split(", ")[0];
            }
        }
        return "";
    }

    /**
     * Subtitle in a regular stripe: horizontal cards already show the year in the title and get
     * {@link #getSubtitle}; vertical ones get a programme's time slot or the year.
     */
    public static String getRegularStripeSubtitle(CommonInfo info, boolean horizontal) {
        if (horizontal || info instanceof TvProgram) {
            return getSubtitle(info);
        }
        return getYear(info);
    }

    /**
     * Gives each audio track whose language is in {@code languages} the display name stored there.
     */
    public static void renameTracksIfRequired(Map<String, Track> languages, Track[] tracks) {
        if (languages == null || tracks == null) {
            return;
        }
        for (Track track : tracks) {
            Track known = track != null ? languages.get(track.getLanguageName()) : null;
            if (known != null) {
                track.setName(known.getName());
            }
        }
    }

    /**
     * The stream the player uses for {@code video}: the resource already resolved, else the
     * content's default one, else (live) its channel's.
     */
    public static PlayableResource getPlaybackResource(CommonInfo video, PlayMode mode, PlayableResource current) {
        if (current != null) {
            return current;
        }
        PlayableResource resource = video instanceof Playable ? ((Playable) video).getDefaultPlayableResource() : null;
        if (resource == null && mode == PlayMode.LIVE && video instanceof TvProgram) {
            TvChannel channel = ((TvProgram) video).getChannel();
            resource = channel != null ? channel.getDefaultPlayableResource() : null;
        }
        return resource;
    }

    /**
     * False only when the request plays what already plays: the same mode and, live, the same
     * channel, otherwise the same content, without asking for a start past the default one.
     */
    public static boolean isNewPlayback(CommonInfo video, PlayMode mode, int startPosition, int defaultStartTime,
                                        CommonInfo currentVideo, PlayMode currentMode) {
        if (video == null || currentVideo == null || mode != currentMode) {
            return true;
        }
        boolean same;
        if (mode == PlayMode.LIVE && liveChannelId(video) != -1 && liveChannelId(currentVideo) != -1) {
            same = liveChannelId(video) == liveChannelId(currentVideo);
        } else {
            same = TextUtils.equals(video.getContentId(), currentVideo.getContentId()) && video.getType() == currentVideo.getType();
        }
        boolean explicitStart = startPosition > defaultStartTime;
        return !same || explicitStart;
    }

    /** The channel id of a channel or programme, -1 for other content. */
    private static int liveChannelId(CommonInfo info) {
        return info instanceof TvChannel ? ((TvChannel) info).getChannelId() : info instanceof TvProgram ? ((TvProgram) info).getChannelId() : -1;
    }

    private static int getPadin(CommonInfo info) {
        return info instanceof Playable ? ((Playable) info).getPadin() : 0;
    }

    private static String getTimeSlot(TvProgram program) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(program.getStartDateTime())) + " - " + format.format(new Date(program.getEndDateTime()));
    }
}
