package app.collector;

import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Base of the bridges to an optional module that hands its static entry points over as a map of {@link Method}s;
 * each subclass takes its own methods from that map. The common callbacks and the active/paused state are set by
 * the owner of the bridge.
 */
abstract class ReflectiveCallbacks {
    Object boolCallback;
    Object stringCallback;
    Object voidCallback;
    Object contextCallback;
    Object setCallback;
    Object longCallback;
    volatile boolean active;
    volatile boolean paused;
    private final boolean hasMethodMap;

    ReflectiveCallbacks(Object methodMap, String name) {
        this.hasMethodMap = methodMap instanceof Map;
    }

    boolean isReady() {
        return hasMethodMap;
    }

    boolean isActive() {
        return active;
    }

    boolean isPaused() {
        return paused;
    }

    boolean isMethod(Object candidate) {
        return candidate instanceof Method;
    }

    // Calls a static module method; a failure gives null and, with recordFailure, goes to the LogBuffer.
    @Nullable
    Object invokeSafely(@Nullable Method method, boolean recordFailure, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(null, args);
        } catch (Exception e) {
            if (recordFailure) {
                LogBuffer.getInstance().appendThrowable(e);
            }
            return null;
        }
    }
}
