/*
 * Runs whole profiles through ProfilingManager on Robolectric, with a fake transport in place of
 * the network, and checks the status each response code maps to. Transport records each request in
 * sent and holds its reply until the answer latch opens, which lets one test keep a profile
 * running while it starts another. Results reach the test thread through the statuses queue, which
 * the profile callback fills from the worker thread.
 */
package app.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.lexisnexisrisk.threatmetrix.TMXConfig;
import com.lexisnexisrisk.threatmetrix.TMXProfiling;
import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface;
import com.lexisnexisrisk.threatmetrix.TMXStatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A profile on the Robolectric device: collectors, the request handed to the transport, the status it answers. */
@RunWith(RobolectricTestRunner.class)
public class ProfilingManagerTest {
    // StrongIdCollector's option: its keystore and algorithm names are hidden strings, so it fails the profile.
    private static final long STRONG_ID = 134217728L;

    /**
     * Blocking queues carry values from the profile's worker thread to the test thread; polling
     * with a timeout stops a hung profile from blocking the run forever.
     */
    private final BlockingQueue<TMXStatusCode> statuses = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    /**
     * Starts closed: the first test opens it at once, the second only after it has checked the
     * overlapping profile.
     */
    private final CountDownLatch answer = new CountDownLatch(1);
    private int responseCode;

    /** Answers each request with {@link #responseCode} once {@link #answer} opens. */
    private class Transport implements TMXProfilingConnectionsInterface {
        @Override
        public void sendHttpRequest(HttpMethod method, String url, Map<String, String> headers, byte[] body,
                TMXCallback callback) {
            // The method, URL and body decoded as text are joined into one string, so a test can
            // search the body for collected values.
            sent.add(method + " " + url + " " + new String(body));
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The stream is null, so the manager gets only the code from which to derive its
            // status.
            callback.onComplete(new TMXHttpResponseCode(responseCode), null);
        }

        @Override
        public void sendSocketRequest(String host, int port, byte[] payload, boolean closeAfterSend, TMXCallback cb) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void closeSocket(String host, int port) {
            throw new UnsupportedOperationException();
        }
    }

    private ProfilingManager manager() {
        ProfilingManager manager = ProfilingManager.init(TMXProfiling.getInstance(), new TMXConfig()
                .setContext(RuntimeEnvironment.getApplication()).setOrgId("org").setFPServer("fp.localhost")
                .disableOption(STRONG_ID));
        // Replaced after init, so every request of this manager goes to the fake transport.
        manager.connections = new Transport();
        return manager;
    }

    private TMXStatusCode profile(ProfilingManager manager, int code) throws InterruptedException {
        // Set before profile starts, because the transport reads it on the worker thread when it
        // answers.
        responseCode = code;
        manager.profile("session-1", result -> statuses.add(result.getStatus()));
        // Returns null when no result arrives within 60 seconds, which then fails the assertEquals
        // that follows.
        return statuses.poll(60, TimeUnit.SECONDS);
    }

    @Test
    public void theStatusFollowsTheTransportsResponseCode() throws Exception {
        answer.countDown();
        ProfilingManager manager = manager();
        assertEquals(TMXStatusCode.TMX_OK, profile(manager, 200));
        // The registered collectors ran on this device: the request to the fingerprint server carries their values.
        String request = sent.poll();
        assertTrue(request, request.startsWith("POST fp.localhost") && request.contains("agent_model=" + Build.MODEL));
        // Negative codes stand for transport failures here: -5 gives a certificate mismatch and -3
        // host not found, while an HTTP 500 gives a connection error.
        assertEquals(TMXStatusCode.TMX_CERTIFICATE_MISMATCH, profile(manager, -5));
        assertEquals(TMXStatusCode.TMX_HOST_NOT_FOUND, profile(manager, -3));
        assertEquals(TMXStatusCode.TMX_CONNECTION_ERROR, profile(manager, 500));
    }

    @Test
    public void aSecondProfileWhileOneRunsIsInProgress() throws Exception {
        ProfilingManager manager = manager();
        // This first profile stays blocked inside the transport, because the latch is still
        // closed.
        manager.profile("session-1", result -> statuses.add(result.getStatus()));
        // Waiting for the request ensures the first profile has reached the transport before the
        // second one starts.
        sent.poll(60, TimeUnit.SECONDS);
        assertEquals(TMXStatusCode.TMX_IN_PROGRESS, profile(manager, 200));
        // Opening the latch lets the first profile finish, and its own status is OK.
        answer.countDown();
        assertEquals(TMXStatusCode.TMX_OK, statuses.poll(60, TimeUnit.SECONDS));
    }
}
