package com.vallenex.android.interfaces;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * An HTTP client of the back office: each call sends one request and returns the status, headers
 * and body of the answer, whatever the status. Only a failure to reach the server throws.
 */
public interface Communicator extends Singleton {

    HttpResponse get(URL url, Map<String, String> headers) throws IOException;

    HttpResponse post(URL url, Map<String, String> headers, String body) throws IOException;

    HttpResponse put(URL url, Map<String, String> headers, String body) throws IOException;

    HttpResponse delete(URL url, Map<String, String> headers) throws IOException;

    /**
     * One answer of the server, or of the offline cache when the server could not be reached
     * (fromCache is then true).
     */
    class HttpResponse {
        public final int code;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        public final boolean fromCache;

        public HttpResponse(int code, Map<String, List<String>> headers, byte[] body, boolean fromCache) {
            this.code = code;
            this.headers = headers;
            this.body = body;
            this.fromCache = fromCache;
        }

        /**
         * True for the 2xx codes.
         */
        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }

        /**
         * The body as UTF-8 text; "" when the answer had no body.
         */
        public String getBodyAsString() {
            return body != null ? new String(body, StandardCharsets.UTF_8) : "";
        }

        /**
         * The first value of a header, matched without regard to case, or null.
         */
        public String getHeader(String name) {
            if (headers != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                            && entry.getValue() != null && !entry.getValue().isEmpty()) {
                        return entry.getValue().get(0);
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "HttpResponse{code=" + code + (fromCache ? ", cached" : "") + "}";
        }
    }
}
