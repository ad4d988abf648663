/*
 * Turns each line of a call file into a reflective call on a native module and prints what
 * happened. run asks the app's ReactNativeHost for its packages through the protected getPackages
 * and indexes every module they create by name. It then hands each parsed line to call. call finds
 * the first public method with that name that isReactMethod accepts, fills its parameters from the
 * JSON array, and invokes it. When the method takes a Promise, call pumps the Robolectric main
 * looper until the proxy from promise writes into the AtomicReference they share, or until 60
 * seconds pass.
 */
package com.belteza.boattrader.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays React Native's part: boots MainApplication under Robolectric, creates the modules of the
 * packages it lists and calls their @ReactMethods as the call file (-Dcalls=FILE) says, one call
 * a line: {@code Module.method ["json", "args"]}. Prints each module's name and each outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {

    @Test
    public void run() throws Exception {
        // The cast throws ClassCastException unless the Robolectric application implements
        // ReactApplication.
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        // This one context is passed to every package's createNativeModules, so all modules share
        // it.
        ReactApplicationContext context = new BridgeReactContext(RuntimeEnvironment.getApplication());
        // getPackages is protected on ReactNativeHost, so it is looked up there and opened with
        // setAccessible; invoke still dispatches to the host subclass's override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        // Insertion order keeps the printed module list in package order. A later module with the
        // same name replaces the earlier one in the map, but both names are still printed.
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (Object reactPackage : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            for (NativeModule module : ((ReactPackage) reactPackage).createNativeModules(context)) {
                modules.put(module.getName(), module);
                System.out.println("module: " + module.getName());
            }
        }
        // The calls property is required: without it getProperty returns null and Paths.get throws
        // before any call runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The line splits at its first space only. "Foo.bar [1, \"x\"]" gives target Foo.bar
            // and args [1,"x"]. "Foo.ping" gives args []. Text after the space that is not a JSON
            // array throws JSONException and ends the run.
            int space = line.indexOf(' ');
            String target = space < 0 ? line : line.substring(0, space);
            JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
            System.out.println(target + " " + args + " -> " + call(modules, target, args));
        }
    }

    private static String call(Map<String, NativeModule> modules, String target, JSONArray args)
            throws Exception {
        // The split is at the last dot, so "a.b.c" looks up module "a.b" and method "c". A target
        // with no dot gives -1, and substring throws.
        int dot = target.lastIndexOf('.');
        NativeModule module = modules.get(target.substring(0, dot));
        if (module == null) return "no such module";
        // Only public methods are searched. The first one with a matching name and annotation is
        // used, so overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(target.substring(dot + 1))
                    || !isReactMethod(module.getClass(), method)) continue;
            Class<?>[] types = method.getParameterTypes();
            AtomicReference<String> outcome = new AtomicReference<>();
            List<Object> values = new ArrayList<>();
            // A Promise parameter uses up an index, so JSON position i always matches parameter i.
            // For (String, Promise) with ["x"], the values are "x" and the proxy. Missing or
            // JSON-null entries become null, because isNull is true past the end of the array.
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    values.add(promise(outcome));
                } else {
                    values.add(args.isNull(i) ? null : args.get(i));
                }
            }
            // If a value's type does not fit the parameter, invoke throws. Exceptions the method
            // throws come back wrapped in InvocationTargetException. Both end the whole run.
            method.invoke(module, values.toArray());
            // The loop polls only when a Promise was passed. If 60 s pass with nothing settled,
            // outcome stays null and the result prints as "null".
            boolean waits = values.stream().anyMatch(v -> v instanceof Promise);
            for (long end = System.currentTimeMillis() + 60_000;
                    waits && outcome.get() == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // This extra idle runs main-thread work the call posted, so an activity it starts is
            // seen even without a Promise.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so a later call does not
            // report the same start.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String result = waits ? String.valueOf(outcome.get()) : "returned";
            return started == null ? result : result + ", started " + started + " " + started.getExtras();
        }
        return "no such @ReactMethod";
    }

    /**
     * PromiseImpl's rejects build their error map in React Native's native code, which does not run
     * here; this promise records the code and message of any reject instead.
     */
    private static Promise promise(AtomicReference<String> outcome) {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
                (proxy, method, args) -> {
                    // Every method other than resolve is recorded as a reject. reject("E_X",
                    // "bad") gives "reject E_X: bad". A reject whose second argument is not a
                    // String records only args[0].
                    outcome.set(method.getName().equals("resolve") ? "resolve " + args[0]
                            : "reject " + args[0] + (args.length > 1 && args[1] instanceof String ? ": " + args[1] : ""));
                    return null;
                });
    }

    /** The annotation may sit on the spec's abstract method that the module overrides. */
    private static boolean isReactMethod(Class<?> type, Method method) {
        // The walk checks superclasses only, up to Object, matching name and parameter types
        // exactly; interfaces are not searched.
        for (; type != null; type = type.getSuperclass()) {
            try {
                if (type.getDeclaredMethod(method.getName(), method.getParameterTypes())
                        .isAnnotationPresent(ReactMethod.class)) return true;
            } catch (NoSuchMethodException ignored) {
                // Declared further up.
            }
        }
        return false;
    }
}
