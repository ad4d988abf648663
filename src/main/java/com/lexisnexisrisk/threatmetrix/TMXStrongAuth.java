package com.lexisnexisrisk.threatmetrix;

/**
 * Types exchanged with the optional strong authentication module.
 */
public final class TMXStrongAuth {

    private TMXStrongAuth() {
    }

    /** Result the module reports for an authentication request. */
    public static class AuthParamResult {
    }

    public enum AuthMethod {
    }

    /** Handed to the module, which reports through it. */
    public interface StrongAuthCallback {
    }
}
