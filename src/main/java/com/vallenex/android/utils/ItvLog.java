/*
 * Each public overload passes its priority to log(), which adds the throwable's stack trace on a
 * new line and writes one entry through android.util.Log.println. The vararg overloads run the
 * message through format() first, which formats only when arguments are given.
 */
package com.vallenex.android.utils;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log: android.util.Log with a throwable or String.format arguments after the message.
 */
public final class ItvLog {

    private ItvLog() {
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void v(String tag, String message, Throwable tr) {
        log(Log.VERBOSE, tag, message, tr);
    }

    /**
     * A call such as v(tag, msg, throwable) picks the Throwable overload above, not this one,
     * because Java tries the non-vararg overloads first.
     */
    public static void v(String tag, String format, Object... args) {
        log(Log.VERBOSE, tag, format(format, args), null);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable tr) {
        log(Log.DEBUG, tag, message, tr);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format(format, args), null);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void i(String tag, String message, Throwable tr) {
        log(Log.INFO, tag, message, tr);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format(format, args), null);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable tr) {
        log(Log.WARN, tag, message, tr);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, format(format, args), null);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable tr) {
        log(Log.ERROR, tag, message, tr);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format(format, args), null);
    }

    /**
     * Goes through println at ASSERT like every other level, and has no throwable or format
     * overload.
     */
    public static void wtf(String tag, String message) {
        log(Log.ASSERT, tag, message, null);
    }

    /**
     * Writes one line at the given android.util.Log priority; a priority under VERBOSE is
     * written as VERBOSE.
     */
    public static void log(int priority, String tag, String message, Throwable tr) {
        // String.valueOf writes a null message as "null", so println always gets a string.
        String text = String.valueOf(message);
        if (tr != null) {
            text += '\n' + Log.getStackTraceString(tr);
        }
        // A priority below VERBOSE, e.g. 0, is written as VERBOSE (2); values above ASSERT are
        // passed on unchanged.
        Log.println(Math.max(priority, Log.VERBOSE), tag, text);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is returned untouched, so a lone '%' cannot break it.
        // Locale.ROOT keeps numbers the same on every device, e.g. %.1f gives "1.5", never "1,5".
        return args == null || args.length == 0 ? format : String.format(Locale.ROOT, format, args);
    }
}
