/*
 * Returns fixed image-service tag sets for Android TV posters, episode lists and backgrounds, with
 * one mandatory and one optional set for each. tags() builds each set once, and every getter
 * returns that same shared instance. ImageRequest.Builder's addTagsMandatory and addTagsOptional
 * copy a given collection into the builder's own sets, so a request never changes these constants.
 */
package com.vallenex.android.cachers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The image-service tags the Android TV screens ask for: mandatory tags an image must carry and
 * optional tags that are preferred, for posters, episode lists and backgrounds.
 */
public final class ImageTagsHelper {
    private static final String TAG = "ImageTagsHelper";

    private static final Set<String> MANDATORY_POSTER_VOD = tags("POSTER");
    private static final Set<String> OPTIONAL_POSTER_VOD = tags("Portrait", "ATV");
    private static final Set<String> MANDATORY_EPISODE_LIST = tags("EPISODE");
    private static final Set<String> OPTIONAL_EPISODE_LIST = tags("Landscape", "ATV");
    private static final Set<String> MANDATORY_BACKGROUND_VOD = tags("BACKGROUND");
    private static final Set<String> OPTIONAL_BACKGROUND_VOD = tags("Landscape", "ATV");

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static getters.
     */
    private ImageTagsHelper() {
    }

    /**
     * The sets are unmodifiable because every caller shares them: add or remove throws
     * UnsupportedOperationException. Being a HashSet, they keep no tag order.
     */
    private static Set<String> tags(String... values) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }

    public static Set<String> getMandatoryTagsPosterVODForATV() {
        return MANDATORY_POSTER_VOD;
    }

    public static Set<String> getOptionalTagsPosterVODForATV() {
        return OPTIONAL_POSTER_VOD;
    }

    public static Set<String> getMandatoryTagsEpisodeListForATV() {
        return MANDATORY_EPISODE_LIST;
    }

    public static Set<String> getOptionalTagsEpisodeListForATV() {
        return OPTIONAL_EPISODE_LIST;
    }

    public static Set<String> getMandatoryTagsBackgroundVODForATV() {
        return MANDATORY_BACKGROUND_VOD;
    }

    public static Set<String> getOptionalTagsBackgroundVODForATV() {
        return OPTIONAL_BACKGROUND_VOD;
    }
}
