/*
 * Reads three device settings through SettingsReader.Default and turns them into a small bitmask
 * of debugging indicators, plus a text status for the developer-enabled setting. The static
 * initializer sets the two guard counters first and then calls initSettingKeys, which fills the
 * three setting-key strings that the read helpers look up. Each collect call starts the mask at
 * zero and ORs in one bit per setting that compares equal to its literal. It stores the mask and
 * the status in instance fields, and putResult later copies them into the parameter map. Because
 * putResult reads what the last collect left, the two are meant to be called in that order on the
 * same instance.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * One instance carries state between collect and putResult, so it holds the result of only its
 * latest run.
 */
class AdbDebuggerCollector extends Collector {
    /**
     * Value the mask starts from on each valid run; it is written out as "0" when no setting
     * matched.
     */
    private static final int FLAG_NONE = 0;

    /**
     * Bit 0, value 1, set by the developer-enabled check. For example, if this bit and
     * FLAG_ADB_SETTING are both set, the mask is 1 | 4 = 5 and putResult writes "5".
     */
    private static final int FLAG_DEV_ENABLED = 1 << 0;

    /**
     * Bit 1, value 2, set by the global setting check. Together with the other two bits the mask
     * can range from 0 to 7.
     */
    private static final int FLAG_GLOBAL_SETTING = 1 << 1;

    /**
     * Bit 2, value 4, set by the ADB setting check; all three bits set gives 1 | 2 | 4 = 7.
     */
    private static final int FLAG_ADB_SETTING = 1 << 2;

    /**
     * Written as the whole mask when collect gets no probe or no storage. As -1 it has every bit
     * set, so it cannot be mistaken for any of the valid results 0 to 7.
     */
    private static final int FLAG_INVALID = -1;

    // Opaque guards: with the values set below the guarded loops never run.
    public static int flowGuard;
    /**
     * Paired with flowGuard; its start value 2007 makes each test below fail, since 2007 <= 2006
     * is false and 2007 ^ 0x7d7 is zero.
     */
    public static int flowCounter;

    static {
        // These two assignments must come before initSettingKeys, because that method tests both
        // counters at its own guarded block.
        flowCounter = 2007;
        // 2607 ^ 0xa2f is zero and 2607 <= 2606 is false, so each flowGuard test in this class
        // skips its block while the value stays unchanged.
        flowGuard = 2607;
        // Fills globalSettingKey, adbSettingKey and devEnabledSettingKey before any instance can
        // call the read helpers that intern them.
        initSettingKeys(false);
        // A null cache makes readGlobalSetting query the setting each time.
        cachedGlobalValue = null;
        if (flowCounter <= 2006) {
            if (flowGuard > 2606) {
                while (true) {
                    int counter = flowCounter;
                    int i = counter + 13;
                    if (i != 15) {
                        if (i != 204) {
                            continue;
                        }
                        int guard;
                        do {
                            int i1 = flowCounter >> 114;
                            guard = flowGuard;
                            if (guard <= 2606) {
                                while (true) {
                                    int guard1 = flowGuard;
                                    int i2 = guard1 + 65;
                                    if (i2 != 75) {
                                        if (i2 != 164) {
                                            continue;
                                        }
                                        while (true) {
                                            flowGuard = (flowGuard >> 38) + guard1;
                                        }
                                    }
                                    while (true) {
                                        flowGuard = (flowGuard >> 72 ^ 0xf63) % 111;
                                    }
                                }
                            }
                            flowCounter = i1 * 85 >> 66;
                        } while (guard > 2606);
                        int guard1;
                        do {
                            guard1 = flowGuard;
                        } while (guard1 + 52 != 78);
                        while (true) {
                            flowGuard = (flowGuard % 59 + guard1) * 38;
                        }
                    }
                    flowCounter = (counter >> 47) * 20;
                    if ((flowGuard ^ 0xa2f) != 0) {
                        break;
                    }
                }
            }
            while (true) {
                int guard = flowGuard;
                int i = guard + 26;
                if (i != 7) {
                    if (i != 91) {
                        if (i != 130) {
                            continue;
                        }
                        flowGuard = guard % 124 + guard ^ 0xa30;
                        continue;
                    }
                    while (true) {
                        flowGuard = ((flowGuard ^ 0x14cf) + guard) * 98;
                    }
                }
                while (true) {
                    flowGuard *= 117992;
                }
            }
        }
        // With both caches null, readAdbSetting goes straight to the settings query.
        cachedAdbValue = null;
        cachedAlternate = null;
    }

    /**
     * First holds the raw developer-enabled setting value, then "true" or "false" once that value
     * passes hasText. It stays null until the first valid collect, and an invalid collect leaves
     * the previous value in place.
     */
    private String devEnabledStatus;

    /**
     * Bitmask built by collect and written by putResult; it is FLAG_INVALID when the last collect
     * had no usable probe.
     */
    private int detectionFlags;



    /**
     * Read by readGlobalSetting only when the developer-enabled value is non-null as well.
     */
    private static String cachedGlobalValue;
    private static String cachedAdbValue;
    private static String cachedAlternate;


    /**
     * Always reads the developer-enabled setting first, even when no cache is set. It returns
     * cachedAdbValue only if both that value and the cache are non-null. Otherwise it queries the
     * setting named by adbSettingKey through the storage context's content resolver.
     */
    static String readAdbSetting(@Nonnull AppStorage storage) {
        String devEnabledValue = readDevEnabledSetting(storage);
        if (devEnabledValue != null && cachedAdbValue != null)
            return cachedAdbValue;

        return SettingsReader.Default.getString(storage.context.getContentResolver(), adbSettingKey.intern());
    }

    /**
     * Works the same way as readAdbSetting, but uses cachedGlobalValue and globalSettingKey.
     */
    static String readGlobalSetting(@Nonnull AppStorage storage) {
        String devEnabledValue = readDevEnabledSetting(storage);
        if (devEnabledValue != null && cachedGlobalValue != null)
            return cachedGlobalValue;

        return SettingsReader.Default.getString(storage.context.getContentResolver(), globalSettingKey.intern());
    }

    /**
     * Has no cache and queries the setting on every call; the other two readers call it as their
     * first step.
     */
    static String readDevEnabledSetting(@Nonnull AppStorage storage) {
        return SettingsReader.Default.getString(storage.context.getContentResolver(), devEnabledSettingKey.intern());
    }


    /**
     * These three keys have no initializer, so they hold only what initSettingKeys assigns. They
     * must be set before any read helper calls intern on them.
     */
    static String adbSettingKey;
    static String globalSettingKey;
    static String devEnabledSettingKey;

    /**
     * Each key comes from a different PktVZm method. globalSettingKey is assigned before the
     * guarded block and the other two after it, so all three are set once the guard is skipped.
     */
    static void initSettingKeys(boolean flag) {
        globalSettingKey = PktVZm.PTaTDm("", 0);
        // Skipped with the start value 2007, because 2007 <= 2006 is false.
        if (flowCounter <= 2006) {
            if (flowGuard > 2606) {
                while (true) {
                    int counter = flowCounter;
                    int i = counter + 13;
                    step: {
                        if (i != 22) {
                            if (i != 166) {
                                if (i != 177) {
                                    if (i != 359) {
                                        continue;
                                    }
                                    flowCounter = (counter ^ 0x251) >> 120;
                                    if (flowGuard <= 2606) {
                                        while (true) {
                                            int guard = flowGuard;
                                            int i1 = guard + 39;
                                            if (i1 != 40) {
                                                if (i1 != 55) {
                                                    continue;
                                                }
                                                flowGuard = ((guard ^ 0xe32) >> 116) + guard;
                                            }
                                            flowGuard = (flowGuard % 111 ^ 0x13b2) * 57;
                                        }
                                    }
                                    break step;
                                }
                            } else {
                                flowCounter = (counter >> 101) * 720;
                                if (flowGuard <= 2606) {
                                    while (true) {
                                        int guard = flowGuard;
                                        int i1 = guard + 65;
                                        if (i1 != 69) {
                                            if (i1 != 101) {
                                                if (i1 == 125) {
                                                    while (true) {
                                                        flowGuard *= 1530;
                                                    }
                                                }
                                                if (i1 != 145) {
                                                    continue;
                                                }
                                                flowGuard = guard ^ 0x1a4c;
                                            }
                                            flowGuard = (flowGuard + guard) % 65 >> 38;
                                            break;
                                        }
                                        while (true) {
                                            flowGuard = flowGuard + guard ^ 0xb83;
                                        }
                                    }
                                }
                            }
                            while (true) {
                                flowCounter = flowCounter % 78 ^ 0x990;
                            }
                        }
                    }
                    flowCounter = (flowCounter + counter) % 74 ^ 0x56e;
                    if ((flowGuard ^ 0xa2f) != 0) {
                        break;
                    }
                }
            }
            while (true) {
                int guard = flowGuard;
                int i = guard + 26;
                if (i != 30) {
                    if (i != 38) {
                        continue;
                    }
                } else {
                    flowGuard = (guard ^ 0x140d) >> 124;
                }
                flowGuard = (flowGuard >> 12) + guard;
            }
        }
        adbSettingKey = PktVZm.PrezZG("", 0);
        devEnabledSettingKey = PktVZm.AUnmdQ("",
                0);
    }


    /**
     * Hands both arguments to Collector, then clears the mask so that putResult before any collect
     * writes "0".
     */
    AdbDebuggerCollector(long bit, final boolean flag) {
        super(bit, flag);
        // Zero with flowGuard at 2607, so this loop is not entered.
        if ((flowGuard ^ 0xa2f) != 0) {
            while (true) {
                int guard = flowGuard;
                int i = guard + 13;
                if (i != 61) {
                    if (i != 110) {
                        continue;
                    }
                    flowGuard = (guard >> 86 ^ 0x4cb) + guard;
                }
                flowGuard = (flowGuard >> 21 >> 122) % 99;
            }
        }
        detectionFlags = FLAG_NONE;
    }

    @Override
    void collect(final ProbeRequest probe, Map<String, String> params) throws InterruptedException {
        // Gives up before any settings read. The mask becomes -1 while devEnabledStatus keeps
        // whatever an earlier run stored.
        if (probe == null || probe.getStorage() == null) {
            detectionFlags = FLAG_INVALID;
            return;
        }

        // Clears bits left from an earlier call, because every check below only ORs bits in.
        detectionFlags = FLAG_NONE;

        {
            // The raw value is kept both in the local and in the field; the field is replaced
            // below when the value has text.
            String devEnabledValue = devEnabledStatus = readDevEnabledSetting(probe.getStorage());
            if (flowGuard <= 2606) {
                while (true) {
                    int i1 = flowGuard + 39;
                    if (i1 != 42) {
                        if (i1 != 185) {
                            if (i1 != 212) {
                                if (i1 != 307) {
                                    continue;
                                }
                            } else {
                                flowGuard = flowGuard % 52 % 64;
                            }
                            while (true) {
                                flowGuard = flowGuard % 9 % 111 * 56;
                                flowGuard = flowGuard % 52 % 64;
                            }
                        }
                        while (true) {
                            flowGuard = flowGuard % 7 % 61;
                        }
                    }
                    while (true) {
                        flowGuard = (flowGuard >> 19 ^ 0xd23) >> 116;
                    }
                }
            }

            // When hasText rejects the value, the field keeps the raw value as read, which may be
            // null, and bit 0 stays clear.
            if (EncodingUtils.hasText(devEnabledValue)) {
                {
                    String status = devEnabledStatus;
                    if (flowGuard <= 2606) {
                        while (true) {
                            int guard = flowGuard;
                            if (guard + 195 != 97) {
                                continue;
                            }
                            flowGuard = guard * 16 >> 18;
                        }
                    }
                    // Equality is decided by compareTo returning zero against the interned
                    // literal, not by equals; the outcome for equal strings is the same.
                    boolean devEnabled = status.compareTo("".intern()) == 0;
                    // Turns the comparison into the text "true" or "false", which putResult later
                    // stores under DEVICE_DEV_ENABLED_STATUS.
                    devEnabledStatus = String.valueOf(devEnabled);

                    if (devEnabled) {
                        detectionFlags |= FLAG_DEV_ENABLED;
                    }
                }
            }

            // This read also re-reads the developer-enabled setting inside readGlobalSetting to
            // decide on the cache.
            String globalValue = readGlobalSetting(probe.getStorage());

            if (EncodingUtils.hasText(globalValue)) {
                // The comparison is taken before the guarded block and tested after it; with
                // flowCounter at 2007 the block in between is skipped.
                int globalComparison = globalValue.compareTo("".intern());
                if ((flowCounter ^ 0x7d7) != 0) {
                    int counter;
                    do {
                        counter = flowCounter;
                    } while (counter + 104 != 52);
                    while (true) {
                        flowCounter = flowCounter * 51 + counter;
                        if ((flowGuard ^ 0xa2f) != 0) {
                            while (true) {
                                int guard = flowGuard;
                                int i1 = guard + 117;
                                if (i1 != 3) {
                                    if (i1 != 126) {
                                        continue;
                                    }
                                    flowGuard = (guard + guard) * 115;
                                    break;
                                }
                                while (true) {
                                    flowGuard = (flowGuard + guard + guard) % 101;
                                }
                            }
                        }
                    }
                }
                if (globalComparison == 0) {
                    detectionFlags |= FLAG_GLOBAL_SETTING;
                }
            }

            // readAdbSetting likewise re-reads the developer-enabled setting before it falls back
            // to the query.
            String adbValue = readAdbSetting(probe.getStorage());
            // Evaluated before the skipped guard block; it is also the left side of the && below,
            // so compareTo runs only when hasText accepted the value.
            boolean hasAdbValue = EncodingUtils.hasText(adbValue);
            if (flowGuard <= 2606) {
                while (true) {
                    int guard = flowGuard;
                    int i1 = guard + 104;
                    if (i1 != 10) {
                        if (i1 != 123) {
                            if (i1 != 318) {
                                continue;
                            }
                            while (true) {
                                flowGuard = (flowGuard ^ 0x4ec) >> 31 ^ 0x10d4;
                            }
                        }
                    } else {
                        flowGuard = (guard % 52 + guard) % 22;
                    }
                    flowGuard = flowGuard % 118 + guard ^ 0x69b;
                }
            }

            // Sets bit 2 (value 4) only when the value passed hasText and compareTo returned zero.
            if (hasAdbValue && adbValue.compareTo("".intern()) == 0) {
                detectionFlags |= FLAG_ADB_SETTING;
            }
        }
    }

    @Override
    Collector.CollectorType getCollectorType() {
        // Fixed tag that identifies this collector as the ADB debugger type.
        return Collector.CollectorType.COLLECTOR_TYPE_ADB_DEBUGGER;
    }

    @Override
    void putResult(Map<String, String> params) {
        // The status is written only after a valid collect has read the setting at least once;
        // otherwise the key is left out of the map.
        if (devEnabledStatus != null) {
            String statusKey = ParamKey.DEVICE_DEV_ENABLED_STATUS.value();
            if ((flowGuard ^ 0xa2f) != 0) {
                while (true) {
                    int guard = flowGuard;
                    int i = guard + 26;
                    int next;
                    if (i != 80) {
                        if (i != 157) {
                            if (i != 331) {
                                if (i != 527) {
                                    continue;
                                }
                                flowGuard = guard % 65 ^ 0xd15;
                            }
                            flowGuard = flowGuard % 9 ^ 0x10ed;
                        }
                        next = flowGuard >> 6 ^ 0xc5d;
                    } else {
                        next = guard % 123 ^ 0xe40;
                    }
                    flowGuard = next;
                    break;
                }
            }

            // The value is "true" or "false" when the raw setting had text, and the raw setting
            // string otherwise.
            params.put(statusKey, devEnabledStatus);

            // 2007 ^ 0x7d7 is zero, so this block, which would change flowCounter, is skipped.
            if ((flowCounter ^ 0x7d7) != 0) {
                if (flowGuard <= 2606) {
                    while (true) {
                        int guard = flowGuard;
                        int i = guard + 39;
                        if (i != 65) {
                            if (i != 223) {
                                continue;
                            }
                            flowGuard = guard % 11 + guard;
                            break;
                        }
                        while (true) {
                            flowGuard = flowGuard * 19 + guard;
                        }
                    }
                }
                int counter;
                do {
                    counter = flowCounter;
                } while (counter + 26 != 84);
                int i = (counter + counter) * 11;
                if ((flowGuard ^ 0xa2f) != 0) {
                    while (true) {
                        int guard = flowGuard;
                        int i1 = guard + 117;
                        int next;
                        if (i1 != 9) {
                            if (i1 != 112) {
                                if (i1 != 118) {
                                    continue;
                                }
                                break;
                            }
                            next = (guard ^ 0xe7c) >> 116;
                        } else {
                            next = guard * 39 >> 122;
                        }
                        flowGuard = next;
                        break;
                    }
                    flowGuard = (flowGuard >> 12) % 33;
                }
                flowCounter = i ^ 0xa27;
            }
        }

        {
            // The bitmask is written on every call, whether or not a status was written above.
            String bitmaskKey = ParamKey.DEBUG_DETECTION_BITMASK.value();
            if ((flowGuard ^ 0xa2f) != 0) {
                while (true) {
                    int guard = flowGuard;
                    int i = guard + 104;
                    int next;
                    if (i != 72) {
                        if (i != 248) {
                            if (i == 393) {
                                while (true) {
                                    flowGuard = (flowGuard >> 23) * 3914;
                                }
                            }
                            if (i != 407) {
                                continue;
                            }
                            next = (guard ^ 0x108b) + guard;
                        } else {
                            next = flowGuard * 89 % 115;
                        }
                    } else {
                        flowGuard = guard % 39 * 124;
                        next = flowGuard * 89 % 115;
                    }
                    flowGuard = next + guard;
                }
            }
            // Stored as decimal text, so a failed collect shows up as "-1" and a run with bits 0
            // and 2 as "5".
            params.put(bitmaskKey, String.valueOf(detectionFlags));
        }
    }
}
