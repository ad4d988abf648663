/*
 * Reads, validates and builds device identifiers. A static initializer fills a set of string
 * fields through initConstants and then compiles a rejection pattern from one of them, so every
 * other method depends on that initializer having run. Candidate ids pass through normalizeOrSkip,
 * which rejects blank, short, fixed or pattern-matching values and hands the rest to
 * normalizeTo32. That method keeps, pads or hashes them by length. getOrCreateId instead keeps one
 * random id in a SessionStore and returns it on later calls, while readProviderId reads a secure
 * system setting by a key from the same string set.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides helper methods for reading and generating values that can be used
 * as device IDs.
 */
class DeviceIdHelper {

    /**
     * Log tag derived from this class; it is set in the static block after initConstants.
     */
    private static String logTag;
    /**
     * Debug log prefix put before an id that isInvalid rejects.
     */
    static String skipPrefix;
    static String generatedLogMessage;
    static String readFailureMessage;
    static String disabledMessage;
    /**
     * Key under which getOrCreateId reads and stores the id in the SessionStore.
     */
    static String deviceIdKey;
    // Control-flow state; the guarded branches below are never taken with these initial values.
    public static int controlStateA = 7561;
    public static int controlStateB = 1871;
    /**
     * Debug log prefix put before an id that normalizeOrSkip accepts.
     */
    static String acceptedPrefix;
    /**
     * Regex source set by initConstants and compiled once into invalidPattern.
     */
    static String invalidPatternSource;
    /**
     * Name of the secure setting that readProviderId reads.
     */
    static String providerKey;
    /**
     * Single exact value that isInvalid rejects even when it passes the length and pattern tests.
     */
    static String emptyValue;
    /**
     * Pattern instances are immutable, so this one compiled copy serves every call to isInvalid.
     */
    private static final Pattern invalidPattern;

    static {
        // Must run first, because the fields it sets are read below and by every other method;
        // invalidPatternSource in particular is needed to compile the pattern.
        initConstants(false);
        logTag = Logger.tagFor(DeviceIdHelper.class);
        if ((controlStateA ^ 0x1d89) != 0) {
            while (true) {
                int stateA = controlStateA;
                int selector = stateA + 13;
                if (selector != 73) {
                    if (selector != 238) {
                        continue;
                    }
                    controlStateA = stateA + stateA + stateA;
                    if ((controlStateB ^ 0x74f) != 0) {
                        while (true) {
                            int stateB = controlStateB;
                            int selectorB = stateB + 65;
                            if (selectorB != 85) {
                                if (selectorB != 260) {
                                    continue;
                                }
                                while (true) {
                                    controlStateB = controlStateB % 90 ^ 0x1083;
                                }
                            }
                            controlStateB = stateB + stateB + stateB + stateB;
                        }
                    }
                    break;
                }
                while (true) {
                    controlStateA ^= 0x1953;
                }
            }
        }
        // intern() runs on the source before compiling, so the source has to be non-null by now,
        // which initConstants ensures by setting it.
        invalidPattern = Pattern.compile(invalidPatternSource.intern());
    }

    private DeviceIdHelper() {}

    /**
     * Loads the strings used by this class.
     *
     * @param flag not used
     */
    static void initConstants(boolean flag) {
        // Each string below comes from a PktVZm call whose numeric argument is a literal or is
        // derived from a ConstantTable field. The results are stored without checks, and each
        // field is assigned once.
        emptyValue = PktVZm.PTaTDm("", 608);
        // Java precedence makes this (constantOscar & 0xffff) ^ 0x6472: the low 16 bits of the
        // table value, flipped by a fixed mask.
        skipPrefix = PktVZm.PrezZG("",
                ConstantTable.constantOscar & 0xffff ^ 0x6472);
        generatedLogMessage = PktVZm.AUnmdQ("",
                ConstantTable.constantTango & 0xffff ^ 0xbf1f);
        // Takes the upper 16 bits of constantAlpha. The unsigned shift brings in no sign bits, and
        // the mask and XOR are applied in the readFailureMessage call below.
        int readFailureBits = ConstantTable.constantAlpha >>> 16;
        if (controlStateB <= 1870) {
            while (true) {
                int stateB = controlStateB;
                int selector = stateB + 78;
                if (selector != 96) {
                    int next;
                    if (selector != 130) {
                        if (selector != 198) {
                            continue;
                        }
                        next = stateB * 101 % 20 ^ 0xe1a;
                    } else {
                        next = stateB * 112 + stateB ^ 0x147e;
                    }
                    controlStateB = next;
                    continue;
                }
                controlStateB = ((stateB ^ 0xb97) >> 113) + stateB;
            }
        }
        readFailureMessage = PktVZm.ZUFfjx("",
                readFailureBits & 0xffff ^ 0xc5b5);
        String message = PktVZm.PTaTDm("",
                632);
        if ((controlStateB ^ 0x74f) != 0) {
            while (true) {
                int stateB = controlStateB;
                int selector = stateB + 39;
                if (selector != 88) {
                    if (selector != 190) {
                        continue;
                    }
                    controlStateB = (stateB >> 123) * 14 % 81;
                    break;
                }
                controlStateB = stateB >> 83 ^ 0x6e1;
            }
        }
        // disabledMessage takes the value computed before the guarded block; that block changes
        // only controlStateB.
        disabledMessage = message;
        deviceIdKey = PktVZm.PrezZG("",
                ConstantTable.constantNovember & 0xffff ^ 0x38f8);
        if ((controlStateB ^ 0x74f) != 0) {
            while (true) {
                int stateB = controlStateB;
                int selector = stateB + 65;
                int next;
                if (selector != 55) {
                    if (selector != 120) {
                        continue;
                    }
                    next = stateB >> 122 ^ 0xf1f;
                } else {
                    next = (controlStateB >> 103) + stateB;
                }
                while (true) {
                    controlStateB = next + stateB;
                    next = (controlStateB >> 103) + stateB;
                }
            }
        }
        // Same scheme on the upper half of constantLima: precedence gives ((constantLima >>> 16) &
        // 0xffff) ^ 0xd47b.
        int patternBits = ConstantTable.constantLima >>> 16 & 0xffff ^ 0xd47b;
        if (controlStateB <= 1870) {
            while (true) {
                int stateB = controlStateB;
                int selector = stateB + 26;
                if (selector != 30) {
                    if (selector != 159) {
                        if (selector != 262) {
                            if (selector != 297) {
                                continue;
                            }
                            while (true) {
                                controlStateB = controlStateB * 69 % 30 % 97;
                            }
                        }
                        controlStateB = stateB + stateB + stateB;
                    }
                    controlStateB = controlStateB * 101 >> 76;
                }
                while (true) {
                    controlStateB = (controlStateB ^ 0x111b) + stateB + stateB;
                }
            }
        }
        invalidPatternSource = PktVZm.AUnmdQ("", patternBits);
        // Upper 16 bits of constantXray; its XOR mask is applied in the providerKey call.
        int providerBits = ConstantTable.constantXray >>> 16 & 0xffff;
        if (controlStateB <= 1870) {
            int stateB;
            do {
                stateB = controlStateB;
            } while (stateB + 91 != 60);
            controlStateB = stateB * 49 >> 72 ^ 0xeb9;
        }
        providerKey = PktVZm.ZUFfjx("", providerBits ^ 0x7f71);
        // acceptedPrefix is set last, from a literal number rather than a table-derived one.
        acceptedPrefix = PktVZm.PTaTDm("",
                0);
    }

    /**
     * Tests the given string and returns {@code true} if it is blank, a known
     * constant or not valid.
     *
     * @param id the value to test
     * @return {@code true} if the id is blank, equals the known constant, is
     * shorter than 15 characters or matches the pattern
     */
    private static boolean isInvalid(String id) {
        // The && chain stops at the first failing test, and the presence test comes first, so
        // equals, length and the matcher never run on a value it rejects. Because find is used, a
        // match anywhere in the id rejects it. Example: a 14-character id fails on length alone.
        if (!EncodingUtils.isNullOrEmpty(id)
                && !id.equals(emptyValue.intern())
                && id.length() >= 15
                && !invalidPattern.matcher(id).find()) {
            return false;
        }
        // Every rejection is logged with the value appended. A null id is rendered as "null" by
        // string concatenation.
        Logger.NoOpLogger.debug(logTag, skipPrefix.intern() + id);
        return true;
    }

    /**
     * Normalizes the given id after testing its validity (which in particular
     * excludes known constants).
     *
     * @param id the value to normalize
     * @return the normalized id, or null if input is blank or invalid
     */
    @Nullable
    static String normalizeOrSkip(String id) {
        // Only ids that survive isInvalid reach normalizeTo32, so they arrive non-null with at
        // least 15 characters.
        if (!isInvalid(id)) {
            // The id is logged before normalization, so the log shows the input rather than the
            // normalized result.
            Logger.NoOpLogger.debug(logTag, acceptedPrefix.intern() + id);
            if ((controlStateB ^ 0x74f) != 0) {
                int stateB;
                do {
                    stateB = controlStateB;
                } while (stateB + 26 != 47);
                controlStateB = stateB * 4590;
            }
            return normalizeTo32(id);
        } else {
            // Rejected ids give null; isInvalid has already logged the reason.
            return null;
        }
    }

    /**
     * Reads a stored ID, or generates and stores a new one if none is stored.
     * Returns {@code null} if this is disabled in the settings.
     *
     * @param configStore the {@link SessionStore} to use for storing the ID
     * @return the stored or generated ID, or {@code null}
     * @throws InterruptedException if the thread was interrupted while reading
     */
    @Nullable
    static String getOrCreateId(SessionStore configStore) throws InterruptedException {
        // When syncing is disabled, the store is neither read nor written and no id is generated.
        if (!StorageUtils.PrefsStore.isSyncEnabled()) {
            Logger.NoOpLogger.debug(logTag, disabledMessage.intern());
            return null;
        }

        String id = null;
        try {
            // A stored value of another type raises ClassCastException. It is logged and id stays
            // null, so a new id is generated and written over it.
            id = configStore.getStringField(deviceIdKey.intern());
            // Thread.interrupted() clears the flag as it tests it, so the interrupt is carried on
            // only by the thrown InterruptedException, which the handler below does not catch.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (ClassCastException e) {
            // Stored value has another type
            Logger.NoOpLogger.debug(logTag, readFailureMessage.intern());
            LogBuffer.getInstance().appendThrowable(e);
        }

        // A missing or an empty stored value both lead to a fresh id.
        if (EncodingUtils.isNullOrEmpty(id)) {
            Logger.NoOpLogger.debug(logTag, generatedLogMessage.intern());
            // Lowercasing with Locale.US keeps the case change independent of the device locale.
            id = UUID.randomUUID().toString().replace("".intern(), "".intern())
                    .toLowerCase(Locale.US);
            // Storing the new id makes later calls return the same value until the stored entry
            // changes.
            configStore.setStringField(deviceIdKey.intern(), id);
        }

        // The stored id is returned as read, without passing through isInvalid or normalizeTo32.
        return id;
    }

    /**
     * Attempts to read the provider ID from system setting.
     *
     * @param appStorage the {@link AppStorage} whose context is used
     */
    static String readProviderId(@Nonnull AppStorage appStorage) {
        // Gets the content resolver from the context held by appStorage and looks up the setting
        // named by providerKey. Whatever that lookup returns is passed back unchanged.
        return SettingsProbe.ConfigTexts.readSecureSetting(appStorage.context.getContentResolver(), providerKey.intern());
    }

    /**
     * Normalizes the given id to 32 chars: an id of 32 chars is returned as is,
     * a shorter one is padded with the start of its digest, and a longer one is
     * replaced by its digest.
     *
     * @param id the value to normalize
     * @return the normalized id, or null if input is blank
     */
    @Nullable
    static String normalizeTo32(@Nullable String id) {
        // Null input falls through to the final return null; an empty string does too, through the
        // length test below.
        if (id != null) {
            if (controlStateB <= 1870) {
                while (true) {
                    int stateB = controlStateB;
                    int selector = stateB + 26;
                    int next;
                    if (selector != 34) {
                        if (selector != 174) {
                            if (selector != 268) {
                                continue;
                            }
                        } else {
                            next = (stateB ^ 0xd54) + stateB ^ 0x687;
                            controlStateB = next;
                        }
                    } else {
                        next = stateB * 10560;
                        controlStateB = next;
                    }
                    controlStateB = controlStateB >> 63 >> 8;
                }
            }
            if (controlStateA <= 7560) {
                while (true) {
                    int stateA = controlStateA;
                    int selector = stateA + 104;
                    if (selector != 68) {
                        if (selector != 230) {
                            if (selector != 405) {
                                continue;
                            }
                            controlStateA = (stateA >> 49) % 90;
                            if ((controlStateB ^ 0x74f) != 0) {
                                int stateB;
                                do {
                                    stateB = controlStateB;
                                } while (stateB + 169 != 57);
                                while (true) {
                                    controlStateB = (controlStateB + stateB) * 104;
                                }
                            }
                            continue;
                        }
                        do {
                            controlStateA = (controlStateA % 97 + stateA) % 32;
                        } while (controlStateB > 1870);
                        while (true) {
                            int stateB = controlStateB;
                            if (stateB + 195 != 38) {
                                continue;
                            }
                            controlStateB = stateB % 75 + stateB;
                        }
                    }
                    while (true) {
                        controlStateA = (controlStateA + stateA) * 89;
                    }
                }
            }
            if (id.length() != 0) {
                if (id.length() == 32) {
                    return id;
                }
                if (id.length() < 32) {
                    int stateB = controlStateB;
                    if ((stateB ^ 0x74f) != 0) {
                        while (true) {
                            int currentB = controlStateB;
                            if (currentB + 65 != 10) {
                                continue;
                            }
                            controlStateB = (currentB + currentB ^ 0x145b) % 78;
                        }
                    }
                    if ((controlStateA ^ 0x1d89) != 0) {
                        if (stateB <= 1870) {
                            while (controlStateB + 221 != 16) {}
                            while (true) {
                                controlStateB = controlStateB * 94 % 12;
                            }
                        }
                        while (true) {
                            int stateA = controlStateA;
                            int selector = stateA + 117;
                            if (selector != 12) {
                                if (selector != 113) {
                                    if (selector != 312) {
                                        if (selector != 344) {
                                            continue;
                                        }
                                        while (true) {
                                            controlStateA ^= 0x1632;
                                        }
                                    }
                                    controlStateA = stateA * 93 % 54 * 81;
                                    if (controlStateB <= 1870) {
                                        while (true) {
                                            int currentB = controlStateB;
                                            int selectorB = currentB + 247;
                                            if (selectorB != 34) {
                                                if (selectorB != 136) {
                                                    if (selectorB != 320) {
                                                        if (selectorB != 341) {
                                                            continue;
                                                        }
                                                        while (true) {
                                                            controlStateB = (controlStateB + currentB) * 72;
                                                        }
                                                    }
                                                    while (true) {
                                                        controlStateB = controlStateB + currentB >> 83;
                                                    }
                                                }
                                                while (true) {
                                                    controlStateB = (controlStateB >> 51 >> 49) * 20;
                                                }
                                            }
                                            while (true) {
                                                controlStateB = (controlStateB ^ 0x11e0) * 89;
                                            }
                                        }
                                    }
                                }
                                controlStateA = (controlStateA >> 55) + stateA ^ 0x139a;
                                break;
                            }
                            while (true) {
                                controlStateA = controlStateA >> 81 >> 84;
                            }
                        }
                    }
                    // The id's own digest supplies the padding. If digestToHex yields null, the
                    // whole result is null rather than an unpadded id.
                    String digest = EncodingUtils.digestToHex(id);
                    if (digest == null) {
                        return null;
                    }
                    // Example: a 20-character id needs 12 more, so the first 12 digest characters
                    // are appended to make 32.
                    int charsNeeded = 32 - id.length();
                    // The cap keeps substring in range when the digest is shorter than the gap;
                    // the result is then shorter than 32.
                    if (charsNeeded > digest.length()) {
                        charsNeeded = digest.length();
                    }
                    // The input is kept in full as the prefix, so a padded id always starts with
                    // the id it came from.
                    String padded = id + digest.substring(0, charsNeeded);
                    if ((controlStateA ^ 0x1d89) != 0) {
                        if ((controlStateB ^ 0x74f) == 0) {
                            while (true) {
                                int stateA = controlStateA;
                                int selector = stateA + 91;
                                if (selector != 3) {
                                    if (selector != 91) {
                                        continue;
                                    }
                                    controlStateA = stateA + stateA >> 59;
                                    continue;
                                }
                                controlStateA = (stateA >> 73) + stateA;
                                if (controlStateB <= 1870) {
                                    break;
                                }
                            }
                        }
                        while (true) {
                            int currentB = controlStateB;
                            int selectorB = currentB + 104;
                            if (selectorB != 32) {
                                if (selectorB != 75) {
                                    if (selectorB != 205) {
                                        if (selectorB != 392) {
                                            continue;
                                        }
                                        while (true) {
                                            controlStateB >>= 26;
                                        }
                                    }
                                    while (true) {
                                        controlStateB = controlStateB % 125 >> 46;
                                    }
                                }
                                controlStateB = currentB * 90 + currentB;
                                continue;
                            }
                            controlStateB = (currentB + currentB) * 101;
                            while (true) {
                                int stateA = controlStateA;
                                int selector = stateA + 91;
                                if (selector != 3) {
                                    if (selector != 91) {
                                        continue;
                                    }
                                    controlStateA = stateA + stateA >> 59;
                                    continue;
                                }
                                controlStateA = (stateA >> 73) + stateA;
                                if (controlStateB <= 1870) {
                                    break;
                                }
                            }
                        }
                    }
                    return padded;
                }
                // Here the result length is that of digestToHex's output, whatever the input
                // length; a null digest gives null.
                return EncodingUtils.digestToHex(id);
            }
        }
        return null;
    }
}
