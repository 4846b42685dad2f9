package com.vallenex.android.utils;

import com.vallenex.android.interfaces.CommonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers over lists of content.
 */
public class ListUtils {

    private static final String TAG = "ListUtils";

    private ListUtils() {
    }

    /**
     * Merges several lists into one by taking turns: a run of up to {@code step} items from the
     * first list, then from the second, and so on, round after round until every list is used up.
     * Example: step 1 over [a1, a2, a3] and [b1] gives [a1, b1, a2, a3]. Null lists are skipped.
     */
    public static <T> List<T> combineLists(int step, List<? extends List<? extends T>> lists) {
        final List<T> combined = new ArrayList<>();
        if (lists == null) {
            return combined;
        }
        final int runLength = Math.max(1, step);
        int index = 0;
        boolean added = true;
        while (added) {
            added = false;
            for (List<? extends T> list : lists) {
                if (list == null) {
                    continue;
                }
                for (int i = index; i < index + runLength && i < list.size(); i++) {
                    combined.add(list.get(i));
                    added = true;
                }
            }
            index += runLength;
        }
        ItvLog.v(TAG, "combineLists: %d lists give %d items", lists.size(), combined.size());
        return combined;
    }

    /**
     * Position of the first item whose uri equals {@code uri}, or -1 when none matches.
     */
    public static int indexOfUri(List<? extends CommonInfo> list, String uri) {
        if (list == null || uri == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            CommonInfo info = list.get(i);
            if (info != null && uri.equals(info.getUri())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Folds a long (e.g. a start time in ms) into an int the same way {@link Long#hashCode(long)}
     * does, so it fits a Message's arg1 and can be compared again later.
     */
    public static int getLongHash(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
