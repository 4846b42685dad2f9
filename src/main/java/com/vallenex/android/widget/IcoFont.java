/*
 * Holds named one-character strings, each built by casting a hex code point to char.
 */
package com.vallenex.android.widget;

/**
 * Interface fields are implicitly public static final. Because String.valueOf is a method call,
 * these are not compile-time constants; they are set when the interface is initialized, so they
 * cannot serve as switch case labels.
 */
public interface IcoFont {
    String PLAY = String.valueOf((char) 0xe9b4);
    String PAUSE = String.valueOf((char) 0xe9b0);
    String STOP = String.valueOf((char) 0xe9b2);
    String INFO = String.valueOf((char) 0xe90f);
    String AUDIO_SUBTITLES = String.valueOf((char) 0xe96d);
    String RESTART = String.valueOf((char) 0xe960);
    String LIVE = String.valueOf((char) 0xe904);
    String RECORD = String.valueOf((char) 0xe950);
    String FAST_FORWARD = String.valueOf((char) 0xe9af);
    String REWIND = String.valueOf((char) 0xe9b1);
    String THIRD_PARTY_APP = String.valueOf((char) 0xe9b9);
    String ANALYTICS = String.valueOf((char) 0xe98d);
    String FULLSCREEN = String.valueOf((char) 0xe92d);
    String PICTURE_IN_PICTURE = String.valueOf((char) 0xe9d9);
    String CAPTIONS = String.valueOf((char) 0xe923);
    String CAPTIONS_ACTIVE = String.valueOf((char) 0xe924);
    String AUDIO_LANGUAGE = String.valueOf((char) 0xe979);
    String CHECK_LIST = String.valueOf((char) 0xe905);
    String CHECK_MARK = String.valueOf((char) 0xe906);
    String EXCLAMATION_MARK = String.valueOf((char) 0xe9b7);
    String DOWNLOAD = String.valueOf((char) 0xe9b8);
    String DOWNLOAD_CANCEL = String.valueOf((char) 0xe908);
    String DOWNLOAD_DELETE = String.valueOf((char) 0xe90c);
    /**
     * Uses the same code point as PAUSE, so both show the same character; changing one does not
     * change the other.
     */
    String DOWNLOAD_PAUSE = String.valueOf((char) 0xe9b0);
    /**
     * Uses the same code point as PLAY, but the two are separate fields, so each must be updated
     * on its own.
     */
    String DOWNLOAD_RESUME = String.valueOf((char) 0xe9b4);
    String DOWN_ARROW = String.valueOf((char) 0xe982);
    String PROTECTED_SHIELD = String.valueOf((char) 0xe953);
    String EXCLAMATION = String.valueOf((char) 0xe97c);
    String BULLET = String.valueOf((char) 0xe97f);
    String RIGHT_ARROW = String.valueOf((char) 0xe984);
    String BACK_ARROW = String.valueOf((char) 0xe9c8);
    String KEYBOARD = String.valueOf((char) 0xe996);
    String DI_WATCHLIST = String.valueOf((char) 0xe9e4);
}
