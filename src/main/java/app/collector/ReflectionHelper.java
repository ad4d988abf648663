/*
 * Two enums hold class names, and findClass turns each name into a Class through Class.forName.
 * That nullable Class can be passed straight to findMethod, fieldsOf or newInstance, and each of
 * them returns null for a null type. findMethod's nullable Method can in turn be passed to invoke,
 * which returns null for a null method. So a chain of lookups collapses to null at the first
 * missing piece, with no null check needed between the steps.
 */
package app.collector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Looks up platform and library classes and members by reflection; every lookup or call that fails yields null.
 */
class ReflectionHelper {

    /**
     * Names of platform classes and of the Firebase and Play services task classes; only the name
     * string is used, and only by findClass.
     */
    enum BuildClassName {
        STAT_FS("android.os.StatFs"),
        CONNECTIVITY_MANAGER("android.net.ConnectivityManager"),
        WINDOW_MANAGER("android.view.WindowManager"),
        FIREBASE_INSTANCE_ID("com.google.firebase.iid.FirebaseInstanceId"),
        FIREBASE_MESSAGING("com.google.firebase.messaging.FirebaseMessaging"),
        TASK("com.google.android.gms.tasks.Task");

        /**
         * Must be the binary name that Class.forName accepts.
         */
        final String className;

        BuildClassName(String className) {
            this.className = className;
        }
    }

    enum KnownClass {
        GOOGLE_ADVERTISING_ID("com.google.android.gms.ads.identifier.AdvertisingIdClient"),
        /**
         * Nested classes need the binary form with '$', as here, or Class.forName will not find
         * them.
         */
        GOOGLE_ADVERTISING_INFO("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info"),
        GOOGLE_PLAY_UTILS("com.google.android.gms.common.GooglePlayServicesUtil"),
        GOOGLE_AVAILABILITY("com.google.android.gms.common.GoogleApiAvailability"),
        GOOGLE_API_BUILDER("com.google.android.gms.common.api.GoogleApiClient$Builder"),
        GOOGLE_CONNECTION_CALL_BACK("com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks"),
        GOOGLE_FAILED_CALL_BACK("com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener"),
        GOOGLE_API("com.google.android.gms.common.api.Api"),
        GOOGLE_API_CLIENT("com.google.android.gms.common.api.GoogleApiClient"),
        GOOGLE_PENDING_RESULT("com.google.android.gms.common.api.PendingResult"),
        GOOGLE_STATUS("com.google.android.gms.common.api.Status"),
        GOOGLE_RESULT_CALL_BACK("com.google.android.gms.common.api.ResultCallback");

        final String className;

        KnownClass(String className) {
            this.className = className;
        }
    }

    @Nullable
    static Class<?> findClass(BuildClassName name) {
        return forName(name.className);
    }

    @Nullable
    static Class<?> findClass(KnownClass name) {
        return forName(name.className);
    }

    // Absent classes (or classes whose dependencies are absent) give null.
    @Nullable
    private static Class<?> forName(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run here.
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    @Nullable
    static Method findMethod(@Nullable Class<?> type, String name, Class<?>... parameterTypes) {
        if (type == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included, and the parameter
            // types must match exactly.
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // Calls the method on target (null for static methods); the callers take null for any failure.
    @Nullable
    static Object invoke(@Nullable Object target, @Nullable Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException and is caught below; a void method or one returning null
            // also gives null, so callers cannot tell that from a failure.
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    static Field[] fieldsOf(@Nullable Class<?> type) {
        // getFields returns only public fields, inherited ones included, and an empty array for a
        // class without any, as distinct from null for a missing class.
        return type == null ? null : type.getFields();
    }

    @Nullable
    static Object newInstance(@Nullable Class<?> type, Class<?>[] parameterTypes, Object[] args) {
        if (type == null) {
            return null;
        }
        try {
            // Only public constructors are found, and args must fit parameterTypes in count and
            // type; a constructor that throws ends in the catch and gives null.
            return type.getConstructor(parameterTypes).newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }
}
