/*
 * Routes log calls through one lazily created LogManager to a replaceable sink, which by default
 * writes to the Android log. On the first log call, if a public key is configured, it creates a
 * random 32-byte session key and encrypts it with that key under OAEP padding. It then emits a
 * digest of the key bytes and the encrypted session key as formatted, numbered debug lines split
 * into parts of at most 900 characters. After that, no line reaches the sink while the key is
 * still pending, and when encryption is on only info level and above pass. String constants such
 * as level names, cipher names and the line format come from PktVZm calls when the class loads.
 * encrypt seals text with GCM under the session key, and describeObject and throwableToSafeString
 * render objects and stack traces with some frame lines shortened.
 */
package app.collector;

import android.util.Base64;
import android.util.Log;

import com.lexisnexisrisk.threatmetrix.PktVZm;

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

final class LogManager {
    /**
     * Start at 9133 and 7936, which equal 0x23ad and 0x1f00, the values tested by the guards in
     * the static block, splitMessage, initStrings and throwableToSafeString; while they still hold
     * these values, those guarded blocks are skipped.
     */
    public static int outerStateA = 9133;
    public static int outerStateB = 7936;
    /**
     * The sink receives the numeric levels below and may get a null tag; dispatch passes the
     * message through unchanged. isLoggable is what the static isLoggable reports to callers.
     */
    interface LogSink {
        void onLine(int level, String tag, String message, Throwable t);
        boolean isLoggable(String tag, int level);
    }

    /**
     * Maximum number of payload characters per emitted line; splitMessage cuts longer base64 text
     * into parts of this size.
     */
    private static final int chunkSize = 900;

    /**
     * Equal to android.util.Log.VERBOSE through ERROR, so they pass unchanged to Log.isLoggable;
     * dispatch also compares them numerically, so their order matters.
     */
    static final int levelVerbose = 2;
    static final int levelDebug = 3;
    static final int levelInfo = 4;
    static final int levelWarn = 5;
    static final int levelError = 6;

    /**
     * 32 bytes gives a 256-bit session key, the IV is 12 bytes, and GCM appends a 128-bit
     * (16-byte) tag to the ciphertext.
     */
    private static final int aesKeyBytes = 32;
    private static final int gcmIvBytes = 12;
    private static final int gcmTagBits = 128;

    /**
     * Set by initStrings; throwableToSafeString cuts matching frame lines at its second
     * occurrence.
     */
    static String stackFrameMarker;

    /**
     * prefixChar is the first argument of every formatted line, and a null publicKeyBase64 makes
     * initEncryption turn encryption off.
     */
    private static final class Config {
        public static int configStateA = 3759;
        public static int configStateB = 9199;
        final char prefixChar;
        String publicKeyBase64;

        Config(final char prefixChar, final String publicKeyBase64) {
            // With configStateA still at its initial 3759 this test is false, so only the two
            // field assignments run.
            if (configStateA <= 3758) {
                while (true) {
                    int current = configStateA;
                    int probe = current + 13;
                    if (probe == 55) {
                        break;
                    }
                    if (probe != 248) {
                        continue;
                    }
                    configStateA = current + current + current;
                }
                while (true) {
                    configStateA = configStateA * 62 % 14 >> 36;
                }
            }
            this.prefixChar = prefixChar;
            this.publicKeyBase64 = publicKeyBase64;
        }
    }

    /**
     * Default sink: maps each level to the matching android.util.Log call and fills in a tag when
     * none is given.
     */
    private static final class AndroidLogger implements LogSink {
        public static int stateA = 2988;
        public static int stateB = 3593;
        static String defaultTag;

        static {
            // Runs when AndroidLogger is first loaded, which happens while the LogManager
            // instance's field initializer creates its first sink, so defaultTag is set before
            // onLine can use it.
            initStatics(false);
        }
        AndroidLogger() {
        }

        @Override
        public boolean isLoggable(String tag, int level) {
            return Log.isLoggable(tag, level);
        }

        /**
         * Picks defaultTag by passing the low 16 bits of defaultTagSeed, XORed with 0x09e2, to
         * PktVZm.AUnmdQ; with stateA at 2988 and stateB at 3593 both guards are false and only
         * that assignment takes effect.
         */
        static void initStatics(boolean unused) {
            int tagSeed = ConstantTable.defaultTagSeed & 0xffff;
            int initialA = stateA;
            if (stateB <= 3592) {
                while (true) {
                    int current = stateB;
                    int probe = current + 52;
                    if (probe != 63) {
                        if (probe != 146) {
                            if (probe != 190) {
                                continue;
                            }
                            stateB = (current ^ 0x1364) >> 28 ^ 0xdd8;
                        }
                        stateB = (stateB % 24 >> 96) * 38;
                    }
                    stateB = (stateB + current) % 3;
                }
            }
            if (initialA <= 2987) {
                int current;
                do {
                    current = stateA;
                } while (current + 13 != 7);
                stateA = current % 37 % 26;
                if (stateB <= 3592) {
                    while (true) {
                        int currentB = stateB;
                        if (currentB + 13 != 65) {
                            continue;
                        }
                        stateB = currentB % 32 % 69;
                    }
                }
            }
            defaultTag = PktVZm.AUnmdQ("", tagSeed ^ 0x09e2);
        }

        @Override
        public void onLine(int level, String tag, String message, Throwable t) {
            // A call with neither message nor throwable is dropped; a throwable alone is logged
            // with an empty base message.
            if (message == null) {
                if (t == null) return;
                message = "".intern();
            }

            // describeObject output is appended with no separator, so the throwable text directly
            // follows the message.
            if (t != null) message = message + LogManager.describeObject(t);

            // A null or empty tag falls back to defaultTag. While stateA is 2988, 2988 ^ 0x0bac is
            // zero, so the guarded block below is skipped.
            if (tag == null || tag.isEmpty()) {
                tag = defaultTag.intern();
                if ((stateA ^ 0x0bac) != 0) {
                    if ((stateB ^ 0x0e09) != 0) {
                        while (true) {
                            int current = stateB;
                            int probe = current + 104;
                            if (probe != 39) {
                                if (probe == 224) {
                                    break;
                                }
                                if (probe != 263) {
                                    if (probe != 378) {
                                        continue;
                                    }
                                    stateB = (current ^ 0x471) >> 26 >> 73;
                                }
                            } else {
                                stateB = (current ^ 0x630) >> 35;
                            }
                            stateB = stateB + current >> 126 >> 113;
                            break;
                        }
                        while (true) {
                            stateB = (stateB * 55 ^ 0x1481) % 125;
                        }
                    }
                    while (true) {
                        int current = stateA;
                        int probe = current + 91;
                        if (probe != 95) {
                            if (probe != 145) {
                                if (probe != 340) {
                                    continue;
                                }
                                stateA = (current + current + current) % 110;
                                if ((stateB ^ 0x0e09) != 0) {
                                    while (true) {
                                        int currentB = stateB;
                                        int probeB = currentB + 91;
                                        int next;
                                        if (probeB != 42) {
                                            if (probeB != 218) {
                                                if (probeB != 241) {
                                                    if (probeB != 251) {
                                                        continue;
                                                    }
                                                    stateB = (currentB ^ 0xcf5) % 45;
                                                }
                                                while (true) {
                                                    stateB = (stateB + currentB) % 68 + currentB;
                                                }
                                            }
                                            next = (currentB * 92 ^ 0x1529) * 13;
                                        } else {
                                            next = currentB % 96 % 34;
                                        }
                                        stateB = next;
                                    }
                                }
                                break;
                            }
                            stateA = current % 91 % 71;
                        }
                        while (true) {
                            stateA = (stateA + current) * 126;
                        }
                    }
                }
            }

            // Verbose, info, warn and error map to Log.v, Log.i, Log.w and Log.e; debug and any
            // unrecognized level go to Log.d. With stateA at 2988 each branch returns right after
            // its Log call.
            afterLog:
            {
                if (level != LogManager.levelVerbose) {
                    if (level != LogManager.levelInfo) {
                        if (level != LogManager.levelWarn) {
                            if (level != LogManager.levelError) {
                                Log.d(tag, message);
                                return;
                            }
                            Log.e(tag, message);
                            if ((stateA ^ 0x0bac) != 0) {
                                break afterLog;
                            }
                            return;
                        }
                        Log.w(tag, message);
                        if ((stateA ^ 0x0bac) == 0) {
                            return;
                        }
                        if ((stateB ^ 0x0e09) == 0) {
                            break afterLog;
                        }
                    } else {
                        Log.i(tag, message);
                        if ((stateA ^ 0x0bac) == 0) {
                            return;
                        }
                        if (stateB > 3592) {
                            break afterLog;
                        }
                    }
                    while (true) {
                        int current = stateB;
                        if (current + 195 != 92) {
                            continue;
                        }
                        stateB = current >> 31 ^ 0xa75;
                    }
                }
                Log.v(tag, message);
                if ((stateA ^ 0x0bac) == 0) {
                    return;
                }
            }

            while (true) {
                int current = stateA;
                int probe = current + 169;
                if (probe != 29) {
                    if (probe != 195) {
                        if (probe != 227) {
                            if (probe != 285) {
                                continue;
                            }
                        } else {
                            stateA = current * 97 % 95;
                        }
                        stateA = stateA * 6 % 61 % 60;
                    }
                    stateA = stateA % 13 * 12726;
                    if ((stateB ^ 0x0e09) != 0) {
                        break;
                    }
                }
                do {
                    stateA = stateA * 58 >> 25;
                } while ((stateB ^ 0x0e09) == 0);
                break;
            }
            int savedB;
            while (true) {
                savedB = stateB;
                int probe = savedB + 247;
                int next;
                if (probe != 11) {
                    if (probe != 62) {
                        if (probe == 191) {
                            break;
                        }
                        if (probe != 241) {
                            continue;
                        }
                        stateB = (savedB >> 61) % 49 + savedB;
                    }
                    next = stateB * 35 % 103 + savedB;
                } else {
                    next = (stateB + savedB) * 3852;
                }
                stateB = next;
                break;
            }
            while (true) {
                stateB = (stateB * 122 ^ 0x535) >> 102;
                stateB = (stateB + savedB) * 3852;
            }
        }
    }

    /**
     * Holder class: the instance is built when instance() first touches this class, and class
     * initialization runs only once, so concurrent first calls get the same LogManager.
     */
    private static final class InstanceHolder {
        static final LogManager instance = new LogManager();
    }

    private static LogManager instance() { return InstanceHolder.instance; }

    /**
     * Passing null restores a new Android sink. The write holds the instance monitor, which
     * dispatch also holds while it reads the sink.
     */
    static void setLogger(final LogSink sink) {
        LogManager manager = instance();
        synchronized (manager) { manager.logSink = (sink != null) ? sink : new AndroidLogger(); }
    }

    /**
     * Only consults the current sink; dispatch never calls it, so callers decide whether to skip a
     * line before logging it.
     */
    static boolean isLoggable(final String tag, final int level) {
        LogManager manager = instance();
        synchronized (manager) { return manager.logSink.isLoggable(tag, level); }
    }

    /**
     * These strings are set once by initStrings during class loading and are read with intern()
     * where they are used.
     */
    static String logFormat;

    static String logTag;

    static String aesKeyAlgorithm;

    static String aesGcmTransform;

    static String ignoredFramePrefixA;

    static String debugName;

    static String  errorName;

    static String  infoName;

    static String  mgfName;

    static String  unknownName;

    static String  keyFactoryAlgorithm;

    static String  rsaTransform;

    static String  digestName;

    static String  ignoredFramePrefixB;

    static String  verboseName;

    static String  warnName;

    static String  nullLabel;

    /**
     * Each emitted message takes one id, and all parts of a split message share it; on the first
     * initialization the digest line gets 0 and the key lines get 1.
     */
    private final AtomicLong messageCounter = new AtomicLong(0L);

    /**
     * Replaced by setLogger; read under the instance monitor.
     */
    private LogSink logSink = new AndroidLogger();

    /**
     * All three flags are read and written only while holding this instance's monitor, from
     * dispatch or from initEncryption called by dispatch.
     */
    private boolean initialized = false;
    private boolean keyPending = false;
    private boolean encryptionEnabled = false;

    /**
     * Null until initEncryption gets past the null-key check; it is then set to random bytes
     * before the public key is decoded, so it stays set even if later steps fail.
     */
    private byte[] sessionKey;

    /**
     * defaultPrefixChar is computed in the static block below; configValue is the source of the
     * public key, and createConfig treats null or blank as no key.
     */
    private static char defaultPrefixChar;
    private static String configValue = null;
    static {
        outerStateA = 9133;
        outerStateB = 7936;
        // The string fields must exist before the singleton can format lines; this block runs
        // before any static method such as instance() executes.
        initStrings(false);
        int prefixSeed = ConstantTable.prefixSeed;
        // While outerStateB is 7936 (0x1f00) this guard is false and the block is skipped; the
        // same holds for outerStateA at 9133 (0x23ad) below.
        if ((outerStateB ^ 0x1f00) != 0) {
            while (true) {
                int current = outerStateB;
                int probe = current + 117;
                if (probe != 25) {
                    if (probe == 184) {
                        outerStateB = current >> 25 >> 107;
                        continue;
                    }
                    if (probe != 264) {
                        if (probe != 286) {
                            continue;
                        }
                    } else {
                        outerStateB = (current ^ 0x5cd) % 80 ^ 0x63c;
                    }
                    outerStateB = (outerStateB + current) * 112;
                }
                outerStateB = outerStateB % 3 ^ 0x7a1;
                break;
            }
        }
        int shiftedSeed = prefixSeed >>> 8;
        if ((outerStateA ^ 0x23ad) != 0) {
            while (true) {
                int current = outerStateA;
                int probe = current + 13;
                if (probe != 50) {
                    if (probe != 126) {
                        if (probe != 214) {
                            if (probe != 358) {
                                continue;
                            }
                            while (true) {
                                outerStateA = outerStateA * 125 % 40;
                            }
                        }
                        int shifted = current >> 89;
                        if ((outerStateB ^ 0x1f00) != 0) {
                            while (true) {
                                int probeUss = outerStateB + 104;
                                if (probeUss != 35) {
                                    if (probeUss != 64) {
                                        continue;
                                    }
                                    while (true) {
                                        outerStateB = (outerStateB ^ 0x134c) * 88;
                                    }
                                }
                                while (true) {
                                    outerStateB ^= 0xbe4;
                                }
                            }
                        }
                        outerStateA = shifted % 13 >> 113;
                        continue;
                    }
                    do {
                        outerStateA = (outerStateA >> 30 ^ 0x9cc) + current;
                    } while (outerStateB > 7935);
                    while (outerStateB + 52 != 44) {
                    }
                    while (true) {
                        outerStateB *= 510;
                    }
                }
                while (true) {
                    outerStateA = (outerStateA >> 96) * 13;
                    if ((outerStateB ^ 0x1f00) != 0) {
                        int currentUss;
                        do {
                            currentUss = outerStateB;
                        } while (currentUss + 39 != 45);
                        outerStateB = (currentUss + currentUss) * 76;
                    }
                }
            }
        }
        // Takes bits 8 to 15 of prefixSeed and XORs them with 0x29; for example a seed of
        // 0x00004800 gives 0x48 ^ 0x29 = 0x61.
        defaultPrefixChar = (char) (shiftedSeed & 0xff ^ 0x29);
        configValue = null;
    }

    /**
     * Each convenience method forwards to dispatch with a fixed level and no throwable.
     */
    static void logDebug(final String tag, final String msg) { instance().dispatch(LogManager.levelDebug, tag, msg, null); }
    static void logError(final String tag, final String msg) { instance().dispatch(LogManager.levelError, tag, msg, null); }
    static void logInfo(final String tag, final String msg) { instance().dispatch(LogManager.levelInfo, tag, msg, null); }
    static void logVerbose(final String tag, final String msg) { instance().dispatch(LogManager.levelVerbose, tag, msg, null); }
    static void logWarning(final String tag, final String msg) { instance().dispatch(LogManager.levelWarn, tag, msg, null); }

    // debug lines with a throwable are dropped
    static void logDebug(final String tag, final String msg, final Throwable t) {
    }

    static void logError(final String tag, final String msg, final Throwable t) { instance().dispatch(LogManager.levelError, tag, msg, t); }

    static void logInfo(final String tag, final String msg, final Throwable t) { instance().dispatch(LogManager.levelInfo, tag, msg, t); }

    static void logVerbose(final String tag, final String msg, final Throwable t) { instance().dispatch(LogManager.levelVerbose, tag, msg, t); }

    static void logWarning(final String tag, final String msg, final Throwable t) { instance().dispatch(LogManager.levelWarn, tag, msg, t); }

    /**
     * The flags and the sink are copied under the lock, and the sink is called after the lock is
     * released, so other threads are not held up while a line is written.
     */
    private void dispatch(final int level, final String tag, final String message, final Throwable thrown) {
        final boolean enc; final boolean pending; final LogSink out;
        synchronized (this) {
            // initialized is set after the first attempt whatever its outcome, so a failed key
            // publication is never retried and keyPending stays true, which suppresses every later
            // line.
            if (!initialized) {
                initEncryption();
                initialized = true;
            }
            enc = encryptionEnabled; pending = keyPending; out = logSink;
        }
        // nothing is emitted while the session key is pending; with encryption on only info and above pass
        if (!pending && (!enc || level >= LogManager.levelInfo)) out.onLine(level, tag, message, thrown);
    }

    /**
     * Renders the full printStackTrace output of t into a string.
     */
    private static String stackTraceOf(final Throwable t) {
        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Example: 1900 characters with msgId 7 give three lines numbered 0, 1 and 2 of 3, each
     * carrying id 7, with 900, 900 and 100 characters. Null or empty input gives an empty list.
     */
    private List<String> splitMessage(final String base64, final long msgId) {
        final int len = base64 == null ? 0 : base64.length();
        // Ceiling division: (1900 + 899) / 900 = 3, while exactly 900 characters gives (900 + 899)
        // / 900 = 1.
        final int parts = (len + chunkSize - 1) / chunkSize;
        final List<String> out = new ArrayList<>(parts);
        for (int start = 0, idx = 0; start < len; idx++, start += chunkSize) {
            final String part = base64.substring(start, Math.min(len, start + chunkSize));
            // logFormat must accept, in order, the prefix char, message id, part index, part count
            // and part text; Locale.ROOT keeps the digits the same on every device locale.
            out.add(String.format(Locale.ROOT, logFormat.intern(), config.prefixChar, msgId, idx, parts, part));
            if ((outerStateB ^ 0x1f00) != 0) {
                int current;
                while (true) {
                    current = outerStateB;
                    int probe = current + 39;
                    if (probe == 69) {
                        outerStateB = (current >> 21) + current;
                        break;
                    }
                    if (probe != 156) {
                        if (probe == 166) {
                            break;
                        }
                        if (probe != 303) {
                            continue;
                        }
                        outerStateB = current % 10 >> 110;
                    }
                    outerStateB = outerStateB + current + current >> 24;
                }
                outerStateB = outerStateB * 10120 + current;
            }
        }
        return out;
    }

    /**
     * Runs only from dispatch under the instance monitor. It publishes the digest line, then the
     * encrypted key, before it clears keyPending.
     */
    private void initEncryption() {
        // Both flags start true, so an early return or an exception after the null check leaves
        // lines suppressed, because dispatch drops everything while keyPending is true.
        keyPending = encryptionEnabled = true;
        // Without a key both flags go false and every level is logged as plain text.
        if (config.publicKeyBase64 == null) {
            keyPending = encryptionEnabled = false;
            return;
        }

        try {
            final byte[] aes = new byte[aesKeyBytes];
            new SecureRandom().nextBytes(aes);
            sessionKey = aes;

            final byte[] spki = Base64.decode(config.publicKeyBase64, Base64.DEFAULT);
            // Empty decoded key bytes end the setup with keyPending still true.
            if (spki.length == 0) return;

            // The digest of the raw key bytes is base64-encoded with NO_WRAP so it fits on one
            // formatted line.
            final String diagB64 = Base64.encodeToString(MessageDigest.getInstance(digestName.intern()).digest(spki), Base64.NO_WRAP);

            // The decoded bytes are parsed as an X.509 SubjectPublicKeyInfo. OAEP uses digestName
            // as its hash, mgfName with SHA-256 for MGF1, and the empty default label.
            final PublicKey pub = KeyFactory.getInstance(keyFactoryAlgorithm.intern()).generatePublic(new X509EncodedKeySpec(spki));
            final Cipher oaep = Cipher.getInstance(rsaTransform.intern());
            oaep.init(Cipher.ENCRYPT_MODE, pub, new OAEPParameterSpec(digestName.intern(), mgfName.intern(), MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            final String keyB64 = Base64.encodeToString(oaep.doFinal(aes), Base64.NO_WRAP);
            if (keyB64.isEmpty()) return;

            // The digest goes out as one single-part message: part 0 of 1.
            final String diagPartMeta = String.format(Locale.ROOT, logFormat.intern(), config.prefixChar, messageCounter.getAndIncrement(), 0L, 1L, diagB64);
            // Writes to the sink directly. Going through dispatch here would call initEncryption
            // again, because initialized is still false. Debug level is used even though the
            // encryption filter would block debug lines from callers.
            logSink.onLine(LogManager.levelDebug, logTag.intern(), diagPartMeta, null);

            // All key parts share the next counter value, so they can be matched up and put back
            // in index order.
            for (String keyPartMeta : splitMessage(keyB64, messageCounter.getAndIncrement()))
                logSink.onLine(LogManager.levelDebug, logTag.intern(), keyPartMeta, null);

            // Cleared only after every key line has been handed to the sink; any exception above
            // leaves it true.
            keyPending = false;
        } catch (Exception ignored) {
        }
    }



    /**
     * Returns base64 of the IV followed by ciphertext and tag. For example, 5 UTF-8 bytes give 12
     * + 5 + 16 = 33 bytes, which is 44 base64 characters. Any failure, including a null
     * sessionKey, null text or null aad, returns an empty string.
     */
    String encrypt(final String plain, final String aad) {
        try {
            final byte[] iv = new byte[gcmIvBytes];
            // A new random IV for every call, because GCM must never reuse an IV under the same
            // key.
            new SecureRandom().nextBytes(iv);

            final Cipher gcm = Cipher.getInstance(aesGcmTransform);
            gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, aesKeyAlgorithm), new GCMParameterSpec(gcmTagBits, iv));

            final byte[] aadBytes = aad.getBytes(StandardCharsets.UTF_8);
            // Empty associated data is skipped, so it has no effect on the tag.
            if (aadBytes.length != 0) gcm.updateAAD(aadBytes);

            final byte[] ct = gcm.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            final byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) { return ""; }
    }

    private Config createConfig() {
        // Operator precedence makes this ((keyFactorySeed >>> 8) & 0xff) ^ 0x41. The assignment
        // inside try then replaces it with defaultPrefixChar.
        int prefixChar = ConstantTable.keyFactorySeed >>> 8 & 0xff ^ 0x41;
        String pubBase64 = null;
        try {
            prefixChar = defaultPrefixChar;
            // A null or blank configValue leaves the key null, which turns encryption off in
            // initEncryption.
            if (configValue != null && !configValue.isBlank()) pubBase64 = configValue;
        } catch (Exception ignored) { }
        return new Config((char) prefixChar, pubBase64);
    }

    private final Config config;

    /**
     * config is built once, when the singleton is created, and never replaced; initEncryption
     * reads it later.
     */
    LogManager() { config = createConfig(); }

    /**
     * Maps the five level constants to their name strings; any other value gets unknownName.
     */
    private String levelName(int level) {
        switch (level) {
            case LogManager.levelDebug -> { return debugName;}
            case LogManager.levelError -> { return errorName;}
            case LogManager.levelInfo -> { return infoName;}
            case LogManager.levelVerbose -> { return verboseName;}
            case LogManager.levelWarn -> { return warnName;}
            default -> { return unknownName;}
        }
    }

    /**
     * Null gives nullLabel. A Throwable gives its simple class name, a newline and the
     * throwableToSafeString text, which itself starts with the same simple name and identity hash.
     * Any other object gives its simple class name and identity hash in hex, and its toString is
     * never called.
     */
    static String describeObject(final Object obj) {
        if (obj == null) return nullLabel.intern();
        if (obj instanceof Throwable) {
            final String s = throwableToSafeString((Throwable) obj);
            if (s != null && !s.isEmpty()) return obj.getClass().getSimpleName() + "\n".intern() + s;
            return obj.getClass().getSimpleName();
        }
        return obj.getClass().getSimpleName() + "".intern() + Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Each string comes from a PktVZm method called with a fixed number or one taken from a
     * ConstantTable seed. For example, lineFormatSeed >>> 16 & 0xFFFF ^ 0xb981 takes the seed's
     * top 16 bits and XORs them with 0xb981, because shift binds before & and & before ^.
     */
    static void initStrings(boolean unused) {
        logFormat = PktVZm.AUnmdQ("", ConstantTable.lineFormatSeed >>> 16 & 0xFFFF ^ 0xb981);
        logTag = PktVZm.ZUFfjx("", ConstantTable.logTagSeed >>> 16 & 0xFFFF ^ 0x2d12);
        stackFrameMarker = PktVZm.PTaTDm("", ConstantTable.frameMarkerSeed >>> 16 & 0xFFFF ^ 0x1657);
        aesKeyAlgorithm = PktVZm.PrezZG("", 287);
        aesGcmTransform = PktVZm.AUnmdQ("", 118);
        ignoredFramePrefixA = PktVZm.ZUFfjx("", 352);
        debugName = PktVZm.PTaTDm("", ConstantTable.debugNameSeed & 0xFFFF ^ 0x63c0);

        errorName = PktVZm.PrezZG("", ConstantTable.errorNameSeed >>> 16 & 0xFFFF ^ 0x7d01);
        // With outerStateB at 7936 (0x1f00) this guard is false and the assignments continue
        // below.
        if ((outerStateB ^ 0x1f00) != 0) {
            while (true) {
                int current = outerStateB;
                int probe = current + 13;
                if (probe != 38) {
                    if (probe != 100) {
                        if (probe != 192) {
                            if (probe != 390) {
                                continue;
                            }
                            while (true) {
                                outerStateB = outerStateB + current ^ 0xb02;
                            }
                        }
                    } else {
                        outerStateB = (current >> 6) % 105 * 14;
                    }
                } else {
                    outerStateB = current % 121 * 1110;
                }
                outerStateB = outerStateB % 46 + current;
            }
        }
        infoName = PktVZm.AUnmdQ("", 144);
        mgfName = PktVZm.ZUFfjx("", ConstantTable.mgfNameSeed & 0xFFFF ^ 0xf61c);
        unknownName = PktVZm.PTaTDm("", 0);
        keyFactoryAlgorithm = PktVZm.PrezZG("", ConstantTable.keyFactorySeed >>> 16 & 0xFFFF ^ 0x151f);

        rsaTransform = PktVZm.AUnmdQ("", ConstantTable.rsaTransformSeed & 0xFFFF ^ 0x82da);
        digestName = PktVZm.ZUFfjx("", 368);
        ignoredFramePrefixB = PktVZm.PTaTDm("", 5);
        verboseName = PktVZm.PrezZG("", ConstantTable.verboseNameSeed & 0xFFFF ^ 0x25ae);
        warnName = PktVZm.AUnmdQ("", 176);

        nullLabel = PktVZm.ZUFfjx("", 383);
    }

    /**
     * Rebuilds the printed stack trace. The first piece is replaced by the simple class name and
     * identity hash, and lines that start with either ignored prefix are cut short.
     */
    public static String throwableToSafeString(Throwable throwable) {
        final StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        final String trace = writer.toString();
        // A limit of -1 keeps trailing empty pieces, so the number of separators added below
        // matches the trace's own structure.
        final String[] lines = trace.split("".intern(), -1);
        StringBuilder builder = new StringBuilder();
        builder.append(throwable.getClass().getSimpleName()).append("".intern()).append(Integer.toHexString(System.identityHashCode(throwable)));
        // Starting at 1 skips the first piece, which the header built above stands in for.
        for (int i = 1; i < lines.length; i++) {
            // The separator char is bits 16 to 23 of separatorSeed XORed with 0xf4, and it is
            // added before every kept piece, including the first.
            builder.append((char) (ConstantTable.separatorSeed >>> 16 & 0xFF ^ 0xf4));
            final String line = lines[i];
            final String trimmed = line.stripLeading();
            // Leading whitespace is stripped only for the prefix test; the appended text keeps the
            // original indentation.
            if (trimmed.startsWith(ignoredFramePrefixA) || trimmed.startsWith(ignoredFramePrefixB)) {
                // The search for the cut starts 2 characters after the first marker. If there is
                // no marker, indexOf gives -1 and the search starts at 1, and if no second marker
                // is found the whole line is kept.
                final int searchFrom = line.indexOf(stackFrameMarker) + 2;
                final int cut = line.indexOf(stackFrameMarker, searchFrom);
                if (cut != -1) builder.append(line, 0, cut);
                else builder.append(line);
                if ((outerStateB ^ 0x1f00) != 0) {
                    while (true) {
                        int current = outerStateB;
                        int probe = current + 78;
                        if (probe != 88) {
                            if (probe != 183) {
                                if (probe != 377) {
                                    if (probe != 466) {
                                        continue;
                                    }
                                    outerStateB = current * 1404;
                                    break;
                                }
                                while (true) {
                                    outerStateB = (outerStateB ^ 0x1453) % 105;
                                }
                            }
                            outerStateB = (current >> 100) % 119 + current;
                        }
                        while (true) {
                            outerStateB = (outerStateB ^ 0x127) >> 53;
                        }
                    }
                }
            } else builder.append(line);
        }
        return builder.toString();
    }
}
