package com.vallenex.android;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.playback.Track;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio and subtitle language helpers: the languages the player should prefer (the user's last
 * choice on this device first, then the account's primary and secondary languages), the last
 * choices themselves, and track labels for reporting.
 */
public final class TrackUtils {
    private static final String TAG = "TrackUtils";

    private static final String PREF_LAST_AUDIO_LANGUAGE = "last_selected_audio_language";
    private static final String PREF_LAST_SUBTITLE_LANGUAGE = "last_selected_subtitle_language";

    private TrackUtils() {
    }

    public static String[] getPreferredAudioLanguages(SessionDataManager sessionData, String lastSelectedLanguage) {
        UserAccountObject account = sessionData != null ? sessionData.getCurrentAccount() : null;
        return preferred(lastSelectedLanguage,
                account != null ? account.getPrimaryAudio() : null,
                account != null ? account.getSecondaryAudio() : null);
    }

    public static String[] getPreferredSubtitleLanguages(SessionDataManager sessionData, String lastSelectedLanguage) {
        UserAccountObject account = sessionData != null ? sessionData.getCurrentAccount() : null;
        return preferred(lastSelectedLanguage,
                account != null ? account.getPrimarySubtitles() : null,
                account != null ? account.getSecondarySubtitles() : null);
    }

    /**
     * The given languages in order, without empty ones and repeats.
     */
    private static String[] preferred(String... languages) {
        List<String> result = new ArrayList<>();
        for (String language : languages) {
            if (!TextUtils.isEmpty(language) && !result.contains(language)) {
                result.add(language);
            }
        }
        return result.toArray(new String[0]);
    }

    public static String getLastSelectedAudioLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_AUDIO_LANGUAGE, null);
    }

    public static String getLastSelectedSubtitleLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_SUBTITLE_LANGUAGE, null);
    }

    public static void saveLastSelectedAudioLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LAST_AUDIO_LANGUAGE, language).apply();
    }

    public static void saveLastSelectedSubtitleLanguage(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LAST_SUBTITLE_LANGUAGE, language).apply();
    }

    /**
     * The shown label of the track at index: its named string when it has one, else its language;
     * "" when there is no such track.
     */
    public static String getSelectedTrackLanguage(Track[] tracks, int index, Context context) {
        if (tracks == null || index < 0 || index >= tracks.length || tracks[index] == null) {
            return "";
        }
        return getLabel(tracks[index], context);
    }

    /**
     * The labels of the subtitle tracks, without the "subtitles off" entry.
     */
    public static JSONArray getSubtitleList(Track[] tracks, Context context) {
        JSONArray list = new JSONArray();
        if (tracks != null) {
            for (Track track : tracks) {
                if (track != null && track.getName() != R.string.subtitles_off) {
                    list.put(getLabel(track, context));
                }
            }
        }
        return list;
    }

    private static String getLabel(Track track, Context context) {
        if (track.getName() != -1) {
            return context.getString(track.getName());
        }
        return track.getLanguageName() != null ? track.getLanguageName() : "";
    }
}
