/*
 * Wraps a map of reflective method handles and calls them with Activity, string and flag
 * arguments. The static initializer fills seven key strings through initKeys. The constructor then
 * reads one map value per key into seven fields, but only when the supplied object is a Map.
 * isReady confirms through isMethod that all seven fields hold methods, on top of the inherited
 * check. canInvoke and canInvokeFallback add the inherited isActive and isPaused checks. Each
 * invoke method casts one field to Method and hands it, with its arguments, to the inherited
 * invokeSafely.
 */
package app.collector;

import android.app.Activity;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Subclass of ReflectiveCallbacks whose readiness check adds the seven method fields to the
 * inherited one; the two static can-invoke helpers accept any ReflectiveCallbacks but can answer
 * true only for instances of this class.
 */
class ReflectiveMethods extends ReflectiveCallbacks {
    /**
     * Map keys for the seven method lookups; each is assigned in initKeys, which the static block
     * runs at class initialization, before any constructor reads them.
     */
    static String keyActivityAndNameMethod;
    static String keyNoArgsMethod;
    static String keyOptionalStringMethod;
    static String keyStringsAndActivityMethod;
    static String keyActivityMethod;
    // State words for the guarded branches below; with these initial values the guards never fire.
    public static int stateWordB = 2829;
    /**
     * stateWordA starts at 1298, which is 0x512, so both test forms used below, stateWordA <= 1297
     * and (stateWordA ^ 0x512) != 0, are false; likewise stateWordB's 2829 is 0xb0d, so stateWordB
     * <= 2828 and (stateWordB ^ 0xb0d) != 0 are false. Both fields are public and mutable, so this
     * holds only while nothing else writes them.
     */
    public static int stateWordA = 1298;
    static String keyFlagMethod;
    static String keyStringsMethod;

    static {
        // Runs once when the class is initialized, so every key is set before the constructor
        // calls intern on it.
        initKeys(false);
    }

    /**
     * Raw map values kept as Object; each is cast to Method only inside its invoke method, and
     * isReady runs each through isMethod.
     */
    private Object noArgsMethod;
    private Object activityAndNameMethod;
    private Object activityMethod;
    private Object flagMethod;
    private Object stringsAndActivityMethod;
    private Object optionalStringMethod;
    private Object stringsMethod;

    /**
     * Passes both arguments to the superclass, then, for a Map argument, copies the seven method
     * handles out by key. For any other object the seven fields stay null, and what isReady then
     * reports depends on the inherited isMethod.
     */
    ReflectiveMethods(Object obj, String element) {
        super(obj, element);
        if (obj instanceof Map) {
            // Raw Map, so get takes the String keys without generic checks; a key absent from the
            // map leaves that field null.
            Map map = (Map) obj;
            // intern is called on each key, so a null key would throw NullPointerException here;
            // interning returns the canonical String instance, which only changes the lookup if
            // the map compares keys by identity rather than by equals.
            this.noArgsMethod = map.get(keyNoArgsMethod.intern());
            this.activityAndNameMethod = map.get(keyActivityAndNameMethod.intern());
            this.activityMethod = map.get(keyActivityMethod.intern());
            this.flagMethod = map.get(keyFlagMethod.intern());
            this.stringsAndActivityMethod = map.get(keyStringsAndActivityMethod.intern());
            this.optionalStringMethod = map.get(keyOptionalStringMethod.intern());
            this.stringsMethod = map.get(keyStringsMethod.intern());
        }
    }

    /**
     * Builds each key by passing an empty string and an int to one of four PktVZm helpers; the int
     * is either a literal or a ConstantTable field masked to 16 bits and XOR-ed with a literal.
     * The state-word block between the assignments is entered only when stateWordA is at most
     * 1297.
     */
    static void initKeys(boolean unused) {
        // Java precedence makes this (constantBravo & 0xffff) ^ 0xeb77: the low 16 bits of the
        // constant XOR-ed with the literal, so the argument stays within 0 to 65535.
        ReflectiveMethods.keyStringsMethod = PktVZm.PTaTDm("",
                ConstantTable.constantBravo & 0xffff ^ 0xeb77);
        ReflectiveMethods.keyActivityMethod = PktVZm.PrezZG("",
                16);
        ReflectiveMethods.keyStringsAndActivityMethod = PktVZm.AUnmdQ("",
                99);
        ReflectiveMethods.keyFlagMethod = PktVZm.ZUFfjx("",
                39);
        // Computed before the state-word block and used after it for keyNoArgsMethod; only the low
        // 16 bits of constantNovember take part.
        int lowBits = ConstantTable.constantNovember & 0xffff;
        if (stateWordA <= 1297) {
            while (true) {
                int stateA = stateWordA;
                int next = stateA + 13;
                if (next != 79) {
                    if (next == 189) {
                        while (true) {
                            stateWordA = stateWordA % 101 * 54 >> 86;
                        }
                    }
                    if (next == 238) {
                        while (true) {
                            stateWordA = stateWordA % 60 + stateA >> 50;
                        }
                    }
                    if (next != 327) {
                        continue;
                    }
                    stateWordA = (stateA + stateA ^ 0xe25) * 14;
                }
                stateWordA = stateWordA % 126 ^ 0xe50;
            }
        }
        // Same low-16-bit XOR pattern as keyStringsMethod, using the value held in lowBits.
        ReflectiveMethods.keyNoArgsMethod = PktVZm.PTaTDm("", lowBits ^ 0x3b3f);
        // Here >>> binds before &, which binds before ^, so the argument is the upper 16 bits of
        // constantLima moved into the low half and XOR-ed with 0xd535; keyActivityAndNameMethod
        // below uses the same shape with constantMike and 0x7048.
        ReflectiveMethods.keyOptionalStringMethod = PktVZm.PrezZG("",
                ConstantTable.constantLima >>> 16 & 0xffff ^ 0xd535);
        ReflectiveMethods.keyActivityAndNameMethod = PktVZm.AUnmdQ("",
                ConstantTable.constantMike >>> 16 & 0xffff ^ 0x7048);
    }

    /**
     * Answers true only for a ReflectiveMethods instance that is both ready and active; any other
     * subtype, or null, fails the instanceof test and yields false. With stateWordA at 1298 both
     * state-word branches are skipped, so the result reduces to isReady() && isActive().
     */
    static boolean canInvoke(ReflectiveCallbacks reflectiveCallbacks) {
        if (reflectiveCallbacks instanceof ReflectiveMethods) {
            // isReady runs for every instance of this class that reaches here, while isActive is
            // consulted only when isReady returned true.
            boolean ready = reflectiveCallbacks.isReady();
            if (stateWordA <= 1297) {
                int stateA;
                do {
                    stateA = stateWordA;
                } while (stateA + 26 != 53);
                while (true) {
                    stateWordA = stateWordA + stateA >> 26;
                }
            }
            if (ready && reflectiveCallbacks.isActive()) {
                if ((stateWordA ^ 0x512) != 0) {
                    while (true) {
                        int stateA = stateWordA;
                        int next = stateA + 39;
                        if (next != 46) {
                            if (next == 62) {
                                stateWordA = stateA * 3 >> 73;
                                return true;
                            }
                            if (next != 169) {
                                continue;
                            }
                        } else {
                            stateWordA = (stateA ^ 0xd0f) >> 25;
                        }
                        stateWordA *= 3337;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stricter counterpart of canInvoke: the argument must be a ReflectiveMethods that is ready,
     * active and also paused. The && chains short-circuit, so isActive is called only after
     * isReady succeeds and isPaused only after isActive does.
     */
    static boolean canInvokeFallback(ReflectiveCallbacks reflectiveCallbacks) {
        if (reflectiveCallbacks instanceof ReflectiveMethods && reflectiveCallbacks.isReady()) {
            // The labelled block lets the loop inside leave through break guard and fall through
            // to the active and paused check; with stateWordB at 2829 the whole block is skipped.
            guard: {
                if ((stateWordB ^ 0xb0d) != 0) {
                    if ((stateWordA ^ 0x512) == 0) {
                        while (true) {
                            int stateB = stateWordB;
                            int next = stateB + 39;
                            if (next != 37) {
                                if (next != 119) {
                                    if (next != 187) {
                                        continue;
                                    }
                                    stateWordB = stateB % 31 % 80 >> 40;
                                    if (stateWordA <= 1297) {
                                        break;
                                    }
                                    continue;
                                }
                            } else {
                                stateWordB = stateB * 123 + stateB;
                            }
                            stateWordB = stateWordB + stateB + stateB + stateB;
                            if (stateWordA <= 1297) {
                                while (true) {
                                    int stateA = stateWordA;
                                    int nextA = stateA + 26;
                                    if (nextA != 33) {
                                        if (nextA != 194) {
                                            if (nextA == 283) {
                                                while (true) {
                                                    stateWordA = stateWordA + stateA >> 117;
                                                }
                                            }
                                            if (nextA != 428) {
                                                continue;
                                            }
                                            stateWordA = stateA % 117 % 40 * 7;
                                        }
                                        while (true) {
                                            stateWordA = (stateWordA ^ 0x1144) >> 18;
                                        }
                                    }
                                    while (true) {
                                        stateWordA ^= 0x593;
                                    }
                                }
                            }
                            break guard;
                        }
                    }
                    while (stateWordA + 39 != 45) {}
                    while (true) {
                        stateWordA = stateWordA >> 74 >> 120;
                    }
                }
            }
            // A ready instance that is inactive, or active but not paused, falls through to return
            // false.
            if (reflectiveCallbacks.isActive() && reflectiveCallbacks.isPaused()) {
                if (stateWordA <= 1297) {
                    while (true) {
                        int stateA = stateWordA;
                        int next = stateA + 52;
                        if (next == 8) {
                            break;
                        }
                        if (next != 89) {
                            if (next == 106) {
                                stateWordA = stateA >> 22;
                                break;
                            }
                            if (next != 175) {
                                continue;
                            }
                            stateWordA = stateA + stateA + stateA;
                        }
                        stateWordA = stateWordA % 91 % 44;
                    }
                    while (true) {
                        stateWordA = stateWordA % 117 % 45 * 16;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Arguments reach the stored method in the order activity, name; every invoke method in this
     * class passes false as the second argument of invokeSafely.
     */
    void invokeWithActivityAndName(Activity act, String name) {
        invokeSafely((Method) this.activityAndNameMethod, false, act, name);
    }

    void invokeWithStrings(@Nonnull String first, @Nullable String second, @Nonnull Activity act) {
        // The nullable second string is forwarded as given, between the first string and the
        // activity.
        invokeSafely((Method) this.stringsMethod, false, first, second, act);
    }

    void invokeWithStringsAndActivity(@Nonnull String start, String end, String data, @Nonnull Activity act) {
        // Four arguments in the order start, end, data, activity; end and data carry no nullness
        // annotation and are forwarded as given.
        invokeSafely((Method) this.stringsAndActivityMethod, false, start, end, data, act);
    }

    void invokeWithActivity(Activity act) {
        // A stored value that is neither null nor a Method makes this cast throw
        // ClassCastException before invokeSafely is reached.
        Method method = (Method) this.activityMethod;
        // One snapshot of stateWordA feeds both guard tests, so both read the same value.
        int stateA = stateWordA;
        if (stateA <= 1297) {
            while (true) {
                int stateA1 = stateWordA;
                int next = stateA1 + 52;
                if (next != 17) {
                    if (next != 215) {
                        continue;
                    }
                } else {
                    stateWordA = stateA1 + stateA1 ^ 0xf15;
                }
                while (true) {
                    stateWordA *= 513;
                }
            }
        }

        if ((stateWordB ^ 0xb0d) != 0) {
            if (stateA <= 1297) {
                while (true) {
                    int stateA1 = stateWordA;
                    int next = stateA1 + 26;
                    if (next != 78) {
                        if (next != 247) {
                            if (next != 412) {
                                continue;
                            }
                            while (true) {
                                stateWordA = stateWordA % 27 * 53;
                            }
                        }
                        while (true) {
                            stateWordA = (stateWordA >> 102) % 27 ^ 0x9b4;
                        }
                    }
                    while (true) {
                        stateWordA = stateWordA + stateA1 ^ 0x5b4;
                    }
                }
            }
            int stateB;
            do {
                stateB = stateWordB;
            } while (stateB + 13 != 87);
            while (true) {
                stateWordB = (stateWordB + stateB) * 86 + stateB;
                if ((stateWordA ^ 0x512) != 0) {
                    int stateA1;
                    do {
                        stateA1 = stateWordA;
                    } while (stateA1 + 39 != 15);
                    stateWordA = stateA1 % 91 ^ 0x4f2;
                }
            }
        }

        // Single-argument call: the activity is the only value passed to the stored method.
        invokeSafely(method, false, act);
    }

    void invokeNoArgs() {
        // Cast up front, as in the other invoke methods, so a wrongly typed stored value fails
        // here before any guard runs.
        Method noArgsMethod = (Method) this.noArgsMethod;
        // stateWordB is snapshotted here and compared with 2828 further down; at its initial 2829
        // that branch is skipped.
        int stateB = stateWordB;
        if (stateWordA <= 1297) {
            while (true) {
                int stateA = stateWordA;
                int next = stateA + 13;
                if (next != 58) {
                    if (next != 253) {
                        if (next != 343) {
                            continue;
                        }
                    } else {
                        stateWordA = stateA >> 25 >> 123;
                    }
                    stateWordA = stateWordA + stateA + stateA;
                }
                while (true) {
                    stateWordA = stateWordA * 90 % 82 * 84;
                }
            }
        }

        if (stateB <= 2828) {
            while (true) {
                int stateB1 = stateWordB;
                int next = stateB1 + 13;
                if (next != 53) {
                    if (next != 216) {
                        continue;
                    }
                } else {
                    int shifted = stateB1 * 32 ^ 0x10a8;
                    if ((stateWordA ^ 0x512) != 0) {
                        while (true) {
                            int stateA = stateWordA;
                            int nextA = stateA + 104;
                            if (nextA != 38) {
                                if (nextA != 179) {
                                    if (nextA != 358) {
                                        continue;
                                    }
                                } else {
                                    stateWordA = (stateA ^ 0x5a4) + stateA + stateA;
                                }
                                stateWordA = (stateWordA >> 13 ^ 0x6df) * 62;
                                break;
                            }
                            stateWordA = (stateA ^ 0xdcc) % 124 >> 23;
                        }
                    }
                    stateWordB = shifted >> 7;
                    if ((stateWordA ^ 0x512) != 0) {
                        break;
                    }
                }
                do {
                    stateWordB = (stateWordB + stateB1) % 35;
                } while (stateWordA > 1297);
                break;
            }
            while (stateWordA + 52 != 21) {}
            while (true) {
                stateWordA = (stateWordA >> 64) % 123;
            }
        }

        // No trailing arguments follow false, so the stored method receives an empty argument
        // list.
        invokeSafely(noArgsMethod, false);
    }

    @Override
    boolean isReady() {
        if (super.isReady() && isMethod(this.noArgsMethod) && isMethod(this.activityAndNameMethod) && isMethod(this.activityMethod)) {
            if (stateWordB <= 2828) {
                if ((stateWordA ^ 0x512) != 0) {
                    while (stateWordA + 39 != 32) {}
                    while (true) {
                        stateWordA = stateWordA % 30 % 49;
                    }
                }
                int stateB;
                do {
                    stateB = stateWordB;
                } while (stateB + 39 != 54);
                while (true) {
                    stateWordB = stateWordB + stateB >> 14;
                }
            }
            if (isMethod(this.flagMethod)) {
                // Read into a local before the state-word branch and tested after it; that branch
                // writes only the static state word, so the value tested is the one the
                // constructor stored.
                Object stringsAndActivity = this.stringsAndActivityMethod;
                if ((stateWordA ^ 0x512) != 0) {
                    int stateA;
                    while (true) {
                        stateA = stateWordA;
                        int next = stateA + 169;
                        if (next != 54) {
                            if (next == 79) {
                                break;
                            }
                            if (next != 224) {
                                continue;
                            }
                        } else {
                            stateWordA = ((stateA ^ 0x42c) >> 66) * 121;
                        }
                        stateWordA = (stateWordA ^ 0x8dc) * 15;
                        break;
                    }
                    while (true) {
                        stateWordA = (stateWordA * 17 + stateA) % 100;
                        stateWordA = (stateWordA ^ 0x8dc) * 15;
                    }
                }
                if (isMethod(stringsAndActivity)) {
                    // Same read-before-branch order as for stringsAndActivity above.
                    Object optionalString = this.optionalStringMethod;
                    if (stateWordA <= 1297) {
                        while (true) {
                            int stateA = stateWordA;
                            int next = stateA + 52;
                            int updated;
                            if (next != 89) {
                                if (next != 148) {
                                    continue;
                                }
                                updated = (stateA + stateA ^ 0x56f) % 41;
                            } else {
                                updated = stateA * 6372 % 118;
                            }
                            stateWordA = updated;
                            break;
                        }
                    }
                    // The last two fields are checked together; when both pass and stateWordB is
                    // above 2828, control goes straight to return true.
                    if (isMethod(optionalString) && isMethod(this.stringsMethod)) {
                        if (stateWordB <= 2828) {
                            int stateA;
                            outer: while (true) {
                                int stateB = stateWordB;
                                int next = stateB + 26;
                                adjust: {
                                    if (next != 49) {
                                        if (next == 184) {
                                            break adjust;
                                        }
                                        if (next != 306) {
                                            continue;
                                        }
                                        stateWordB = stateWordB % 63 * 23;
                                        if (stateWordA > 1297) {
                                            break adjust;
                                        }
                                    } else {
                                        stateWordB = stateB % 5 ^ 0x611;
                                        if ((stateWordA ^ 0x512) == 0) {
                                            break adjust;
                                        }
                                    }
                                    int nextA;
                                    do {
                                        stateA = stateWordA;
                                        nextA = stateA + 91;
                                        if (nextA == 16) {
                                            break outer;
                                        }
                                    } while (nextA != 61);
                                    stateWordA = (stateA >> 113) % 18;
                                }
                                inner: while (true) {
                                    int remainder = stateWordB % 1;
                                    if (stateWordA <= 1297) {
                                        while (true) {
                                            int stateA1 = stateWordA;
                                            int nextA = stateA1 + 117;
                                            if (nextA != 14) {
                                                int updated;
                                                if (nextA != 140) {
                                                    if (nextA != 214) {
                                                        if (nextA != 316) {
                                                            continue;
                                                        }
                                                    } else {
                                                        updated = stateWordA * 101 >> 81;
                                                        stateWordA = updated;
                                                    }
                                                } else {
                                                    updated = (stateA1 + stateA1 ^ 0xa78) * 117;
                                                    stateWordA = updated;
                                                }
                                                while (true) {
                                                    stateWordA = (stateWordA + stateA1 ^ 0x92b) + stateA1;
                                                    stateWordA = stateWordA * 101 >> 81;
                                                }
                                            }
                                            stateWordA = (stateA1 * 64 ^ 0xaeb) >> 17;
                                            break;
                                        }
                                    }
                                    stateWordB = remainder % 83 + stateB;
                                    if (stateWordA <= 1297) {
                                        while (true) {
                                            int stateA1 = stateWordA;
                                            int nextA = stateA1 + 104;
                                            int updated;
                                            if (nextA != 97) {
                                                if (nextA == 175) {
                                                    while (true) {
                                                        stateWordA = stateWordA % 28 * 116;
                                                    }
                                                }
                                                if (nextA == 230) {
                                                    break;
                                                }
                                                if (nextA != 381) {
                                                    continue;
                                                }
                                                updated = stateA1 * 4387;
                                            } else {
                                                updated = (stateA1 ^ 0x139f) * 20;
                                            }
                                            stateWordA = updated;
                                            break;
                                        }
                                        while (true) {
                                            stateWordA = stateWordA % 7 >> 101;
                                        }
                                    }
                                    stateWordB = stateWordB % 63 * 23;
                                    if (stateWordA <= 1297) {
                                        int nextA;
                                        do {
                                            stateA = stateWordA;
                                            nextA = stateA + 91;
                                            if (nextA == 16) {
                                                break inner;
                                            }
                                        } while (nextA != 61);
                                        stateWordA = (stateA >> 113) % 18;
                                    }
                                }
                                break;
                            }
                            while (true) {
                                stateWordA = (stateWordA % 63 + stateA) * 14;
                            }
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    void invokeWithFlag(@Nonnull String targetName, boolean flag, @Nonnull Activity act) {
        // Cast before the guard blocks, as in the other invoke methods.
        Method method = (Method) this.flagMethod;
        if (stateWordA <= 1297) {
            int stateA;
            do {
                stateA = stateWordA;
            } while (stateA + 13 != 49);
            stateWordA = ((stateA >> 77) + stateA) * 94;
        }

        if ((stateWordB ^ 0xb0d) != 0) {
            if ((stateWordA ^ 0x512) != 0) {
                while (stateWordA + 39 != 95) {}
                while (true) {
                    stateWordA = stateWordA * 81 ^ 0x148a;
                }
            }

            while (true) {
                int stateB = stateWordB;
                int next = stateB + 13;
                if (next != 87) {
                    if (next != 126) {
                        continue;
                    }
                    while (true) {
                        stateWordB = (stateWordB >> 62) * 96;
                    }
                }
                while (true) {
                    stateWordB = (stateWordB >> 38) + stateB;
                }
            }
        }

        if (stateWordA <= 1297) {
            while (true) {
                int stateA = stateWordA;
                if (stateA + 26 != 70) {
                    continue;
                }
                stateWordA = stateA * 47 ^ 0xee6;
            }
        }

        // The boolean is boxed with Boolean.valueOf so it travels as an object next to the string
        // and activity; the order is targetName, flag, activity.
        invokeSafely(method, false, targetName, Boolean.valueOf(flag), act);
    }

    void invokeWithOptionalString(@Nonnull String account, @Nullable String token, @Nonnull Activity act) {
        // Forwards account, token and activity in that order, with token allowed to be null. Both
        // state words are snapshotted first and the outer guards test the snapshots, so at the
        // initial values 1298 and 2829 control reaches invokeSafely directly.
        Method optionalStringMethod = (Method) this.optionalStringMethod;
        int stateB = stateWordB;
        int stateA = stateWordA;

        if ((stateA ^ 0x512) != 0) {
            while (true) {
                int next = stateWordA + 91;
                if (next != 9) {
                    if (next != 28) {
                        continue;
                    }
                } else {
                    stateWordA = stateWordA % 50 % 40;
                }
                while (true) {
                    stateWordA = (stateWordA ^ 0xe7e) * 17 ^ 0xf85;
                    stateWordA = stateWordA % 50 % 40;
                }
            }
        }

        if ((stateB ^ 0xb0d) != 0) {
            if (stateA <= 1297) {
                while (true) {
                    int stateA1 = stateWordA;
                    int next = stateA1 + 26;
                    if (next != 94) {
                        if (next != 177) {
                            continue;
                        }
                        while (true) {
                            stateWordA = stateWordA % 111 ^ 0xd76;
                        }
                    }
                    stateWordA = stateA1 >> 24;
                    break;
                }
            }

            while (true) {
                int stateB1 = stateWordB;
                int next = stateB1 + 13;
                if (next != 23) {
                    if (next != 186) {
                        continue;
                    }
                } else {
                    stateWordB = (stateB1 * 64 >> 87) + stateB1;
                    if (stateWordA <= 1297) {
                        break;
                    }
                }
                do {
                    stateWordB = (stateWordB + stateB1) * 56;
                } while (stateWordA > 1297);
                break;
            }
            int stateA1;
            do {
                stateA1 = stateWordA;
            } while (stateA1 + 52 != 25);
            while (true) {
                stateWordA = stateWordA * 38 + stateA1 >> 24;
            }
        }

        invokeSafely(optionalStringMethod, false, account, token, act);
    }
}
