/*
 * Validates the config and wires up the native bridge, receiver and collector registry in init.
 * Each profile then runs on its own thread: the collectors run, their values are merged with the
 * base parameters, and the result is posted to the fingerprint server. A LifecycleGate shared by
 * profile, gather and cancel lets only one job run at a time. It also carries a cancel request to
 * the point just before sending. The hybrid methods forward only when hybridMethods can be
 * invoked.
 */
package app.collector;

import android.app.Activity;

import com.lexisnexisrisk.threatmetrix.TMXConfig;
import com.lexisnexisrisk.threatmetrix.TMXProfiling;
import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface;
import com.lexisnexisrisk.threatmetrix.TMXStatusCode;
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The SDK's core behind {@link TMXProfiling}: sets up storage, the native bridge, the broadcast receiver and the
 * collectors, and runs each profile (gather, collect, send) on a worker thread.
 */
public class ProfilingManager {
    private static final String LOG_TAG = Logger.tagFor(ProfilingManager.class);

    private final TMXConfig config;
    final AppStorage storage;
    final SessionStore sessionStore;
    // Claimed while a profile or a gather runs, so a second one does not start.
    final LifecycleGate gate = new LifecycleGate();
    TMXProfilingConnectionsInterface connections = new TMXProfilingConnections();
    // The hybrid-app module's methods, once a host hands them in; no such module is part of this build.
    ReflectiveMethods hybridMethods;

    private ProfilingManager(TMXConfig config) {
        this.config = config;
        this.storage = new AppStorage(config.getContext());
        this.sessionStore = new SessionStore(storage, config.getOrgId());
    }

    /**
     * Every check runs before anything is built, so a bad config throws IllegalArgumentException
     * before the native library starts or the receiver is registered.
     */
    public static ProfilingManager init(TMXProfiling profiling, TMXConfig config) {
        if (config == null || config.getContext() == null) {
            throw new IllegalArgumentException("TMXConfig has no context");
        }
        if (EncodingUtils.isNullOrEmpty(config.getOrgId())) {
            throw new IllegalArgumentException("TMXConfig has no org id");
        }
        if (EncodingUtils.isNullOrEmpty(config.getFPServer())) {
            throw new IllegalArgumentException("TMXConfig has no fingerprint server");
        }
        ProfilingManager manager = new ProfilingManager(config);
        NativeGathererBridge.getInstance().initNative(SelfHashCollector.baseModuleFile, false, false);
        ProfilingReceiver.register(profiling, manager.storage);
        CollectorRegistry.getInstance().registerCollectors(manager.sessionStore);
        return manager;
    }

    public void profile(final String sessionId, final TMXProfiling.ProfileCallback callback) {
        // When a profile or gather already holds the gate, the callback runs at once on the
        // caller's thread with TMX_IN_PROGRESS, and no thread is started.
        if (!gate.tryMarkBusy()) {
            callback.complete(new TMXProfiling.ProfileResult(sessionId, TMXStatusCode.TMX_IN_PROGRESS));
            return;
        }
        new Thread(() -> {
            TMXStatusCode status;
            try {
                status = runProfile(sessionId);
            } catch (InterruptedException e) {
                status = TMXStatusCode.TMX_INTERRUPTED;
            } catch (RuntimeException e) {
                // A collector or the request failed; the caller still gets a status.
                Logger.error(LOG_TAG, e.toString(), e);
                LogBuffer.getInstance().appendThrowable(e);
                status = TMXStatusCode.TMX_INTERNAL_ERROR;
            } finally {
                // The gate is released in finally, so every outcome frees it. The status is
                // recorded and the callback runs only after release, so a callback can start a new
                // profile.
                gate.clearBusy();
            }
            CallStatusTracker.getInstance().recordStatus(sessionId, status);
            callback.complete(new TMXProfiling.ProfileResult(sessionId, status));
        }).start();
    }

    TMXStatusCode runProfile(String sessionId) throws InterruptedException {
        CollectorRegistry registry = CollectorRegistry.getInstance();
        registry.runCollectors(config.getOptions(), newRequest(sessionId), true);
        // The base parameters go in first, so a collected value with the same key overwrites the
        // base value.
        Map<String, String> params = new HashMap<>(NetRequestHelper.buildBaseParams(null, null, 0));
        params.putAll(registry.collectAll(config.getOptions()));
        // Cancellation is checked only here, after collection and before the request. A cancel
        // that arrives later does not stop the send.
        if (gate.consumeCancelled()) {
            return TMXStatusCode.TMX_INTERRUPTED;
        }
        NetRequestHelper request = new NetRequestHelper(sessionId, config.getOrgId(), config.getApiKey());
        // The response callback stores the code in this one-element array and counts down the
        // latch. await has no timeout, so this worker waits until the callback runs.
        final int[] responseCode = new int[1];
        final CountDownLatch done = new CountDownLatch(1);
        connections.sendHttpRequest(TMXProfilingConnectionsInterface.HttpMethod.POST,
                request.buildUrl(config.getFPServer(), null, sessionId),
                request.buildHeaders(config.getOrgId(), storage.getPackageName(), config.getApiKey()),
                EncodingUtils.toQueryString(params).getBytes(), (code, body) -> {
                    responseCode[0] = code.getHttpResponseCode();
                    done.countDown();
                    // This returned flag goes back to the connection; the status returned by
                    // runProfile comes only from the response code.
                    return code.succeeded();
                });
        done.await();
        return statusFor(responseCode[0]);
    }

    // Codes as PinnedConnection sets them.
    static TMXStatusCode statusFor(int httpResponseCode) {
        // For example, 200 gives TMX_OK, -4 gives TMX_NETWORK_TIMEOUT, and any other code,
        // including other 2xx codes such as 204, gives TMX_CONNECTION_ERROR.
        switch (httpResponseCode) {
            case HttpURLConnection.HTTP_OK:
                return TMXStatusCode.TMX_OK;
            case -3:
                return TMXStatusCode.TMX_HOST_NOT_FOUND;
            case -4:
                return TMXStatusCode.TMX_NETWORK_TIMEOUT;
            case -5:
            case -6:
                return TMXStatusCode.TMX_CERTIFICATE_MISMATCH;
            default:
                return TMXStatusCode.TMX_CONNECTION_ERROR;
        }
    }

    /**
     * Each run gets a new request carrying this manager and the shared gate. gather passes a null
     * session id.
     */
    private ProbeRequest newRequest(String sessionId) {
        return new ProbeRequest(storage, sessionId, null, this, new ConfigParser(), null,
                Collections.<String, String>emptyMap(), gate);
    }

    /** Cancels a running profile before it sends. */
    public void cancel() {
        // A cancel sent while nothing holds the gate is dropped, so it cannot stop a later
        // profile.
        if (gate.isBusy()) {
            gate.requestCancel();
        }
    }

    /** Runs the collectors' gather phase ahead of a profile, unless one is running. */
    public void gather() {
        // Shares the gate with profile: while a gather runs, profile answers TMX_IN_PROGRESS, and
        // while a profile runs, gather returns silently.
        if (!gate.tryMarkBusy()) {
            return;
        }
        new Thread(() -> {
            try {
                // Passes false where runProfile passes true. An InterruptedException is only
                // logged at info level, and the gate is still cleared.
                CollectorRegistry.getInstance().runCollectors(config.getOptions(), newRequest(null), false);
            } catch (InterruptedException e) {
                Logger.info(LOG_TAG, e.toString());
            } finally {
                gate.clearBusy();
            }
        }).start();
    }

    void presentActivity(Activity activity) {
        // canInvoke guards each forward, so with no hybridMethods set, this and the following
        // hybrid calls do nothing.
        if (ReflectiveMethods.canInvoke(hybridMethods)) {
            hybridMethods.invokeWithActivity(activity);
        }
    }

    void loadWebPage(Activity activity, String name) {
        if (ReflectiveMethods.canInvoke(hybridMethods)) {
            hybridMethods.invokeWithActivityAndName(activity, name);
        }
    }

    void loadUrl(String targetName, String targetUrl, Activity activity) {
        if (ReflectiveMethods.canInvoke(hybridMethods)) {
            hybridMethods.invokeWithStrings(targetName, targetUrl, activity);
        }
    }

    void trackEvent(String targetName, String targetUrl, Activity activity) {
        if (ReflectiveMethods.canInvoke(hybridMethods)) {
            hybridMethods.invokeWithOptionalString(targetName, targetUrl, activity);
        }
    }

    void setWebFlag(String targetName, boolean injectProfiler, Activity activity) {
        if (ReflectiveMethods.canInvoke(hybridMethods)) {
            hybridMethods.invokeWithFlag(targetName, injectProfiler, activity);
        }
    }

    void trackWebEvent(String targetName, String fieldType, String fieldUrl, Activity activity) {
        if (ReflectiveMethods.canInvoke(hybridMethods)) {
            hybridMethods.invokeWithStringsAndActivity(targetName, fieldType, fieldUrl, activity);
        }
    }

    /** True when the native library failed to load although its files are in the app's library folder. */
    boolean isSuspicious() {
        return NativeGathererBridge.getInstance().hasSuspiciousFiles();
    }

    // No separately loaded module (auth, dsh, bb, sensor) is part of this build: there is no module data
    // and no tamper flags beyond the base module's, which CollectionFlags reads.
    String getModuleData(String moduleName) {
        return null;
    }

    long getFlagValue(String moduleKey, int slot) {
        return 0L;
    }
}
