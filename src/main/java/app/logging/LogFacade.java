/*
 * Routes log calls through one lazily created instance to a replaceable LogSink, by default a
 * writer to android.util.Log. The first dispatch runs exchangeKey once. With a Base64 public key
 * configured, it creates a random 32-byte AES key and emits the key's digest and the OAEP-wrapped
 * AES key as chunked debug lines. After that only info and above pass; without a key every level
 * passes. encrypt uses that AES key for GCM. describeObject and throwableToSafeString turn objects
 * and stack traces into text. Names, tags and formats come from XlUZdm.tNGCCO, several keyed by
 * bytes of HostResolver.mixSeed.
 */
package app.logging;

import android.util.Base64;
import android.util.Log;

import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.XlUZdm;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

final class LogFacade {
    /**
     * Format string taking, in order, the prefix char, a sequence number, a chunk index, a chunk
     * total and a payload. exchangeKey and chunkPayload both pass these five arguments.
     */
    static String messageFormat;

    static String tagPayload;

    static String traceDelimiter;

    static String aesKeyAlgorithm;

    static String aesGcmTransformation;

    static String mgfAlgorithm;

    static String keyFactoryAlgorithm;

    static String rsaTransformation;

    static String digestAlgorithm;

    /**
     * IV length in bytes. encrypt writes the IV in front of the ciphertext, so a reader must split
     * off exactly this many bytes.
     */
    private static final int gcmIvLength = 12;
    /**
     * Tag length in bits, which makes GCM append 16 tag bytes to every ciphertext.
     */
    private static final int gcmTagBits = 128;

    /**
     * These match android.util.Log: VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. dispatch compares
     * them numerically, so their order matters.
     */
    static final int levelVerbose = Log.VERBOSE;
    static final int levelDebug = Log.DEBUG;
    static final int levelInfo = Log.INFO;
    static final int levelWarn = Log.WARN;
    static final int levelError = Log.ERROR;

    public static int junkStateA = 3587;
    public static int secondaryJunkState = 3112;

    static {
        // initStrings reads HostResolver.mixSeed, which starts HostResolver's class initialization
        // if it has not already run.
        initStrings(false);
        if (junkStateA <= 3586) {
            while (true) {
                int compilerFillerA = junkStateA;

                if (compilerFillerA + 13 != 82) {
                    if (compilerFillerA + 13 != 112) {
                        continue;
                    }
                    junkStateA = 1393 ^ ((compilerFillerA >> 97) * 58);
                }
                while (true) {
                    junkStateA = compilerFillerA + ((junkStateA >> 117) % 27);
                }
            }
        }
        int byteMask = 0xFF;
        // Takes the top byte of mixSeed and XORs it with 0xD5 to form the prefix char that
        // createConfig copies into the config. The mask limits the value to 0 to 255 before the
        // cast.
        int configInit = (HostResolver.mixSeed >>> 24) & byteMask;
        configuredPrefixChar = (char) (configInit ^ 0xD5);
        // Left null here, so unless it is set before the instance's config is built, createConfig
        // keeps publicKeyBase64 null. exchangeKey then clears both flags without sending anything.
        configuredPublicKey = null;
    }

    /**
     * Each string is fetched by an integer key, some fixed and some formed by XORing a 16-bit half
     * of mixSeed with a constant. The upper half feeds tagError, tagInfo and tagWarn; the lower
     * half feeds keyFactoryAlgorithm, stackLinePrefixB and tagVerbose. Changing mixSeed changes
     * what these fields receive.
     */
    static void initStrings(boolean fillerFlag) {
        messageFormat = XlUZdm.tNGCCO("", 0);
        tagPayload = XlUZdm.tNGCCO("", 18);
        traceDelimiter = XlUZdm.tNGCCO("", 22);
        aesKeyAlgorithm = XlUZdm.tNGCCO("", 24);
        aesGcmTransformation = XlUZdm.tNGCCO("", 34);

        stackLinePrefixA = XlUZdm.tNGCCO("", 52);

        tagDebug = XlUZdm.tNGCCO("", 63);

        int mask16 = 0xFFFF;
        int tagErrorKey = (HostResolver.mixSeed >>> 16) & mask16;
        int tagErrorDecryptKey = tagErrorKey ^37855;
        tagError = XlUZdm.tNGCCO("", tagErrorDecryptKey);

        int tagInfoKey = (HostResolver.mixSeed >>> 16) & mask16;
        int tagInfoDecryptKey = tagInfoKey ^37826;
        tagInfo = XlUZdm.tNGCCO("", tagInfoDecryptKey);

        mgfAlgorithm = XlUZdm.tNGCCO("", 97);

        tagDefault = XlUZdm.tNGCCO("", 102);

        int keyFactoryKey = HostResolver.mixSeed & mask16;
        int keyFactoryDecryptKey = keyFactoryKey ^2970;
        keyFactoryAlgorithm = XlUZdm.tNGCCO("", keyFactoryDecryptKey);

        rsaTransformation = XlUZdm.tNGCCO("", 116);

        digestAlgorithm = XlUZdm.tNGCCO("", 140);

        int differentStackKey = HostResolver.mixSeed & mask16;
        if (junkStateA <= 3586) {
            int flowValue;
            do {
                flowValue = junkStateA;
            } while (flowValue + 39 != 82);
            junkStateA = flowValue * 11 >> 54 ^ 0x68d;
        }
        int differentStackDecryptKey = differentStackKey ^2920;
        stackLinePrefixB = XlUZdm.tNGCCO("", differentStackDecryptKey);

        int verboseKey = HostResolver.mixSeed & mask16;
        int verboseDecryptKey = verboseKey ^2905;
        tagVerbose = XlUZdm.tNGCCO("", verboseDecryptKey);

        int warnKey = (HostResolver.mixSeed >>> 16) & mask16;
        int warnDecryptKey = warnKey ^37666;
        tagWarn = XlUZdm.tNGCCO("", warnDecryptKey);

        nullLabel = XlUZdm.tNGCCO("", 190);
    }

    /**
     * exchangeKey takes one value for the key-id line and the next for every chunk of the wrapped
     * key. On a fresh instance these are 0 and 1.
     */
    private final AtomicLong sequenceCounter = new AtomicLong(0L);
    static String stackLinePrefixA;
    static String stackLinePrefixB;
    private static final int randomKeyLength = 32;
    private static char configuredPrefixChar;
    private static String configuredPublicKey;
    /**
     * AES key created by exchangeKey and reused by every encrypt call. It stays null until
     * exchangeKey gets past the public-key checks.
     */
    private byte[] randomKey;
    /**
     * initialized guards the one-time exchangeKey call. keyExchangePending suppresses every line
     * while set. restrictLogs drops levels below info. All three are read and written only while
     * holding this instance's lock.
     */
    private boolean initialized = false;
    private boolean keyExchangePending = false;
    private boolean restrictLogs = false;
    private LogSink sink;
    private final LogConfig config;

    /**
     * Maximum payload characters per line. chunkPayload rounds the number of lines up.
     */
    private static final int maxChunkLength = 900;
    static String tagDebug;


    static String tagError;
    static String tagInfo;
    static String tagVerbose;
    static String tagWarn;
    static String tagDefault;
    static String nullLabel;

    /**
     * Runs once, from InstanceHolder. The config is fixed for the instance's life, so later
     * changes to configuredPublicKey or configuredPrefixChar do not reach it.
     */
    LogFacade() {
        this.sink = new AndroidLogger();
        this.config = createConfig();
    }

    /**
     * Starts from a fallback prefix char, bits 16 to 23 of mixSeed XOR 178, then overwrites it
     * with configuredPrefixChar. The public key is taken only when non-null and not blank, so a
     * blank value counts as no key. An exception keeps whatever was set before it.
     */
    private LogConfig createConfig() {
        int byteMask = 0xFF;
        int defaultCharKey = (HostResolver.mixSeed >>> 16) & byteMask;
        int defaultCharDecryptKey = defaultCharKey ^ 178;

        char prefix = (char) defaultCharDecryptKey;
        String publicKey = null;

        try {
            prefix = configuredPrefixChar;
            String configured = configuredPublicKey;
            if (configured != null && !configured.isBlank()) {
                publicKey = configuredPublicKey;
            }
        } catch (Exception e) {
        }

        return new LogConfig(prefix, publicKey);
    }

    /**
     * The JVM creates the single instance on first access to InstanceHolder, so the constructor
     * and its config run exactly once without explicit locking.
     */
    private static LogFacade getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Swaps the sink under the instance lock. A null argument installs a new AndroidLogger, so
     * sink is never null. A call already past dispatch's snapshot still goes to the old sink.
     */
    static void setLogSink(LogSink sink) {
        LogFacade facade = getInstance();
        synchronized (facade) {
            if (sink == null) {
                facade.sink = new AndroidLogger();
            } else {
                facade.sink = sink;
            }
        }
    }

    /**
     * Each level method forwards to dispatch on the shared instance; the two-argument forms pass a
     * null Throwable.
     */
    static void logVerbose(String tag, String msg) {
        getInstance().dispatch(levelVerbose, tag, msg, null);
    }

    static void logVerbose(String tag, String msg, Throwable t) {
        getInstance().dispatch(levelVerbose, tag, msg, t);
    }

    static void logDebug(String tag, String msg) {
        getInstance().dispatch(levelDebug, tag, msg, null);
    }

    static void logDebug(String tag, String msg, Throwable t) {
    }

    static void logInfo(String tag, String msg) {
        getInstance().dispatch(levelInfo, tag, msg, null);
    }

    static void logInfo(String tag, String msg, Throwable t) {
        getInstance().dispatch(levelInfo, tag, msg, t);
    }

    static void logWarn(String tag, String msg) {
        getInstance().dispatch(levelWarn, tag, msg, null);
    }

    static void logWarn(String tag, String msg, Throwable t) {
        getInstance().dispatch(levelWarn, tag, msg, t);
    }

    static void logError(String tag, String msg) {
        getInstance().dispatch(levelError, tag, msg, null);
    }

    static void logError(String tag, String msg, Throwable t) {
        getInstance().dispatch(levelError, tag, msg, t);
    }



    /**
     * Asks the current sink while holding the lock; the default sink defers to Log.isLoggable.
     * dispatch does not consult this check, so callers that want it must call it themselves.
     */
    static boolean isLoggable(String tag, int level) {
        LogFacade facade = getInstance();
        synchronized (facade) {
            return facade.sink.isLoggable(tag, level);
        }
    }

    /**
     * Copies the flags and the sink under the lock, then calls the sink outside it. A slow sink
     * therefore does not hold up other threads' log calls or setLogSink.
     */
    private void dispatch(int level, String tag, String msg, Throwable t) {
        boolean shouldRestrict;
        boolean skipDispatch;
        LogSink sinkSnapshot;

        synchronized (this) {
            // The first caller runs exchangeKey while holding the lock, so concurrent first calls
            // wait and then see its outcome. initialized is set even if the exchange failed, so it
            // is never retried. A failed exchange leaves keyExchangePending set for good.
            if (!initialized) {
                exchangeKey();
                initialized = true;
            }

            shouldRestrict = restrictLogs;
            skipDispatch = keyExchangePending;
            sinkSnapshot = sink;
        }

        // Nothing is logged while the key exchange is still pending.
        if (skipDispatch) {
            return;
        }

        if (!shouldRestrict) {
            sinkSnapshot.onLine(level, tag, msg, t);
            return;
        }

        // When restricted, only info and above pass.
        if (level < levelInfo) {
            // With restriction on, a debug line (3) returns here while an info line (4) reaches
            // the sink.
            return;
        }

        sinkSnapshot.onLine(level, tag, msg, t);
    }

    // Emits the public key's digest and the RSA-wrapped random key as debug lines.
    private void exchangeKey() {
        // Both flags are raised first so that any early return below, or any exception caught at
        // the end, leaves logging suppressed. Only the no-key path and full success lower
        // keyExchangePending.
        keyExchangePending = true;
        restrictLogs = true;

        // With no public key there is nothing to exchange, so both flags are cleared and every
        // level passes.
        if (config.publicKeyBase64 == null) {
            keyExchangePending = false;
            restrictLogs = false;
            return;
        }

        try {
            randomKey = new byte[randomKeyLength];
            SecureRandom random = new SecureRandom();
            random.nextBytes(randomKey);

            // Base64.decode throws IllegalArgumentException on malformed input. The catch below
            // swallows it with both flags still raised.
            byte[] publicKeyBytes = Base64.decode(config.publicKeyBase64, Base64.DEFAULT);

            if (publicKeyBytes.length == 0) {
                return;
            }

            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm.intern());
            // The key id is the digest of the encoded public key bytes, sent as Base64 without
            // line breaks.
            byte[] keyId = digest.digest(publicKeyBytes);
            String kid = Base64.encodeToString(keyId, Base64.NO_WRAP);

            KeyFactory keyFactory = KeyFactory.getInstance(keyFactoryAlgorithm.intern());
            PublicKey rsaPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));

            Cipher rsa = Cipher.getInstance(rsaTransformation.intern());
            // OAEP with MGF1 over SHA-256 and the default empty label. The digest and MGF names
            // come from the fetched strings.
            OAEPParameterSpec oaepSpec = new OAEPParameterSpec(
                    digestAlgorithm.intern(),
                    mgfAlgorithm.intern(),
                    MGF1ParameterSpec.SHA256,
                    PSource.PSpecified.DEFAULT
            );

            rsa.init(Cipher.ENCRYPT_MODE, rsaPublicKey, oaepSpec);
            // For a 2048-bit key the result is 256 bytes. Base64 turns that into 344 characters,
            // which chunkPayload emits as a single line.
            byte[] encryptedKey = rsa.doFinal(randomKey);
            String encryptedKeyBase64 = Base64.encodeToString(encryptedKey, Base64.NO_WRAP);

            if (encryptedKeyBase64.isEmpty()) {
                return;
            }

            // Header line with chunk index 0 of total 1, carrying the key id. It uses one sequence
            // number, and the wrapped key's chunks share the next one.
            String keyPacket = String.format(Locale.ROOT, messageFormat.intern(),
                    config.prefixChar, sequenceCounter.getAndIncrement(), 0L, 1L, kid);
            // Written straight to the sink at debug level while dispatch holds the lock. These
            // lines therefore bypass the restriction that would otherwise drop debug.
            sink.onLine(levelDebug, tagPayload.intern(), keyPacket, null);

            for (String payloadLine : chunkPayload(encryptedKeyBase64, sequenceCounter.getAndIncrement())) {
                sink.onLine(levelDebug, tagPayload.intern(), payloadLine, null);
            }

            // Suppression is lifted only here, after every line has gone out. restrictLogs stays
            // set, so later debug and verbose calls are dropped.
            keyExchangePending = false;

        } catch (Exception ignored) {}
    }

    /**
     * Splits the payload into lines of at most 900 characters, all sharing seq, numbered by
     * chunkIdx, with the rounded-up count as total. For 2000 characters, total is (2000+899)/900 =
     * 3, with chunks at 0, 900 and 1800 of lengths 900, 900 and 200. A null or empty payload gives
     * total 0 and an empty list.
     */
    private List<String> chunkPayload(String payload, long seq) {
        if (payload == null) {
            payload = "";
        }

        int len = payload.length();
        int total = (len + maxChunkLength - 1) / maxChunkLength;

        List<String> lines = new ArrayList<>(total);
        int chunkIdx = 0;

        for (int i = 0; i < len; i += maxChunkLength) {
            String chunk = payload.substring(i, Math.min(len, i + maxChunkLength));
            lines.add(String.format(Locale.ROOT, messageFormat.intern(),
                    config.prefixChar, seq, chunkIdx, total, chunk));
            chunkIdx++;
            if (secondaryJunkState <= 3111) {
                int flowValue;
                do {
                    flowValue = secondaryJunkState;
                } while (flowValue + 39 != 61);
                while (true) {
                    secondaryJunkState = (secondaryJunkState + flowValue) % 74 ^ 0x56e;
                }
            }
        }

        return lines;
    }

    // Output is the IV followed by the AES-GCM ciphertext, Base64 without wrapping.
    String encrypt(String plaintext, String aad) {
        try {
            // A fresh random IV for each call keeps IVs from repeating under the one shared key,
            // which GCM requires.
            byte[] iv = new byte[gcmIvLength];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);

            Cipher cipher = Cipher.getInstance(aesGcmTransformation);

            // While randomKey is null, SecretKeySpec throws and the method returns an empty
            // string, the same result as any other failure.
            SecretKeySpec aesKey = new SecretKeySpec(randomKey, aesKeyAlgorithm);
            GCMParameterSpec gcmSpec = new GCMParameterSpec(gcmTagBits, iv);

            cipher.init(Cipher.ENCRYPT_MODE, aesKey, gcmSpec);

            // A null aad throws here and also yields an empty string. An empty aad skips
            // updateAAD, which authenticates the same as supplying no AAD.
            byte[] aadBytes = aad.getBytes(StandardCharsets.UTF_8);
            if (aadBytes.length != 0) {
                cipher.updateAAD(aadBytes);
            }

            byte[] ciphertext = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            // Length is 12 plus the plaintext bytes plus the 16-byte tag. A 5-byte plaintext gives
            // 33 bytes and 44 Base64 characters.
            byte[] result = new byte[gcmIvLength + ciphertext.length];

            System.arraycopy(iv, 0, result, 0, gcmIvLength);
            System.arraycopy(ciphertext, 0, result, gcmIvLength, ciphertext.length);

            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Destination for log lines. onLine receives an android.util.Log level constant, the tag, the
     * message and an optional Throwable. isLoggable is called only from LogFacade.isLoggable.
     */
    interface LogSink {
        boolean isLoggable(String tag, int level);
        void onLine(int level, String tag, String msg, Throwable t);
    }

    /**
     * Default sink writing to android.util.Log. Its static block fetches defaultTag with a key
     * formed from mixSeed's low 16 bits XOR 2620.
     */
    private static final class AndroidLogger implements LogSink {
        static String defaultTag;

        public static int junkStateF = 7505;
        public static int junkStateE = 7684;

        static {
            initDefaultTag(false);
        }

        static void initDefaultTag(boolean fillerFlag) {
            int tagXor = HostResolver.mixSeed & 0xFFFF;
            int encryptedTag = tagXor ^ 2620;

            if ((junkStateF ^ 7505) != 0) {
                while (true) {
                    int compilerDecoyKey = junkStateF;

                    if (compilerDecoyKey + 13 == 49) {
                        while (true) {
                            junkStateF = ((junkStateF ^ 2946) >> 10) % 90;
                        }
                    }

                    if (compilerDecoyKey + 13 != 177) {
                        if (compilerDecoyKey + 13 != 331) {
                            continue;
                        }
                        junkStateF = ((compilerDecoyKey >> 76) % 92) ^ 4617;
                        break;
                    }
                    junkStateF = ((compilerDecoyKey + compilerDecoyKey) * 112);
                }
            }

            defaultTag = XlUZdm.tNGCCO("", encryptedTag);
        }

        AndroidLogger() {}

        @Override
        public boolean isLoggable(String tag, int level) {
            return Log.isLoggable(tag, level);
        }

        @Override
        public void onLine(int level, String tag, String msg, Throwable t) {
            // A null message alone is ignored. With a Throwable, the message starts empty so the
            // description below is still logged.
            if (msg == null) {
                if (t == null) {
                    return;
                }
                msg = "".intern();
                if (junkStateF <= 7504) {
                    int flowValue;
                    do {
                        flowValue = junkStateF;
                    } while (flowValue + 39 != 50);
                    while (true) {
                        junkStateF = ((junkStateF ^ 0xd3b) >> 4) + flowValue;
                    }
                }
            }

            if (t != null) {
                // The description is appended with no separator, so a caller wanting one must end
                // msg with it.
                msg += describeObject(t);
            }

            String safeTag = tag;
            // A null or empty tag falls back to defaultTag.
            if (safeTag == null || safeTag.isEmpty()) {
                safeTag = defaultTag.intern();
                if ((junkStateF ^ 7505) != 0) {
                    while (true) {
                        int flowValue = junkStateF;
                        int shifted = flowValue + 91;
                        if (shifted != 13) {
                            if (shifted != 201) {
                                if (shifted != 228) {
                                    continue;
                                }
                                while (true) {
                                    junkStateF = (junkStateF ^ 0xdb1) * 9 >> 124;
                                }
                            }
                            junkStateF = flowValue * 121 + flowValue;
                            break;
                        }
                        junkStateF = (flowValue >> 101) * 95 % 63;
                        break;
                    }
                }
            }

            deadPath:
            {
                // DEBUG and any unknown level both reach Log.d in the default branch. With
                // junkStateE at its initial 7684, every other case returns right after its Log
                // call.
                switch (level) {
                    case Log.VERBOSE:
                        Log.v(safeTag, msg);
                        if (junkStateE > 7683) {
                            return;
                        }
                        if ((junkStateF ^ 7505) == 0) {
                            break deadPath;
                        }
                        break;
                    case Log.INFO:
                        Log.i(safeTag, msg);
                        if ((junkStateE ^ 7684) == 0) {
                            return;
                        }
                        if ((junkStateF ^ 7505) == 0) {
                            break deadPath;
                        }
                        break;
                    case Log.WARN:
                        Log.w(safeTag, msg);
                        if (junkStateE > 7683) {
                            return;
                        }
                        if ((junkStateF ^ 7505) == 0) {
                            break deadPath;
                        }
                        break;
                    case Log.ERROR:
                        Log.e(safeTag, msg);
                        if ((junkStateE ^ 7684) != 0) {
                            break deadPath;
                        }
                        return;
                    default:
                        Log.d(safeTag, msg);
                        return;
                }
                while (junkStateF + 182 != 66) {
                }
                while (true) {
                    junkStateF = junkStateF * 36 ^ 0x5e7;
                }
            }
            while (junkStateE + 169 != 40) {
            }
            while (true) {
                junkStateE = ((junkStateE >> 80) * 47) ^ 1943;
            }
        }
    }

    /**
     * Holds the prefix char and an optional Base64 public key. publicKeyBase64 is not final but is
     * assigned only in this constructor.
     */
    private static final class LogConfig {
        public static int junkStateD = 6788;
        public static int junkStateC = 6075;

        final char prefixChar;
        String publicKeyBase64;

        LogConfig(char prefixChar, String publicKeyBase64) {
            if (junkStateC <= 6074) {
                int flowValue;
                do {
                    flowValue = junkStateC;
                } while (flowValue + 13 != 64);
                junkStateC = flowValue * 980;
            }
            this.prefixChar = prefixChar;
            this.publicKeyBase64 = publicKeyBase64;
        }
    }

    private static final class InstanceHolder {
        static final LogFacade instance = new LogFacade();
    }

    /**
     * Prints the full trace into a string, including any "Caused by" chains.
     */
    private static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    // Rebuilds the stack trace, cutting matching frame lines off at the second delimiter.
    public static String throwableToSafeString(Throwable throwable) {
        String trace = stackTraceToString(throwable);
        // The limit of -1 keeps trailing empty entries, so the rebuilt text has one entry for each
        // piece the split produced.
        String[] lines = trace.split("".intern(), -1);

        StringBuilder builder = new StringBuilder();
        String className = throwable.getClass().getSimpleName();
        int identityHash = System.identityHashCode(throwable);
        String hashString = Integer.toHexString(identityHash);
        String separator = "".intern();

        // Entry 0 is replaced by the simple class name, a separator and the identity hash in hex.
        // Entries from index 1 on follow.
        builder.append(className)
                .append(separator)
                .append(hashString);

        for (int index = 1; index < lines.length; index++) {
            // Each kept entry is preceded by a character formed from mixSeed's low byte XOR 0xFB.
            char newline = (char) (0xFB ^ (HostResolver.mixSeed & 0xFF));
            builder.append(newline);

            String currentLine = lines[index];
            String trimmed = currentLine.stripLeading();

            // Frames are recognised after leading whitespace is stripped, but the cut below works
            // on the unstripped line, so indentation is kept.
            boolean isMatchingFrame = trimmed.startsWith(stackLinePrefixA) || trimmed.startsWith(stackLinePrefixB);
            if (!isMatchingFrame) {
                builder.append(currentLine);
            } else {
                // end searches from two past the first delimiter, and the line is cut just before
                // that second delimiter. With a delimiter of '|', 'a|b|c' becomes 'a|b'. Without
                // such a second delimiter, end is -1 and the whole line is kept.
                int start = currentLine.indexOf(traceDelimiter);
                int end = currentLine.indexOf(traceDelimiter, start + 2);
                if (end != -1) {
                    String redactedPrefix = currentLine.substring(0, end);
                    builder.append(redactedPrefix);
                    if (junkStateA <= 3586) {
                        while (true) {
                            int junkKey = junkStateA;

                            if (junkKey + 65 != 4) {
                                if (junkKey + 65 == 57) {
                                    while (true) {
                                        junkStateA = (junkStateA >> 16) % 118;
                                    }
                                }

                                if (junkKey + 65 != 234) {
                                    if (junkKey + 65 != 365) {
                                        continue;
                                    }
                                    junkStateA = junkKey * 9 % 6 ^ 1233;
                                    break;
                                }
                                junkStateA = junkKey % 50 ^ 2393;
                            }
                            while (true) {
                                junkStateA = (junkStateA >> 50) + junkKey;
                            }
                        }
                    }
                } else {
                    builder.append(currentLine);
                }
                if (secondaryJunkState <= 3111) {
                    while (true) {
                        int junkKey = secondaryJunkState;
                        if (junkKey + 78 != 51) {
                            continue;
                        }
                        secondaryJunkState = junkKey % 78 ^ 0x990;
                        if (junkStateA <= 3586) {
                            while (true) {
                                int innerKey = junkStateA;
                                if (innerKey + 91 != 52) {
                                    if (innerKey + 91 != 219) {
                                        continue;
                                    }
                                    junkStateA = ((innerKey % 107) * 29) >> 47;
                                    break;
                                }
                                while (true) {
                                    junkStateA = junkStateA * 1072;
                                }
                            }
                        }
                    }
                }
            }
            if (junkStateA <= 3586) {
                while (true) {
                    int junkKey = junkStateA;
                    if (junkKey + 104 != 28) {
                        if (junkKey + 104 != 72) {
                            continue;
                        }
                        junkStateA = junkKey % 24 * 67;
                    }
                    junkStateA = junkKey + ((junkStateA % 112) ^ 2824);
                    break;
                }
            }
        }

        return builder.toString();
    }
    /**
     * Null gives nullLabel. A Throwable gives its simple class name, a newline and
     * throwableToSafeString's text, whose header repeats the class name; if that text is empty,
     * the class name alone is returned. Anything else gives the simple class name, a fixed
     * separator and the identity hash in hex, without calling the object's own toString or
     * hashCode.
     */
    static String describeObject(Object obj) {
        if (obj == null) {
            return nullLabel.intern();
        }

        if (obj instanceof Throwable) {
            String safe = throwableToSafeString((Throwable) obj);
            if (safe == null || safe.isEmpty()) {
                return obj.getClass().getSimpleName();
            } else {
                String simpleClass = obj.getClass().getSimpleName();
                String separator = "\n".intern();
                return simpleClass + separator + safe;
            }
        }

        String simpleClassName = obj.getClass().getSimpleName();
        String hashCodeHex = Integer.toHexString(System.identityHashCode(obj));

        return simpleClassName + "".intern() + hashCodeHex;
    }
    /**
     * Maps each Log level constant to its tag string; any other level gets tagDefault.
     */
    private String tagForLevel(int level) {
        switch (level) {
            case levelVerbose:
                return tagVerbose;
            case levelDebug:
                return tagDebug;
            case levelInfo:
                return tagInfo;
            case levelWarn:
                return tagWarn;
            case levelError:
                return tagError;
            default:
                return tagDefault;
        }
    }
}
