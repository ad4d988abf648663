package com.lexisnexisrisk.threatmetrix;

/**
 * Hybrid-app support as used from React Native.
 */
public interface ReactNativeSupport extends HybridAppSupport {
}
