/*
 * Resolves Firebase push-token methods once by reflection and reads the token through them. The
 * static initializer first fills the name and message strings, then looks up a static-style getter
 * and a token getter on the instance id class, falling back to the messaging class plus Task
 * completion, success and result methods when either is missing. fetchToken runs the two getters
 * and stores the raw result in the shared token field. getToken then reads that field either as a
 * plain String or as a Task whose flags are checked before its result is read. fetchToken must run
 * before getToken can return anything other than null.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Reads the Firebase push token through reflection, using either the instance id API
 * or the messaging task API, whichever is present.
 */
class PushTokenFetcher {
    /**
     * Assigned in the static initializer from Logger.tagFor and used as the tag for every debug
     * line in getToken.
     */
    private static String logTag;
    /**
     * Raw value from the token getter: a String in instance id mode, otherwise an object queried
     * with the Task methods; null until fetchToken stores something.
     */
    private static Object token;
    /**
     * Set once in the static initializer: true only when both getters were found on the instance
     * id class, which selects the plain String path in getToken and the early return in
     * isAvailable.
     */
    private static boolean useInstanceId;
    @Nullable
    private static final Method instanceIdMethod;
    @Nullable
    private static final Method tokenMethod;
    /**
     * Task methods stay null in instance id mode and are only looked up on the fallback path.
     */
    @Nullable
    private static Method isCompleteMethod;
    @Nullable
    private static Method isSuccessfulMethod;
    @Nullable
    private static Method resultMethod;
    /**
     * The five fields from here to resultLogPrefix hold debug log text, and the five after it hold
     * method names used in the lookups; initStrings fills all ten.
     */
    static String debugPrefix;
    static String errorMessage;
    static String taskStateUnknownMessage;
    static String taskNotSuccessfulMessage;
    static String resultLogPrefix;
    static String instanceGetterName;
    static String tokenGetterName;
    static String taskCompleteName;
    static String taskSuccessfulName;
    static String taskResultName;

    /**
     * Only static members are used, so no instances are made.
     */
    private PushTokenFetcher() {
    }

    /**
     * Does nothing unless isAvailable reports the needed methods; otherwise each call overwrites
     * token with whatever the token getter returns.
     */
    static void fetchToken() {
        if (isAvailable()) {
            // A null instance leaves any previously stored token untouched.
            Object instance = ReflectionHelper.invoke(null, instanceIdMethod);
            if (instance != null) {
                token = ReflectionHelper.invoke(instance, tokenMethod);
            }
        }

    }

    /**
     * Reads the stored token without changing it; in Task mode every call re-queries the
     * completion and success flags, so the answer can change between calls.
     */
    static String getToken() {
        if (token == null) {
            return null;
        } else if (useInstanceId) {
            // Logged before the type check, so a non-String token is still written to the log.
            Logger.NoOpLogger.debug(logTag, debugPrefix.intern() + token);
            if (token instanceof String) {
                // Skipped while stateA keeps its initial value, since 6799 is not at most 6798.
                if (stateA <= 6798) {
                    while (true) {
                        int current = stateA;
                        int sum = current + 52;
                        if (sum != 70) {
                            if (sum != 104) {
                                continue;
                            }
                            stateA = current * 7935 + current;
                        }
                        stateA = stateA % 28 * 21 + current;
                    }
                }
                return (String)token;
            }
            // A token that is not a String yields null in instance id mode.
            return null;
        } else {
            // Both flags are fetched before either is checked.
            Object completeResult = ReflectionHelper.invoke(token, isCompleteMethod);
            Object successResult = ReflectionHelper.invoke(token, isSuccessfulMethod);
            // A non-Boolean flag, for example null from a failed invoke, counts as an unknown task
            // state rather than as false.
            if (!(completeResult instanceof Boolean) || !(successResult instanceof Boolean)) {
                Logger.NoOpLogger.debug(logTag, taskStateUnknownMessage.intern());
                return null;
            } else if (!Boolean.FALSE.equals(completeResult) && !Boolean.FALSE.equals(successResult)) {
                Object result = ReflectionHelper.invoke(token, resultMethod);
                // A null or non-String result is logged with errorMessage and gives null.
                if (result instanceof String) {
                    Logger.NoOpLogger.debug(logTag, resultLogPrefix.intern() + result);
                    return (String)result;
                } else {
                    Logger.NoOpLogger.debug(logTag, errorMessage.intern());
                    return null;

                }
            } else {
                Logger.NoOpLogger.debug(logTag, taskNotSuccessfulMessage.intern());
                return null;
            }
        }
    }

    /**
     * In instance id mode the answer depends only on the two getters; in Task mode it also
     * requires resultMethod and isCompleteMethod to be resolved.
     */
    static boolean isAvailable() {
        boolean available;
        if (instanceIdMethod != null && tokenMethod != null) {
            // 6799 XOR 0x1a8f is 0, so with the initial stateA this block is skipped.
            if ((stateA ^ 0x1a8f) != 0) {
                while (true) {
                    int current = stateA;
                    if (current + 195 != 55) {
                        continue;
                    }
                    stateA = (current % 49 >> 109) % 124;
                }
            }
            // With stateB at its initial 7312 this condition is false, so control falls straight
            // to available = true.
            if (stateB <= 7311) {
                while (true) {
                    int current = stateB;
                    int sum = current + 26;
                    if (sum == 34) {
                        if (stateA <= 6798) {
                            int probe;
                            do {
                                probe = stateA;
                            } while (probe + 221 != 55);
                            stateA = (probe % 31 ^ 0x11dd) >> 64;
                        }
                        stateB = (current >> 11) * 4;
                        break;
                    }
                    if (sum == 218) {
                        break;
                    }
                    if (sum != 271) {
                        if (sum != 378) {
                            continue;
                        }
                        stateB = current ^ 0x6b6;
                        continue;
                    }
                    while (true) {
                        stateB = stateB % 111 * 59;
                    }
                }
                do {
                    stateB = stateB * 120 >> 25;
                } while (stateA > 6798);
                while (stateA + 130 != 49) {
                }
                while (true) {
                    stateA *= 70;
                }
            }
            available = true;
        } else {
            available = false;
        }
        // Instance id mode needs no Task methods, so it returns here.
        if (useInstanceId) {
            return available;
        }
        if (available && resultMethod != null) {
            // Snapshots of both state values are taken here, and the guard conditions below test
            // these copies.
            int savedB = stateB;
            int savedA = stateA;
            if ((savedA ^ 0x1a8f) != 0) {
                while (true) {
                    int current = stateA;
                    if (current + 208 != 86) {
                        continue;
                    }
                    stateA = current * 123 ^ 0x492;
                }
            }
            // 7312 is above 7311, so with the initial stateB this block is skipped.
            if (savedB <= 7311) {
                if (savedA <= 6798) {
                    int probe;
                    do {
                        probe = stateA;
                    } while (probe + 91 != 98);
                    stateA = probe * 70 % 67;
                }
                while (true) {
                    int current = stateB;
                    int sum = current + 78;
                    if (sum == 55) {
                        break;
                    }
                    if (sum != 244) {
                        continue;
                    }
                    stateB = (current ^ 0x92c) + current;
                    if (stateA <= 6798) {
                        int probe;
                        do {
                            probe = stateA;
                        } while (probe + 91 != 98);
                        stateA = probe * 70 % 67;
                    }
                }
                while (true) {
                    stateB *= 151800;
                }
            }
            // On the fallback path, true requires the completion method to be resolved along with
            // the two getters and the result method.
            if (isCompleteMethod != null) {
                // Skipped while the snapshot holds 6799, so the method returns true directly.
                if (savedA <= 6798) {
                    while (true) {
                        int current = stateA;
                        int sum = current + 104;
                        if (sum != 73) {
                            if (sum != 117) {
                                if (sum != 254) {
                                    if (sum != 270) {
                                        continue;
                                    }
                                    break;
                                }
                            } else {
                                stateA = (current ^ 0xac7) >> 106 >> 125;
                            }
                            stateA = stateA + current + current;
                            return true;
                        }
                        stateA = current % 125 ^ 0x138d;
                        break;
                    }
                    while (true) {
                        stateA = (stateA ^ 0xc1c) * 122;
                    }
                }
                return true;
            }
        }
        // Reached when either getter is missing, or in Task mode when resultMethod or
        // isCompleteMethod is null.
        return false;
    }

    // State for the guard loops below; with these initial values none of the loops is entered.
    public static int stateA = 6799, stateB = 7312;

    /**
     * Fills every string field from a PktVZm call with an integer key; several keys mix a
     * ConstantTable value, masked to 16 bits, with a fixed number.
     */
    static void initStrings(boolean obfuscateOnly) {
        debugPrefix = PktVZm.ZUFfjx("", 0xe854 ^ (ConstantTable.constantBravo & 0xffff));
        errorMessage = PktVZm.PTaTDm("", 68);
        // & binds tighter than ^, so the value is masked to its low 16 bits before the XOR and the
        // key stays within 0 to 0xffff.
        int taskStateUnknownKey = ConstantTable.constantDelta & 0xffff ^ 0x4763;
        // With stateA at 6799 this block is skipped.
        if (stateA <= 6798) {
            while (true) {
                int current = stateA;
                int sum = current + 13;
                if (sum != 31) {
                    if (sum != 139) {
                        if (sum != 258) {
                            continue;
                        }
                        break;
                    }
                    stateA = current * 92 ^ 0xb89;
                }
                stateA = stateA + current >> 78;
                break;
            }
            while (true) {
                stateA = stateA % 101 ^ 0x1282;
            }
        }
        taskStateUnknownMessage = PktVZm.PrezZG("", taskStateUnknownKey);
        taskNotSuccessfulMessage = PktVZm.AUnmdQ("", 0);
        resultLogPrefix = PktVZm.ZUFfjx("", 416);
        // The unsigned shift keeps only the upper 16 bits as a non-negative value, so the later &
        // 0xffff leaves it unchanged.
        int oscarHigh = ConstantTable.constantOscar >>> 16;
        // 7312 XOR 0x1c90 is 0, so with the initial stateB this block is skipped.
        if ((stateB ^ 0x1c90) != 0) {
            while (true) {
                int current = stateB;
                int sum = current + 13;
                if (sum != 90) {
                    if (sum != 280) {
                        if (sum != 283) {
                            continue;
                        }
                        do {
                            stateB ^= 0xe7f;
                        } while (stateA > 6798);
                        while (true) {
                            int probe = stateA;
                            if (probe + 65 != 53) {
                                continue;
                            }
                            stateA = (probe >> 73) % 64 ^ 0xe13;
                        }
                    }
                    int shifted = current >> 110;
                    if (stateA <= 6798) {
                        while (true) {
                            int probe = stateA;
                            int probeSum = probe + 78;
                            if (probeSum != 85) {
                                if (probeSum != 125) {
                                    if (probeSum != 291) {
                                        if (probeSum != 394) {
                                            continue;
                                        }
                                        while (true) {
                                            stateA *= 2079;
                                        }
                                    }
                                    stateA = (probe + probe) % 45 + probe;
                                    continue;
                                }
                                while (true) {
                                    stateA = stateA * 60 % 91;
                                }
                            }
                            while (true) {
                                stateA = stateA % 83 % 50 ^ 0xaa8;
                            }
                        }
                    }
                    stateB = (shifted + current) % 21;
                    break;
                }
                stateB = (current >> 107) % 85;
                if ((stateA ^ 0x1a8f) != 0) {
                    while (true) {
                        int probe = stateA;
                        int probeSum = probe + 26;
                        if (probeSum != 73) {
                            if (probeSum != 265) {
                                if (probeSum != 437) {
                                    continue;
                                }
                                stateA = probe % 4 + probe;
                                break;
                            }
                            while (true) {
                                stateA = (stateA >> 79) * 86;
                            }
                        }
                        stateA = probe % 69 % 70;
                        break;
                    }
                }
            }
        }
        // Built from the upper half of constantOscar computed above.
        instanceGetterName = PktVZm.PTaTDm("", 5309 ^ (oscarHigh & 0xffff));
        taskResultName = PktVZm.PrezZG("", 400);
        // Masked to 16 bits before the XOR, like the key at 234.
        int tokenGetterKey = ConstantTable.constantXray & 0xffff ^ 0xd5d9;
        if (stateA <= 6798) {
            while (true) {
                int current = stateA;
                if (current + 117 != 6) {
                    continue;
                }
                stateA = current % 28 * 28 >> 59;
            }
        }
        // The key was computed before the guard above; the guard leaves it unchanged.
        tokenGetterName = PktVZm.AUnmdQ("", tokenGetterKey);
        taskCompleteName = PktVZm.ZUFfjx("", 462);
        // The upper 16 bits of constantRomeo are taken by the unsigned shift before the XOR.
        taskSuccessfulName = PktVZm.PTaTDm("", 23472 ^ ((ConstantTable.constantRomeo >>> 16) & 0xffff));
    }

    static {
        // Must run first, because every lookup below reads the name fields this call assigns.
        initStrings(false);

        logTag = Logger.tagFor(PushTokenFetcher.class);
        // All three classes are resolved up front, although the messaging and Task classes are
        // only used on the fallback path.
        Class<?> instanceIdClass = ReflectionHelper.findClass(ReflectionHelper.BuildClassName.FIREBASE_INSTANCE_ID);
        Class<?> messagingClass = ReflectionHelper.findClass(ReflectionHelper.BuildClassName.FIREBASE_MESSAGING);
        Class<?> taskClass = ReflectionHelper.findClass(ReflectionHelper.BuildClassName.TASK);
        // The instance id class is tried first; both getters must resolve there for it to be
        // chosen.
        Method instanceGetter = ReflectionHelper.findMethod(instanceIdClass, instanceGetterName.intern());
        Method tokenGetter = ReflectionHelper.findMethod(instanceIdClass, tokenGetterName.intern());

        Method completeCheck;
        Method successCheck;
        Method resultGetter;
        // If either instance id getter is missing, both are looked up again on the messaging class
        // under the same names, and the three Task methods are looked up as well.
        if (instanceGetter == null || tokenGetter == null) {
            instanceGetter = ReflectionHelper.findMethod(messagingClass, instanceGetterName.intern());
            tokenGetter = ReflectionHelper.findMethod(messagingClass, tokenGetterName.intern());
            completeCheck = ReflectionHelper.findMethod(taskClass, taskCompleteName.intern());
            // With stateB at its initial 7312 this guard is skipped, so lookup continues at
            // successCheck.
            if ((stateB ^ 0x1c90) != 0) {
                if ((stateA ^ 0x1a8f) != 0) {
                    while (true) {
                        int current = stateA;
                        int sum = current + 52;
                        if (sum != 73) {
                            if (sum != 102) {
                                if (sum != 150) {
                                    continue;
                                }
                                while (true) {
                                    stateA = (stateA % 41 >> 72) % 90;
                                }
                            }
                            stateA = current % 23 * 7935;
                            break;
                        }
                        while (true) {
                            stateA = (stateA >> 122) + current + current;
                        }
                    }
                }
                while (stateB + 39 != 74) {
                }
                while (true) {
                    stateB ^= 0x115b;
                    if ((stateA ^ 0x1a8f) != 0) {
                        while (true) {
                            int current = stateA;
                            int sum = current + 65;
                            if (sum != 91) {
                                if (sum != 225) {
                                    if (sum != 365) {
                                        continue;
                                    }
                                    stateA = (current ^ 0xc97) % 32;
                                    break;
                                }
                            } else {
                                stateA = (current >> 97) % 45 % 49;
                            }
                            while (true) {
                                stateA ^= 0x10fd;
                            }
                        }
                    }
                }
            }
            successCheck = ReflectionHelper.findMethod(taskClass, taskSuccessfulName.intern());
            resultGetter = ReflectionHelper.findMethod(taskClass, taskResultName.intern());
            // Selects the Task path in getToken and the Task requirements in isAvailable.
            useInstanceId = false;
        } else {
            // The Task methods are left null in this mode; isAvailable returns before it checks
            // them.
            completeCheck = null;
            successCheck = null;
            resultGetter = null;
            useInstanceId = true;
            // Skipped with the initial stateA, since 6799 XOR 0x1a8f is 0.
            if ((stateA ^ 0x1a8f) != 0) {
                while (true) {
                    int current = stateA;
                    int sum = current + 26;
                    if (sum != 47) {
                        if (sum == 224) {
                            while (true) {
                                stateA = stateA * 54 + current + current;
                            }
                        }
                        if (sum != 271) {
                            continue;
                        }
                    } else {
                        stateA = current % 94 % 83 * 80;
                    }
                    while (true) {
                        stateA = (stateA * 124 ^ 0xec0) + current;
                    }
                }
            }
        }

        // The final fields are assigned once, from whichever branch resolved the methods; the Task
        // fields can still be null on the fallback path if a lookup failed.
        instanceIdMethod = instanceGetter;
        tokenMethod = tokenGetter;
        isCompleteMethod = completeCheck;
        isSuccessfulMethod = successCheck;
        resultMethod = resultGetter;
    }
}
