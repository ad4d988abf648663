package com.lexisnexisrisk.threatmetrix;

import android.app.Activity;

/**
 * Hybrid-app calls of the profiling SDK for an app's activities and pages.
 */
public interface HybridAppSupport {
    void clearRegistrations(Activity activity);

    void setPageName(Activity activity, String name);
}
