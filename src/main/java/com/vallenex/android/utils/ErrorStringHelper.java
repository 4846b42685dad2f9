package com.vallenex.android.utils;

import android.content.Context;

/**
 * Turns an error string resource id (as given by EdgeCommError.getMessageForError and the
 * screens' own error ids) into its text. {@link #init(Context)} keeps the application context, so
 * the text can still be had when a caller's fragment is already detached and passes no context.
 */
public class ErrorStringHelper {

    private static final String TAG = "ErrorStringHelper";

    private static Context appContext;

    private ErrorStringHelper() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The text of {@code errorStringResId}; an id of 0, or no context at all, gives "".
     */
    public static String getString(Context context, int errorStringResId) {
        Context ctx = context != null ? context : appContext;
        if (errorStringResId == 0 || ctx == null) {
            ItvLog.w(TAG, "no error text for id " + errorStringResId);
            return "";
        }
        return ctx.getString(errorStringResId);
    }
}
