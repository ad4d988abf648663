/*
 * Declares the JavaScript-facing contract of the device-id module. getName reports the lookup
 * name, and getDeviceId is abstract and promise-based, so the subclass must resolve or reject the
 * promise it is passed.
 */
package com.belteza.boattrader;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeIterableDeviceIdSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "BTIterableDeviceId";

    public NativeIterableDeviceIdSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public abstract void getDeviceId(Promise promise);
}
