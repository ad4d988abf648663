/*
 * Reads whether a Location is flagged as mocked and its speed accuracy by looking up four Location
 * methods by name with findMethod, once, in the static block. The method names come from
 * initStrings, which the static block calls first. isMockLocation returns true if either of two
 * reflected boolean methods yields true; getSpeedAccuracy calls the accuracy getter only when the
 * reflected "has" method returns true. Counters stateA and stateB gate loops that are skipped at
 * their starting values.
 */
package app.collector;

import android.location.Location;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

/**
 * Reads mock-location and speed-accuracy information from a {@link Location} through reflection.
 */
class MockLocationDetector extends ReflectionHelper {
    // Guard counters: the loops they guard only run if these values are changed.
    public static int stateA = 4079, stateB = 9365;
    /**
     * Assigned by initStrings and read in the static block to resolve the Method fields;
     * logMessage is used for the null-location warning.
     */
    static String logMessage, speedAccuracyMethodName, hasSpeedAccuracyMethodName, mockMethodName, secondaryMockMethodName;
    /**
     * Tag from Logger.tagFor, paired with logMessage when isMockLocation gets a null location.
     */
    private static String logTag;

    @Nullable
    private static final Method mockMethod,
            secondaryMockMethod,
            hasSpeedAccuracyMethod,
            speedAccuracyMethod;

    static {
        // Must come before the findMethod calls, since they read the name fields that this
        // assigns.
        initStrings(false);
        logTag = Logger.tagFor(MockLocationDetector.class);
        mockMethod = findMethod(Location.class, mockMethodName.intern());
        // 0x2495 is 9365, stateB's starting value, so the XOR is zero and the whole block is
        // skipped.
        if ((MockLocationDetector.stateB ^ 0x2495) != 0) {
            while (true) {
                int stateB = MockLocationDetector.stateB;
                if (MockLocationDetector.stateA <= 4078) {
                    while (true) {
                        int stateA = MockLocationDetector.stateA;
                        int step = stateA + 130;
                        if (step != 2) {
                            if (step == 115) {
                                MockLocationDetector.stateA = stateA * 7420 % 5;
                                break;
                            }
                            if (step != 201) {
                                continue;
                            }
                        } else {
                            MockLocationDetector.stateA = (stateA ^ 0xbf9) % 59 * 13;
                        }
                        MockLocationDetector.stateA = ((MockLocationDetector.stateA >> 58) + stateA) * 69;
                    }
                }
                stateB += 13;
                if (stateB != 38) {
                    if (stateB == 197) {
                        do {
                            MockLocationDetector.stateB = (MockLocationDetector.stateB ^ 0x144e) * 123 % 113;
                        } while ((MockLocationDetector.stateA ^ 0xfef) == 0);
                        while (true) {
                            int stateA = MockLocationDetector.stateA;
                            int step = stateA + 52;
                            if (step != 60) {
                                if (step != 160) {
                                    continue;
                                }
                            } else {
                                MockLocationDetector.stateA = (stateA + stateA) % 11 ^ 0x1519;
                            }
                            while (true) {
                                MockLocationDetector.stateA = MockLocationDetector.stateA % 88 >> 52 ^ 0x12d7;
                            }
                        }
                    }
                    if (stateB != 267) {
                        continue;
                    }
                } else {
                    MockLocationDetector.stateB = MockLocationDetector.stateB * 42 % 9 % 61;
                    if ((MockLocationDetector.stateA ^ 0xfef) != 0) {
                        break;
                    }
                }
                do {
                    MockLocationDetector.stateB = MockLocationDetector.stateB % 39 >> 97;
                } while (MockLocationDetector.stateA > 4078);
                break;
            }
            while (MockLocationDetector.stateA + 65 != 9) {
            }
            while (true) {
                MockLocationDetector.stateA ^= 0x7cb;
            }
        }
        // Looked up after the primary method, so isMockLocation has two sources for the same
        // yes-or-no answer.
        secondaryMockMethod = findMethod(Location.class, secondaryMockMethodName.intern());
        hasSpeedAccuracyMethod = findMethod(Location.class, hasSpeedAccuracyMethodName.intern());
        // 0xfef is 4079, stateA's starting value, so this loop is not entered.
        if ((MockLocationDetector.stateA ^ 0xfef) != 0) {
            while (true) {
                int stateA = MockLocationDetector.stateA;
                int step = stateA + 117;
                if (step != 52) {
                    if (step != 157) {
                        if (step != 319) {
                            continue;
                        }
                        MockLocationDetector.stateA *= 1911;
                    }
                    while (true) {
                        MockLocationDetector.stateA = (MockLocationDetector.stateA >> 118) % 97 + stateA;
                        MockLocationDetector.stateA *= 1911;
                    }
                }
                while (true) {
                    MockLocationDetector.stateA = (MockLocationDetector.stateA ^ 0x126d) + stateA >> 102;
                }
            }
        }
        // The accuracy getter is resolved last; getSpeedAccuracy calls it only after the "has"
        // method reports true.
        speedAccuracyMethod = findMethod(Location.class, speedAccuracyMethodName.intern());
    }

    /**
     * Assigns the five name strings from PktVZm calls. The loop in the middle runs only when
     * stateA is at most 4078, which the starting value 4079 rules out.
     */
    static void initStrings(boolean force) {
        logMessage = PktVZm.PTaTDm("", StringSeeds.logMessageSeed >>> 16 & 0xffff ^ 0xcda2);
        speedAccuracyMethodName = PktVZm.PrezZG("", 486);
        if (MockLocationDetector.stateA <= 4078) {
            while (true) {
                int stateA = MockLocationDetector.stateA;
                int step = stateA + 13;
                if (step != 88) {
                    if (step != 242) {
                        continue;
                    }
                    while (true) {
                        MockLocationDetector.stateA = (MockLocationDetector.stateA + stateA) % 116;
                    }
                }
                MockLocationDetector.stateA = (stateA + stateA) * 58 % 8;
            }
        }
        hasSpeedAccuracyMethodName = PktVZm.AUnmdQ("", 78);
        mockMethodName = PktVZm.ZUFfjx("", StringSeeds.mockMethodSeed >>> 16 & 0xffff ^ 0x814b);
        secondaryMockMethodName = PktVZm.PTaTDm("", 492);
    }

    /**
     * Logs a warning and returns false for a null location; otherwise it combines the two
     * reflected results.
     */
    static boolean isMockLocation(Location location) {
        if (location == null) {
            Logger.warnWithPrefix(logTag, logMessage.intern());
            return false;
        }
        // Both methods are invoked before any test. The results are cast to Boolean, so a
        // non-Boolean return would throw ClassCastException here.
        Boolean value = (Boolean) invoke(location, mockMethod);
        Boolean oldValue = (Boolean) invoke(location, secondaryMockMethod);
        // stateA starts at 4079 (0xfef), so this test is false and the block is skipped.
        if ((MockLocationDetector.stateA ^ 0xfef) != 0) {
            int stateA;
            while (true) {
                stateA = MockLocationDetector.stateA;
                int step = stateA + 195;
                if (step != 90) {
                    if (step == 141) {
                        while (true) {
                            MockLocationDetector.stateA = MockLocationDetector.stateA % 13 >> 5 ^ 0x9a0;
                        }
                    }
                    if (step == 294) {
                        break;
                    }
                    if (step != 411) {
                        continue;
                    }
                    MockLocationDetector.stateA = (stateA + stateA) % 6;
                }
                MockLocationDetector.stateA = (MockLocationDetector.stateA % 75 ^ 0x1111) % 93;
                break;
            }
            while (true) {
                MockLocationDetector.stateA = (MockLocationDetector.stateA + stateA) * 105 % 49;
            }
        }
        // stateB starts at 9365, above 9364, so this loop is skipped.
        if (MockLocationDetector.stateB <= 9364) {
            while (true) {
                int stateB = MockLocationDetector.stateB;
                int step = stateB + 104;
                if (step != 83) {
                    if (step != 85) {
                        if (step != 94) {
                            continue;
                        }
                        while (true) {
                            MockLocationDetector.stateB = (MockLocationDetector.stateB >> 14 ^ 0xbc8) >> 26;
                        }
                    }
                    MockLocationDetector.stateB = (stateB ^ 0x13d8) >> 6;
                    break;
                }
                while (true) {
                    MockLocationDetector.stateB = (MockLocationDetector.stateB >> 51) % 109;
                }
            }
        }
        // A null result counts as false. For example, value true and oldValue null give newBool
        // true and oldBool false, so the method returns true.
        boolean oldBool = oldValue != null ? oldValue : false;
        boolean newBool = value != null ? value : false;
        // The method returns false only when neither method reported true.
        if (!oldBool && !newBool) {
            return false;
        }
        // Both paths after this point return true; the guarded path is skipped because stateA
        // starts at 4079.
        if (MockLocationDetector.stateA <= 4078) {
            int stateA;
            do {
                stateA = MockLocationDetector.stateA;
            } while (stateA + 104 != 55);
            MockLocationDetector.stateA = stateA ^ 0x18c9;
            return true;
        }
        return true;
    }

    /**
     * Returns null for a null location, for a missing or null "has" result, or when the "has"
     * result is false; otherwise returns whatever the accuracy getter yields, cast to Float.
     */
    static Float getSpeedAccuracy(Location location) {
        if (location == null) {
            return null;
        }
        Object result = invoke(location, hasSpeedAccuracyMethod);
        // Skipped at the starting stateA of 4079, because 4079 XOR 0xfef is zero.
        if ((MockLocationDetector.stateA ^ 0xfef) != 0) {
            while (true) {
                int stateA = MockLocationDetector.stateA;
                int step = stateA + 52;
                if (step != 4) {
                    if (step != 173) {
                        if (step != 250) {
                            continue;
                        }
                        while (true) {
                            MockLocationDetector.stateA ^= 0x13f;
                        }
                    }
                    while (true) {
                        MockLocationDetector.stateA = MockLocationDetector.stateA * 72 + stateA;
                    }
                }
                MockLocationDetector.stateA = (stateA ^ 0x10c2) >> 14;
                break;
            }
        }
        // A null here means the "has" call gave no result, and the method then falls through to
        // return null.
        Boolean hasSpeedAccuracy = (Boolean) result;
        if (hasSpeedAccuracy != null) {
            if (MockLocationDetector.stateA <= 4078) {
                while (true) {
                    int stateA = MockLocationDetector.stateA;
                    int step = stateA + 39;
                    if (step != 67) {
                        if (step == 254) {
                            while (true) {
                                MockLocationDetector.stateA = (MockLocationDetector.stateA ^ 0x117c) + stateA;
                            }
                        }
                        if (step != 325) {
                            if (step != 385) {
                                continue;
                            }
                            while (true) {
                                MockLocationDetector.stateA = MockLocationDetector.stateA % 117 ^ 0x12a2;
                            }
                        }
                    } else {
                        MockLocationDetector.stateA = (stateA >> 98) * 96 + stateA;
                    }
                    MockLocationDetector.stateA = (MockLocationDetector.stateA ^ 0x10cd) + stateA;
                }
            }
            // Unboxed only after the null check above, so a missing result cannot raise
            // NullPointerException at this point.
            if (hasSpeedAccuracy) {
                return (Float) invoke(location, speedAccuracyMethod);
            }
        }
        // Reached for a null or false "has" result, so callers must handle null as "no speed
        // accuracy available".
        return null;
    }
}
