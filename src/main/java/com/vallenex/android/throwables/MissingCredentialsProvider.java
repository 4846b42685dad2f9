package com.vallenex.android.throwables;

/**
 * Login was asked for while no credentials provider was set on the session.
 */
public class MissingCredentialsProvider extends Exception {

    public MissingCredentialsProvider() {
        super("No credentials provider");
    }
}
