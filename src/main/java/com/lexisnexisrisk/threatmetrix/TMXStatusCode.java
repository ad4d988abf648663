package com.lexisnexisrisk.threatmetrix;

/**
 * Outcome of a profiling request, handed to {@link TMXProfiling.ProfileCallback}.
 */
public enum TMXStatusCode {
    TMX_OK,
    /** Another profile was still running. */
    TMX_IN_PROGRESS,
    /** Cancelled by the finish broadcast, or the worker was interrupted. */
    TMX_INTERRUPTED,
    /** The fingerprint server's host could not be resolved. */
    TMX_HOST_NOT_FOUND,
    TMX_NETWORK_TIMEOUT,
    /** The server's certificate failed verification or did not match a pin. */
    TMX_CERTIFICATE_MISMATCH,
    /** A collector or the request building failed. */
    TMX_INTERNAL_ERROR,
    /** Any other transport failure or a response other than 200. */
    TMX_CONNECTION_ERROR
}
