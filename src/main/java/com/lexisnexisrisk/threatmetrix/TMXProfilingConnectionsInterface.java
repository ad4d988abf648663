package com.lexisnexisrisk.threatmetrix;

import java.io.InputStream;
import java.util.Map;

/**
 * Transport of the profiling SDK: HTTPS requests and raw socket exchanges.
 */
public interface TMXProfilingConnectionsInterface {

    /**
     * Sends {@code body} to {@code url} with {@code method} off the caller's thread; {@code callback} (nullable)
     * gets the result and, on 200, the response stream.
     */
    void sendHttpRequest(HttpMethod method, String url, Map<String, String> headers, byte[] body, TMXCallback callback);

    /**
     * Writes {@code payload} to the cached socket for {@code host} and {@code port}; with {@code closeAfterSend} the
     * socket is closed instead of handing its input stream to {@code cb} (nullable).
     */
    void sendSocketRequest(String host, int port, byte[] payload, boolean closeAfterSend, TMXCallback cb);

    void closeSocket(String host, int port);

    interface TMXCallback {
        boolean onComplete(TMXHttpResponseCode responseCode, InputStream inputStream);
    }

    enum HttpMethod {
        GET,
        POST
    }

    class TMXHttpResponseCode {
        private int httpResponseCode;

        public TMXHttpResponseCode(int httpResponseCode) {
            this.httpResponseCode = httpResponseCode;
        }

        public int getHttpResponseCode() {
            return httpResponseCode;
        }

        public void setHttpResponseCode(int httpResponseCode) {
            this.httpResponseCode = httpResponseCode;
        }

        public boolean succeeded() {
            return httpResponseCode == 200;
        }

        @Override
        public String toString() {
            return String.valueOf(httpResponseCode);
        }
    }
}
