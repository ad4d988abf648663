/*
 * Collects the device's shared library display info once and formats it as a labelled string under
 * the SHARED_LIB_INFO key. Class initialization runs initStrings, which fills the five label
 * fields before any instance exists. collect fills info lazily from DeviceInfo, and putResult
 * calls buildInfo, which reads info and the labels. If putResult runs before collect, the key gets
 * an empty string. seedA and seedB are public static ints tested throughout; at their initial
 * values 6527 and 4182, every block they guard is skipped.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

class SharedLibCollector extends Collector {
    /**
     * Filled by the first collect call and kept for later calls; while it is null, buildInfo
     * returns an empty string.
     */
    private SessionRequest.SharedLibInfo info;

    /**
     * At its initial 4182 (0x1056), both the "<= 4181" tests and the "^ 0x1056" tests fail, so the
     * blocks they guard in buildInfo, initStrings and putResult are skipped.
     */
    public static int seedB = 4182;

    /**
     * Its initial 6527 (0x197f) fails both the "<= 6526" tests in buildInfo and the "^ 0x197f"
     * test in initStrings, so those blocks are skipped.
     */
    public static int seedA = 6527;

    /**
     * The five label fields are assigned by initStrings from the static block and read through
     * intern() in buildInfo, which would throw NullPointerException on any label still null.
     */
    static String landscapePrefix;

    static String densityPrefix;

    static String heightPrefix;

    static String depthPrefix;

    static String widthPrefix;

    SharedLibCollector(long bit, boolean flag) {
        super(bit, flag);
    }

    // Joins the labelled shared library fields that are set; empty if nothing useful was collected.
    private String buildInfo() {

        // Reached when collect has not run, or DeviceInfo gave null; the key then still gets an
        // empty string.
        if (null == info) {
            return "".intern();
        }
        final StringBuilder output = new StringBuilder("".intern());
        // True while no numeric field has been appended; the first non-negative field clears it,
        // and it decides whether landscape is written.
        boolean firstElement;
        // A negative value marks a field as unknown and it is left out; zero counts as present.
        if (info.density >= 0) {
            output.append(densityPrefix.intern()).append(info.density);
            firstElement = false;
        } else {
            firstElement = true;
        }
        if (info.depth >= 0) {
            // Reached only when density was negative, so depth is the first field written.
            if (firstElement) {
                // At seedA's initial 6527 this test fails, so the branch only clears firstElement.
                if (seedA <= 6526) {
                    if ((seedB ^ 0x1056) != 0) {
                        while (true) {
                            int t = seedB;
                            int selector = t + 78;
                            if (selector != 8) {
                                if (selector != 158) {
                                    if (selector != 165) {
                                        if (selector != 219) {
                                            continue;
                                        }
                                    } else {
                                        seedB = t % 108 ^ 0x626;
                                    }
                                } else {
                                    seedB = (t ^ 0x1d40) + t;
                                }
                                seedB = (seedB ^ 0x1105) >> 121;
                            }
                            seedB = seedB % 50 + t + t;
                        }
                    }

                    while (true) {
                        int t = seedA;
                        int selector = t + 65;
                        if (selector == 11) {
                            break;
                        }
                        if (selector != 24) {
                            if (selector != 190) {
                                if (selector != 248) {
                                    continue;
                                }
                                seedA = (seedA ^ 0x1033) % 104 * 27;
                                break;
                            }
                            seedA = t * 114 % 97 ^ 0xdba;
                        }
                        while (true) {
                            seedA = (seedA + t) % 113 ^ 0x594;
                        }
                    }

                    while (true) {
                        seedA = seedA * 64 % 95 * 62;
                        if (seedB <= 4181) {
                            while (true) {
                                int t = seedB;
                                int selector = t + 299;
                                if (selector != 14) {
                                    if (selector != 65) {
                                        if (selector != 114) {
                                            continue;
                                        }
                                        while (true) {
                                            seedB = (seedB + t) % 55 * 60;
                                        }
                                    }
                                    seedB = (t >> 5) + t;
                                    continue;
                                }
                                seedB = (t ^ 0x1496) % 64;
                            }
                        }
                        seedA = (seedA ^ 0x1033) % 104 * 27;
                    }
                }
                // Cleared because depth is now the first field in the output.
                firstElement = false;
            } else {
                output.append("".intern());
            }

            // Example: density -1 and depth 24 give depthPrefix followed by 24, with firstElement
            // now false.
            output.append(depthPrefix.intern()).append(info.depth);
        }
        // Follows the same pattern as depth: width is written whenever it is non-negative, and it
        // is the first field only if density and depth were both negative.
        if (info.width >= 0) {
            if (firstElement) {
                // Skipped at seedA's initial 6527, leaving just the flag update below.
                if (seedA <= 6526) {
                    if ((seedB ^ 0x1056) != 0) {
                        while (true) {
                            int t = seedB;
                            if (t + 130 != 84) {
                                continue;
                            }
                            seedB = t % 31 % 52 >> 42;
                        }
                    }

                    while (true) {
                        int t = seedA;
                        int selector = t + 104;
                        if (selector != 47) {
                            if (selector != 108) {
                                if (selector != 294) {
                                    continue;
                                }
                            } else {
                                seedA = (t + t ^ 0xd64) % 81;
                                if ((seedB ^ 0x1056) != 0) {
                                    while (true) {
                                        int inner = seedB;
                                        int innerSelector = inner + 338;
                                        int value;
                                        if (innerSelector != 42) {
                                            if (innerSelector == 57) {
                                                while (true) {
                                                    seedB = seedB * 95 + inner + inner;
                                                }
                                            }
                                            if (innerSelector != 147) {
                                                if (innerSelector != 210) {
                                                    continue;
                                                }
                                                while (true) {
                                                    seedB = (seedB % 92 ^ 0x12c6) >> 71;
                                                }
                                            }
                                            value = inner % 122 >> 63 ^ 0xa98;
                                        } else {
                                            value = seedB * 7614;
                                        }
                                        while (true) {
                                            seedB = value;
                                            value = seedB * 7614;
                                        }
                                    }
                                }
                            }
                            seedA = seedA + t ^ 0xfe1;
                            break;
                        }
                        do {
                            seedA = seedA % 44 * 16 + t;
                        } while ((seedB ^ 0x1056) == 0);
                        while (true) {
                            int innerSelector = seedB + 312;
                            if (innerSelector != 13) {
                                if (innerSelector != 156) {
                                    continue;
                                }
                                while (true) {
                                    seedB = seedB * 42 % 110;
                                }
                            }
                            while (true) {
                                seedB = seedB * 66 ^ 0x9bf;
                            }
                        }
                    }
                }
                firstElement = false;
            } else {
                output.append("".intern());
            }
            // Example: with density and depth negative and width 1080, the branch above clears
            // firstElement and the output so far is widthPrefix followed by 1080.
            output.append(widthPrefix.intern()).append(info.width);
        }
        // Unlike the fields above, height clears firstElement after appending, on both branches.
        if (info.height >= 0) {
            if (firstElement) {
                // Also skipped at seedA's initial 6527, so the height is appended directly.
                if (seedA <= 6526) {
                    settle: {
                        int saved;
                        adjust: {
                            if (seedB <= 4181) {
                                int selector;
                                do {
                                    saved = seedB;
                                    selector = saved + 182;
                                    if (selector == 8) {
                                        break adjust;
                                    }
                                    if (selector == 83) {
                                        break settle;
                                    }
                                } while (selector != 276);
                                seedB = saved * 101 ^ 0x1c3;
                            }
                            scan: while (true) {
                                int t = seedA;
                                int selector = t + 143;
                                if (selector != 61) {
                                    if (selector == 190) {
                                        seedA = (t >> 103) * 67 + t;
                                        if ((seedB ^ 0x1056) != 0) {
                                            int innerSelector;
                                            do {
                                                saved = seedB;
                                                innerSelector = saved + 182;
                                                if (innerSelector == 8) {
                                                    break scan;
                                                }
                                                if (innerSelector == 83) {
                                                    break settle;
                                                }
                                            } while (innerSelector != 276);
                                            seedB = saved * 101 ^ 0x1c3;
                                        }
                                        continue;
                                    }
                                    if (selector != 309) {
                                        continue;
                                    }
                                    seedA = (t * 106 >> 38) % 69;
                                }
                                while (true) {
                                    seedA = (seedA >> 114) + t;
                                    if (seedB <= 4181) {
                                        int inner;
                                        while (true) {
                                            inner = seedB;
                                            int innerSelector = inner + 351;
                                            if (innerSelector == 10) {
                                                break;
                                            }
                                            if (innerSelector != 71) {
                                                if (innerSelector != 222) {
                                                    continue;
                                                }
                                                while (true) {
                                                    seedB = seedB % 35 % 61 >> 91;
                                                }
                                            }
                                            seedB = (inner ^ 0x4cb) % 42 ^ 0x6df;
                                        }
                                        seedB = inner + inner + inner;
                                    }
                                }
                            }
                        }
                        seedB = (saved ^ 0x696) + saved;
                    }
                    while (true) {
                        seedB = seedB * 30 >> 48;
                    }
                }
            } else {
                output.append("".intern());
            }

            // Height is appended whether or not it is the first field; with only height 1920 set,
            // the output so far is heightPrefix followed by 1920.
            output.append(heightPrefix.intern()).append(info.height);
            firstElement = false;
        }

        // Landscape is written when it is true or when any numeric field was written; with every
        // number negative and landscape false, nothing is appended and the output stays empty.
        if (info.landscape || !firstElement) {
            if (!firstElement) {
                output.append("".intern());
            }
            // Example: density 320 with the other numbers negative and landscape false gives
            // densityPrefix, 320, landscapePrefix and false, in that order.
            output.append(landscapePrefix.intern()).append(info.landscape);
        }

        output.append("".intern());

        // Output of length 0, 1 or 2 is replaced by the empty string; an output with nothing
        // appended has length 0 and lands here.
        return output.length() > 2 ? output.toString() : "".intern();
    }

    // Resolves the label strings used by buildInfo.
    static void initStrings(boolean append) {
        // Each label comes from a library call on a constant or on a value derived from
        // ConstantTable; this runs from the static block before any instance method can use the
        // labels.
        densityPrefix = PktVZm.AUnmdQ("", 497);
        // Precedence groups this as ((stringKeySeed >>> 16) & 0xffff) ^ 0x9fbb: the upper sixteen
        // bits of stringKeySeed XORed with the constant.
        depthPrefix = PktVZm.ZUFfjx("", ConstantTable.stringKeySeed >>> 16 & 0xffff ^ 0x9fbb);

        // With seedA at its initial 6527 the XOR is zero, so this block is skipped and widthPrefix
        // is set next.
        if ((seedA ^ 0x197f) != 0) {
            if ((seedB ^ 0x1056) != 0) {
                while (true) {
                    int t = seedB;
                    int selector = t + 26;
                    if (selector != 4) {
                        if (selector != 11) {
                            continue;
                        }
                        while (true) {
                            seedB = seedB % 31 ^ 0x923;
                        }
                    }
                    seedB = t * 26 + t >> 106;
                }
            }
            int t;
            while (true) {
                t = seedA;
                int selector = t + 13;
                if (selector == 88) {
                    break;
                }
                if (selector != 241) {
                    continue;
                }
                do {
                    seedA = (seedA ^ 0x727) + t;
                } while ((seedB ^ 0x1056) == 0);
                while (true) {
                    int inner = seedB;
                    int innerSelector = inner + 65;
                    if (innerSelector != 27) {
                        if (innerSelector != 35) {
                            continue;
                        }
                    } else {
                        seedB = (inner % 49 >> 80) * 79;
                    }
                    while (true) {
                        seedB = (seedB + inner ^ 0x1223) + inner;
                    }
                }
            }
            seedA = t * 78 ^ 0xdaf;
            if ((seedB ^ 0x1056) != 0) {
                int inner;
                while (true) {
                    inner = seedB;
                    int selector = inner + 13;
                    if (selector == 1) {
                        break;
                    }
                    if (selector != 148) {
                        continue;
                    }
                    seedB = (inner >> 67) % 29;
                }
                seedB = inner % 31 + inner;
            }
        }

        // Assigned whether or not the guarded blocks around it run.
        widthPrefix = PktVZm.PTaTDm("", 60);

        // seedB at its initial 4182 fails this test, so heightPrefix and landscapePrefix are set
        // right after widthPrefix.
        if (seedB <= 4181) {
            int t;
            while (true) {
                t = seedB;
                int selector = t + 78;
                if (selector != 5) {
                    if (selector != 15) {
                        if (selector != 201) {
                            continue;
                        }
                        break;
                    }
                } else {
                    seedB = (seedB >> 105) + t >> 63;
                }
                seedB = seedB >> 65 ^ 0x9a5;
                break;
            }

            while (true) {
                seedB = (seedB ^ 0xff2) % 61;
                seedB = (seedB >> 105) + t >> 63;
                seedB = seedB >> 65 ^ 0x9a5;
            }
        }

        // Groups as (constantRomeo & 0xffff) ^ 0xf6fc, using the low sixteen bits of
        // constantRomeo.
        heightPrefix = PktVZm.PrezZG("", ConstantTable.constantRomeo & 0xffff ^ 0xf6fc);
        // buildInfo appends this label after all the numeric fields.
        landscapePrefix = PktVZm.AUnmdQ("", 509);
    }

    /**
     * Fetches only while info is null: later calls keep the first non-null result instead of
     * refreshing it, and a null result lets the next call try again.
     */
    @Override
    void collect(ProbeRequest request,
            Map<String, String> correspondingJobInfo) throws InterruptedException {
        if (null == info) {
            info = DeviceInfo.getSharedLibInfo();
        }
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SHARED_LIB;
    }

    @Override
    void putResult(Map<String, String> accumulator) {
        // A null accumulator is ignored rather than causing an exception.
        if (null == accumulator) {
            return;
        }
        final String key = ParamKey.SHARED_LIB_INFO.value();

        // Skipped at seedB's initial 4182, so the put follows directly.
        if (seedB <= 4181) {
            while (true) {
                int t = seedB;
                int selector = t + 26;
                if (selector != 83) {
                    if (selector == 137) {
                        while (true) {
                            seedB = (seedB * 121 >> 27) % 68;
                        }
                    }
                    if (selector == 139) {
                        while (true) {
                            seedB = (seedB + t >> 4) + t;
                        }
                    }
                    if (selector != 234) {
                        continue;
                    }
                    seedB = t % 91 * 36;
                }
                seedB = (seedB + t ^ 0x948) * 108;
                break;
            }
        }

        // buildInfo runs at this call from the cached info, so putResult must follow collect for
        // device values to appear.
        accumulator.put(key, buildInfo());
    }

    static {
        // Runs at class initialization after seedB and seedA are assigned, since static
        // initializers run in textual order, so the labels exist before any constructor call.
        initStrings(false);
    }

}
