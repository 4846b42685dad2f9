package com.vallenex.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.vallenex.android.R;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Episodic;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.multiscreen.ItvScreenDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The texts the info views show about a content object: title (hidden while parental control
 * restricts it), duration, genres, season and episode, time slot, rent price, and its progress
 * values. One instance per session (SessionDataManager.getInfoProvider()), which also knows the
 * device this app plays on.
 */
public class DetailedInfoProvider {

    private static final String TAG = "DetailedInfoProvider";

    /** Between the items of a subtitle, as between the genres of {@link Genre#getGenre()}. */
    private static final String SUBTITLE_SEPARATOR = ", ";

    /** Units of a formatted duration, largest first, in seconds. */
    private static final int[] UNIT_SECONDS = {86400, 3600, 60, 1};
    private static final int[] UNIT_STRINGS = {
            R.string.uiutils_duration_days,
            R.string.uiutils_duration_hours,
            R.string.uiutils_duration_minutes,
            R.string.uiutils_duration_seconds
    };

    /** Progress values move in steps of this many seconds. */
    private static final int PROGRESS_STEP_SECONDS = 10;

    /** Durations shown in the info views have at most this many units, e.g. "1 h 30 min". */
    private static final int INFO_DURATION_UNITS = 2;

    private final Context mContext;
    private final SessionDataManager mSessionData;
    private volatile ItvScreenDevice mCompanionDevice;

    public DetailedInfoProvider(Context context, SessionDataManager sessionData) {
        mContext = context;
        mSessionData = sessionData;
    }

    // ============================== static ==============================

    /**
     * A duration as its largest units, e.g. 5400 s with 2 units gives "1 h 30 min", with 1 unit
     * "1 h". Units after the largest one that are 0 are left out; 0 s gives "0 min".
     *
     * @param seconds  the duration in seconds.
     * @param maxUnits how many units, counted from the largest one that is not 0, are shown.
     */
    public static String formatDuration(Context context, int seconds, int maxUnits) {
        StringBuilder text = new StringBuilder();
        int remaining = Math.max(0, seconds);
        int shown = 0;
        for (int i = 0; i < UNIT_SECONDS.length && shown < maxUnits; i++) {
            int value = remaining / UNIT_SECONDS[i];
            remaining %= UNIT_SECONDS[i];
            if (shown > 0 || value > 0) {
                shown++;
                if (value > 0) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(context.getString(UNIT_STRINGS[i], value));
                }
            }
        }
        if (text.length() == 0) {
            return context.getString(R.string.uiutils_duration_minutes, 0);
        }
        return text.toString();
    }

    /**
     * A progress value in seconds rounded to the nearest step of {@link #PROGRESS_STEP_SECONDS},
     * so that a bar's maximum and progress move in the same steps.
     */
    public static int roundProgressDuration(int seconds) {
        return Math.round(seconds / (float) PROGRESS_STEP_SECONDS) * PROGRESS_STEP_SECONDS;
    }

    /**
     * "Season 2, Episode 5" for an episode with both numbers, "Season 2" or "Episode 5" with one
     * of them; "" for anything else.
     */
    public static String getSeasonEpisodeFullTitle(Context context, CommonInfo info) {
        if (!(info instanceof Episodic)) {
            return "";
        }
        int season = ((Episodic) info).getSeasonNumber();
        int episode = ((Episodic) info).getEpisodeNumber();
        if (season > 0 && episode > 0) {
            return context.getString(R.string.info_season_episode_full, season, episode);
        } else if (season > 0) {
            return context.getString(R.string.info_season_full, season);
        } else if (episode > 0) {
            return context.getString(R.string.info_episode_full, episode);
        }
        return "";
    }

    // ============================== titles ==============================

    /**
     * The title, or "Restricted content" while parental control restricts the object.
     */
    public String getTitle(CommonInfo info) {
        if (info.isRestricted()) {
            return mContext.getString(R.string.info_restricted_title);
        }
        return PlaybackUtils.getTitle(info);
    }

    /**
     * The description; "" while parental control restricts the object or when it has none.
     */
    public String getDescription(CommonInfo info) {
        String description = info.getDescription();
        if (info.isRestricted() || description == null) {
            return "";
        }
        return description;
    }

    /** "Title (2019)", or the title alone when there is no year. */
    public String getTitleAndYear(CommonInfo info) {
        return PlaybackUtils.getTitleAndYear(info);
    }

    /** "Season 2", or "Season" when the number is unknown. */
    public String getSeasonString(CommonInfo info) {
        int season = getSeasonNumber(info);
        return season > 0 ? mContext.getString(R.string.info_season_full, season) : mContext.getString(R.string.info_season);
    }

    /** "season 2", or "season" when the number is unknown, for use inside a sentence. */
    public String getSeasonStringLowerCase(CommonInfo info) {
        int season = getSeasonNumber(info);
        return season > 0 ? mContext.getString(R.string.info_season_full_lower, season) : mContext.getString(R.string.info_season_lower);
    }

    private static int getSeasonNumber(CommonInfo info) {
        if (info instanceof Episodic) {
            return ((Episodic) info).getSeasonNumber();
        } else if (info instanceof Seasoned) {
            return ((Seasoned) info).getSeasonNumber();
        }
        return 0;
    }

    // ============================== genres ==============================

    /**
     * The first max genres of the object (its genre text split at ", ").
     */
    public List<String> getGenresList(Genre genre, int max) {
        List<String> genres = new ArrayList<>();
        String text = genre.getGenre();
        if (TextUtils.isEmpty(text)) {
            return genres;
        }
        for (String name : text.split(",")) {
            String trimmed = name.trim();
            if (!trimmed.isEmpty() && genres.size() < max) {
                genres.add(trimmed);
            }
        }
        return genres;
    }

    /** The first max genres as one subtitle, e.g. "Drama, Comedy"; "" when there are none. */
    public String getGenres(Genre genre, int max) {
        StringBuilder subtitle = new StringBuilder();
        for (String name : getGenresList(genre, max)) {
            addItemToSubtitle(subtitle, name);
        }
        return subtitle.toString();
    }

    /** Appends an item to a subtitle, after a separator when the subtitle has items already. */
    public void addItemToSubtitle(StringBuilder subtitle, String item) {
        if (TextUtils.isEmpty(item)) {
            return;
        }
        if (subtitle.length() > 0) {
            subtitle.append(SUBTITLE_SEPARATOR);
        }
        subtitle.append(item);
    }

    // ============================== time ==============================

    /**
     * The length of a programme or a playable object, e.g. "1 h 30 min"; "" when it has none.
     */
    public String getDuration(CommonInfo info) {
        int seconds = 0;
        if (info instanceof TimedUnit) {
            seconds = ((TimedUnit) info).getDuration();
        } else if (info instanceof Playable) {
            seconds = ((Playable) info).getDuration();
        }
        return seconds > 0 ? formatDuration(mContext, seconds, INFO_DURATION_UNITS) : "";
    }

    /** A duration in seconds, e.g. "1 h 30 min". */
    public String formatDuration(long seconds) {
        return formatDuration(mContext, (int) seconds, INFO_DURATION_UNITS);
    }

    /** The time slot of a programme in the device's time format, e.g. "20:00 - 21:00". */
    public String getFormattedTimingValue(TvProgram program) {
        return getFormattedTimingValue(program, false);
    }

    /**
     * The time slot of a programme, e.g. "20:00 - 21:00".
     *
     * @param withDate a programme that does not start today gets its day first, e.g.
     *                 "Mon, Dec 14, 20:00 - 21:00".
     */
    public String getFormattedTimingValue(TvProgram program, boolean withDate) {
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(mContext);
        String timing = mContext.getString(R.string.info_timing,
                timeFormat.format(new Date(program.getStartDateTime())),
                timeFormat.format(new Date(program.getEndDateTime())));
        if (withDate && !DateUtils.isToday(program.getStartDateTime())) {
            Formatter formatter = getNewFormatter();
            String day = formatter.formatStartDateTime(program.getStartDateTime(), formatter.dayOfWeekDatePattern);
            return mContext.getString(R.string.info_timing_with_date, day, timing);
        }
        return timing;
    }

    /** The length of a programme in seconds, the maximum of its progress bar. */
    public int getMaxProgressValue(TvProgram program) {
        return PlaybackUtils.getMaxProgressValue(program);
    }

    /**
     * Seconds of a programme already run at now (ms), from 0 to its length, in whole steps of
     * {@link #PROGRESS_STEP_SECONDS} (rounded down).
     */
    public int getCurrentProgressValueM10(TvProgram program, long now) {
        long elapsed = (now - program.getStartDateTime()) / 1000L;
        int value = (int) Math.max(0L, Math.min(elapsed, getMaxProgressValue(program)));
        return value - value % PROGRESS_STEP_SECONDS;
    }

    // ============================== rent and playback ==============================

    /**
     * The rent price in the customer's currency, with the rent length when withDuration is set.
     */
    public String formatRentPriceDuration(Purchasable purchasable, boolean withDuration) {
        return UIUtils.formatRentPriceDuration(purchasable, withDuration, mContext, mSessionData);
    }

    /**
     * The device playback happens on; set once the session offers playback.
     */
    public void setCompanionDevice(ItvScreenDevice device) {
        mCompanionDevice = device;
    }

    /**
     * True when the object can't be played on this platform: the session set no playback device,
     * or the object has no stream that fits this device.
     */
    public boolean isPlaybackPlatformDenied(Playable playable) {
        return mCompanionDevice == null || playable.getDefaultPlayableResource() == null;
    }

    // ============================== date formatter ==============================

    /**
     * A formatter for one user (its date formats are not shared between threads).
     */
    public Formatter getNewFormatter() {
        return new Formatter();
    }

    /**
     * Formats start times with date patterns, keeping one date format per pattern.
     */
    public static class Formatter {
        /** A localized weekday, day and month pattern, e.g. "EEE, MMM d" in English. */
        public final String dayOfWeekDatePattern;

        private final Map<String, SimpleDateFormat> mFormats = new HashMap<>();

        Formatter() {
            dayOfWeekDatePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEMMMd");
        }

        /** A time (epoch ms) formatted with a date pattern in the device locale. */
        public String formatStartDateTime(long startMillis, String pattern) {
            SimpleDateFormat format = mFormats.get(pattern);
            if (format == null) {
                format = new SimpleDateFormat(pattern, Locale.getDefault());
                mFormats.put(pattern, format);
            }
            return format.format(new Date(startMillis));
        }
    }
}
