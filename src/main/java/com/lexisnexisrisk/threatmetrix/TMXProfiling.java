package com.lexisnexisrisk.threatmetrix;

import app.collector.ProfilingManager;

/**
 * The SDK's entry point: {@link #init(TMXConfig)} once, then {@link #profile(String, ProfileCallback)} per session.
 */
public class TMXProfiling {
    private static final TMXProfiling INSTANCE = new TMXProfiling();

    private volatile ProfilingManager manager;

    public interface ProfileCallback {
        void complete(ProfileResult result);
    }

    public static class ProfileResult {
        private final String sessionId;
        private final TMXStatusCode status;

        public ProfileResult(String sessionId, TMXStatusCode status) {
            this.sessionId = sessionId;
            this.status = status;
        }

        public String getSessionId() {
            return sessionId;
        }

        public TMXStatusCode getStatus() {
            return status;
        }
    }

    private TMXProfiling() {
    }

    public static TMXProfiling getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the SDK; throws IllegalArgumentException when the context, org id or fingerprint server is missing.
     */
    public synchronized void init(TMXConfig config) {
        manager = ProfilingManager.init(this, config);
    }

    /** Profiles the device on a worker thread; the callback receives the outcome. */
    public void profile(String sessionId, ProfileCallback callback) {
        if (manager == null) {
            throw new IllegalStateException("TMXProfiling.init has not been called");
        }
        manager.profile(sessionId, callback);
    }

    /** Finish broadcast: cancels a running profile. */
    public void cancel() {
        if (manager != null) {
            manager.cancel();
        }
    }

    /** Collect broadcast: gathers the collectors' values ahead of the next profile. */
    public void gather() {
        if (manager != null) {
            manager.gather();
        }
    }
}
