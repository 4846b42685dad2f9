package com.vallenex.android.throwables;

/**
 * A failed back-office call: the HTTP response code and the error the server returned with it.
 */
public class EdgeCommException extends Exception {

    private final int responseCode;
    private final EdgeCommError error;

    public EdgeCommException(int responseCode, EdgeCommError error) {
        super(error != null ? error.toString() : "HTTP " + responseCode);
        this.responseCode = responseCode;
        this.error = error;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public EdgeCommError getError() {
        return error;
    }
}
