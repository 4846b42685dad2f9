package com.vallenex.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A language the user can pick for audio and subtitles: its ISO 639-2 code and a label in the
 * language of the device. The offered codes come from R.array.language_iso3_codes.
 */
public class LanguageModel {
    private static final String TAG = "LanguageModel";

    private final String iso3;
    private final String label;

    public LanguageModel(String iso3, String label) {
        this.iso3 = iso3;
        this.label = label;
    }

    public String getIso3() {
        return iso3;
    }

    public String getLabel() {
        return label;
    }

    /**
     * One entry per configured code, in resource order, labelled with the display name of the
     * language whose ISO 639-2 code it is (e.g. "fra" gives "French"). A code Java does not know
     * keeps the code as label.
     */
    public static List<LanguageModel> getLanguage(Context context) {
        String[] codes = context.getResources().getStringArray(R.array.language_iso3_codes);
        List<LanguageModel> languages = new ArrayList<>(codes.length);
        for (String code : codes) {
            Locale locale = new Locale(code);
            for (String iso2 : Locale.getISOLanguages()) {
                if (new Locale(iso2).getISO3Language().equals(code)) {
                    locale = new Locale(iso2);
                    break;
                }
            }
            String label = locale.getDisplayLanguage();
            languages.add(new LanguageModel(code, label.isEmpty() ? code : label));
        }
        return languages;
    }

    @Override
    public String toString() {
        return label;
    }
}
