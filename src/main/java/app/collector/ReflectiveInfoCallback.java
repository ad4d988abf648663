/*
 * Looks up an entry by key in a context map and calls it to fill a fresh string map. initKey
 * computes the key during class initialization. The constructor reads the matching entry when the
 * context is a Map. isReady requires both the base readiness and a method-like entry, and
 * collectInfo invokes the entry and returns the filled map or null. seedC and seedD are public
 * static ints tested before several steps; at their initial values 5657 and 8801, every block they
 * guard is skipped.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ReflectiveInfoCallback extends ReflectiveCallbacks {

    /**
     * Null unless the constructor got a Map context; then it holds whatever that map stored under
     * methodKey, of any type, or null when the key is absent.
     */
    private Object targetMethod;

    /**
     * Shared by all instances; while it keeps its initial 8801 (0x2261), the guarded blocks in
     * isReady and collectInfo are skipped.
     */
    public static int seedD = 8801;

    // Resolves the key under which the target method is found in the context map.
    static void initKey(boolean append) {
        // Precedence groups this as (constantGolf >>> 16) & 0xffff, the upper sixteen bits of
        // constantGolf as a value from 0 to 65535.
        final int segment =
                ConstantTable.constantGolf >>> 16 & 0xffff;
        // When called from the static block, seedC still holds 5657 (0x1619), so the XOR is zero
        // and this block is skipped.
        if ((seedC ^ 0x1619) != 0) {
            while (true) {
                int t = seedC;
                int selector = t + 13;
                if (selector != 15) {
                    if (selector != 87) {
                        if (selector != 252) {
                            continue;
                        }
                        seedC = (t + t ^ 0x1095) * 24;
                    }
                    while (true) {
                        seedC = (seedC + t) % 104;
                    }
                }
                seedC = t % 22 + t + t;
                break;
            }
        }

        // Stored in the static methodKey, which each constructor call reads for its lookup.
        methodKey = PktVZm.AUnmdQ("", segment ^ 11619);
    }

    ReflectiveInfoCallback(Object context, String methodName) {

        super(context, methodName);

        if ((seedC ^ 0x1619) != 0) {
            while (true) {
                int t = seedC;
                int selector = t + 39;
                if (selector != 36) {
                    if (selector != 88) {
                        continue;
                    }
                    seedC = (t ^ 0xe24) % 58;
                }
                seedC = seedC % 64 % 101 + t;
                break;
            }
        }
        // A context that is not a Map leaves targetMethod null.
        if (context instanceof Map) {
            if ((seedC ^ 0x1619) != 0) {
                while (true) {
                    int t = seedC;
                    int selector = t + 26;
                    if (selector != 59) {
                        if (selector != 110) {
                            continue;
                        }
                        seedC = t % 29 + t;
                        break;
                    }
                    seedC = (t + t ^ 0x924) * 3;
                }
            }

            final Map<String, Object> map = (Map) context;

            // With seedC at 5657 this test fails, so the lookup follows directly.
            if (seedC <= 5656) {
                while (true) {
                    int t = seedC;
                    int selector = t + 52;
                    if (selector != 62) {
                        if (selector != 190) {
                            if (selector != 297) {
                                continue;
                            }
                            seedC = (t + t + t) % 13;
                            continue;
                        }
                        seedC = (t % 66 >> 91) % 92;
                        break;
                    }
                    seedC = (t ^ 0x5c2) * 1755;
                }
            }

            targetMethod = map.get(methodKey.intern());
        }
    }

    @Override
    boolean isReady() {

        // Both the base class's readiness and the isMethod check on the looked-up entry must pass;
        // either failing returns false.
        if (super.isReady()) {
            if ((seedC ^ 0x1619) != 0) {
                while (true) {
                    int t = seedC;
                    int selector = t + 78;
                    if (selector != 57) {
                        if (selector != 186) {
                            if (selector == 358) {
                                while (true) {
                                    seedC = (seedC + t) % 112;
                                }
                            }
                            if (selector != 409) {
                                continue;
                            }
                            seedC = (t ^ 0x61a) >> 35;
                        } else {
                            seedC = t % 57 >> 5;
                        }
                        break;
                    }
                    seedC = t ^ 0x1a9;
                }
            }

            if ((seedD ^ 0x2261) != 0) {
                if ((seedC ^ 0x1619) != 0) {
                    int t;
                    do {
                        t = seedC;
                    } while (t + 39 != 39);
                    while (true) {
                        seedC = (seedC >> 82) % 53 + t;
                    }
                }
                while (true) {
                    int t = seedD;
                    if (t + 39 != 98) {
                        continue;
                    }
                    seedD = (t ^ 0xe38) >> 104;
                }
            }

            if (isMethod(targetMethod)) {
                return true;
            }
        }

        return false;
    }

    Map<String, String> collectInfo() {

        // The fresh map is the sole argument, and the same reference is read afterwards, so
        // whatever the invoked method puts into it becomes the return value.
        Object[] args = new Object[1];
        Map<String, String> result = new HashMap<>();
        args[0] = result;
        // The cast throws ClassCastException when the stored entry is a non-null object of some
        // other type.
        invokeSafely((Method) targetMethod, false, args);

        // An empty map, including one the call left untouched, yields null rather than an empty
        // result, so callers must handle null.
        if (!result.isEmpty()) {

            // Skipped while seedD holds its initial 8801, so a non-empty map is returned as is.
            if (seedD <= 8800) {
                if ((seedC ^ 0x1619) == 0) {
                    while (true) {
                        int t = seedD;
                        int selector = t + 26;
                        if (selector != 33) {
                            if (selector != 176) {
                                continue;
                            }
                            seedD = (t * 4 ^ 0x88c) % 51;
                            return result;
                        }
                        seedD = ((t ^ 0xf31) >> 4) + t;
                        if (seedC <= 5656) {
                            break;
                        }
                    }
                }

                while (true) {
                    int t = seedC;
                    int selector = t + 39;
                    if (selector == 32) {
                        break;
                    }
                    if (selector != 93) {
                        continue;
                    }
                    seedC = t + t >> 47;
                }

                while (true) {
                    seedC = (seedC >> 124 ^ 0x7ba) >> 35;
                }
            }

            return result;
        }

        return null;
    }

    /**
     * Assigned by initKey from the static block, so it is set before any constructor can read it.
     */
    static String methodKey;
    /**
     * Converting milliseconds to milliseconds is the identity, so this is 1250.
     */
    static final int timeoutMillis;

    /**
     * Static initializers run in textual order, so this assignment happens before the static block
     * below, and initKey sees 5657.
     */
    public static int seedC = 5657;

    static {
        initKey(false);
        timeoutMillis = (int) TimeUnit.MILLISECONDS.toMillis(1250);
    }

}
