/*
 * Gathers processor and memory figures for the device profile. collect reads the core count, the
 * highest core frequency and the /proc/cpuinfo and /proc/meminfo entries through DeviceInfo, and
 * keeps the results in instance fields; putResult later copies those fields into the outgoing map
 * under ParamKey names. collect must run before putResult for anything other than a zero core
 * count to appear. On one instance, the CPU entries, the fingerprint and the CPU name are computed
 * once and then reused, while the core count, speed and total memory are read again on each call.
 * The static keys are set when the class loads, and DeviceInfo.computeFingerprint reads them as
 * well.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

class HardwareInfoCollector extends Collector {

    HardwareInfoCollector(long bit)
    {
        super(bit);
    }

    /**
     * First non-blank value among the Hardware, model name and Processor entries of /proc/cpuinfo,
     * tried in that order; null if none has text, and then it is left out of the result.
     */
    private String cpuName;
    /**
     * Native core count when it is positive, otherwise Runtime.availableProcessors. It stays 0
     * until collect runs with storage, and putResult writes it even then.
     */
    private int cpuCores;
    /**
     * Largest cpuinfo_max_freq over cores 0 to cpuCores-1, as decimal kHz text; for example, files
     * holding 1800000 and 2400000 give "2400000". It is null when no file could be read and
     * parsed.
     */
    private String cpuSpeed;
    private String memTotal;

    /**
     * Loaded only while null. DeviceInfo returns an empty map rather than null when /proc/cpuinfo
     * cannot be read, so a failed first read is not retried on this instance.
     */
    private Map<String, String> cpuProperties;
    /**
     * MD5 hex of the build fingerprint, the secure Android id, the sorted CPU entries and the
     * total-memory entry. It is computed once, so meminfo values read on later calls do not change
     * it.
     */
    private String deviceFingerprint;

    /**
     * Key of the total-memory line in the meminfo map. It is interned before each lookup, here and
     * in DeviceInfo.computeFingerprint, which reads it statically. The static initializer assigns
     * it when the class loads, before either lookup can run.
     */
    static String memTotalKey;
    /**
     * Regular expression given to String.replaceAll on the total-memory value.
     */
    static String stripPattern;
    // Control-flow state; the blocks guarded by these values are skipped while they keep their initial values.
    public static int controlA = 8367;
    /**
     * 8367 equals 0x20af and 9853 equals 0x267d, so each XOR check against those constants gives
     * zero. The checks against 8366 and 9852 also fail, which keeps every guarded block below out
     * of the path.
     */
    public static int controlB = 9853;


    static {
        // Runs once during class initialization, so both keys are set before any instance or
        // DeviceInfo.computeFingerprint uses them.
        initKeys(false);
    }

    /**
     * Assigns both keys from PktVZm lookups; a later call reassigns them for every user of these
     * statics.
     */
    static void initKeys(boolean isSetup) {

        memTotalKey = PktVZm.AUnmdQ("", 451);

        stripPattern = PktVZm.ZUFfjx("", 131);

    }




    /**
     * Does nothing when the request has no storage, leaving every field as it was. The order of
     * steps matters: the core count is read before the speed because the speed scan covers that
     * many cores, and cpuProperties and memInfo are read before the fingerprint because it hashes
     * both.
     */
    @Override
    void collect(ProbeRequest request, Map<String, String> inputCollectedData) throws InterruptedException {

        AppStorage appStorage = request.getStorage();

        if (appStorage != null) {
            // Number of processors cores
             cpuCores = DeviceInfo.getCpuCores();

            // Max CPU Speed
             cpuSpeed = DeviceInfo.getMaxCpuSpeed(cpuCores);

            // This is the only place cpuProperties is set, and it is never null afterwards, so the
            // fingerprint and the CPU name always see a map, possibly an empty one.
            if (cpuProperties == null) {
                // Read CPU properties
                cpuProperties = DeviceInfo.loadCpuProperties();
            }

            // Read the memory info
            Map<String, String> memInfo = DeviceInfo.readMemInfo();

            // With controlA at 8367, 8367 ^ 0x20af is 0, so this block is skipped and collection
            // continues.
            if ((controlA ^ 0x20af) != 0) {
                while (controlA + 39 != 94) {}
                while (true) {
                    controlA = (controlA * 34 >> 54) * 9;
                }
            }

            // The fingerprint is computed only on the first call that gets this far. Because
            // controlB starts at 9853, the test controlB <= 9852 fails and control goes straight
            // to computeFingerprint.
            if (deviceFingerprint == null) {
                if (controlB <= 9852) {
                    int ctlB;
                    while (true) {
                        ctlB = controlB;
                        int ctlBShift = ctlB + 104;
                        if (ctlBShift != 71) {
                            if (ctlBShift != 91) {
                                if (ctlBShift == 194) {
                                    break;
                                }
                                if (ctlBShift != 360) {
                                    continue;
                                }
                                controlB = (ctlB + ctlB) % 122;
                                if (controlA <= 8366) {
                                    int ctlA;
                                    while (true) {
                                        ctlA = controlA;
                                        int ctlAShift = ctlA + 156;
                                        if (ctlAShift == 52) {
                                            break;
                                        }
                                        if (ctlAShift != 202) {
                                            continue;
                                        }
                                        controlA = (ctlA ^ 0x1496) >> 112;
                                    }
                                    controlA = ctlA + ctlA ^ 0x13a3;
                                }
                            }
                            controlB = (controlB >> 75) + ctlB ^ 0x851;
                            if (controlA <= 8366) {
                                while (true) {
                                    int ctlA = controlA;
                                    int ctlAShift = ctlA + 130;
                                    if (ctlAShift != 62) {
                                        if (ctlAShift == 146) {
                                            controlA = (ctlA * 65 + ctlA) * 49;
                                            continue;
                                        }
                                        if (ctlAShift != 180) {
                                            continue;
                                        }
                                    } else {
                                        controlA = (ctlA % 59 >> 68) + ctlA;
                                    }
                                    while (true) {
                                        controlA = (controlA % 54 + ctlA) * 19;
                                    }
                                }
                            }
                            continue;
                        }
                        if ((controlA ^ 0x20af) != 0) {
                            while (true) {
                                int ctlA = controlA;
                                int ctlAShift = ctlA + 286;
                                if (ctlAShift != 74) {
                                    if (ctlAShift == 115) {
                                        controlA = ctlA % 36 % 62 >> 28;
                                        continue;
                                    }
                                    if (ctlAShift != 203) {
                                        if (ctlAShift != 307) {
                                            continue;
                                        }
                                        break;
                                    }
                                    controlA = ctlA * 4 % 13;
                                }
                                controlA = (controlA + ctlA ^ 0xd3f) * 14;
                                break;
                            }
                            controlA = (controlA ^ 0x4c5) * 29;
                        }
                        controlB = ctlB % 64 * 48 ^ 0xa8b;
                        break;
                    }
                    controlB = controlB % 62 + ctlB >> 83;
                    if (controlA <= 8366) {
                        while (true) {
                            int ctlA = controlA;
                            int ctlAShift = ctlA + 234;
                            if (ctlAShift != 29) {
                                if (ctlAShift != 219) {
                                    if (ctlAShift != 352) {
                                        continue;
                                    }
                                    controlA = (ctlA + ctlA) % 23 >> 19;
                                }
                                controlA = controlA >> 17 >> 126;
                            }
                            controlA = controlA >> 79 ^ 0x7a9;
                            break;
                        }
                    }
                }
                // memInfo is read on every call, but only this first call feeds it into the hash.
                // If it lacks the total-memory key, StringBuilder appends the text "null" in that
                // position.
                deviceFingerprint = DeviceInfo.computeFingerprint(appStorage, cpuProperties, memInfo);
            }

            // Chosen once per instance from the cached CPU entries, where each name keeps the
            // first value that /proc/cpuinfo listed for it.
            if (cpuName == null) {
                cpuName = DeviceInfo.resolveCpuName(cpuProperties);
            }

            // Skipped for the same reason as above: controlA still XORs with 0x20af to zero.
            if ((controlA ^ 0x20af) != 0) {
                int ctlA;
                while (true) {
                    ctlA = controlA;
                    int ctlAShift = ctlA + 104;
                    if (ctlAShift != 34) {
                        if (ctlAShift != 146) {
                            if (ctlAShift != 333) {
                                continue;
                            }
                            break;
                        }
                        controlA = ctlA * 97 % 123;
                    }
                    controlA = (controlA + ctlA) * 20;
                    break;
                }
                while (true) {
                    controlA = (controlA + ctlA) * 24;
                }
            }

            // Total memory, if the memory info reports it
            if (!memInfo.isEmpty()) {

                // This part runs only when meminfo was read with at least one entry. If the map is
                // empty, memTotal keeps any earlier value; if the map lacks the key, memTotal
                // becomes null and is omitted from the result.
                String memValue;
                if (memInfo.containsKey(memTotalKey.intern())) {
                    memValue = memInfo.get(memTotalKey.intern());
                    // Same guard as above; with controlA at 8367 it is false, and the value just
                    // read is kept.
                    if ((controlA ^ 0x20af) != 0) {
                        while (controlA + 260 != 79) {}
                        while (true) {
                            controlA = controlA * 94 % 71;
                        }
                    }
                } else {
                    memValue = null;
                }
                // The raw value is stored first and then replaced by the pattern-stripped text
                // after the guarded blocks.
                memTotal = memValue;

                if (memValue != null) {
                    // startA holds controlA from before the guarded blocks. With 8367 the test
                    // against 8366 is false, so the outer block is skipped. With controlB at 9853
                    // the XOR test against 0x267d is also false, so control reaches the
                    // replacement directly.
                    int startA = controlA;
                    if (startA <= 8366) {
                        int ctlA;
                        while (true) {
                            ctlA = controlA;
                            int ctlAShift = ctlA + 273;
                            int nextA;
                            if (ctlAShift != 44) {
                                if (ctlAShift == 60) {
                                    break;
                                }
                                if (ctlAShift != 236) {
                                    continue;
                                }
                                nextA = ctlA * 52 ^ 0x403;
                            } else {
                                nextA = ctlA * 32 + ctlA;
                            }
                            controlA = nextA;
                            break;
                        }
                        while (true) {
                            controlA = controlA * 80 + ctlA >> 102;
                        }
                    }
                    if ((controlB ^ 0x267d) != 0) {
                        if ((startA ^ 0x20af) == 0) {
                            while (true) {
                                int ctlB = controlB;
                                if (ctlB + 117 != 65) {
                                    continue;
                                }
                                controlB = (ctlB + ctlB) % 95;
                                if (controlA <= 8366) {
                                    break;
                                }
                            }
                        }
                        while (true) {
                            int ctlA = controlA;
                            int ctlAShift = ctlA + 78;
                            if (ctlAShift != 18) {
                                if (ctlAShift != 187) {
                                    if (ctlAShift != 255) {
                                        continue;
                                    }
                                } else {
                                    controlA = (controlA >> 122) * 107;
                                }
                                while (true) {
                                    controlA = (controlA + ctlA) % 84;
                                    controlA = (controlA >> 122) * 107;
                                }
                            }
                            controlA = ctlA % 22 * 39;
                            while (true) {
                                int ctlB = controlB;
                                if (ctlB + 117 != 65) {
                                    continue;
                                }
                                controlB = (ctlB + ctlB) % 95;
                                if (controlA <= 8366) {
                                    break;
                                }
                            }
                        }
                    }
                    // Remove every match of the strip pattern
                    memTotal = memValue.replaceAll(stripPattern.intern(), "".intern());
                }
            }
        }
    }

    /**
     * Marks this collector as the device-info type.
     */
    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_DEVICEINFO;
    }

    /**
     * A null map is ignored. The core count is always written, even when it is 0. Every other
     * value is written only when non-null and is URL-encoded as UTF-8 through
     * EncodingUtils.encode, so a space in a CPU name becomes '+'.
     */
    @Override
    void putResult(Map<String, String> collectedData) {

        if (collectedData != null) {
            collectedData.put(ParamKey.NUM_OF_CPU_CORES.value(), Integer.toString(cpuCores));

            if (deviceFingerprint != null) {
                String key = ParamKey.DEVICE_FINGERPRINT.value();
                // Skipped while controlA is 8367, so the encoded fingerprint is stored
                // immediately.
                if ((controlA ^ 0x20af) != 0) {
                    int ctlA;
                    do {
                        ctlA = controlA;
                    } while (ctlA + 169 != 37);
                    while (true) {
                        controlA = controlA * 88 + ctlA;
                    }
                }
                collectedData.put(key, EncodingUtils.encode(deviceFingerprint));
            }
            if (cpuName != null) {
                String key = ParamKey.CPU_NAME.value();
                // Skipped while controlB is 9853, because 9853 ^ 0x267d is 0.
                if ((controlB ^ 0x267d) != 0) {
                    while (true) {
                        int ctlB = controlB;
                        int ctlBShift = ctlB + 78;
                        if (ctlBShift != 14) {
                            if (ctlBShift != 58) {
                                if (ctlBShift != 142) {
                                    continue;
                                }
                                while (true) {
                                    controlB = controlB + ctlB ^ 0xbb1;
                                }
                            }
                        } else {
                            int nextB = controlB;
                            if (controlA <= 8366) {
                                break;
                            }
                            controlB = (nextB >> 71) + ctlB + ctlB;
                        }
                        while (true) {
                            controlB = controlB * 52 + ctlB;
                            if (controlA <= 8366) {
                                while (true) {
                                    int ctlA = controlA;
                                    int ctlAShift = ctlA + 104;
                                    if (ctlAShift != 30) {
                                        if (ctlAShift != 85) {
                                            continue;
                                        }
                                        controlA = ctlA % 59 + ctlA >> 46;
                                        break;
                                    }
                                    while (true) {
                                        controlA = controlA >> 26 >> 14;
                                    }
                                }
                            }
                            int nextB = controlB;
                            if (controlA <= 8366) {
                                break;
                            }
                            controlB = (nextB >> 71) + ctlB + ctlB;
                        }
                        break;
                    }
                    while (true) {
                        int ctlA = controlA;
                        int ctlAShift = ctlA + 143;
                        if (ctlAShift != 31) {
                            if (ctlAShift != 104) {
                                continue;
                            }
                        } else {
                            controlA = (ctlA ^ 0x1573) % 60;
                        }
                        controlA = controlA * 53 % 63;
                    }
                }
                collectedData.put(key, EncodingUtils.encode(cpuName));
            }


            if (cpuSpeed != null) {
                String key = ParamKey.CPU_SPEED.value();
                String encodedSpeed = EncodingUtils.encode(cpuSpeed);
                // The speed is encoded before this check. 8367 is not <= 8366, so the block is
                // skipped and the encoded text is stored.
                if (controlA <= 8366) {
                    int ctlA;
                    do {
                        ctlA = controlA;
                    } while (ctlA + 91 != 4);
                    controlA = (ctlA + ctlA) * 3172;
                }
                collectedData.put(key, encodedSpeed);
            }


            // Holds the pattern-stripped text from the latest call that read meminfo, or the raw
            // value if stripping did not run on that path.
            if (memTotal != null) {
                collectedData.put(ParamKey.MEM_TOTAL.value(), EncodingUtils.encode(memTotal));
            }

        }
    }

}
