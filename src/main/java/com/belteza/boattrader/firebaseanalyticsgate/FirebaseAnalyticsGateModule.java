/*
 * Forwards the releaseGate call from JavaScript to whichever FirebaseAnalyticsGate instance is
 * current, found through its Kotlin companion object.
 */
package com.belteza.boattrader.firebaseanalyticsgate;

import com.belteza.boattrader.NativeFirebaseAnalyticsGateSpec;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = FirebaseAnalyticsGateModule.NAME)
public class FirebaseAnalyticsGateModule extends NativeFirebaseAnalyticsGateSpec {
    public static final String NAME = "FirebaseAnalyticsGate";

    public FirebaseAnalyticsGateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void releaseGate() {
        FirebaseAnalyticsGate gate = FirebaseAnalyticsGate.Companion.getCurrent();
        // When no gate is current, the call does nothing and reports no error to JavaScript.
        if (gate != null) gate.releaseManually();
    }
}
