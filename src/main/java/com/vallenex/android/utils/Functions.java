package com.vallenex.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Small functional types (one-argument function, many-argument function, consumer) and helpers
 * used across the app and by {@link com.vallenex.android.utils.async.Promise}.
 */
public final class Functions {
    private static final String TAG = "Functions";

    private Functions() {
    }

    /**
     * A function of one argument. The result type comes first: {@code F1<Result, Argument>}.
     */
    public interface F1<R, A> {
        R apply(A argument);
    }

    /**
     * A function of any number of arguments of one type. The result type comes first:
     * {@code FN<Result, Argument>}.
     */
    public interface FN<R, A> {
        @SuppressWarnings("unchecked")
        R apply(A... arguments);
    }

    /**
     * Takes a value and returns nothing.
     */
    public interface Consumer<T> {
        void accept(T value);
    }

    /**
     * Null-safe equality: two nulls are equal, a null never equals a non-null.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A new mutable list of the items for which the predicate returns true, in their order. A
     * null answer from the predicate counts as false. The list is returned raw so that it can be
     * taken as a list of any supertype of the items.
     */
    @SuppressWarnings("rawtypes")
    public static <T> List filter(F1<Boolean, T> predicate, Iterable<T> items) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (Boolean.TRUE.equals(predicate.apply(item))) {
                result.add(item);
            }
        }
        return result;
    }
}
