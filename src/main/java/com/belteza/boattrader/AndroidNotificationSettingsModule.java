/*
 * Gives JavaScript, through the React Native bridge, a single call that opens Android's
 * notification settings screen for this app. openNotificationSettings names the app by the
 * application context's package name and starts the settings activity from that context, so no
 * current activity has to be found first.
 */
package com.belteza.boattrader;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import javax.annotation.Nonnull;

@ReactModule(name = AndroidNotificationSettingsModule.NAME)
public class AndroidNotificationSettingsModule extends ReactContextBaseJavaModule {
    /**
     * JavaScript finds the module by this exact string, which getName returns and the annotation
     * repeats, so a change here renames the module on the JavaScript side too.
     */
    public static final String NAME = "AndroidNotificationSettings";

    public AndroidNotificationSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * Opens the system screen with this app's notification settings.
     */
    @ReactMethod
    public void openNotificationSettings() {
        ReactApplicationContext context = getReactApplicationContext();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                // Started from the application context, outside any activity's task.
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
