package com.lexisnexisrisk.threatmetrix;

import android.app.Activity;

/**
 * Hybrid-app calls of the profiling SDK for keyboard targets (text fields) in web content.
 */
public interface HybridAppWithNTFSupport {
    void setCurrentKeyboardTarget(String targetName, String targetUrl, Activity activity);

    void clearCurrentKeyboardTarget(String targetName, String targetUrl, Activity activity);

    void registerKeyboardTarget(String targetName, boolean injectProfiler, Activity activity);

    void keyboardTargetTextChanged(String targetName, String fieldType, String fieldUrl, Activity activity);
}
