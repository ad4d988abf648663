/*
 * Supplies React Native with two native modules, BTIterableDeviceIdModule and
 * FirebaseAnalyticsGateModule, each created new with the bridge's context whenever
 * createNativeModules runs. MainApplication lists this package among the host's packages.
 */
package com.belteza.boattrader;

import androidx.annotation.NonNull;

import com.belteza.boattrader.firebaseanalyticsgate.FirebaseAnalyticsGateModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's own modules and no view managers.
 */
public class BoatTraderPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
            @NonNull
            ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so the bridge cannot add modules to or remove
        // them from the returned list.
        return Arrays.<NativeModule>asList(
                new BTIterableDeviceIdModule(reactContext),
                new FirebaseAnalyticsGateModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(
            @NonNull
            ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
