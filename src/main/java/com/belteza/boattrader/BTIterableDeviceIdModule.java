/*
 * Implements the device-id module for JavaScript. getDeviceId reads a string from a private
 * shared-preferences file and resolves the promise with it, or with null when no value is stored.
 */
package com.belteza.boattrader;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = BTIterableDeviceIdModule.NAME)
public class BTIterableDeviceIdModule extends NativeIterableDeviceIdSpec {
    public static final String NAME = "BTIterableDeviceId";
    public BTIterableDeviceIdModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void getDeviceId(Promise promise) {
        try {
            // Device id stored in the Iterable SDK's shared preferences.
            String deviceId = getReactApplicationContext()
                    .getSharedPreferences("com.galsavan.iterableapi", Context.MODE_PRIVATE)
                    .getString("itbl_deviceid", null);
            promise.resolve(deviceId);
        } catch (Exception e) {
            String message = e.getMessage();
            // Some exceptions carry no message, so toString() supplies a non-null rejection text,
            // such as the exception class name.
            promise.reject("get_device_id_error", message != null ? message : e.toString(), e);
        }
    }
}
