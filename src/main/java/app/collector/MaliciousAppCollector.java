/*
 * Computes a small bit set of device risk flags for this collector and publishes it into the
 * shared parameter map. collect runs computeFlags, which ORs in bits from a reported error
 * message, from the native bridge's file scan and from two calls to checkMatch. putResult later
 * writes any nonzero result. checkMatch keeps a hash of an identifier in the session store under a
 * key: it writes the hash when a usable value first arrives and reports whether later values
 * differ from it. The static initializer fills the store key names and the log labels, and sets
 * the flowState and stateCounter values that every guarded loop in the class tests first.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.nio.charset.Charset;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A collector to obtain the state on the device.
 */
class MaliciousAppCollector extends Collector {

    /**
     * The scan flag for a reported error message.
     */
    private static final int SCAN_FLAG_ERROR_MESSAGE = 0x001;

    /**
     * The scan flag for suspicious native library files.
     */
    private static final int SCAN_FLAG_SUSPICIOUS_FILES = 0x002;

    /**
     * The scan flag for an identifier check that found a mismatch.
     */
    private static final int SCAN_FLAG_ID_MISMATCH = 0x004;

    /**
     * The computed flags.
     */
    int malwareFlags;

    /**
     * A reference to the application store.
     */
    @Nullable
    private final SessionStore resultStore;

    /**
     * All twelve fields are assigned once by initStrings during class loading. malwareCheckKey and
     * remoteCheckKey are the field names checkMatch reads and writes in the session store.
     * statusEmpty and statusPresent tell the debug line whether a stored value existed before the
     * write. logPrefix heads the error line in computeFlags, and the remaining fields label parts
     * of the debug lines in checkMatch.
     */
    static String logPrefix,
            statusEmpty,
            remoteCheckKey,
            labelTarget,
            statusPresent,
            labelSubject,
            malwareCheckKey,
            labelResult,
            labelFlag,
            labelFirstParam,
            labelSecondParam,
            logLinePrefix;

    /**
     * State values for the opaque control-flow checks; with their initial values
     * the guarded loops are never entered.
     */
    public static int stateCounter, flowState;

    static {
        // flowState starts equal to 0x175b (5979) and stateCounter one above 7869. So each
        // outermost test of the form flowState <= 5978, stateCounter <= 7869 or (flowState ^
        // 0x175b) != 0 in this class is false, and its block is skipped, as long as these public
        // fields keep these values.
        flowState = 5979;
        stateCounter = 7870;
        // 0x175b ^ 0x175b is zero, so this block is skipped and the endless loops inside it are
        // not reached.
        if ((0x175b ^ 0x175b) != 0) {
            while (flowState + 13 != 14) {}
            while (true) {
                flowState = (flowState ^ 0x1259) * 29 % 29;
            }
        }
        // Called only after flowState and stateCounter are set, so the guards inside initStrings
        // see 5979 and 7870 and fall through to the plain assignments.
        initStrings(false);
    }

    /**
     * Decodes the static strings.
     *
     * @param ignored Not used.
     */
    static void initStrings(boolean ignored) {
        // Each label is produced by a PktVZm call with an empty string and an integer key. Some
        // keys are literals; others come from ConstantTable fields masked to 16 bits and XORed
        // with a literal.
        labelFirstParam = PktVZm.AUnmdQ("", 480);
        labelTarget = PktVZm.ZUFfjx("", 769);
        // (constantFoxtrot >>> 0x10) & 65535 takes the upper 16 bits of that field. The same base
        // value, XORed with different literals, also gives the keys for labelSecondParam and
        // logLinePrefix.
        labelResult = PktVZm.PTaTDm("", (ConstantTable.constantFoxtrot >>> 0x10) & 65535 ^ 0xB32F);
        // Low 16 bits of constantJuliet; XORed with 0x83F0 below, this forms the key for
        // labelFlag.
        int flagKey = ConstantTable.constantJuliet & 65535;
        // 5979 ^ 0x175b is zero, so this branch and its endless loop are skipped.
        if ((flowState ^ 0x175b) != 0) {
            int state;
            do {
                state = flowState;
            } while (state + 104 != 80);
            while (true) {
                flowState = flowState % 92 + state;
            }
        }
        labelFlag = PktVZm.PrezZG("", flagKey ^ 0x83F0);
        labelSecondParam = PktVZm.AUnmdQ("", (ConstantTable.constantFoxtrot >>> 0x10) & 65535 ^ 0xB316);
        labelSubject = PktVZm.ZUFfjx("", 792);
        // stateCounter is 7870 here, so this whole block is skipped, including its nested loops
        // and the endless loops at its end, and initStrings continues with logPrefix.
        if (stateCounter <= 7869) {
            if (flowState <= 5978) {
                while (true) {
                    int state = flowState;
                    int next = state + 26;
                    if (next != 67) {
                        if (next != 96) {
                            if (next == 245) {
                                break;
                            }
                            if (next != 405) {
                                continue;
                            }
                            flowState = (state ^ 0xbe6) % 108 ^ 0xe63;
                            flowState = flowState + state + state;
                        }
                    } else {
                        flowState = flowState + state + state;
                    }
                    flowState = flowState * 119 ^ 0x8f4;
                    break;
                }
                while (true) {
                    flowState = flowState % 50 % 92 * 61;
                }
            }
            while (true) {
                int counter = stateCounter;
                int next = counter + 13;
                checks: {
                    if (next != 37) {
                        if (next != 154) {
                            if (next == 178) {
                                stateCounter = counter * 1587;
                                if ((flowState ^ 0x175b) != 0) {
                                    break checks;
                                }
                                break;
                            }
                            if (next != 268) {
                                continue;
                            }
                        } else {
                            stateCounter = counter ^ 0x858;
                        }
                        stateCounter = (stateCounter >> 76) % 109 % 119;
                        if (flowState <= 5978) {
                            while (true) {
                                int state = flowState;
                                int step = state + 39;
                                if (step != 22) {
                                    if (step != 123) {
                                        if (step != 260) {
                                            continue;
                                        }
                                        while (true) {
                                            flowState = (flowState >> 12) % 8 + state;
                                        }
                                    }
                                    while (true) {
                                        flowState = flowState % 57 % 121 * 24;
                                    }
                                }
                                flowState = state + state + state;
                                break;
                            }
                        }
                    }
                    stateCounter ^= 0x184d;
                    if (flowState > 5978) {
                        break;
                    }
                }
                while (true) {
                    int state = flowState;
                    int step = state + 13;
                    if (step == 96) {
                        flowState = (flowState % 1 >> 4) * 56;
                        break;
                    }
                    int nextState;
                    if (step != 160) {
                        if (step == 199) {
                            break;
                        }
                        if (step != 339) {
                            continue;
                        }
                        nextState = (state ^ 0x82b) >> 10;
                    } else {
                        nextState = state ^ 0x1987;
                    }
                    flowState = nextState;
                }
                while (true) {
                    flowState = (flowState % 27 ^ 0x11e3) * 32;
                    flowState = (flowState % 1 >> 4) * 56;
                }
            }
        }
        logPrefix = PktVZm.PTaTDm("", ConstantTable.constantLima & 65535 ^ 0x6D87);
        // malwareCheckKey and remoteCheckKey become the store field names that computeFlags passes
        // to checkMatch, one for the advertising id and one for the session id.
        malwareCheckKey = PktVZm.PrezZG("", 450);
        remoteCheckKey = PktVZm.AUnmdQ("", 515);
        // The full constantVictor value is kept here and masked to its low 16 bits when the key
        // for statusEmpty is built below.
        int emptyKey = ConstantTable.constantVictor;
        // Skipped, since flowState ^ 0x175b is zero; if entered, the loop could leave only when
        // flowState + 117 equals 53.
        if ((flowState ^ 0x175b) != 0) {
            int state;
            while (true) {
                state = flowState;
                int step = state + 117;
                if (step == 53) {
                    break;
                }
                if (step != 236) {
                    continue;
                }
                flowState = (state + state) * 94;
            }
            flowState = (state >> 92) % 72;
        }
        statusEmpty = PktVZm.ZUFfjx("", emptyKey & 65535 ^ 0x89FA);
        statusPresent = PktVZm.PTaTDm("", 511);
        // After this assignment all twelve static String fields have values, provided no guarded
        // branch ran.
        logLinePrefix = PktVZm.PrezZG("", (ConstantTable.constantFoxtrot >>> 0x10) & 65535 ^ 0xB32A);
    }

    /**
     * Creates the collector.
     *
     * @param bit The option bit passed to the base collector.
     * @param flag The flag passed to the base collector.
     * @param resultStore The result store to update.
     */
    MaliciousAppCollector(final long bit, final boolean flag,
                             @Nullable final SessionStore resultStore) {
        // bit and flag go unchanged to the base collector before the store reference is recorded.
        super(bit, flag);
        // flowState is 5979, so this loop is skipped; if it were entered, the do-while would exit
        // only when flowState is 51.
        if (flowState <= 5978) {
            int state;
            do {
                state = flowState;
            } while (state + 13 != 64);
            flowState = (state % 60 + state) * 109;
        }
        // A null store is accepted; checkMatch then returns false on every call, so the identifier
        // checks in computeFlags add no bit.
        this.resultStore = resultStore;
    }

    /**
     * The logging tag.
     */
    private static String logTag;

    static {
        // Static initializers run in textual order, so this one runs after the labels and flow
        // values above are set.
        logTag = Logger.tagFor(MaliciousAppCollector.class);
    }

    /**
     * Computes the flags to indicate a malicious application has been found.
     * <ul>
     * <li>flag one: an error message is reported;</li>
     * <li>flag two: the native bridge is not ready and reports suspicious files;</li>
     * <li>flag four: the advertising id or the session id check matches.</li>
     * </ul>
     *
     * @param appStorage  - The store with information on the profiling.
     * @param advertisingId - The advertising identifier.
     * @param sessionId  - The session identifier.
     * @return The computed flags.
     */
    private int computeFlags(@Nonnull final AppStorage appStorage,
                             final String advertisingId,
                             final String sessionId) {
        // Each check ORs in its bit on its own, so the result lies between 0 and 7. For example,
        // an error message plus a changed session id gives 1 | 4 = 5.
        int returnCode = 0;
        // Only null is tested, so any non-null message from RadioTypes sets bit 1 and is logged
        // with logPrefix in front of it.
        final String errorMessage = RadioTypes.getErrorMessage();
        if (errorMessage != null) {
            Logger.NoOpLogger.error(logTag, logPrefix.intern() + errorMessage);
            returnCode |= SCAN_FLAG_ERROR_MESSAGE;

        }

        // Bit 2 needs both conditions: the bridge reports not ready and still reports suspicious
        // files; a ready bridge adds nothing here.
        if (!NativeGathererBridge.getInstance().isReady() &&
                NativeGathererBridge.getInstance().hasSuspiciousFiles()) {
            returnCode |= SCAN_FLAG_SUSPICIOUS_FILES;
        }

        // Runs only for a non-blank advertising id. It compares no second value (null, false), so
        // bit 4 is set only when the id's hash differs from the hash already stored under
        // malwareCheckKey.
        if (EncodingUtils.isNonBlank(advertisingId) &&
                checkMatch(malwareCheckKey.intern(), advertisingId,
                        null, false)) {
            returnCode |= SCAN_FLAG_ID_MISMATCH;
        }

        // Always runs, with the provider id read from appStorage as the second value and
        // isCheckRequired true. Either identifier check alone sets bit 4, and both together still
        // give 4.
        if (checkMatch(remoteCheckKey.intern(), sessionId,
                DeviceIdHelper.readProviderId(appStorage), true)) {
            returnCode |= SCAN_FLAG_ID_MISMATCH;
        }

        return returnCode;
    }

    /**
     * Adds the malicious application state flag.
     *
     * @param probeRequest The current application context.
     * @param paramMap A reference to the parameter map.
     */
    @Override
    void collect(final ProbeRequest probeRequest, final Map<String, String> paramMap)
            throws InterruptedException {
        // Nothing is gathered without storage, since computeFlags needs it to read the provider
        // id.
        if (probeRequest.getStorage() != null) {
            // Skipped while flowState is 5979; the loop inside has no exit.
            if (flowState <= 5978) {
                while (true) {
                    int state = flowState;
                    int step = state + 65;
                    if (step != 7) {
                        if (step != 174) {
                            continue;
                        }
                        flowState = (state + state) * 109;
                    }
                    flowState = (flowState % 120 ^ 0x1272) + state;
                }
            }
            // malwareFlags == 0 lets the scan run at most until it finds something. After a
            // nonzero result, later calls keep it unchanged; a zero result is computed again on
            // the next call.
            if (probeRequest.getManager() != null &&
                    paramMap != null && malwareFlags == 0) {
                // When the map has no advertising id entry, Map.get returns null, and that null is
                // passed to computeFlags.
                malwareFlags = computeFlags(probeRequest.getStorage(),
                        paramMap.get(ParamKey.ADVERTISING_ID.value()),
                        probeRequest.getSessionId());
                // The manager's own suspicious verdict also sets bit 2, so bit 2 may come either
                // from the native scan or from the manager.
                if (probeRequest.getManager().isSuspicious()) {
                    malwareFlags |= SCAN_FLAG_SUSPICIOUS_FILES;
                }
            }
        }
    }

    /**
     * Returns the type of collector.
     *
     * @return - Returns the collector type.
     */
    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_MALICIOUS_APPS;
    }

    /**
     * Puts the results of the malicious application check.
     *
     * @param paramMap The parameter map.
     */
    @Override
    void putResult(final Map<String, String> paramMap) {
        // Zero means no check fired or collect never computed flags, and then nothing is written.
        // For example, flags 6 (bits 2 and 4) are stored as the string "6".
        if (paramMap != null && malwareFlags != 0) {
            final String statusKey = ParamKey.MALICIOUS_APP_STATUS.value();
            // stateCounter is 7870, so this block is skipped and the status entry is written
            // directly.
            if (stateCounter <= 7869) {
                while (true) {
                    int counter = stateCounter;
                    int step = counter + 39;
                    if (step != 50) {
                        if (step != 74) {
                            if (step != 190) {
                                continue;
                            }
                            stateCounter = counter * 24 + counter;
                        }
                    } else {
                        stateCounter = (counter + counter) % 92 >> 69;
                    }
                    while (true) {
                        stateCounter = (stateCounter ^ 0x138d) % 53;
                        if ((flowState ^ 0x175b) != 0) {
                            while (true) {
                                int state = flowState;
                                int next = state + 78;
                                if (next != 47) {
                                    if (next != 134) {
                                        if (next != 271) {
                                            continue;
                                        }
                                        flowState = state * 28 + state ^ 0xd6b;
                                        continue;
                                    }
                                    flowState = state * 51 + state;
                                }
                                flowState = flowState + state ^ 0xfa4;
                                break;
                            }
                        }
                    }
                }
            }
            // Decimal text of the bit set; Map.put replaces any earlier value under the status
            // key.
            paramMap.put(statusKey, String.valueOf(malwareFlags));
        }
    }

    /**
     * Compares the hashes of the given values with the value stored under the key,
     * storing the hash of the first value when nothing usable is stored yet.
     *
     * @param keyName - The key name.
     * @param valueOne - The first value entry.
     * @param valueTwo - The second value entry.
     * @param isCheckRequired - Whether the second value is compared as well.
     * @return {@code true} if a mismatch is found or {@code false} otherwise.
     */
    boolean checkMatch(@Nonnull final String keyName, @Nullable final String valueOne,
                       @Nullable final String valueTwo, final boolean isCheckRequired) {
        // Without a store there is nothing to compare with, so the method reports no difference.
        if (resultStore == null)
            return false;

        String valueOneHash;
        // When EncodingUtils.isNullOrEmpty accepts valueOne, no digest is computed and
        // valueOneHash stays empty, which the final tests treat as "no current value".
        if (EncodingUtils.isNullOrEmpty(valueOne)) {
            valueOneHash = "".intern();

            // stateCounter is 7870, so this block and the endless loop after it are skipped,
            // leaving valueOneHash empty.
            if (stateCounter <= 7869) {
                emptyValue: {
                    if ((flowState ^ 0x175b) == 0) {
                        while (true) {
                            int counter = stateCounter;
                            int step = counter + 39;
                            if (step == 14) {
                                break emptyValue;
                            }
                            if (step != 134) {
                                continue;
                            }
                            stateCounter = (counter + counter + counter) % 103;
                            if (flowState <= 5978) {
                                break;
                            }
                        }
                    }
                    stateLoop: while (true) {
                        int state = flowState;
                        int step = state + 260;
                        if (step != 3) {
                            if (step != 189) {
                                if (step != 250) {
                                    continue;
                                }
                                flowState = (state >> 105) % 30 >> 113;
                                continue;
                            }
                        } else {
                            flowState = (state + state + state) * 120;
                        }
                        flowState = flowState + state + state;
                        while (true) {
                            int counter = stateCounter;
                            int next = counter + 39;
                            if (next == 14) {
                                break stateLoop;
                            }
                            if (next != 134) {
                                continue;
                            }
                            stateCounter = (counter + counter + counter) % 103;
                            if (flowState <= 5978) {
                                break;
                            }
                        }
                    }
                }
                while (true) {
                    stateCounter = stateCounter >> 94 ^ 0x512;
                }
            }
        } else {
            // Digest of the bytes in the platform default charset, computed by
            // EncodingUtils.hexBinaryDigest. valueTwo gets the same treatment below, so the two
            // hashes can be compared with each other and with the stored text.
            valueOneHash = EncodingUtils.hexBinaryDigest(
                    valueOne.getBytes(Charset.defaultCharset()));
        }

        // Skipped, since flowState ^ 0x175b is zero.
        if ((flowState ^ 0x175b) != 0) {
            while (true) {
                int state = flowState;
                int step = state + 52;
                int nextState;
                if (step != 79) {
                    if (step != 135) {
                        if (step != 225) {
                            if (step != 371) {
                                continue;
                            }
                            flowState = state * 92 + state;
                            break;
                        }
                    } else {
                        flowState = state * 10 ^ 0x137d;
                    }
                    nextState = (flowState + state) % 90;
                } else {
                    nextState = (state >> 103) + state;
                }
                flowState = nextState;
            }
        }

        String valueTwoHash;
        // valueTwo follows the same rule as valueOne: missing input gives an empty hash, otherwise
        // a digest of its default-charset bytes.
        if (EncodingUtils.isNullOrEmpty(valueTwo)) {
            valueTwoHash = "".intern();
            if ((flowState ^ 0x175b) != 0) {
                while (true) {
                    int state = flowState;
                    if (state + 377 != 44) {
                        continue;
                    }
                    flowState = state ^ 0x1a3b;
                }
            }
        } else {
            valueTwoHash = EncodingUtils.hexBinaryDigest(
                    valueTwo.getBytes(Charset.defaultCharset()));
        }

            // The hash stored earlier under keyName; it is the reference the current values are
            // checked against.
            String existingValue =
                    resultStore.getStringField(keyName);
            // && binds tighter than ||. So the store is written either when nothing is stored yet
            // and valueOne produced a hash, or when the raw valueOne equals the stored text
            // ignoring case. In both cases the stored value becomes valueOneHash.
            if (EncodingUtils.isNullOrEmpty(existingValue) && EncodingUtils.hasText(valueOneHash) ||
                    valueOne != null && valueOne.equalsIgnoreCase(existingValue)) {
                final StringBuilder sb = new StringBuilder();
                String status;
                // status records, for the debug line only, whether the key was empty before this
                // write; stateCounter 7870 skips the loops under it.
                if (EncodingUtils.isNullOrEmpty(existingValue)) {
                    status = statusEmpty.intern();
                    if (stateCounter <= 7869) {
                        while (true) {
                            int counter = stateCounter;
                            int step = counter + 130;
                            if (step != 45) {
                                if (step != 213) {
                                    if (step != 223) {
                                        if (step != 304) {
                                            continue;
                                        }
                                        do {
                                            stateCounter = (stateCounter ^ 0x114f) >> 32;
                                        } while ((flowState ^ 0x175b) == 0);
                                        while (true) {
                                            int next = flowState + 338;
                                            if (next != 76) {
                                                if (next != 80) {
                                                    continue;
                                                }
                                            } else {
                                                flowState = flowState * 279 >> 80;
                                            }
                                            while (true) {
                                                flowState = flowState * 9875 >> 120;
                                                flowState = flowState * 279 >> 80;
                                            }
                                        }
                                    }
                                } else {
                                    stateCounter = counter >> 122 >> 11;
                                    if (flowState <= 5978) {
                                        while (true) {
                                            int state = flowState;
                                            int next = state + 325;
                                            if (next != 51) {
                                                if (next != 245) {
                                                    if (next != 407) {
                                                        if (next != 544) {
                                                            continue;
                                                        }
                                                        while (true) {
                                                            flowState = (flowState + state) * 56 ^ 0xccd;
                                                        }
                                                    }
                                                    flowState = state + state + state;
                                                    break;
                                                }
                                            } else {
                                                flowState = state % 123 >> 40;
                                            }
                                            flowState = flowState * 110 % 102 * 55;
                                        }
                                    }
                                }
                                stateCounter = stateCounter * 32 % 74 % 91;
                                if ((flowState ^ 0x175b) != 0) {
                                    while (true) {
                                        int state = flowState;
                                        int next = state + 117;
                                        int nextState;
                                        if (next != 56) {
                                            if (next != 121) {
                                                if (next != 294) {
                                                    if (next != 480) {
                                                        continue;
                                                    }
                                                    nextState = state + state >> 13;
                                                } else {
                                                    nextState = state + state ^ 0xff6;
                                                }
                                            } else {
                                                flowState = (state >> 100) * 123 % 118;
                                                nextState = flowState ^ 0x18fb;
                                            }
                                        } else {
                                            nextState = flowState ^ 0x18fb;
                                        }
                                        flowState = nextState;
                                    }
                                }
                                break;
                            }
                            while (true) {
                                stateCounter = (stateCounter + counter) % 17 * 109;
                                if (flowState <= 5978) {
                                    while (true) {
                                        int state = flowState;
                                        int next = state + 299;
                                        int nextState;
                                        if (next != 63) {
                                            if (next != 216) {
                                                if (next != 223) {
                                                    continue;
                                                }
                                            } else {
                                                flowState = (state >> 88) * 60;
                                            }
                                            nextState = flowState * 40 + state ^ 0x4ab;
                                        } else {
                                            nextState = state * 55 >> 28 >> 44;
                                        }
                                        flowState = nextState;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    status = statusPresent.intern();
                }

                // The debug line is built from status, labelSubject, the key name and labelTarget.
                Logger.NoOpLogger.debug(logTag, sb.append(status).append(
                        labelSubject.intern()).append(keyName).append(labelTarget.intern()).toString());
                // existingValue is updated locally as well, so the tests below see the value just
                // stored. For example, on a first run with valueOne "abc", the stored and current
                // hashes match, and the result depends only on the valueTwo test.
                existingValue = valueOneHash;
                resultStore.setStringField(keyName, valueOneHash);
            }

            // Logs the key, the stored hash, both raw values and the check flag; valueOne and
            // valueTwo appear here unhashed.
            Logger.NoOpLogger.debug(logTag, logLinePrefix.intern()+keyName +
                    labelResult .intern()+ existingValue +
                    labelFirstParam.intern()+ valueOne +
                    labelSecondParam.intern()+ valueTwo +
                    labelFlag.intern() + isCheckRequired);

            // Without a current hash, a difference is reported if a required valueTwo has a hash,
            // or if anything is stored. For example, a stored hash with an empty valueOne returns
            // true, while an empty store with no required valueTwo returns false.
            if (EncodingUtils.isNullOrEmpty(valueOneHash)) {
                if (isCheckRequired && EncodingUtils.hasText(valueTwoHash)
                        || EncodingUtils.hasText(existingValue)) {
                    // Skipped while flowState is 5979, so this branch simply returns true.
                    if ((flowState ^ 0x175b) != 0) {
                        int state;
                        while (true) {
                            state = flowState;
                            int step = state + 195;
                            if (step == 6) {
                                flowState = (state * 20 >> 74) + state;
                                break;
                            }
                            if (step == 107) {
                                flowState = state % 101 * 74;
                                return true;
                            }
                            if (step == 125) {
                                break;
                            }
                            if (step != 264) {
                                continue;
                            }
                            while (true) {
                                flowState = flowState >> 44 ^ 0x155b;
                            }
                        }
                        flowState = (flowState * 61 ^ 0x106c) + state;
                        return true;
                    }
                    return true;
                }
                return false;
            }

            // With a current hash, a difference is reported when a required valueTwo hashes
            // differently, or when the stored value differs ignoring case. An empty valueTwoHash
            // cannot equal a non-empty valueOneHash, so a missing provider id with isCheckRequired
            // true returns true. If the store holds hash(A), valueOne B gives true, and valueOne A
            // with isCheckRequired false gives false.
            if (isCheckRequired && !valueTwoHash.equalsIgnoreCase(valueOneHash) ||
                    !valueOneHash.equalsIgnoreCase(existingValue)) {
                // Skipped, since flowState ^ 0x175b is zero, so a difference goes straight to
                // return true.
                if ((flowState ^ 0x175b) != 0) {
                    while (true) {
                        int state = flowState;
                        int step = state + 247;
                        if (step != 28) {
                            if (step != 119) {
                                if (step == 311) {
                                    flowState = (state * 33 >> 64) + state;
                                    continue;
                                }
                                if (step != 334) {
                                    continue;
                                }
                            } else {
                                flowState = (state % 84 ^ 0x51c) * 11;
                            }
                            while (true) {
                                flowState = (flowState >> 69) + state;
                            }
                        }
                        while (true) {
                            flowState = (flowState + state) % 49 >> 54;
                        }
                    }
                }
                return true;
            }
        // Reached only when valueOneHash matches the stored value ignoring case and, if a second
        // check is required, valueTwoHash matches valueOneHash too.
        return false;
    }
}
