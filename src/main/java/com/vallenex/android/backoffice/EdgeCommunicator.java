package com.vallenex.android.backoffice;

import com.vallenex.android.interfaces.Communicator;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * The communicator of the edge (back office) server: plain HTTP calls plus the login, which posts
 * the credentials as a form after dropping every earlier session cookie.
 */
public interface EdgeCommunicator extends Communicator {

    Communicator.HttpResponse login(URL url, Map<String, String> headers, Map<String, String> parameters) throws IOException;
}
