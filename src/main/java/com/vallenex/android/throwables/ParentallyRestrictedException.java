package com.vallenex.android.throwables;

/**
 * The content is blocked by parental control.
 */
public class ParentallyRestrictedException extends Exception {

    public ParentallyRestrictedException(String message) {
        super(message);
    }

    /**
     * Content that was allowed when playback started has become restricted on a later recheck.
     * It is a parental restriction too.
     */
    public static class ContentExpiredException extends ParentallyRestrictedException {

        public ContentExpiredException() {
            super("Parental permission for the content has expired");
        }
    }

    /**
     * The screen's own parental lock holds the content back. It is not a restriction of the content
     * itself, so it does not extend ParentallyRestrictedException: the player only reports it.
     */
    public static class InfoException extends Exception {

        public InfoException() {
            super("Content is locked by the parental lock");
        }
    }
}
