/*
 * Holds static helpers that test a string against one compiled regular expression, turn bytes into
 * hex text and hex text back into bytes, hash bytes with one shared MessageDigest, and check
 * strings for null or empty. The static block must call initConstants before anything else,
 * because the hex table, the pattern and the digest are all built from the string fields that
 * method fills. Every string is produced by XlUZdm.tNGCCO, with keys taken from
 * HostResolver.mixSeed. The blocks guarded by stateA and stateB only rewrite those two counters.
 * With both counters at their initial values, every guard test is false and each method takes its
 * plain path.
 */
package app.logging;

import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.XlUZdm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HostValidator {
    /**
     * Logged when MessageDigest.getInstance fails in the static block; set by initConstants.
     */
    static String digestErrorMessage;
    /**
     * Logged by hexToBytes when a pair of characters is not valid hex; set by initConstants.
     */
    static String hexErrorMessage;
    /**
     * Algorithm name passed to MessageDigest.getInstance; set by initConstants.
     */
    static String digestAlgorithm;
    // Guard counters: the state loops below only run once these leave their initial values.
    public static int stateA = 1711;
    /**
     * At 6914, the checks stateB != 6914 and stateB <= 6913 are both false, so the blocks in
     * matchesPattern, toHexString, hexToBytes and isEmpty are skipped.
     */
    public static int stateB = 6914;
    /**
     * Source text for hexDigits; toHexString reads indexes 0 to 15 of it.
     */
    static String hexDigitChars;
    /**
     * Regular expression source compiled into pattern in the static block.
     */
    static String patternString;
    private static String logTag;
    /**
     * Lookup table from a nibble value (0 to 15) to its hex character.
     */
    private static final char[] hexDigits;
    /**
     * Compiled once and shared; Pattern objects are immutable, so matchesPattern calls from
     * several threads each get their own Matcher.
     */
    private static final Pattern pattern;
    /**
     * Null when the algorithm is not available. In that case digest(byte[]) returns null for every
     * input instead of throwing.
     */
    @Nullable
    private static final MessageDigest digest;
    
    static {
        // Must come first: the lines below call intern() on hexDigitChars, patternString and
        // digestAlgorithm, which stay null until this call fills them, so any other order throws
        // NullPointerException during class loading.
        HostValidator.initConstants(false);
        HostValidator.logTag = TaggedLogger.tagFor(HostValidator.class);
        hexDigits = HostValidator.hexDigitChars.intern().toCharArray();
        pattern = Pattern.compile(HostValidator.patternString.intern());
        MessageDigest messageDigest = null;
        try {
            // One shared instance is kept. Because MessageDigest holds state between update and
            // digest, digest(byte[]) locks on it.
            messageDigest = MessageDigest.getInstance(HostValidator.digestAlgorithm.intern());
        }
        catch (NoSuchAlgorithmException ex) {
            // Failure is only logged, so class loading still succeeds and messageDigest stays
            // null.
            TaggedLogger.NoOpLogger.error(HostValidator.logTag, HostValidator.digestErrorMessage.intern(), ex);
        }
        // Assigned through a local so the final field is set exactly once on both the success and
        // the failure path.
        digest = messageDigest;
    }
    
    /**
     * Private so no instances exist; every member is static.
     */
    private HostValidator() {
        super();
    }
    
    /**
     * Returns true only for a non-empty string that contains at least one match of pattern
     * anywhere within it, since find() is used rather than matches(). Null or "" gives false
     * without touching the regex.
     */
    public static boolean matchesPattern(@Nullable final String s) {
        if (HostValidator.isNotEmpty(s)) {
            // Runs only after stateB has left 6914. This block rewrites only the two counters, and
            // the result still comes from the find() call below.
            if (HostValidator.stateB != 6914) {
                while (true) {
                    final int savedB = HostValidator.stateB;
                    final int savedA = HostValidator.stateA;
                    if (savedA != 1711) {
                        while (true) {
                            final int currentA = HostValidator.stateA;
                            final int key = currentA + 143;
                            if (key != 81) {
                                if (key != 142) {
                                    if (key != 315) {
                                        if (key != 405) {
                                            continue;
                                        }
                                        while (true) {
                                            HostValidator.stateA = (HostValidator.stateA >> 111) % 75 ^ 0xF1E;
                                        }
                                    }
                                } else {
                                    HostValidator.stateA = (HostValidator.stateA ^ 0x625) >> 83;
                                }
                            } else {
                                HostValidator.stateA = ((currentA >> 116) + currentA) * 94;
                                HostValidator.stateA = (HostValidator.stateA ^ 0x625) >> 83;
                            }
                            HostValidator.stateA = (HostValidator.stateA * 41 ^ 0x1440) + currentA;
                        }
                    }
                    if (savedB + 39 != 27) {
                        continue;
                    }
                    final int nextB = savedB + savedB ^ 0xADB;
                    if (savedA <= 1710) {
                        while (true) {
                            final int currentA = HostValidator.stateA;
                            final int key = currentA + 156;
                            if (key != 99) {
                                if (key != 244) {
                                    if (key != 331) {
                                        continue;
                                    }
                                    while (true) {
                                        HostValidator.stateA = HostValidator.stateA * 744 ^ 0x13A9;
                                    }
                                }
                                while (true) {
                                    HostValidator.stateA ^= 0x15B8;
                                }
                            }
                            HostValidator.stateA = currentA % 61 >> 76;
                            break;
                        }
                    }
                    HostValidator.stateB = nextB * 34;
                }
            }
            // A partial match is enough. For example, a pattern for one character class accepts
            // any string containing one such character, even if the rest does not fit.
            if (HostValidator.pattern.matcher(s).find()) {
                // Reached only when stateB is at most 6913, and it changes only the counters
                // before the method returns true.
                if (HostValidator.stateB <= 6913) {
                    while (true) {
                        final int savedB = HostValidator.stateB;
                        final int key = savedB + 26;
                        if (key != 7) {
                            if (key != 127) {
                                continue;
                            }
                            HostValidator.stateB = HostValidator.stateB * 55 >> 33;
                        }
                        while (true) {
                            HostValidator.stateB = HostValidator.stateB + savedB ^ 0x1540;
                            if (HostValidator.stateA != 1711) {
                                while (HostValidator.stateA + 78 != 13) {}
                                while (true) {
                                    HostValidator.stateA = (HostValidator.stateA % 59 >> 89) % 108;
                                }
                            }
                            HostValidator.stateB = HostValidator.stateB * 55 >> 33;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds two characters per byte, high nibble first, so n bytes give a string of 2n characters
     * and an empty array gives "". For byte 0xAB (-85), (b & 0xFF) >>> 4 is 10 and b & 0xF is 11,
     * so the output gets hexDigits[10] then hexDigits[11].
     */
    @Nonnull
    static String toHexString(@Nonnull final byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            final byte b = bytes[i];
            // Masking with 0xFF before the shift stops sign extension. Without it, a negative byte
            // such as -85 shifted right would produce a negative index and throw
            // ArrayIndexOutOfBoundsException.
            hexChars[i * 2] = HostValidator.hexDigits[(b & 0xFF) >>> 4];
            hexChars[i * 2 + 1] = HostValidator.hexDigits[b & 0xF];
            // Counter-only block entered once per byte when stateB differs from 6914; it does not
            // touch hexChars.
            if (HostValidator.stateB != 6914) {
                if (HostValidator.stateA != 1711) {
                    while (true) {
                        final int savedA = HostValidator.stateA;
                        final int key = savedA + 39;
                        if (key != 12) {
                            if (key != 46) {
                                if (key != 56) {
                                    if (key != 146) {
                                        continue;
                                    }
                                    while (true) {
                                        HostValidator.stateA = HostValidator.stateA + savedA ^ 0x1F6D;
                                    }
                                }
                            } else {
                                HostValidator.stateA = (savedA >> 120) + savedA >> 50;
                            }
                            HostValidator.stateA = (HostValidator.stateA >> 22) * 23 >> 51;
                        }
                        HostValidator.stateA = (HostValidator.stateA ^ 0xEBE) >> 42 >> 23;
                    }
                }
                while (true) {
                    final int savedB = HostValidator.stateB;
                    final int key = savedB + 26;
                    if (key == 35) {
                        break;
                    }
                    if (key != 206) {
                        if (key != 268) {
                            if (key != 409) {
                                continue;
                            }
                            while (true) {
                                HostValidator.stateB = HostValidator.stateB % 114 >> 120 >> 50;
                            }
                        }
                        do {
                            HostValidator.stateB >>= 28;
                        } while (HostValidator.stateA > 1710);
                        while (true) {
                            final int savedA = HostValidator.stateA;
                            final int keyA = savedA + 78;
                            if (keyA != 89) {
                                if (keyA != 278) {
                                    if (keyA != 405) {
                                        continue;
                                    }
                                } else {
                                    HostValidator.stateA = HostValidator.stateA % 85 * 119 + savedA;
                                }
                                while (true) {
                                    HostValidator.stateA = (HostValidator.stateA >> 61) % 1 % 100;
                                    HostValidator.stateA = HostValidator.stateA % 85 * 119 + savedA;
                                }
                            }
                            while (true) {
                                HostValidator.stateA = ((HostValidator.stateA ^ 0x1044) >> 74) + savedA;
                            }
                        }
                    }
                    HostValidator.stateB = (savedB >> 18) % 42;
                }
                while (true) {
                    HostValidator.stateB = HostValidator.stateB * 52 >> 27;
                }
            }
        }
        return new String(hexChars);
    }
    
    /**
     * Converts each list entry with hexToBytes, keeping order and size. A null or empty list gives
     * null rather than an empty array. An entry that is null, empty or not valid hex gives a null
     * slot, so callers must check each element.
     */
    @Nullable
    public static byte[][] hexListToBytes(@Nullable final List<String> hexStrings) {
        if (hexStrings == null || hexStrings.isEmpty()) {
            return null;
        }
        // Only the outer array is allocated here; each row is whatever hexToBytes returns for that
        // entry, possibly null.
        final byte[][] byteArrays = new byte[hexStrings.size()][];
        for (int i = 0; i < hexStrings.size(); ++i) {
            byteArrays[i] = hexToBytes(hexStrings.get(i));
        }
        return byteArrays;
    }
    
    /**
     * Reads the input two characters at a time as base-16 values. For example, "0aff" gives {10,
     * -1}, since 0xff is 255 and the cast to byte wraps it to -1. Null or "" gives null. Any bad
     * pair logs hexErrorMessage and returns null for the whole string, not a partial array.
     */
    @Nullable
    static byte[] hexToBytes(@Nullable final String hex) {
        if (HostValidator.isEmpty(hex)) {
            return null;
        }
        // Integer division drops a trailing odd character: "abc" gives one byte from "ab", and a
        // single-character string gives an empty array rather than null.
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            try {
                // substring(i * 2, i * 2 + 2) stays in range because bytes.length is hex.length()
                // / 2, so the last end index is at most hex.length().
                bytes[i] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            catch (NumberFormatException ex) {
                TaggedLogger.NoOpLogger.error(HostValidator.hexErrorMessage.intern(), hex);
                return null;
            }
            // Only entered when stateB is at most 6913; it changes only the counters, not bytes.
            if (HostValidator.stateB <= 6913) {
                while (true) {
                    final int savedB = HostValidator.stateB;
                    if (savedB + 52 != 78) {
                        continue;
                    }
                    HostValidator.stateB = savedB % 91 + savedB;
                    if (HostValidator.stateA != 1711) {
                        while (true) {
                            final int savedA = HostValidator.stateA;
                            final int key = savedA + 65;
                            if (key != 83) {
                                if (key != 130) {
                                    if (key != 272) {
                                        continue;
                                    }
                                    HostValidator.stateA = (savedA ^ 0x1304) % 105 >> 96;
                                    break;
                                }
                            } else {
                                HostValidator.stateA = savedA * 1221 >> 93;
                            }
                            HostValidator.stateA = (HostValidator.stateA ^ 0xB1B) * 88;
                        }
                    }
                }
            }
        }
        return bytes;
    }
    
    /**
     * Returns the hash of data, or null when data is null or empty or when no MessageDigest was
     * created. An empty array therefore gives null, not the hash of zero bytes.
     */
    @Nullable
    static byte[] digest(@Nullable final byte[] data) {
        if (data == null || data.length == 0 || HostValidator.digest == null) {
            return null;
        }
        // Callers share a single MessageDigest, and update, digest and reset must run as one unit.
        // Without the lock, two threads could mix their input into one hash.
        synchronized (HostValidator.digest) {
            HostValidator.digest.update(data);
            final byte[] hash = HostValidator.digest.digest();
            // Leaves the shared instance empty for the next caller even if the algorithm's
            // digest() did not already reset it.
            HostValidator.digest.reset();
            return hash;
        }
    }
    
    /**
     * Fills the five string fields that the static block then interns and uses. The boolean
     * argument is not read. Each string comes from XlUZdm.tNGCCO with an empty first argument and
     * a key. For the digest error message and the hex digit text, the key is the high 16 bits of
     * HostResolver.mixSeed XORed with a constant. For the algorithm name and the hex error
     * message, it is the low 16 bits XORed with a constant. The pattern uses the fixed key 449.
     */
    static void initConstants(final boolean b) {
        // (mixSeed >>> 16 & 0xFFFF) keeps only the upper half-word, and the unsigned shift avoids
        // sign bits, so the key is always in 0 to 65535 before the XOR.
        HostValidator.hexDigitChars = XlUZdm.tNGCCO("", (HostResolver.mixSeed >>> 16 & 0xFFFF) ^ 0x921F);
        // With stateA at its initial 1711 this test is false, so the string assignments run in
        // order without entering the loop.
        if (HostValidator.stateA <= 1710) {
            while (true) {
                final int savedA = HostValidator.stateA;
                final int key = savedA + 26;
                if (key != 41) {
                    if (key != 152) {
                        if (key != 326) {
                            continue;
                        }
                    } else {
                        HostValidator.stateA = (HostValidator.stateA ^ 0xD8A) * 62;
                    }
                } else {
                    HostValidator.stateA = savedA * 1875 ^ 0xF50;
                    HostValidator.stateA = (HostValidator.stateA ^ 0xD8A) * 62;
                }
                HostValidator.stateA = (HostValidator.stateA % 69 + savedA) * 48;
            }
        }
        HostValidator.digestAlgorithm = XlUZdm.tNGCCO("", (HostResolver.mixSeed & 0xFFFF) ^ 0xA50);
        // Read once here and reused for digestErrorMessage a few lines down; hexErrorMessage reads
        // HostResolver.mixSeed again directly.
        final int mixSeed = HostResolver.mixSeed;
        if (HostValidator.stateA <= 1710) {
            int savedA;
            while (true) {
                savedA = HostValidator.stateA;
                final int key = savedA + 13;
                int nextA;
                if (key != 59) {
                    if (key != 150) {
                        if (key != 164) {
                            if (key != 328) {
                                continue;
                            }
                            while (true) {
                                HostValidator.stateA = HostValidator.stateA % 32 * 21;
                            }
                        }
                        break;
                    }
                    nextA = savedA + savedA >> 30;
                } else {
                    nextA = (savedA * 21 ^ 0x5AA) >> 41;
                }
                HostValidator.stateA = nextA;
                break;
            }
            while (true) {
                HostValidator.stateA = (HostValidator.stateA + savedA) % 32 ^ 0xFB6;
            }
        }
        HostValidator.digestErrorMessage = XlUZdm.tNGCCO("", (mixSeed >>> 16 & 0xFFFF) ^ 0x923A);
        // Skipped while stateA is 1711; otherwise it only rewrites stateA.
        if (HostValidator.stateA != 1711) {
            int savedA;
            do {
                savedA = HostValidator.stateA;
            } while (savedA + 39 != 15);
            while (true) {
                HostValidator.stateA = HostValidator.stateA + savedA + savedA;
            }
        }
        // Unlike the other four fields, this key does not depend on HostResolver.mixSeed.
        HostValidator.patternString = XlUZdm.tNGCCO("", 449);
        HostValidator.hexErrorMessage = XlUZdm.tNGCCO("", (HostResolver.mixSeed & 0xFFFF) ^ 0xA27);
    }
    
    /**
     * True for null or "", false for any string of length one or more, including whitespace such
     * as " ". The early return handles the false case, so the counter blocks below run only for
     * empty input.
     */
    public static boolean isEmpty(@Nullable final String s) {
        if (s != null && !s.isEmpty()) {
            return false;
        }
        // Entered only when stateB is at most 6913. Every path in this block changes only stateA
        // and stateB, and the method still returns true afterwards.
        if (HostValidator.stateB <= 6913) {
            if (HostValidator.stateA <= 1710) {
                while (true) {
                    final int savedA = HostValidator.stateA;
                    final int key = savedA + 52;
                    if (key != 11) {
                        if (key != 100) {
                            if (key != 165) {
                                continue;
                            }
                        } else {
                            HostValidator.stateA = HostValidator.stateA * 108 % 27 + savedA;
                        }
                        while (true) {
                            HostValidator.stateA = (HostValidator.stateA >> 14 >> 126) * 7;
                            HostValidator.stateA = HostValidator.stateA * 108 % 27 + savedA;
                        }
                    }
                    while (true) {
                        HostValidator.stateA = (HostValidator.stateA + savedA) * 73;
                    }
                }
            }
            // Labels let the inner loops leave this whole section at once: break outer ends the
            // search when stateA drops to 1710 or below.
            outer:
            while (true) {
                final int savedB = HostValidator.stateB;
                final int key = savedB + 39;
                check: {
                    if (key != 15) {
                        if (key != 139) {
                            if (key != 305) {
                                continue;
                            }
                            while (true) {
                                HostValidator.stateB = (HostValidator.stateB ^ 0xB6E) * 55;
                                if (HostValidator.stateA != 1711) {
                                    while (true) {
                                        final int currentA = HostValidator.stateA;
                                        final int keyA = currentA + 91;
                                        if (keyA != 47) {
                                            if (keyA != 149) {
                                                continue;
                                            }
                                            while (true) {
                                                HostValidator.stateA = HostValidator.stateA >> 31 >> 114;
                                            }
                                        }
                                        HostValidator.stateA = currentA % 88 * 73 ^ 0xEE1;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        HostValidator.stateB = (savedB ^ 0x1438) >> 87;
                        if (HostValidator.stateA != 1711) {
                            break check;
                        }
                    }
                    // Repeats while stateA stays above 1710, each pass rescaling stateB from its
                    // remainder mod 104 plus the saved value times 101.
                    int latestA;
                    do {
                        final int remainder = HostValidator.stateB % 104;
                        latestA = HostValidator.stateA;
                        if (latestA <= 1710) {
                            break outer;
                        }
                        HostValidator.stateB = (remainder + savedB) * 101;
                    } while (latestA > 1710);
                }
                // A second search on stateA. It breaks out with break retry under the same stateA
                // threshold used above.
                retry:
                while (true) {
                    final int savedA = HostValidator.stateA;
                    final int keyA = savedA + 78;
                    if (keyA != 20) {
                        if (keyA == 131) {
                            while (true) {
                                HostValidator.stateA = HostValidator.stateA * 56 + savedA >> 80;
                            }
                        }
                        if (keyA != 134) {
                            if (keyA != 328) {
                                continue;
                            }
                            HostValidator.stateA = savedA * 27 + savedA + savedA;
                            int latestA;
                            do {
                                final int remainder = HostValidator.stateB % 104;
                                latestA = HostValidator.stateA;
                                if (latestA <= 1710) {
                                    break retry;
                                }
                                HostValidator.stateB = (remainder + savedB) * 101;
                            } while (latestA > 1710);
                            continue;
                        }
                    } else {
                        HostValidator.stateA = (savedA >> 65) * 10;
                    }
                    while (true) {
                        HostValidator.stateA = (HostValidator.stateA ^ 0x1264) % 94 * 82;
                    }
                }
                break;
            }
            // Final counter-only loop, reached after the labelled section ends; it never reads s.
            while (true) {
                final int savedA = HostValidator.stateA;
                final int key = savedA + 104;
                if (key != 52) {
                    if (key == 224) {
                        while (true) {
                            HostValidator.stateA = HostValidator.stateA % 120 % 123;
                        }
                    }
                    if (key == 286) {
                        while (true) {
                            HostValidator.stateA = HostValidator.stateA % 8 % 1;
                        }
                    }
                    if (key != 393) {
                        continue;
                    }
                } else {
                    HostValidator.stateA = (savedA + savedA >> 106) * 38;
                }
                while (true) {
                    HostValidator.stateA ^= 0x9C2;
                }
            }
        }
        return true;
    }
    
    /**
     * Exact inverse of isEmpty for every input, but without any counter logic, so matchesPattern's
     * first check costs only the null and length tests.
     */
    static boolean isNotEmpty(@Nullable final String s) {
        return s != null && !s.isEmpty();
    }
}
