package com.lexisnexisrisk.threatmetrix.tmxprofilingconnections;

import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface;

import java.util.Map;

import app.logging.HttpRequestTask;
import app.logging.PinnedConnection;
import app.logging.SocketCache;

/**
 * The SDK's transport: HTTPS through {@link PinnedConnection} (retried by {@link HttpRequestTask}), raw sockets
 * through {@link SocketCache}.
 */
public class TMXProfilingConnections implements TMXProfilingConnectionsInterface {
    // The host that certificate pins apply to; other hosts are not pinned (PinnedConnection.checkPins).
    public static String pinnedHost;

    private static final int TIMEOUT_MILLIS = 10000; // as SocketCache's socket timeout
    private static final int MAX_RETRIES = 2;

    @Override
    public void sendHttpRequest(HttpMethod method, String url, Map<String, String> headers, byte[] body, TMXCallback callback) {
        // No pins are configured: PinnedConnection accepts every certificate when both pin lists are null.
        new Thread(new HttpRequestTask(new PinnedConnection(null, null, TIMEOUT_MILLIS),
                method, url, headers, body, MAX_RETRIES, callback)).start();
    }

    @Override
    public void sendSocketRequest(String host, int port, byte[] payload, boolean closeAfterSend, TMXCallback cb) {
        SocketCache.getInstance().sendSocketRequest(host, port, payload, closeAfterSend, cb);
    }

    @Override
    public void closeSocket(String host, int port) {
        SocketCache.getInstance().closeSocket(host, port);
    }
}
