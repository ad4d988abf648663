/*
 * Registers a single native module, AndroidNotificationSettingsModule, built on the supplied
 * application context, and contributes no view managers. React Native calls both factory methods
 * on the package to collect what it adds.
 */
package com.belteza.boattrader;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AndroidNotificationSettingsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
            @NonNull
            ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new AndroidNotificationSettingsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(
            @NonNull
            ReactApplicationContext reactContext) {
        // With no custom views, an empty immutable list is returned.
        return Collections.emptyList();
    }
}
