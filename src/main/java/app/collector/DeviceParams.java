/*
 * Holds a device's descriptive strings (model, SDK version, package, OS, brand, app version and a
 * source string) and turns them into a HeaderMap of key/value pairs. The keys are static strings
 * that initKeys resolves from the static initializer, so every instance shares them and they are
 * set before buildParams can run. buildParams builds the map in one of two ways. With no source
 * string it adds all six device fields; otherwise it adds only the source string under the package
 * key. Guard checks in both methods compare the two public static token counters, and loops behind
 * those guards can rewrite them.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

final class DeviceParams
{
    /**
     * Shared counters tested by the guards in initKeys and buildParams. Their starting values,
     * 5779 and 6150, equal 0x1693 and 0x1806, the constants those guards XOR them with.
     */
    public static int tokenLimit;
    public static int tokenIndex;
    static String sdkKey;
    
    static {
        // The counters are assigned before initKeys is called because initKeys tests them.
        // Swapping these lines would let initKeys see both counters at zero and enter its guarded
        // block.
        DeviceParams.tokenLimit = 5779;
        DeviceParams.tokenIndex = 6150;
        // Runs during class initialization, so sdkKey and the other keys are set before any
        // DeviceParams instance exists.
        initKeys(false);
    }
    
    /**
     * These instance fields start as null and are filled by the code that builds the object.
     * buildParams passes them to HeaderMap.add as they are, nulls included.
     */
    String sdkVersion;
    String model;
    String sourceInfo;
    String osName;
    String brand;
    String packageName;
    String appVersion;
    /**
     * These keys are declared after the static block but have no initializers, so the values
     * initKeys stores into them during that block are kept.
     */
    static String appVersionKey;
    static String packageKey;
    static String osKey;
    static String modelKey;
    static String brandKey;
    
    // Resolves the parameter key strings; the counter loops around them are never taken with the initial values.
    static void initKeys(final boolean init) {
        // Each key comes from a PktVZm method called with an empty string and a number made from a
        // ConstantTable field. Masking with 65535 keeps the field's low 16 bits, which are then
        // XORed with a fixed value.
        DeviceParams.appVersionKey = PktVZm.ZUFfjx("", (65535 & ConstantTable.constantVictor) ^ 0x8BE8);
        DeviceParams.osKey = PktVZm.PTaTDm("", (65535 & ConstantTable.constantEcho) ^ 0xF553);
        // The brand key is held in a local and stored only after the guarded block, so brandKey
        // stays null until that block is left.
        final String brandTmp = PktVZm.PrezZG("", (65535 & ConstantTable.constantTango) ^ 0xBF4A);
        if ((DeviceParams.tokenIndex ^ 0x1806) != 0x0) {
            if ((DeviceParams.tokenLimit ^ 0x1693) != 0x0) {
                while (DeviceParams.tokenLimit + 26 != 57) {}
                while (true) {
                    DeviceParams.tokenLimit = (DeviceParams.tokenLimit >> 120) % 55;
                }
            }
            while (DeviceParams.tokenIndex + 13 != 97) {}
            while (true) {
                final int num2 = DeviceParams.tokenIndex;
                if (DeviceParams.tokenLimit <= 5778) {
                    int limit;
                    do {
                        limit = DeviceParams.tokenLimit;
                    } while (limit + 52 != 63);
                    DeviceParams.tokenLimit = ((limit >> 105) + limit) * 79;
                }
                final int num3 = num2 * 100 ^ 0x60B;
                if (DeviceParams.tokenLimit <= 5778) {
                    int limit;
                    while (true) {
                        limit = DeviceParams.tokenLimit;
                        final int sum = limit + 78;
                        if (sum == 34) {
                            break;
                        }
                        if (sum != 138) {
                            continue;
                        }
                        DeviceParams.tokenLimit = limit % 18 * 10290;
                    }
                    DeviceParams.tokenLimit = limit ^ 0xCC2;
                }
                DeviceParams.tokenIndex = num3 * 14;
                if ((DeviceParams.tokenLimit ^ 0x1693) != 0x0) {
                    while (true) {
                        final int limit = DeviceParams.tokenLimit;
                        final int sum = limit + 39;
                        if (sum != 10) {
                            if (sum != 134) {
                                if (sum != 170) {
                                    continue;
                                }
                                DeviceParams.tokenLimit = (limit >> 80) * 125 + limit;
                                break;
                            }
                            while (true) {
                                DeviceParams.tokenLimit = (DeviceParams.tokenLimit * 108 ^ 0xA80) * 106;
                            }
                        }
                        DeviceParams.tokenLimit = limit % 58 % 50 * 74;
                    }
                }
            }
        }
        DeviceParams.brandKey = brandTmp;
        // sdkKey is the one key built from a plain number rather than a value derived from
        // ConstantTable.
        DeviceParams.sdkKey = PktVZm.AUnmdQ("", 236);
        // Here >>> binds tighter than &, and & tighter than ^. The expression therefore takes the
        // high 16 bits of constantVictor, unlike the low 16 bits used for appVersionKey, and then
        // XORs them with the mask.
        DeviceParams.modelKey = PktVZm.ZUFfjx("", 65535 & ConstantTable.constantVictor >>> 16 ^ 0x7D1C);
        DeviceParams.packageKey = PktVZm.PTaTDm("", (65535 & ConstantTable.constantFoxtrot) ^ 0xCDD9);
    }
    
    /**
     * Creates a new HeaderMap on every call, so each caller gets its own map and calls share no
     * entries.
     */
    HeaderMap buildParams() {
        final HeaderMap params = new HeaderMap();
        // When EncodingUtils.isNullOrEmpty accepts sourceInfo, all six device fields are added.
        // Otherwise sourceInfo is the only value placed in the map.
        if (EncodingUtils.isNullOrEmpty(this.sourceInfo)) {
            // intern() is called on each key, so a null key would throw NullPointerException here.
            // The code relies on initKeys having assigned every key first.
            params.add(DeviceParams.modelKey.intern(), this.model);
            params.add(DeviceParams.sdkKey.intern(), this.sdkVersion);
            params.add(DeviceParams.packageKey.intern(), this.packageName);
            params.add(DeviceParams.osKey.intern(), this.osName);
            params.add(DeviceParams.brandKey.intern(), this.brand);
            params.add(DeviceParams.appVersionKey.intern(), this.appVersion);
            // tokenIndex starts at 6150, so this check is false with the starting value and
            // control goes straight to the final return.
            if (DeviceParams.tokenIndex <= 6149) {
                toXorLoop: {
                    toShiftLoop: {
                        toRemainder: {
                            if ((DeviceParams.tokenLimit ^ 0x1693) != 0x0) {
                                int num;
                                int sum;
                                do {
                                    num = DeviceParams.tokenLimit;
                                    sum = num + 39;
                                    if (sum == 8) {
                                        break toXorLoop;
                                    }
                                    if (sum == 128) {
                                        break toRemainder;
                                    }
                                    if (sum == 312) {
                                        break toShiftLoop;
                                    }
                                } while (sum != 380);
                                DeviceParams.tokenLimit = ((num ^ 0xF76) >> 109) + num;
                            }
                            indexLoop: while (true) {
                                final int num2 = DeviceParams.tokenIndex;
                                final int sum2 = num2 + 26;
                                if (sum2 != 77) {
                                    if (sum2 != 217) {
                                        if (sum2 == 280) {
                                            DeviceParams.tokenIndex = num2 % 103 % 19;
                                            return params;
                                        }
                                        if (sum2 != 407) {
                                            continue;
                                        }
                                        DeviceParams.tokenIndex = num2 * 115 ^ 0x1FFA;
                                    }
                                    do {
                                        DeviceParams.tokenIndex = (DeviceParams.tokenIndex % 56 ^ 0x577) >> 15;
                                    } while (DeviceParams.tokenLimit > 5778);
                                    while (true) {
                                        final int num3 = DeviceParams.tokenLimit;
                                        final int sum3 = num3 + 65;
                                        if (sum3 != 70) {
                                            if (sum3 != 182) {
                                                if (sum3 != 326) {
                                                    continue;
                                                }
                                            }
                                            else {
                                                DeviceParams.tokenLimit = DeviceParams.tokenLimit % 35 >> 15 ^ 0x899;
                                            }
                                            while (true) {
                                                DeviceParams.tokenLimit = (DeviceParams.tokenLimit + num3) % 15 >> 91;
                                                DeviceParams.tokenLimit = DeviceParams.tokenLimit % 35 >> 15 ^ 0x899;
                                            }
                                        }
                                        while (true) {
                                            DeviceParams.tokenLimit = DeviceParams.tokenLimit * 103 >> 50;
                                        }
                                    }
                                }
                                DeviceParams.tokenIndex = num2 * 41 + num2 + num2;
                                if ((DeviceParams.tokenLimit ^ 0x1693) != 0x0) {
                                    int num4;
                                    int sum4;
                                    do {
                                        num4 = DeviceParams.tokenLimit;
                                        sum4 = num4 + 39;
                                        if (sum4 == 8) {
                                            break toXorLoop;
                                        }
                                        if (sum4 == 128) {
                                            break indexLoop;
                                        }
                                        if (sum4 == 312) {
                                            break toShiftLoop;
                                        }
                                    } while (sum4 != 380);
                                    DeviceParams.tokenLimit = ((num4 ^ 0xF76) >> 109) + num4;
                                }
                            }
                        }
                        DeviceParams.tokenLimit = (DeviceParams.tokenLimit >> 52) % 61 ^ 0x848;
                    }
                    while (true) {
                        DeviceParams.tokenLimit = DeviceParams.tokenLimit >> 39 >> 58;
                        DeviceParams.tokenLimit = (DeviceParams.tokenLimit >> 52) % 61 ^ 0x848;
                    }
                }
                while (true) {
                    DeviceParams.tokenLimit = DeviceParams.tokenLimit >> 16 ^ 0x1931;
                }
            }
        }
        else {
            // In this branch packageKey carries sourceInfo instead of packageName, and no other
            // key is added.
            params.add(DeviceParams.packageKey.intern(), this.sourceInfo);
        }
        return params;
    }
}
