/*
 * Wraps one native helper so the rest of the collector can call its native routines without
 * handling load state or native errors itself. initNative must succeed first; scanForArtifacts
 * also calls it. Until then, and after release, each wrapper returns a fallback such as null, -1,
 * 0 or an empty string instead of calling native code. A Throwable thrown by a native call is
 * logged, appended to the shared LogBuffer, and turned into that same fallback. The longer-running
 * wrappers then test and clear the thread's interrupt flag and rethrow it as InterruptedException,
 * and one process-wide instance is reached through getInstance.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.NativeGathererHelper;
import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Bridge to the native gatherer library. Every call is guarded by whether the
 * native library was initialized; failures are logged and reported.
 */
class NativeGathererBridge {

    // Log tag for this class
    private static String logTag;
    // Flag whether the native library was loaded successfully
    boolean nativeReady = false;
    // Lock for initialization
    private final Lock initLock = new ReentrantLock();
    // Flag whether files matching the artifact name were found after a failed init
    private boolean suspiciousFilesFound = false;
    // The wrapped native helper
    private final NativeGathererHelper gatherer = new NativeGathererHelper();
    // Stored interrupt message
    private static String cachedInterruptMessage;
    // Stored exception message
    private static String cachedExceptionMessage;
    // Obfuscation guard values
    public static int guardValue = 6864;
    public static int guardCounter = 9484;
    /**
     * Log texts set once by initStrings from the static initializer; every wrapper reads them, so
     * they are filled in before any instance method can run.
     */
    static String readyMessage;
    static String exceptionMessage;
    static String unexpectedErrorMessage;
    static String interruptedMessage;
    static String loadSuccessMessage;
    static String securityErrorPrefix;
    static String loadFailureMessage;
    static String linkErrorMessage;
    static String notReadyMessage;

    static {
        // initStrings must run before the two cached copies below are taken, because they read
        // fields it sets; in the other order both caches would hold null.
        initStrings(false);
        cachedInterruptMessage = interruptedMessage;
        cachedExceptionMessage = exceptionMessage;
        logTag = Logger.tagFor(NativeGathererBridge.class);
    }

    /**
     * Hands out the wrapped helper directly with no readiness check, so code calling it through
     * this getter must check isReady itself.
     */
    @Nonnull
    NativeGathererHelper getGatherer() {
        return gatherer;
    }

    /**
     * Static shortcut over the singleton: passes the element class to the native call and casts
     * the result to a NetworkAddress array. It gives null when not ready, and also when the call
     * or the cast throws.
     */
    @Nullable
    static NetworkTypes.NetworkAddress[] getNetworkAddresses() {
        try {
            NativeGathererBridge bridge = getInstance();
            return bridge.isReady()
                    ? (NetworkTypes.NetworkAddress[]) bridge.getGatherer().getAddresses(NetworkTypes.NetworkAddress.class)
                    : null;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    /**
     * Reports only the outcome of the last initNative or release; nothing is re-checked on the
     * native side.
     */
    boolean isReady() {
        return nativeReady;
    }

    /**
     * Returns whether files matching the artifact name were found after a failed init.
     *
     * @return true if matching files were found
     */
    boolean hasSuspiciousFiles() {
        return suspiciousFilesFound;
    }

    /**
     * Returns the binary architecture reported by the native library.
     *
     * @return the arch string, or null if not ready
     */
    @Nullable
    String getBinaryArch() {
        try {
            return nativeReady ? gatherer.getBinaryArch() : null;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    /**
     * Returns -1 when not ready or when the native call throws; any other value comes straight
     * from native.
     */
    int cancel() {
        try {
            return nativeReady ? gatherer.cancel() : -1;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return -1;
        }
    }

    /**
     * Hashes the file at the given path through the native library.
     *
     * @param path the file path to hash
     * @return the hashes, or null on failure
     * @throws InterruptedException (InterruptedException) if the current thread has been interrupted
     */
    @Nullable
    String[] hashFileBoth(@Nullable String path) throws InterruptedException {
        String[] result = null;
        try {
            // A null path, or one EncodingUtils.hasText rejects, skips the native call and leaves
            // the result null.
            result = (!nativeReady || !EncodingUtils.hasText(path)) ? null : gatherer.hashFileBoth(path);
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        // Thread.interrupted clears the flag while testing it, so the interrupt travels on only
        // through the thrown exception, and any computed result is dropped. The check runs even
        // when the native call failed or was skipped.
        if (Thread.interrupted()) {
            Logger.info(logTag, interruptedMessage.intern());
            throw new InterruptedException();
        }
        return result;
    }

    @Nullable
    List<String> getFontList(@Nullable String fontPath) throws InterruptedException {
        List<String> fonts = null;
        try {
            if (nativeReady && fontPath != null) {
                String[] fontArray = gatherer.getFontList(fontPath);
                if (fontArray != null) {
                    // Arrays.asList gives a fixed-size list backed by the native array, so callers
                    // cannot add or remove entries; a null array from native leaves fonts null.
                    fonts = Arrays.asList(fontArray);
                }
            }
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        if (Thread.interrupted()) {
            Logger.info(logTag, interruptedMessage.intern());
            throw new InterruptedException();
        }
        return fonts;
    }

    /**
     * Returns an empty string rather than null, both when not ready and on failure; path goes to
     * native with no null check.
     */
    String getTextSectionHash(String path) {
        try {
            if (nativeReady) {
                return gatherer.getTextSectionHash(path);
            }
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        return "".intern();
    }

    /**
     * Double-checked initialization: the unlocked test is a fast path, and the re-test under the
     * lock keeps two threads that both saw false from loading twice. After a success later calls
     * return at once, while after a failure each new call tries the load again. Link, security and
     * null-pointer errors are logged as link failures and anything else as unexpected; both leave
     * nativeReady false.
     */
    boolean initNative(String libName, boolean checkIntegrity, boolean validateEnv) {
        if (nativeReady) {
            return true;
        }

        try {
            initLock.lock();
            if (nativeReady) {
                return nativeReady;
            }
            try {
                // The native loader gets the library name and both flags and reports success as a
                // boolean, which becomes the new ready state.
                nativeReady = gatherer.TRIBZb(libName, checkIntegrity, validateEnv);
                Logger.info(logTag, (nativeReady ? loadSuccessMessage : loadFailureMessage).intern());
            } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
                Logger.error(logTag, linkErrorMessage.intern(), e);
                LogBuffer.getInstance().appendThrowable(e);
                nativeReady = false;
            } catch (Throwable e) {
                Logger.error(logTag, unexpectedErrorMessage.intern(), e);
                nativeReady = false;
                LogBuffer.getInstance().appendThrowable(e);
            }
        } finally {
            initLock.unlock();
        }
        return nativeReady;
    }

    /**
     * The holder class is initialized on first access, and the JVM runs that initialization once,
     * so every caller shares one bridge.
     */
    static NativeGathererBridge getInstance() {
        return InstanceHolder.instance;
    }

    @Nullable
    String urlEncode(@Nullable String input) {
        try {
            return (!nativeReady || input == null) ? null : gatherer.urlEncode(input);
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    @Nullable
    String[] checkUrls(@Nullable String[] urls) throws InterruptedException {
        String[] result = null;
        try {
            // The ready or not-ready message is logged on every call, even when urls is null and
            // native is skipped.
            Logger.info(logTag, (nativeReady ? readyMessage : notReadyMessage).intern());
            result = (nativeReady && urls != null) ? gatherer.checkURLs(urls) : null;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        if (Thread.interrupted()) {
            Logger.info(logTag, interruptedMessage.intern());
            throw new InterruptedException();
        }
        return result;
    }

    @Nullable
    String[] getNetworkInfo() throws InterruptedException {
        String[] info = null;
        try {
            // Native is called only when the SDK value read by SettingsProbe is below the version
            // code held there; otherwise, as when not ready, the result is null.
            info = (nativeReady && SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.versionCode)
                    ? gatherer.getNetworkInfo()
                    : null;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        if (Thread.interrupted()) {
            Logger.info(logTag, interruptedMessage.intern());
            throw new InterruptedException();
        }
        return info;
    }

    @Nullable
    String getConnections(@Nonnull AppStorage storage) {
        try {
            // Uses the same SDK gate as getNetworkInfo. If the gate passes and storage is null,
            // the NullPointerException from reading context is caught and null is returned.
            return (nativeReady && SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.versionCode)
                    ? gatherer.getConnections(storage.context)
                    : null;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    int getCpuCores() {
        try {
            // Returns 0 when not ready or when the native call throws.
            return nativeReady ? gatherer.getCpuCores() : 0;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return 0;
        }
    }

    @Nullable
    String sha1Hex(@Nullable byte[] data) {
        try {
            // Null data skips native, but an empty array is still passed on, unlike sha1Base32.
            return (!nativeReady || data == null) ? null : gatherer.sha1HexEncode(data);
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    @Nullable
    String sha256Hex(@Nullable byte[] data) {
        try {
            return (!nativeReady || data == null) ? null : gatherer.sha256HexEncode(data);
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    @Nullable
    String getRandomString(int length) {
        try {
            // A length of 0 or below gives null without a native call.
            return (nativeReady && length > 0) ? gatherer.getRandomString(length) : null;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    @Nullable
    String sha1Base32(@Nonnull byte[] data) {
        try {
            // Data is still checked despite the non-null annotation: null or empty arrays both
            // give null.
            return (nativeReady && data != null && data.length > 0) ? gatherer.sha1Base32Encode(data) : null;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    /**
     * Calls native finit only when loaded, then clears the flag, so wrappers return fallbacks
     * until initNative succeeds again. An exception from finit is not caught here, and the flag
     * then stays as it was.
     */
    void release() {
        if (nativeReady) {
            gatherer.finit();
        }
        nativeReady = false;
    }

    @Nullable
    String md5Hex(@Nullable String input) {
        try {
            return (!nativeReady || input == null) ? null : gatherer.md5(input);
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    /**
     * Reads the current SELinux mode from the native library.
     *
     * @return the SELinux mode, or null if not available
     * @throws InterruptedException (InterruptedException) if the current thread has been interrupted
     */
    @Nullable
    SelinuxMode readSelinuxMode() throws InterruptedException {
        SelinuxMode mode = null;
        try {
            if (nativeReady) {
                int modeIndex = gatherer.getSelinuxMode();
                // Native returns an index into SelinuxMode, and only 0 to 4 are mapped; any other
                // value, such as -1, leaves mode null. The enum's declaration order has to match
                // the native numbering.
                if (modeIndex >= 0 && modeIndex <= 4) {
                    mode = SelinuxMode.values()[modeIndex];
                }
            }
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        if (Thread.interrupted()) {
            Logger.info(logTag, interruptedMessage.intern());
            throw new InterruptedException();
        }
        return mode;
    }

    /**
     * Blocks in the native library until the running collection is cancelled.
     *
     * @return the native result, or -1 if not ready or on failure
     */
    int waitUntilCancelled() {
        try {
            // The thread's interrupt flag is not tested after this call, unlike in the
            // interruptible wrappers.
            return nativeReady ? gatherer.waitUntilCancelled() : -1;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return -1;
        }
    }

    @Nonnull
    String isDebuggerDetected(String context) {
        int debuggerStatus;
        try {
            debuggerStatus = nativeReady ? gatherer.jniDetectedDebugStatus(context) : -1;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            debuggerStatus = -1;
        }
        // -1 (not ready or failure) gives an empty string, a positive status gives "true", and 0
        // or any other negative gives "false". For example, status 2 yields "true" and status -3
        // yields "false".
        return -1 == debuggerStatus ? "".intern() : String.valueOf(debuggerStatus > 0);
    }

    /**
     * Assigns every message field read by the logging calls, each from a text routine of the
     * helper class given a seed.
     */
    private static void initStrings(boolean flag) {
        readyMessage = PktVZm.PrezZG("",
                ConstantTable.readySeed >>> 16 & 0xffff ^ 0xd5ab);
        exceptionMessage = PktVZm.AUnmdQ("", 398);
        int unexpectedSeed = ConstantTable.constantIndia;
        unexpectedErrorMessage = PktVZm.ZUFfjx("",
                unexpectedSeed & 0xffff ^ 0x24c2);
        interruptedMessage = PktVZm.PTaTDm("",
                50);
        loadSuccessMessage = PktVZm.PrezZG("",
                ConstantTable.loadSuccessSeed & 0xffff ^ 0x61be);
        securityErrorPrefix = PktVZm.AUnmdQ("",
                ConstantTable.constantCharlie & 0xffff ^ 0x7ce1);
        loadFailureMessage = PktVZm.ZUFfjx("",
                ConstantTable.constantKilo >>> 16 & 0xffff ^ 0x8097);
        linkErrorMessage = PktVZm.PTaTDm("",
                ConstantTable.linkErrorSeed & 0xffff ^ 0xf79e);
        notReadyMessage = PktVZm.PrezZG("",
                ConstantTable.notReadySeed & 0xffff ^ 0x653d);
    }

    @Nullable
    String hashFile(@Nullable String filePath, DigestAlgorithm algo) throws InterruptedException {
        String result = null;
        try {
            // algo is dereferenced only when native is ready and the path has text, and its
            // algorithmId is passed on to native. A null algo at that point throws, which is
            // logged and yields null.
            if (nativeReady && EncodingUtils.hasText(filePath)) {
                result = gatherer.hashFile(filePath, algo.algorithmId);
            }
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        if (Thread.interrupted()) {
            Logger.info(logTag, interruptedMessage.intern());
            throw new InterruptedException();
        }
        return result;
    }

    /**
     * Initializes the native library; if that fails, checks the native library
     * directory for files whose names contain the artifact name.
     */
    boolean scanForArtifacts(@Nonnull AppStorage storage, @Nonnull String artifactName,
                             boolean checkIntegrity, boolean validateEnv) {
        // The native library directory is looked up before init is tried. The lookup runs outside
        // the try, so anything it throws goes to the caller.
        SettingsProbe.ApplicationInfoHolder holder = new SettingsProbe.ApplicationInfoHolder(storage);
        String nativeLibDir = holder.getNativeLibraryDir();
        try {
            // The directory is scanned only when initNative fails; a successful init leaves
            // suspiciousFilesFound as it was.
            if (!initNative(artifactName, checkIntegrity, validateEnv)) {
                FilenameFilter filter = new FilenameFilter() {

                    @Override
                    public boolean accept(File file, @Nonnull String filename) {
                        // Substring match, so the name anywhere in a file name counts; with
                        // artifactName "gx", "libgx.so" matches.
                        return filename.contains(artifactName);
                    }
                };
                File directory = new File(nativeLibDir);
                // File.list returns null when the directory is missing or cannot be read, which
                // leaves the flag false. The flag is only ever set here, never cleared.
                String[] matches = directory.list(filter);
                if (matches != null && matches.length != 0) {
                    suspiciousFilesFound = true;
                }
            }
        } catch (SecurityException e) {
            Logger.info(logTag, securityErrorPrefix.intern() + Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        }
        return nativeReady;
    }

    void setInfoLogging(int level) {
        try {
            // When not ready the level is dropped with no error.
            if (nativeReady) {
                gatherer.setInfoLogging(level);
            }
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }
    }

    long getTamperCode(int slot) {
        try {
            // slot is passed straight to native, and the result is 0 when not ready or on failure.
            return nativeReady ? gatherer.getTamperCode(slot) : 0L;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return 0;
        }
    }

    @Nullable
    String xorStrings(@Nullable String a, @Nullable String b) {
        try {
            // Both strings need text; if either is null or empty the result is null and native is
            // not called.
            return (!nativeReady || !EncodingUtils.hasText(b) || !EncodingUtils.hasText(a))
                    ? null
                    : gatherer.xor(a, b);
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    long getAppTime(String packageName, boolean installTime) {
        try {
            // packageName and the flag go to native unchecked, and the result is 0 when not ready
            // or on failure.
            return nativeReady ? gatherer.getAppTime(packageName, installTime) : 0L;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return 0;
        }
    }

    String validatePackage(String packageName) {
        try {
            // packageName has no null check here, and the result is null when not ready or on
            // failure.
            return nativeReady ? gatherer.validatePackage(packageName) : null;
        } catch (Throwable e) {
            Logger.error(logTag, exceptionMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    /**
     * Singleton holder — ensures the bridge is only created once per process.
     */
    private static class InstanceHolder {
        /**
         * Built during InstanceHolder's class initialization, which happens on the first
         * getInstance call.
         */
        static final NativeGathererBridge instance = new NativeGathererBridge();
    }
}
