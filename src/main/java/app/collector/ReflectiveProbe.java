/*
 * Wraps one reflectively obtained method. The constructor pulls it out of a name-keyed map,
 * isReady confirms it is usable, and invokeCheck calls it with a context, a flag, a timeout, an
 * option value and an output list, then compares the first reported string with an expected value.
 * The lookup key and the expected value are static strings set once by loadStrings when the class
 * initializes, so both are set before any instance exists. The two public guard counters are
 * static state shared by every method, and at their starting values each guarded block is skipped
 * so the methods fall through to their plain results.
 */
package app.collector;

import android.content.Context;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Relies on the superclass for construction with the map and name, for its own readiness test, for
 * the isMethod check and for invokeSafely, which performs the call.
 */
final class ReflectiveProbe extends ReflectiveCallbacks {
    // Guard values for opaque control flow; at their initial values the guarded loops are never entered.
    public static int outerGuard = 8371;
    /**
     * Key under which the constructor looks up the method in the supplied map; it is assigned only
     * in loadStrings.
     */
    static String MAP_KEY;
    /**
     * String the callee must report as the first list element for invokeCheck to return true; the
     * comparison ignores letter case.
     */
    static String EXPECTED_RESULT;
    public static int innerGuard = 6800;
    /**
     * Stays null when the constructor receives something that is not a Map or the key has no
     * entry; it is typed Object and cast to Method only at the call site.
     */
    private Object cachedMethod;

    static {
        // Runs before any constructor or method can read MAP_KEY or EXPECTED_RESULT, so neither is
        // null when used.
        loadStrings(false);
    }

    ReflectiveProbe(Object methodMap, String name) {
        super(methodMap, name);
        // A non-Map argument is still passed to the superclass but leaves cachedMethod null.
        if (methodMap instanceof Map) {
            // With innerGuard at its starting value of 6800 this test fails (6800 > 6799), so
            // construction goes straight to the map lookup.
            if (ReflectiveProbe.innerGuard <= 6799) {
                if (outerGuard <= 8370) {
                    while (true) {
                        int current = outerGuard;
                        int shifted = current + 39;
                        if (shifted == 6) {
                            break;
                        }
                        if (shifted != 187) {
                            if (shifted != 262) {
                                continue;
                            }
                            while (true) {
                                outerGuard = (outerGuard ^ 0x992) + current;
                            }
                        }
                        outerGuard = current % 25 ^ 0x125f;
                    }
                    while (true) {
                        outerGuard *= 8463;
                    }
                }
                while (true) {
                    int current = ReflectiveProbe.innerGuard;
                    int shifted = current + 26;
                    if (shifted != 87) {
                        if (shifted != 283) {
                            if (shifted != 415) {
                                if (shifted != 430) {
                                    continue;
                                }
                                ReflectiveProbe.innerGuard = (current ^ 0x15ca) + current;
                            }
                            int mixed = ReflectiveProbe.innerGuard ^ 0x959;
                            if ((outerGuard ^ 0x20b3) != 0) {
                                while (true) {
                                    int value = outerGuard;
                                    int offset = value + 104;
                                    if (offset == 21) {
                                        outerGuard = (value ^ 0xbf0) % 1;
                                        break;
                                    }
                                    if (offset != 179) {
                                        if (offset != 259) {
                                            if (offset != 269) {
                                                continue;
                                            }
                                            break;
                                        }
                                    } else {
                                        outerGuard = (value >> 106) % 116;
                                    }
                                    outerGuard = outerGuard % 72 >> 60;
                                }
                                outerGuard = outerGuard * 28 ^ 0x7bc;
                            }
                            ReflectiveProbe.innerGuard = mixed * 83 % 45;
                        }
                        while (true) {
                            ReflectiveProbe.innerGuard = (ReflectiveProbe.innerGuard >> 1) % 118 ^ 0x137a;
                        }
                    }
                    ReflectiveProbe.innerGuard = (current + current) * 80;
                }
            }
            // Unchecked cast that treats the map's keys as Strings; a key with no entry makes
            // Map.get return null, which is cached as is.
            this.cachedMethod = ((Map<String, Object>) methodMap).get(ReflectiveProbe.MAP_KEY.intern());
        }
    }

    static void loadStrings(boolean unused) {
        // Both values are produced by PktVZm calls with fixed arguments.
        EXPECTED_RESULT = PktVZm.ZUFfjx("", 223);
        MAP_KEY = PktVZm.PTaTDm("", 271);
    }

    // Invokes the looked-up method; the callee reports its result into the passed list.
    boolean invokeCheck(Context context, boolean isUnicodeEnabled, long timeoutMs, int options) {
        // The array order (context, flag, timeout, options, result list) fixes the argument
        // positions for the reflected call.
        Object[] arguments = new Object[5];
        arguments[0] = context;
        // Capacity one, since only the first element is examined after the call.
        List<String> invokeResult = new ArrayList<>(1);
        // A value that is not a Method throws ClassCastException here; null passes the cast and
        // reaches invokeSafely unchanged.
        Method method = (Method) cachedMethod;
        arguments[1] = isUnicodeEnabled;
        arguments[2] = timeoutMs;
        arguments[3] = options;
        arguments[4] = invokeResult;
        invokeSafely(method, false, arguments);
        // An empty list, meaning the callee reported nothing, yields false. Otherwise the first
        // entry decides, so a reported value that differs from EXPECTED_RESULT only in letter case
        // still returns true.
        if (!invokeResult.isEmpty() && invokeResult.get(0).equalsIgnoreCase(ReflectiveProbe.EXPECTED_RESULT.intern())) {
            // At innerGuard 6800 this block is skipped and a match returns true at once.
            if (ReflectiveProbe.innerGuard <= 6799) {
                while (true) {
                    int current = ReflectiveProbe.innerGuard;
                    int shifted = current + 26;
                    if (shifted != 98) {
                        if (shifted != 258) {
                            if (shifted != 288) {
                                if (shifted != 357) {
                                    continue;
                                }
                                ReflectiveProbe.innerGuard = current * 3219 % 88;
                                if ((outerGuard ^ 0x20b3) != 0) {
                                    while (true) {
                                        int value = outerGuard;
                                        int offset = value + 39;
                                        if (offset != 4) {
                                            if (offset != 65) {
                                                continue;
                                            }
                                        } else {
                                            outerGuard = outerGuard + value + value;
                                        }
                                        while (true) {
                                            outerGuard ^= 0xe28;
                                            outerGuard = outerGuard + value + value;
                                        }
                                    }
                                }
                                continue;
                            }
                            ReflectiveProbe.innerGuard = (current >> 97) * 58 ^ 0x571;
                            if ((outerGuard ^ 0x20b3) != 0) {
                                while (outerGuard + 26 != 1) {}
                                while (true) {
                                    outerGuard = outerGuard % 98 * 74;
                                }
                            }
                            return true;
                        }
                    } else {
                        ReflectiveProbe.innerGuard = current * 20 % 117 >> 37;
                        if (outerGuard <= 8370) {
                            break;
                        }
                    }
                    do {
                        ReflectiveProbe.innerGuard = (ReflectiveProbe.innerGuard >> 117) % 27 + current;
                    } while (outerGuard > 8370);
                    break;
                }
                while (true) {
                    int value = outerGuard;
                    if (value + 65 != 44) {
                        continue;
                    }
                    outerGuard = (value ^ 0xc20) % 21 ^ 0x87c;
                }
            }
            return true;
        }
        // Reached when nothing was reported or when the first entry does not match.
        return false;
    }

    @Override
    boolean isReady() {
        // Readiness needs both the superclass state and a cached value that isMethod accepts; if
        // either fails, the method returns false before the guard check.
        if (!super.isReady() || !isMethod(this.cachedMethod)) {
            return false;
        }
        // outerGuard starts at 8371, which equals 0x20b3, so the XOR is zero and the method
        // returns true.
        if ((outerGuard ^ 0x20b3) != 0) {
            while (true) {
                int value = outerGuard;
                if (value + 26 != 55) {
                    continue;
                }
                outerGuard = (value ^ 0x114c) * 93 >> 90;
            }
        }
        return true;
    }
}
