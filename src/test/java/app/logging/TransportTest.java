/*
 * Exercises the HTTP retry loop with a scripted PinnedConnection, and the socket cache against a
 * local echo server. ScriptedConnection pops one response code per post and counts the posts. The
 * shared record callback appends each code and the first byte of its stream, or null, to answers,
 * so each test compares answers with the exact sequence of callback calls.
 */
package app.logging;

import static org.junit.Assert.assertEquals;

import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface;
import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface.HttpMethod;
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/** The transport's response-code rules: HttpRequestTask's retries and stop codes, SocketCache's exchanges. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    private final List<Object> answers = new ArrayList<>();

    /** Answers each post with the next scripted code. */
    private static class ScriptedConnection extends PinnedConnection {
        private final Deque<Integer> codes;
        /**
         * Package-private and mutable, so send can return how many posts the task made.
         */
        int posts;

        ScriptedConnection(Integer... codes) {
            super(null, null, 1000);
            this.codes = new ArrayDeque<>(Arrays.asList(codes));
        }

        @Override
        int postData(String url, byte[] body) {
            posts++;
            // pop throws on an empty deque, so a script with fewer codes than posts made would
            // fail the test.
            getHttpResult().setHttpResponseCode(codes.pop());
            return getHttpResult().getHttpResponseCode();
        }

        @Override
        InputStream getInputStream() {
            return new ByteArrayInputStream(new byte[] {1});
        }
    }

    /**
     * Returns code.succeeded(), which is true only for 200.
     */
    private final TMXProfilingConnectionsInterface.TMXCallback record = (code, stream) -> {
        answers.add(code.getHttpResponseCode());
        try {
            // Records the first byte of the stream, or null when the callback got no stream.
            answers.add(stream == null ? null : stream.read());
        } catch (IOException e) {
            answers.add(e);
        }
        return code.succeeded();
    };

    private int send(ScriptedConnection connection) {
        answers.clear();
        // run() executes on the test thread, so answers is complete when it returns; a limit of 2
        // retries allows up to three posts.
        new HttpRequestTask(connection, HttpMethod.POST, "https://fp.localhost/", null, new byte[] {9}, 2, record).run();
        return connection.posts;
    }

    /** Echoes each byte back on the given number of connections, one after the other. */
    private static Thread echo(ServerSocket server, int connections) {
        Thread echo = new Thread(() -> {
            // Serves connections one at a time, echoing each byte until the client closes its
            // side, then accepts the next connection.
            for (int connection = 0; connection < connections; connection++) {
                try (Socket socket = server.accept()) {
                    for (int b; (b = socket.getInputStream().read()) >= 0; ) {
                        socket.getOutputStream().write(b);
                    }
                } catch (IOException ignored) {
                    // the client closed the socket
                }
            }
        });
        echo.start();
        return echo;
    }

    @Test
    public void httpRequestsRetryUntilSuccessOrTheLimit() {
        // 500 then 200: the second post succeeds and the last scripted 500 is never used; only
        // that final attempt reaches the callback, with stream byte 1.
        assertEquals(2, send(new ScriptedConnection(500, 200, 500)));
        assertEquals(Arrays.asList(200, 1), answers);

        // Four scripted failures exceed the limit: three posts, one plus two retries, then a
        // single callback with 500 and no stream.
        assertEquals(3, send(new ScriptedConnection(500, 500, 500, 500)));
        assertEquals(Arrays.asList(500, null), answers);
    }

    @Test
    public void certificateFailuresEndTheAttempts() {
        // Both -5 and -6 stop at once: one post, no retry although a 200 is scripted next, and the
        // callback gets the code with no stream.
        for (int stopCode : new int[] {-5, -6}) {
            assertEquals(1, send(new ScriptedConnection(stopCode, 200)));
            assertEquals(Arrays.asList(stopCode, null), answers);
        }
    }

    @Test
    public void socketRequestsReuseTheCachedSocket() throws Exception {
        TMXProfilingConnections connections = new TMXProfilingConnections();
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = echo(server, 1);
            String host = "localhost";
            // With closeAfterSend false the socket stays cached; each exchange reports -20 and
            // yields the echoed byte, and the echo server's single connection serves both
            // requests.
            connections.sendSocketRequest(host, server.getLocalPort(), new byte[] {42}, false, record);
            connections.sendSocketRequest(host, server.getLocalPort(), new byte[] {7}, false, record);
            assertEquals(Arrays.asList(-20, 42, -20, 7), answers);
            connections.closeSocket(host, server.getLocalPort());
            // Closing the cached socket ends the echo thread's read loop, so the thread can
            // finish.
            echo.join(5000);
        }
    }

    @Test
    public void aCachedSocketThatFailsIsDroppedSoTheNextRequestReconnects() throws Exception {
        TMXProfilingConnections connections = new TMXProfilingConnections();
        // Reads the answer and closes the stream, which closes the cached socket.
        TMXProfilingConnectionsInterface.TMXCallback readAndClose = (code, stream) -> {
            record.onComplete(code, stream);
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                answers.add(e);
            }
            return code.succeeded();
        };
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = echo(server, 2);
            String host = "localhost";
            answers.clear();
            // The first request connects and reads 42, then the callback closes the stream; the
            // second finds the cached socket broken and reports -22 with no stream, dropping it,
            // so the third connects anew and echoes 7 with -20.
            connections.sendSocketRequest(host, server.getLocalPort(), new byte[] {42}, false, readAndClose);
            connections.sendSocketRequest(host, server.getLocalPort(), new byte[] {7}, false, readAndClose);
            connections.sendSocketRequest(host, server.getLocalPort(), new byte[] {7}, false, readAndClose);
            assertEquals(Arrays.asList(-20, 42, -22, null, -20, 7), answers);
            echo.join(5000);
        }
    }

    @Test
    public void socketRequestsReportBadArgumentsAndFailedConnections() throws Exception {
        TMXProfilingConnections connections = new TMXProfilingConnections();
        int closedPort;
        try (ServerSocket server = new ServerSocket(0)) {
            // Closing the server leaves a port number with nothing listening on it.
            closedPort = server.getLocalPort();
        }
        // Port 0 is reported as a bad argument with -23, and the closed port fails to connect with
        // -22; neither call gets a stream.
        connections.sendSocketRequest("localhost", 0, new byte[] {1}, false, record);
        connections.sendSocketRequest("localhost", closedPort, new byte[] {1}, true, record);
        assertEquals(Arrays.asList(-23, null, -22, null), answers);
    }
}
