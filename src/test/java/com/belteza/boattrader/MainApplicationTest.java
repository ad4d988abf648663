/*
 * Looks up native modules from the same packages the application's React Native host supplies,
 * keyed by the names they report, and calls them under Robolectric. It checks that a device id is
 * read from shared preferences, that the analytics gate created at startup is released, that the
 * notification-settings screen is started, and what the profiling module reports for
 * initialization and profiling. Each module() call builds new module instances on a new bridge
 * context.
 */
package com.belteza.boattrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.belteza.boattrader.firebaseanalyticsgate.FirebaseAnalyticsGate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.belteza.reactnativetmx.RNTMXProfilingModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The app's modules as MainApplication registers them, called by name. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private NativeModule module(String name) throws Exception {
        // getPackages is protected on ReactNativeHost, so it is fetched by reflection and made
        // accessible. Invoking it on the application's host returns the package list
        // MainApplication supplies.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        // Keyed by getName(), so if two modules report the same name the later one wins. An
        // unknown name returns null, which the callers then dereference.
        Map<String, NativeModule> modules = new HashMap<>();
        for (Object reactPackage : (List<?>) getPackages.invoke(((MainApplication) app).getReactNativeHost())) {
            for (NativeModule module : ((ReactPackage) reactPackage).createNativeModules(new BridgeReactContext(app))) {
                modules.put(module.getName(), module);
            }
        }
        return modules.get(name);
    }

    private Object deviceId() throws Exception {
        // Starts as the sentinel "unsettled", so a promise that is never settled fails the
        // assertions. Both callbacks store their first argument, so a rejection also lands here.
        AtomicReference<Object> resolved = new AtomicReference<>("unsettled");
        ((BTIterableDeviceIdModule) module("BTIterableDeviceId"))
                .getDeviceId(new PromiseImpl(args -> resolved.set(args[0]), args -> resolved.set(args[0])));
        // Read right after the call, so this expects getDeviceId to settle before it returns. A
        // later answer would show up as "unsettled".
        return resolved.get();
    }

    @Test
    public void deviceIdIsReadFromIterablePreferences() throws Exception {
        // No id has been stored in those preferences yet, so the module is expected to resolve
        // with null.
        assertNull(deviceId());
        // The file name and key must match what the module reads. The value coming back on the
        // next call proves that they do.
        app.getSharedPreferences("com.galsavan.iterableapi", Context.MODE_PRIVATE)
                .edit().putString("itbl_deviceid", "device-42").commit();
        assertEquals("device-42", deviceId());
    }

    @Test
    public void releaseGateReleasesTheGateOpenedAtStart() throws Exception {
        // The companion's current gate was opened when the application started and is still
        // unreleased. The module is expected to release this same instance.
        FirebaseAnalyticsGate gate = FirebaseAnalyticsGate.Companion.getCurrent();
        assertEquals(false, gate.isReleased());
        ((com.belteza.boattrader.firebaseanalyticsgate.FirebaseAnalyticsGateModule) module("FirebaseAnalyticsGate")).releaseGate();
        assertTrue(gate.isReleased());
    }

    @Test
    public void notificationSettingsOpenForThisPackage() throws Exception {
        ((AndroidNotificationSettingsModule) module("AndroidNotificationSettings")).openNotificationSettings();
        // Robolectric records started activities on the application shadow instead of launching
        // them, so the intent the module built can be read back here.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        // The extra must carry the application's own package name for the settings screen to open
        // for this app.
        assertEquals("com.belteza.boattrader", started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** Records "resolve" or the reject code and message; PromiseImpl's reject needs React Native's native code. */
    private static Promise promise(BlockingQueue<String> outcomes) {
        // Every Promise method goes to this handler: resolve is recorded as "resolve", and any
        // other call as its first two arguments joined by ": ", which fits reject(code, message).
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
                (proxy, method, args) -> outcomes.add(method.getName().equals("resolve") ? "resolve" : args[0] + ": " + args[1]));
    }

    @Test
    public void tmxProfilingInitializesAndSettlesTheProfile() throws Exception {
        RNTMXProfilingModule tmx = (RNTMXProfilingModule) module("RNTMXProfiling");
        BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        // An empty org id is rejected with tmx_init_error. poll() without a timeout requires the
        // rejection to be queued already by the time initialize returns.
        tmx.initialize("", "fp.localhost", promise(outcomes));
        assertEquals("tmx_init_error: TMXConfig has no org id", outcomes.poll());
        tmx.initialize("org", "fp.localhost", promise(outcomes));
        assertEquals("resolve", outcomes.poll());

        // StrongIdCollector stops on its hidden keystore names: the status is TMX_INTERNAL_ERROR.
        tmx.profileDevice("session-1", promise(outcomes));
        // The profile outcome can arrive later, so this waits up to 60 seconds. On timeout poll
        // returns null, which fails the assertion instead of hanging.
        assertEquals("tmx_profile_error: Profiling failed with status: TMX_INTERNAL_ERROR", outcomes.poll(60, TimeUnit.SECONDS));
    }
}
