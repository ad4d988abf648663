/*
 * Declares the profiling module's contract: a lookup name plus two abstract promise-based methods,
 * initialize (app id and token) and profileDevice (heartbeat data), which a subclass settles
 * through the promise it is passed.
 */
package com.belteza.reactnativetmx;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

/**
 * Spec for the RNTMXProfiling TurboModule.
 */
public abstract class NativeRNTMXProfilingSpec extends ReactContextBaseJavaModule
    implements TurboModule {
    /**
     * getName returns this value, so JavaScript must request the module by exactly this string.
     */
    public static final String NAME = "RNTMXProfiling";

    public NativeRNTMXProfilingSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public abstract void initialize(String appId, String appToken, Promise promise);

    @ReactMethod
    public abstract void profileDevice(String heartbeatData, Promise promise);
}
