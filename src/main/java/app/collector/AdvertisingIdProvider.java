/*
 * Finds the device's advertising identifier and checks Play services availability by calling
 * classes that are looked up at runtime through ReflectionHelper, so nothing is linked to them at
 * compile time. Class initialisation first fills the name strings from the PktVZm string pool,
 * then builds one PlayServicesReflector; if any required class or method is missing, the reflector
 * stays null and every query returns null or false. getAdvertisingId first asks
 * isPlayServicesAvailable and only then resolves and invokes the info and id methods. A non-null
 * id is kept in a static cache and returned by every later call.
 */
package app.collector;

import android.content.Context;
import android.os.Handler;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class AdvertisingIdProvider {
    public static int unusedCounterA = 6209;
    public static int unusedCounterB = 4069;
    /**
     * The cached* fields hold the name strings as they stood at class initialisation; the methods
     * below read the non-cached fields instead.
     */
    private static String cachedAdIdMethodName;
    private static String cachedAdIdFieldName;
    private static String cachedAdIdInfoFieldName;
    private static String cachedLimitTrackingMethod;
    private static String cachedGmsAdIdClass;
    private static String cachedGmsConnectionName;
    private static String cachedGmsServiceName;
    private static String cachedGmsApiName;
    private static String cachedGmsPackageName;
    private static String cachedGmsPendingName;
    private static String cachedGmsMetaName;
    private static String cachedGetInfoMethodName;
    private static String cachedLimitTrackingName;

    private static String logTag;
    /**
     * Set only after a successful lookup that returns a non-null id; while it stays null, each
     * getAdvertisingId call retries the whole reflective lookup.
     */
    @Nullable
    private static String cachedAdvertisingId;
    /**
     * Null whenever PlayServicesReflector's constructor threw, which makes isReflectionReady false
     * and isPlayServicesAvailable always return false.
     */
    @Nullable
    static final PlayServicesReflector reflector;

    static String errorMessage;
    static String warningMessage;

    static String gmsConnectionName;
    static String limitAdTrackingName;
    static String gmsApiName;
    static String gmsServiceName;
    static String gmsAdIdClassName;
    static String limitAdTrackingMethodName;
    static String getInfoMethodName ;
    static String getIdMethodName;
    static String adIdInfoFieldName;
    static String reflectedAdIdFieldName;
    static String gmsMetaName;
    static String playServicesPackageName;
    static String gmsPendingName;

    static {
        // Must run first: the name strings copied below and the errorMessage logged in the catch
        // block are all null until initStrings fills them.
        initStrings(false);
        cachedAdIdMethodName = getIdMethodName;
        cachedAdIdFieldName = reflectedAdIdFieldName;
        cachedAdIdInfoFieldName = adIdInfoFieldName;
        cachedLimitTrackingMethod = limitAdTrackingMethodName;
        cachedGmsAdIdClass = gmsAdIdClassName;
        cachedGmsConnectionName = gmsConnectionName;
        cachedGmsServiceName = gmsServiceName;
        cachedGmsApiName = gmsApiName;
        cachedGmsPackageName = playServicesPackageName;
        cachedGmsPendingName = gmsPendingName;
        cachedGmsMetaName = gmsMetaName;
        cachedGetInfoMethodName = getInfoMethodName ;
        cachedLimitTrackingName = limitAdTrackingName;


        logTag = Logger.tagFor(AdvertisingIdProvider.class);

        PlayServicesReflector instance =null;

        cachedAdvertisingId = null;

        // A missing class or method surfaces as LookupException; it is logged and buffered rather
        // than rethrown, so loading this class never fails for that reason.
        try {
            instance = new PlayServicesReflector();

        } catch (PlayServicesReflector.LookupException e) {
            Logger.NoOpLogger.warn(logTag, errorMessage.intern());
            LogBuffer.getInstance().appendThrowable(e);

        }
        // Assigned through a local because a static final field can be set only once, and only
        // after the try/catch is the outcome known.
        reflector = instance;

    }
     /**
      * Each name comes from one of four PktVZm lookups, either with a literal index or with an
      * index derived from a StringPoolKeys constant. In Java, >>> binds tighter than &, which
      * binds tighter than ^, so "k & 0xffff ^ m" is (k & 0xffff) ^ m, and "k >>> 16 & 0xffff ^ m"
      * takes the high 16 bits before the XOR. For example, low bits 0x1234 XOR 0xf71e give 0xe52a.
      */
     static void initStrings(boolean ignored)
    {
        errorMessage = PktVZm.ZUFfjx("",
                StringPoolKeys.errorMessageKey & 0xffff ^ 0xf71e);
        warningMessage = PktVZm.PTaTDm("", StringPoolKeys.warningMessageKey >>> 16 & 0xffff ^ 0x15c0);
        gmsConnectionName = PktVZm.PrezZG("", 0);
        limitAdTrackingName = PktVZm.AUnmdQ("", StringPoolKeys.limitAdTrackingKey & 0xffff ^ 0x4faf);
        gmsApiName = PktVZm.ZUFfjx("", 263);
        gmsServiceName = PktVZm.PTaTDm("", StringPoolKeys.gmsServiceKey >>> 16 & 0xffff ^ 0x9c5e);
        gmsAdIdClassName = PktVZm.PrezZG("", 10);
        limitAdTrackingMethodName = PktVZm.AUnmdQ("", StringPoolKeys.errorMessageKey >>> 16 & 0xffff ^ 0x5b82);
        getInfoMethodName  = PktVZm.ZUFfjx("", StringPoolKeys.adIdMethodKey >>> 16 & 0xffff ^ 0x1515);
        getIdMethodName = PktVZm.PTaTDm("", StringPoolKeys.adIdMethodKey & 0xffff ^ 0x6773);
        adIdInfoFieldName = PktVZm.PrezZG("", 17);
        reflectedAdIdFieldName = PktVZm.AUnmdQ("", StringPoolKeys.reflectedAdIdFieldKey & 0xffff ^ 0x61b8);
        gmsMetaName = PktVZm.ZUFfjx("", 316);
        playServicesPackageName = PktVZm.PTaTDm("", StringPoolKeys.playServicesPackageKey & 0xffff ^ 0xeb84);
        gmsPendingName = PktVZm.PrezZG("", 31);


    }
    private AdvertisingIdProvider() {
    }

    /**
     * True only when every required Play services class and method was resolved during class
     * initialisation.
     */
    static boolean isReflectionReady() {
        return reflector != null;
    }

    /**
     * Returns the cached id when one exists, without checking availability again. Returns null if
     * Play services is unavailable, if any lookup fails, if getInfo returns null or if the id is
     * null.
     */
    @Nullable
    static String getAdvertisingId(Context context) {
        if (cachedAdvertisingId == null && isPlayServicesAvailable(context)) {

            // These two classes come from ReflectionHelper's known-class table, not from the
            // reflector, so they are resolved again on every uncached call.
            Class adIdClass = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_ADVERTISING_ID);
            Class adIdInfoClass = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_ADVERTISING_INFO);

            Method getIdMethod = ReflectionHelper.findMethod(adIdInfoClass, getIdMethodName.intern());

            Method getInfoMethod = ReflectionHelper.findMethod(
                    adIdClass, getInfoMethodName.intern(), Context.class);

            // The checks run after all four lookups. Any missing piece means no call is attempted
            // and nothing is cached, so a later call tries again.
            if (adIdClass == null
                    || adIdInfoClass == null
                    || getIdMethod == null
                    || getInfoMethod == null) {
                return null;
            }

            // The info method is called with a null receiver, as a static method taking the
            // Context. The id getter is then called on the object it returns.
            Object adIdInfo = ReflectionHelper.invoke(null, getInfoMethod, context);
            if (adIdInfo != null) {
                Object adId = ReflectionHelper.invoke(adIdInfo, getIdMethod);
                if (adId != null) {
                    // String.valueOf turns any non-null return value into text, so a non-String id
                    // is stored as its toString form.
                    cachedAdvertisingId = String.valueOf(adId);
                }
            }
        }

        return cachedAdvertisingId;
    }

    /**
     * Tries two routes and returns true as soon as either yields the Integer 0. A null context is
     * logged and rejected before any reflection runs.
     */
    static boolean isPlayServicesAvailable(Context context) {
        if (context == null) {
            Logger.warn(logTag, warningMessage.intern());
            return false;
        }
        if (reflector == null) {
            return false;
        }
        // A result of 0 counts as success
        Object object = ReflectionHelper.invoke(null, reflector.availabilityGetInstanceMethod);
        // Instance route: obtain the availability singleton, then call the check on it. If the
        // singleton is null or the result is not 0, control falls through to the static route.
        if (object != null) {
            object = ReflectionHelper.invoke(object, reflector.isServicesAvailableMethod, context);
            // equals(0) compares against a boxed Integer, so for example a Long 0 would not match.
            if (object != null && object.equals(0)) {
                return true;
            }
        }
        // Static route: calls the same check with a null receiver, which fits the case where the
        // constructor took the check from playUtilsClass.
        object = ReflectionHelper.invoke(null, reflector.isServicesAvailableMethod, context);
        return object != null && object.equals(0);
    }

    static class PlayServicesReflector {
        public static int unusedCounterC = 5914;
        /**
         * When the check comes from playUtilsClass, availabilityGetInstanceMethod is null. When it
         * comes from availabilityClass, either field may hold whatever findMethod returned.
         */
        @Nullable
        final Method isServicesAvailableMethod;
        @Nullable
        final Method availabilityGetInstanceMethod;
        @Nonnull
        final Method buildMethod;
        @Nonnull
        final Method apiClientConnectMethod;
        @Nonnull
        final Method statusMethod;
        @Nonnull
        final Method apiClientDisconnectMethod;
        @Nonnull
        final Method addApiMethod;
        @Nonnull
        final Method handlerMethod;
        @Nonnull
        final Method connectionMethod;
        @Nonnull
        final Method failedMethod;
        @Nonnull
        final Method resultMethod;
        @Nullable
        final Class<?> playUtilsClass;
        @Nullable
        final Class<?> availabilityClass;
        @Nonnull
        final Class<?> apiBuilderClass;
        @Nonnull
        final Class<?> connectionCallbackClass;
        @Nonnull
        final Class<?> failedCallbackClass;
        @Nonnull
        final Class<?> apiClass;
        @Nonnull
        final Class<?> apiClientClass;
        @Nonnull
        final Class<?> pendingResultClass;
        @Nonnull
        final Class<?> statusClass;
        @Nonnull
        final Class<?> resultCallbackClass;

        /**
         * Filled by initClassNames during this class's static initialisation, which runs before
         * the first constructor call, so the findMethod calls below never see these names unset.
         */
        static String resultCallbackMethodName;
        static String connectionCallbackName;
        static String failedListenerMethodName;
        static String buildMethodName ;
        static String isConnectedMethodName;
        static String disconnectMethodName;
        static String availabilityGetInstanceMethodName;
        static String isServicesAvailableMethodName;
        static String resultMethodName;
        static String addApiMethodName;
        static String handlerMethodName;

        static
        {
            initClassNames(false);
        }
        PlayServicesReflector() throws LookupException {
            Class playUtils = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_PLAY_UTILS);

            Class availability = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_AVAILABILITY);

            Class apiBuilder = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_API_BUILDER);

            Class connectionCallback = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_CONNECTION_CALL_BACK);

            Class failedCallback = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_FAILED_CALL_BACK);

            Class api = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_API);

            Class apiClient = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_API_CLIENT);

            Class pendingResult = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_PENDING_RESULT);

            Class status = ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_STATUS);

            Class resultCallback =
                    ReflectionHelper.findClass(ReflectionHelper.KnownClass.GOOGLE_RESULT_CALL_BACK);

            // At least one of playUtils or availability must exist, because the availability check
            // below can come from either one. Every other class is mandatory.
            if ((playUtils == null && availability == null)
                    || apiBuilder == null
                    || connectionCallback == null
                    || failedCallback == null
                    || api == null
                    || apiClient == null
                    || pendingResult == null
                    || status == null
                    || resultCallback == null) {
                throw new LookupException();
            }
            // Fields are set before the method lookups because the calls below read
            // apiBuilderClass and the other fields, not the locals.
            this.playUtilsClass = playUtils;
            this.availabilityClass = availability;
            this.apiBuilderClass = apiBuilder;
            this.connectionCallbackClass = connectionCallback;
            this.failedCallbackClass = failedCallback;
            this.apiClass = api;
            this.apiClientClass = apiClient;
            this.pendingResultClass = pendingResult;
            this.statusClass = status;
            this.resultCallbackClass = resultCallback;

            // The builder methods take the exact parameter types that were just resolved. For
            // example, addApi is looked up with apiClass as its single parameter, so a signature
            // mismatch yields null and a LookupException.
            Method buildMethod = ReflectionHelper.findMethod(
                    apiBuilderClass,
                    buildMethodName.intern());
            Method addApiMethod =
                    ReflectionHelper.findMethod(
                            apiBuilderClass, addApiMethodName.intern(), apiClass);

            Method connectionCallbackMethod = ReflectionHelper.findMethod(
                    apiBuilderClass,
                    connectionCallbackName.intern(),
                    connectionCallbackClass);

            Method failedListenerMethod = ReflectionHelper.findMethod(
                    apiBuilderClass,
                    failedListenerMethodName.intern(),
                    failedCallbackClass);

            Method handlerMethod = ReflectionHelper.findMethod(
                    apiBuilderClass, handlerMethodName.intern(), Handler.class);

            Method isConnectedMethod =
                    ReflectionHelper.findMethod(
                            apiClientClass, isConnectedMethodName.intern());

            Method disconnectMethod = ReflectionHelper.findMethod(
                    apiClientClass, disconnectMethodName.intern());

            Method resultMethod =
                    ReflectionHelper.findMethod(
                            statusClass,
                            resultMethodName.intern());

            Method resultCallbackMethod =
                    ReflectionHelper.findMethod(
                            pendingResultClass,
                            resultCallbackMethodName.intern(),
                            resultCallbackClass);

            if (buildMethod == null
                    || isConnectedMethod == null
                    || resultMethod == null
                    || disconnectMethod == null
                    || addApiMethod == null
                    || connectionCallbackMethod == null
                    || failedListenerMethod == null
                    || resultCallbackMethod == null
                    || handlerMethod == null)
            {
                throw new LookupException();
            }
            // Some fields are stored under different names: the isConnected lookup goes into
            // apiClientConnectMethod, the status-class method into statusMethod and the
            // pending-result callback method into resultMethod.
            this.buildMethod = buildMethod;
            this.apiClientConnectMethod = isConnectedMethod;
            this.statusMethod = resultMethod;
            this.apiClientDisconnectMethod = disconnectMethod;
            this.addApiMethod = addApiMethod;
            this.handlerMethod = handlerMethod;
            this.connectionMethod = connectionCallbackMethod;
            this.failedMethod = failedListenerMethod;
            this.resultMethod = resultCallbackMethod;

            // Both lookups run on availabilityClass, which may be null when only playUtils was
            // found; the result then decides which path below applies.
            Method isServicesAvailable =
                    ReflectionHelper.findMethod(
                            availabilityClass,
                            isServicesAvailableMethodName.intern(),
                            Context.class);
            Method availabilityGetInstance =
                    ReflectionHelper.findMethod(availabilityClass, availabilityGetInstanceMethodName.intern());

            // If the singleton getter exists, the availability-class check is used as an instance
            // method, even if that check itself was not found.
            if (availabilityGetInstance != null) {
                this.isServicesAvailableMethod = isServicesAvailable;
                this.availabilityGetInstanceMethod = availabilityGetInstance;
            } else {
                // Fallback: the check is looked up again on playUtilsClass, with Context as its
                // parameter.
                isServicesAvailable =
                        ReflectionHelper.findMethod(
                                playUtilsClass,
                                isServicesAvailableMethodName.intern(),
                                Context.class);
                if (isServicesAvailable != null) {
                    this.isServicesAvailableMethod = isServicesAvailable;
                    this.availabilityGetInstanceMethod = availabilityGetInstance;
                } else {
                    // Neither class offered a usable availability check, so construction fails and
                    // AdvertisingIdProvider.reflector stays null.
                    throw new LookupException();
                }
            }

        }

        /**
         * An inner, non-static class, so it can only be created with an enclosing
         * PlayServicesReflector, which is the case at every throw site in the constructor.
         */
        class LookupException extends Exception {
        }

        /**
         * Uses the same lookup scheme as initStrings. Both names that use connectMethodKey take
         * its high 16 bits, and only the XOR mask differs, so the two lookups get different
         * indices.
         */
        static void initClassNames(boolean ignored)
        {
            addApiMethodName = PktVZm.PrezZG("", 368);
            connectionCallbackName = PktVZm.AUnmdQ("", 251);
            failedListenerMethodName = PktVZm.ZUFfjx("", StringPoolKeys.bindServiceKey >>> 16 & 0xffff ^ 0xc56d);
            buildMethodName = PktVZm.PTaTDm("", StringPoolKeys.connectMethodKey >>> 16 & 0xffff ^ 0xd723);
            isConnectedMethodName = PktVZm.PrezZG("", StringPoolKeys.isConnectedKey & 0xffff ^ 0x25e3);
            disconnectMethodName = PktVZm.AUnmdQ("", 280);
            availabilityGetInstanceMethodName = PktVZm.ZUFfjx("", StringPoolKeys.isAvailableKey & 0xffff ^ 0x4749);
            isServicesAvailableMethodName = PktVZm.PTaTDm("", StringPoolKeys.connectMethodKey >>> 16 & 0xffff ^ 0xd75d);
            resultMethodName = PktVZm.PrezZG("", 386);
            handlerMethodName = PktVZm.AUnmdQ("", StringPoolKeys.handlerMethodKey & 0xffff ^ 0x86c0);
            resultCallbackMethodName = PktVZm.ZUFfjx("", StringPoolKeys.resultCallbackKey >>> 16 & 0xffff ^ 0x172a);

        }
    }
}
