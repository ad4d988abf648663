/*
 * Reads block figures from a filesystem statistics object through reflection, using the reflection
 * helpers inherited from ReflectionHelper. The static initializer first fills the method-name
 * strings with initLookupNames, then resolves the class named by BuildClassName.STAT_FS and looks
 * up six getters, a Long-returning and an Integer-returning one for each of three figures. The
 * constructor builds one instance from a path string or leaves the target null when the class was
 * not found. readFreeBlocks, readBlockCount and readBlockSize each try their Long getter, then
 * their Integer getter, and return 0 when neither gives a value. All the class and method handles
 * are static, so every instance shares one lookup.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

class StatFsProbe extends ReflectionHelper {
    /**
     * Null when findClass could not resolve the class; the constructor tests this to choose
     * between building a target and leaving it null.
     */
    private static final Class<?> statFsClass;
    /**
     * Each getter has a Long-returning and an Integer-returning field; the read methods cast
     * results to Long or Integer to match, so these pairings must stay aligned.
     */
    private static final Method blockSizeMethod;
    private static final Method blockSizeLongMethod;
    private static final Method blockCountMethod;
    private static final Method blockCountLongMethod;
    private static final Method freeBlocksLongMethod;
    private static final Method freeBlocksMethod;
    // Guard counters: at their initial values every scrambling branch below is skipped.
    public static int guardValue = 0xC78;
    static String blockSizeMethodName;
    static String blockSizeLongMethodName;
    static String freeBlocksLongMethodName;
    public static int mixSeed = 0x161B;
    static String freeBlocksMethodName;
    static String blockCountMethodName;
    static String blockCountLongMethodName;
    /**
     * The reflected instance the getters are invoked on; final, so each constructor path assigns
     * it exactly once, either null or the newly built object.
     */
    @Nullable
    private final Object target;

    static {
        // Must run before the findMethod calls below, because they read the name fields it fills;
        // without it each name would still be null and calling intern on it would throw
        // NullPointerException.
        initLookupNames(false);
        // If this lookup yields null, the constructor sees statFsClass == null and builds no
        // target.
        statFsClass = findClass(ReflectionHelper.BuildClassName.STAT_FS);
        blockSizeMethod = findMethod(statFsClass, blockSizeMethodName.intern());
        blockSizeLongMethod = findMethod(statFsClass, blockSizeLongMethodName.intern());
        // guardValue starts at 0xC78, so the XOR is zero and this whole block is skipped while the
        // counter is unchanged.
        if ((guardValue ^ 0xC78) != 0) {
            while (true) {
                int guard = guardValue;
                int t = guard + 13;
                if (t != 49) {
                    int r;
                    if (t != 235) {
                        if (t != 247) {
                            continue;
                        }
                        int scaled = guard * 119;
                        if (mixSeed <= 5658) {
                            int seed;
                            while (true) {
                                seed = mixSeed;
                                int u = seed + 104;
                                if (u == 53) {
                                    break;
                                }
                                if (u != 135) {
                                    continue;
                                }
                                mixSeed = seed % 73 ^ 0x124d;
                            }
                            while (true) {
                                mixSeed = (mixSeed * 68 ^ 0x911) + seed;
                            }
                        }
                        r = scaled % 24 % 112;
                    } else {
                        if ((mixSeed ^ 0x161B) != 0) {
                            int scaled;
                            while (true) {
                                int seed = mixSeed;
                                int u = seed + 91;
                                if (u != 45) {
                                    if (u == 96) {
                                        scaled = seed * 20 ^ 0xf3e;
                                        break;
                                    }
                                    if (u != 178) {
                                        if (u != 369) {
                                            continue;
                                        }
                                        mixSeed = (seed >> 66 ^ 0x9ac) + seed;
                                        continue;
                                    }
                                    mixSeed = (seed ^ 0x10c8) + seed ^ 0xd60;
                                }
                                scaled = (mixSeed ^ 0xb36) % 84;
                                break;
                            }
                            mixSeed = scaled;
                        }
                        r = (guard ^ 0x68) * 79;
                    }
                    guardValue = r;
                    break;
                }
                while (true) {
                    guardValue = guardValue % 38 ^ 0x74e;
                    if (mixSeed <= 5658) {
                        while (true) {
                            int seed = mixSeed;
                            int u = seed + 52;
                            if (u != 64) {
                                if (u != 108) {
                                    continue;
                                }
                            } else {
                                mixSeed = (seed >> 109) * 106;
                            }
                            mixSeed = mixSeed + seed >> 119;
                            break;
                        }
                    }
                }
            }
        }
        // freeBlocksMethod is looked up with an explicit empty parameter-type array, while the
        // other getters use the two-argument form.
        freeBlocksMethod = findMethod(statFsClass, freeBlocksMethodName.intern(), new Class<?>[0]);
        freeBlocksLongMethod = findMethod(statFsClass, freeBlocksLongMethodName.intern());
        // mixSeed starts at 0x161B, so this XOR is zero and the block is skipped.
        if ((mixSeed ^ 0x161B) != 0) {
            int seed;
            while (true) {
                seed = mixSeed;
                int t = seed + 26;
                if (t == 71) {
                    break;
                }
                if (t != 93) {
                    if (t != 153) {
                        continue;
                    }
                    while (true) {
                        mixSeed = (mixSeed >> 30) % 3;
                    }
                }
                mixSeed = seed % 85 ^ 0x1349;
            }
            while (true) {
                mixSeed = (mixSeed * 11 >> 38) + seed;
            }
        }
        blockCountMethod = findMethod(statFsClass, blockCountMethodName.intern());
        // At its initial value mixSeed is 5659, one above 5658, so this block is skipped.
        if (mixSeed <= 5658) {
            while (true) {
                int seed = mixSeed;
                int t = seed + 143;
                if (t != 25) {
                    if (t != 94) {
                        if (t != 271) {
                            continue;
                        }
                    } else {
                        mixSeed = (seed + seed) % 39 ^ 0x93a;
                    }
                    while (true) {
                        mixSeed = (mixSeed + seed >> 89) * 83;
                    }
                }
                mixSeed = seed % 42 >> 13;
            }
        }
        blockCountLongMethod = findMethod(statFsClass, blockCountLongMethodName.intern());
    }

    /**
     * Builds the target by calling a one-argument String constructor of the resolved class with
     * targetPath; when the class is missing, it stores null and returns early.
     */
    StatFsProbe(String targetPath) {
        if (statFsClass == null) {
            // With guardValue at 0xC78 the XOR is zero and the nested counter blocks are skipped,
            // so this branch goes straight to storing null.
            if ((guardValue ^ 0xC78) != 0) {
                if (mixSeed <= 5658) {
                    while (true) {
                        int seed = mixSeed;
                        int t = seed + 91;
                        if (t != 51) {
                            if (t == 148) {
                                while (true) {
                                    mixSeed = (mixSeed + seed + seed) % 38;
                                }
                            }
                            if (t != 312) {
                                if (t != 443) {
                                    continue;
                                }
                                mixSeed = (seed ^ 0x14b8) * 75;
                                continue;
                            }
                            mixSeed = (seed % 125 ^ 0xc41) * 54;
                        }
                        while (true) {
                            mixSeed = (mixSeed ^ 0x122d) + seed;
                        }
                    }
                }
                int guard;
                do {
                    guard = guardValue;
                } while (guard + 39 != 50);
                guardValue = guard + guard + guard;
                if (mixSeed <= 5658) {
                    while (true) {
                        int seed = mixSeed;
                        int t = seed + 117;
                        if (t != 16) {
                            if (t != 177) {
                                if (t != 238) {
                                    if (t != 277) {
                                        continue;
                                    }
                                } else {
                                    mixSeed = (seed >> 65) % 80;
                                }
                                while (true) {
                                    mixSeed = (mixSeed >> 28) * 66;
                                }
                            }
                            mixSeed = seed * 45 ^ 0x1a6f;
                        }
                        while (true) {
                            mixSeed = mixSeed * 126 % 66 * 31;
                        }
                    }
                }
            }
            // Assigned before any return in this branch so the final field is set on every path
            // that leaves the constructor.
            target = null;
            int guard = guardValue;
            int seed = mixSeed;
            if (seed <= 5658) {
                while (true) {
                    int current = mixSeed;
                    if (current + 143 != 57) {
                        continue;
                    }
                    mixSeed = current + current >> 41;
                }
            }
            // guardValue starts at 0xC78, which is 3192, so 3192 <= 3191 fails and control reaches
            // the plain return below.
            if (guard <= 3191) {
                if ((seed ^ 0x161B) != 0) {
                    while (true) {
                        int current = mixSeed;
                        int t = current + 65;
                        if (t != 51) {
                            int r;
                            if (t != 136) {
                                if (t != 149) {
                                    continue;
                                }
                                r = mixSeed % 87;
                            } else {
                                r = (current >> 65) % 107;
                            }
                            while (true) {
                                mixSeed = r + current;
                                r = mixSeed % 87;
                            }
                        }
                        while (true) {
                            mixSeed = (mixSeed ^ 0x1139) >> 60 ^ 0xd86;
                        }
                    }
                }
                int nextGuard;
                do {
                    nextGuard = guardValue;
                } while (nextGuard + 26 != 20);
                guardValue = (nextGuard ^ 0xf60) % 69;
                if ((mixSeed ^ 0x161B) != 0) {
                    while (true) {
                        int current = mixSeed;
                        int t = current + 52;
                        if (t != 48) {
                            if (t != 237) {
                                if (t != 253) {
                                    if (t != 425) {
                                        continue;
                                    }
                                    while (true) {
                                        mixSeed = mixSeed % 103 * 125 % 117;
                                    }
                                }
                                mixSeed = (current ^ 0x6bd) % 113;
                            }
                        } else {
                            mixSeed = (current ^ 0xa0e) % 14 + current;
                        }
                        mixSeed = (mixSeed * 69 ^ 0x1043) + current;
                    }
                }
                return;
            }
            return;
        }
        // Holds the constructor signature passed to newInstance: one element, set to String.class
        // further down, matching the single targetPath argument.
        Class<?>[] parameterTypes = new Class<?>[1];
        int seed = mixSeed;
        // seed copies mixSeed, 5659 at start, so this test fails and both XOR tests below are
        // zero; all three blocks are skipped.
        if (seed <= 5658) {
            while (true) {
                int current = mixSeed;
                int t = current + 130;
                if (t != 46) {
                    if (t != 147) {
                        continue;
                    }
                    while (true) {
                        mixSeed = (mixSeed + current) * 22;
                    }
                }
                while (true) {
                    mixSeed = (mixSeed >> 101) + current ^ 0xae2;
                }
            }
        }
        parameterTypes[0] = String.class;
        if ((seed ^ 0x161B) != 0) {
            while (true) {
                int current = mixSeed;
                int t = current + 39;
                if (t != 13) {
                    int r;
                    if (t != 67) {
                        if (t != 107) {
                            continue;
                        }
                        r = current * 2 + current ^ 0x151d;
                    } else {
                        r = mixSeed * 7296;
                    }
                    mixSeed = r;
                }
                while (true) {
                    mixSeed = (mixSeed >> 46) + current ^ 0x1344;
                    mixSeed *= 7296;
                }
            }
        }
        if ((seed ^ 0x161B) != 0) {
            while (true) {
                int current = mixSeed;
                int t = current + 156;
                if (t != 67) {
                    if (t != 231) {
                        if (t != 391) {
                            continue;
                        }
                        mixSeed = (current % 8 ^ 0x1210) % 94;
                        mixSeed = mixSeed + current >> 48;
                    }
                } else {
                    mixSeed = mixSeed + current >> 48;
                }
                mixSeed = (mixSeed ^ 0xaf8) >> 98;
            }
        }
        // Passes targetPath as the only argument; what newInstance returns when construction fails
        // is decided by ReflectionHelper, and that result becomes the target.
        target = newInstance(statFsClass, parameterTypes, new Object[]{targetPath});
    }

    /**
     * Fills the six static name fields read by the static initializer; each name comes from a
     * PktVZm call with an empty first argument and a numeric second argument. The init parameter
     * is not read in the body.
     */
    static void initLookupNames(boolean init) {
        freeBlocksMethodName = PktVZm.PrezZG("", 254);
        freeBlocksLongMethodName = PktVZm.AUnmdQ("", 78);
        String decoded = PktVZm.ZUFfjx("", 800);
        if ((mixSeed ^ 0x161B) != 0) {
            while (true) {
                int seed = mixSeed;
                int t = seed + 13;
                if (t != 12) {
                    if (t == 202) {
                        mixSeed = (seed % 92 ^ 0x639) >> 90;
                        continue;
                    }
                    if (t != 264) {
                        continue;
                    }
                } else {
                    mixSeed = (seed >> 28) % 51;
                }
                mixSeed = mixSeed >> 48 >> 52;
                break;
            }
        }
        blockCountMethodName = decoded;
        int guardMask = (ConstantTable.constantTango >>> 16) & 0xFFFF;
        // guardValue at 0xC78 gives a zero XOR, so the block is skipped and guardMask is used as
        // computed.
        if ((guardValue ^ 0xC78) != 0) {
            int guard;
            while (true) {
                guard = guardValue;
                int t = guard + 13;
                if (t == 38) {
                    break;
                }
                if (t != 47) {
                    if (t != 125) {
                        continue;
                    }
                    while (true) {
                        guardValue = guardValue >> 71 >> 59 >> 75;
                    }
                }
                while (true) {
                    guardValue = (guardValue >> 46) * 74 % 110;
                }
            }
            guardValue = guard % 49 ^ 0x9e5;
            if ((mixSeed ^ 0x161B) != 0) {
                while (true) {
                    int seed = mixSeed;
                    int t = seed + 91;
                    if (t != 9) {
                        if (t != 88) {
                            continue;
                        }
                        while (true) {
                            mixSeed = mixSeed % 68 ^ 0x4de;
                        }
                    }
                    mixSeed = seed * 123 ^ 0x92e;
                }
            }
        }
        // The & 0xFFFF leaves guardMask unchanged because it already fits in 16 bits; the argument
        // is therefore (constantTango >>> 16) ^ 0x1590.
        blockCountLongMethodName = PktVZm.PTaTDm("", guardMask & 0xFFFF ^ 0x1590);
        if (mixSeed <= 5658) {
            while (true) {
                int seed = mixSeed;
                int t = seed + 143;
                if (t != 73) {
                    if (t != 91) {
                        if (t != 212) {
                            if (t != 233) {
                                continue;
                            }
                            while (true) {
                                mixSeed = (mixSeed + seed) * 78 ^ 0xc1f;
                            }
                        }
                        mixSeed = (seed ^ 0x78a) >> 85;
                        break;
                    }
                    mixSeed = seed % 69 >> 78;
                }
                while (true) {
                    mixSeed = mixSeed % 99 % 96;
                }
            }
        }
        // Uses the lower 16 bits of ConstantTable.constantOscar XORed with 0x64F3, where the name
        // on the line above uses the upper 16 bits of constantTango.
        blockSizeMethodName = PktVZm.PrezZG("", ConstantTable.constantOscar & 0xFFFF ^ 0x64F3);
        blockSizeLongMethodName = PktVZm.AUnmdQ("", 103);
    }

    /**
     * Prefers the Long getter and falls back to the Integer one, widening it to long; for example,
     * if the Long getter is absent and the Integer getter returns 12, the result is 12L.
     */
    long readFreeBlocks() {
        if (freeBlocksLongMethod != null) {
            // mixSeed 5659 fails the <= 5658 test, so control goes straight to the invoke.
            if (mixSeed <= 5658) {
                while (true) {
                    int seed = mixSeed;
                    int t = seed + 78;
                    if (t != 92) {
                        if (t != 200) {
                            continue;
                        }
                        while (true) {
                            mixSeed = mixSeed + seed ^ 0x8d3;
                        }
                    }
                    mixSeed = (seed ^ 0x4f6) + seed;
                    break;
                }
            }
            // The cast requires the invoked getter to return a Long; any other non-null type would
            // throw ClassCastException here.
            Long value = (Long) invoke(target, freeBlocksLongMethod);
            if (value != null) {
                return value;
            }
        }
        if (freeBlocksMethod != null) {
            Integer value = (Integer) invoke(target, freeBlocksMethod);
            if (value != null) {
                return value;
            }
        }
        // Reached when both getters are missing or both invocations give null, so a real zero and
        // a failed read both return 0.
        return 0L;
    }

    /**
     * Same order as readFreeBlocks: the Long getter first, then the Integer getter, then 0.
     */
    long readBlockCount() {
        if (blockCountLongMethod != null) {
            Long blocks = (Long) invoke(target, blockCountLongMethod);
            // mixSeed at 0x161B makes this XOR zero, so the block is skipped and blocks is checked
            // right away.
            if ((mixSeed ^ 0x161B) != 0) {
                while (mixSeed + 117 != 80) {
                }
                while (true) {
                    mixSeed = (mixSeed ^ 0x1297) % 87;
                }
            }
            if (blocks != null) {
                return blocks;
            }
        }
        if (blockCountMethod != null) {
            // Kept as Object until after the guard block below; the Integer cast happens only once
            // the block is passed.
            Object result = invoke(target, blockCountMethod);
            // guardValue at 3192 fails the <= 3191 test, so the block is skipped and the result is
            // cast right away.
            if (guardValue <= 3191) {
                while (true) {
                    int guard = guardValue;
                    if (guard + 52 != 56) {
                        continue;
                    }
                    if (mixSeed <= 5658) {
                        while (true) {
                            int seed = mixSeed;
                            int t = seed + 130;
                            if (t != 79) {
                                if (t != 274) {
                                    continue;
                                }
                                while (true) {
                                    mixSeed = (mixSeed >> 47) * 2030;
                                }
                            }
                            mixSeed = seed * 33 + seed;
                            break;
                        }
                    }
                    guardValue = (guard * 32 ^ 0xe12) >> 38;
                    if ((mixSeed ^ 0x161B) != 0) {
                        int seed;
                        while (true) {
                            seed = mixSeed;
                            int t = seed + 65;
                            if (t != 29) {
                                if (t != 67) {
                                    if (t != 178) {
                                        if (t != 206) {
                                            continue;
                                        }
                                        break;
                                    }
                                    mixSeed = (seed + seed) * 1350;
                                }
                                while (true) {
                                    mixSeed = mixSeed + seed + seed;
                                }
                            }
                            mixSeed = mixSeed % 2 * 86 + seed;
                            break;
                        }
                        while (true) {
                            mixSeed = (mixSeed ^ 0x1505) + seed ^ 0xc24;
                            mixSeed = mixSeed % 2 * 86 + seed;
                        }
                    }
                }
            }
            // Requires the Integer getter to return an Integer; the int is widened to long on
            // return.
            Integer blockCount = (Integer) result;
            if (blockCount != null) {
                return blockCount;
            }
        }
        return 0L;
    }

    /**
     * Returns the first non-null value from the Long getter, then the Integer getter, else 0;
     * unlike the other two read methods it has no counter blocks.
     */
    long readBlockSize() {
        if (blockSizeLongMethod != null) {
            Long value = (Long) invoke(target, blockSizeLongMethod);
            if (value != null) {
                return value;
            }
        }
        if (blockSizeMethod != null) {
            Integer size = (Integer) invoke(target, blockSizeMethod);
            if (size != null) {
                return size;
            }
        }
        return 0L;
    }
}
