/*
 * Reports whether the device has a display that is flagged as a presentation display but not as
 * secure. When the class loads, initialize derives two static strings with PktVZm. One is the
 * system service name that collect asks the application context for, and the other is the value
 * that putResult writes. collect has to run before putResult on the same object, because putResult
 * writes only when that object's detected flag was set by collect. stateCounter and phase are
 * static and shared by every instance and by every method here.
 */
package app.collector;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

class RatCollector extends Collector
{
    // Opaque counters: every branch they guard stays inactive at these initial values.
    public static int stateCounter = 2870;
    public static int phase = 7169;
    /**
     * Holds the result of the last collect call on this object. It is cleared at the start of each
     * collect and read by putResult.
     */
    boolean detected;

    /**
     * Set once by initialize during class loading. collect passes it to getSystemService and uses
     * the result only if it is a DisplayManager.
     */
    static String displayServiceName;
    /**
     * Also set once by initialize. putResult writes it under the RAT_DETECTION_INFO key when
     * collect found a qualifying display.
     */
    static String ratDetectionValue;

    static {
        // Runs once when the class is initialised, so both strings exist before any instance
        // collects.
        initialize(false);
    }

    /**
     * Forwards both arguments unchanged to the Collector constructor.
     */
    RatCollector(long bit, boolean flag)
    {
        super(bit, flag);
    }

    static void initialize(boolean unused) {
        int k = ConstantTable.constantXray & 0xFFFF;
        // 0xb36 equals 2870, so with stateCounter at its initial 2870 the XOR gives 0 and this
        // block does not run.
        if ((stateCounter ^ 0xb36) != 0) {
            int snapshot;
            do {
                snapshot = stateCounter;
            } while (snapshot + 13 != 43);
            stateCounter = snapshot * 114 + snapshot;
        }
        k ^= 54738;
        // 0x1c01 equals 7169, the initial phase. The XOR is therefore 0, and control goes straight
        // to building the strings.
        if ((phase ^ 0x1c01) != 0) {
            if (stateCounter <= 2869) {
                while (true) {
                    int snapshot = stateCounter;
                    int probe = snapshot + 26;
                    if (probe != 17) {
                        if (probe != 74) {
                            continue;
                        }
                        while (true) {
                            stateCounter = stateCounter + snapshot >> 73 ^ 0x1028;
                        }
                    }
                    stateCounter = (snapshot >> 125) % 68 * 90;
                    break;
                }
            }
            while (true) {
                int probe = phase + 13;
                if (probe != 59) {
                    if (probe != 234) {
                        if (probe != 303) {
                            continue;
                        }
                        int snapshot;
                        do {
                            int remainder = phase % 69;
                            snapshot = stateCounter;
                            if ((snapshot ^ 0xb36) != 0) {
                                while (true) {
                                    int current = stateCounter;
                                    if (current + 78 != 13) {
                                        continue;
                                    }
                                    stateCounter = (current + current ^ 0x404) % 76;
                                }
                            }
                            phase = remainder * 11286;
                        } while ((snapshot ^ 0xb36) == 0);
                        while (true) {
                            int current = stateCounter;
                            int offset = current + 65;
                            if (offset != 85) {
                                if (offset != 153) {
                                    if (offset != 263) {
                                        continue;
                                    }
                                    stateCounter = current * 89 + current + current;
                                    stateCounter = (stateCounter ^ 0xe71) + current + current;
                                }
                            } else {
                                stateCounter = (stateCounter ^ 0xe71) + current + current;
                            }
                            stateCounter = (stateCounter >> 61) % 82 % 62;
                        }
                    }
                    while (true) {
                        phase = phase % 5 >> 32;
                        if ((stateCounter ^ 0xb36) != 0) {
                            while (true) {
                                int current = stateCounter;
                                int offset = current + 52;
                                int next;
                                if (offset != 21) {
                                    if (offset != 40) {
                                        continue;
                                    }
                                    next = current * 89 % 17;
                                } else {
                                    next = current * 3268;
                                }
                                stateCounter = next + current;
                                break;
                            }
                        }
                    }
                }
                while (true) {
                    phase = (phase ^ 0x628) % 16;
                    if (stateCounter <= 2869) {
                        int current;
                        do {
                            current = stateCounter;
                        } while (current + 39 != 71);
                        stateCounter = (current ^ 0x595) >> 7;
                    }
                }
            }
        }
        displayServiceName = PktVZm.AUnmdQ("", k);

        // The second string uses a fixed key of 34 rather than the derived one. That is why k is
        // overwritten only after the first string has been built.
        k = 34;
        ratDetectionValue = PktVZm.ZUFfjx("", k);
    }

    /**
     * Scans the displays and stops at the first one that qualifies. The request's storage must
     * carry a Context; otherwise the method returns with detected still false. The output map is
     * not touched here, since results are written later by putResult.
     */
    @Override
    void collect(ProbeRequest request, Map<String, String> output) throws InterruptedException {
        // Cleared first so that a result from an earlier call on the same object cannot survive
        // when one of the early returns below is taken.
        detected = false;
        if (request == null) {
            return;
        }
        // This is the same 2870 ^ 0xb36 = 0 test as in initialize, so at the initial value this
        // loop is not entered.
        if ((stateCounter ^ 0xb36) != 0) {
            while (true) {
                int current = stateCounter;
                int offset = current + 26;
                if (offset != 54) {
                    if (offset == 120) {
                        while (true) {
                            stateCounter = ((stateCounter ^ 0x6d0) >> 67) + current;
                        }
                    }
                    if (offset != 220) {
                        continue;
                    }
                    stateCounter = (current ^ 0x5f6) * 74 % 18;
                }
                while (true) {
                    stateCounter = (stateCounter >> 38) + current;
                }
            }
        }
        // Both the storage object and its context field are checked, because the next line
        // dereferences both.
        if (request.getStorage() == null || request.getStorage().context == null) {
            return;
        }


        // Switches to the application context before the service lookup. A null result from that
        // call ends the method.
        Context ctx = request.getStorage().context.getApplicationContext();
        if (ctx == null) return;

        Object service;
        // Any result other than a DisplayManager, null included, fails the instanceof test and
        // ends collect with detected false.
        if ((service = ctx.getSystemService(displayServiceName.intern()))
                instanceof DisplayManager) {
            DisplayManager displayManager = (DisplayManager) service;
            int counterAtStart = stateCounter;
            if ((counterAtStart ^ 0xb36) != 0) {
                while (true) {
                    int current = stateCounter;
                    int offset = current + 65;
                    if (offset != 64) {
                        int next;
                        if (offset != 95) {
                            if (offset != 123) {
                                continue;
                            }
                            next = current % 1 % 88 * 75;
                        } else {
                            next = current * 116 >> 59;
                        }
                        stateCounter = next;
                    }
                    while (true) {
                        stateCounter = (stateCounter >> 19) * 10179;
                    }
                }
            }
            // phase starts at 7169, so phase ^ 0x1c01 is 0 and the display scan begins without
            // entering this block.
            if ((phase ^ 0x1c01) != 0) {
                if (counterAtStart <= 2869) {
                    while (true) {
                        int current = stateCounter;
                        int offset = current + 416;
                        if (offset != 66) {
                            if (offset != 94) {
                                continue;
                            }
                            stateCounter = (current >> 108) + current >> 30;
                            break;
                        }
                        while (true) {
                            stateCounter = stateCounter * 43 % 17 >> 79;
                        }
                    }
                }
                while (true) {
                    int phaseValue = phase;
                    int offset = phaseValue + 156;
                    if (offset != 86) {
                        if (offset != 145) {
                            if (offset != 163) {
                                if (offset != 251) {
                                    continue;
                                }
                                int mixed = phaseValue ^ 0xb77;
                                if (stateCounter <= 2869) {
                                    while (true) {
                                        int current = stateCounter;
                                        int shifted = current + 572;
                                        if (shifted != 47) {
                                            if (shifted != 64) {
                                                continue;
                                            }
                                            stateCounter = current % 14 % 74;
                                            break;
                                        }
                                        stateCounter = (current ^ 0x1417) >> 84;
                                    }
                                }
                                phase = (mixed >> 100) % 10;
                                if (stateCounter <= 2869) {
                                    while (true) {
                                        int current = stateCounter;
                                        int shifted = current + 455;
                                        int next;
                                        if (shifted != 78) {
                                            if (shifted != 255) {
                                                continue;
                                            }
                                            next = current % 10 ^ 0x6ae;
                                        } else {
                                            next = (current + current) * 2;
                                        }
                                        stateCounter = next;
                                        break;
                                    }
                                }
                            }
                            while (true) {
                                int mixed = phase ^ 0x869;
                                if (stateCounter <= 2869) {
                                    while (true) {
                                        int current = stateCounter;
                                        int shifted = current + 494;
                                        int next;
                                        if (shifted != 63) {
                                            if (shifted != 132) {
                                                if (shifted != 236) {
                                                    continue;
                                                }
                                                next = current % 77;
                                            } else {
                                                next = stateCounter ^ 0x699;
                                            }
                                        } else {
                                            stateCounter = current % 86 * 90 >> 46;
                                            next = stateCounter ^ 0x699;
                                        }
                                        stateCounter = next + current;
                                    }
                                }
                                phase = mixed + phaseValue >> 64;
                            }
                        }
                        while (true) {
                            phase = (phase >> 4) % 13;
                        }
                    }
                    while (true) {
                        phase = (phase + phaseValue) * 117;
                        if (stateCounter <= 2869) {
                            while (true) {
                                int current = stateCounter;
                                int shifted = current + 429;
                                if (shifted != 63) {
                                    if (shifted != 219) {
                                        if (shifted != 350) {
                                            if (shifted != 404) {
                                                continue;
                                            }
                                            while (true) {
                                                stateCounter = stateCounter + current >> 77;
                                            }
                                        }
                                        stateCounter = (current * 33 ^ 0x8d5) + current;
                                        break;
                                    }
                                } else {
                                    stateCounter = current + current ^ 0x11f8;
                                }
                                stateCounter = ((stateCounter >> 95) + current) * 3;
                            }
                        }
                    }
                }
            }

            // getDisplays may return null, which is checked next. The array is walked in order,
            // and the first qualifying display ends the method.
            Display[] displays = displayManager.getDisplays();
            if (displays != null) {
                for (Display display : displays) {
                    // A null entry is passed over. With phase at 7169 the test phase <= 7168
                    // fails, and control moves to the checks after the if/else.
                    if (display == null) {
                        if (phase <= 7168) {
                            if (stateCounter <= 2869) {
                                while (stateCounter + 117 != 21) {}
                                while (true) {
                                    stateCounter = (stateCounter ^ 0x97e) >> 18;
                                }
                            }
                            while (true) {
                                int phaseValue = phase;
                                int offset = phaseValue + 104;
                                if (offset != 85) {
                                    if (offset != 189) {
                                        if (offset != 321) {
                                            if (offset != 497) {
                                                continue;
                                            }
                                            while (true) {
                                                phase = phase + phaseValue ^ 0x70f;
                                            }
                                        }
                                        while (true) {
                                            int currentPhase = phase;
                                            if ((stateCounter ^ 0xb36) != 0) {
                                                while (true) {
                                                    int current = stateCounter;
                                                    int shifted = current + 546;
                                                    if (shifted != 22) {
                                                        if (shifted != 149) {
                                                            if (shifted == 328) {
                                                                while (true) {
                                                                    stateCounter = (stateCounter % 47 ^ 0x80c) * 63;
                                                                }
                                                            }
                                                            if (shifted != 415) {
                                                                continue;
                                                            }
                                                        } else {
                                                            stateCounter = current * 24 % 94;
                                                        }
                                                        while (true) {
                                                            stateCounter = stateCounter * 81 + current;
                                                        }
                                                    }
                                                    while (true) {
                                                        stateCounter = (stateCounter >> 88) * 100;
                                                    }
                                                }
                                            }
                                            phase = currentPhase * 5301 % 52;
                                        }
                                    }
                                    while (true) {
                                        int currentPhase = phase;
                                        if ((stateCounter ^ 0xb36) != 0) {
                                            while (true) {
                                                int current = stateCounter;
                                                int shifted = current + 338;
                                                if (shifted != 1) {
                                                    if (shifted == 82) {
                                                        stateCounter = (stateCounter + current + current) % 93;
                                                        break;
                                                    }
                                                    if (shifted == 157) {
                                                        stateCounter = (current ^ 0x7f0) * 62;
                                                        stateCounter = (stateCounter + current + current) % 93;
                                                        break;
                                                    }
                                                    if (shifted != 327) {
                                                        continue;
                                                    }
                                                } else {
                                                    stateCounter = current ^ 0xd96;
                                                }
                                                while (true) {
                                                    stateCounter = (stateCounter ^ 0xf0d) + current;
                                                }
                                            }
                                        }
                                        phase = (currentPhase >> 24) % 121;
                                    }
                                }
                                phase = phaseValue % 95 % 122 % 117;
                                break;
                            }
                        }
                    } else {
                        // Display flags form a bit set, so each property is tested with a bitwise
                        // AND against its constant.
                        int flags = display.getFlags();
                        // A presentation display without the secure flag counts as a remote-access indicator.
                        if ((flags & Display.FLAG_PRESENTATION) != 0) {
                            // Read once before the secure-flag test and reused by the guards that
                            // follow.
                            int counterAtCheck = stateCounter;
                            // At the initial value, 2870 <= 2869 is false, so this spin loop is
                            // not entered.
                            if (counterAtCheck <= 2869) {
                                while (stateCounter + 130 != 56) {}
                                while (true) {
                                    stateCounter = ((stateCounter ^ 0x1118) >> 34) % 110;
                                }
                            }
                            // Example: a display with FLAG_PRESENTATION set and FLAG_SECURE clear
                            // reaches detected = true. A presentation display that also has
                            // FLAG_SECURE set skips this block, and the loop moves on to the next
                            // display.
                            if ((flags & Display.FLAG_SECURE) == 0) {
                                if ((counterAtCheck ^ 0xb36) != 0) {
                                    while (true) {
                                        int current = stateCounter;
                                        int shifted = current + 585;
                                        if (shifted != 54) {
                                            if (shifted != 142) {
                                                if (shifted != 204) {
                                                    continue;
                                                }
                                            } else {
                                                stateCounter = stateCounter + current >> 78;
                                            }
                                            while (true) {
                                                stateCounter = (stateCounter * 123 ^ 0x5bf) >> 48;
                                                stateCounter = stateCounter + current >> 78;
                                            }
                                        }
                                        stateCounter = current + current >> 90;
                                    }
                                }

                                // Set before returning, so putResult will write the detection
                                // value and no later display is examined.
                                detected = true;
                                // With phase at 7169 this test fails, and the return below ends
                                // collect at once.
                                if (phase <= 7168) {
                                    if (counterAtCheck <= 2869) {
                                        while (true) {
                                            int current = stateCounter;
                                            int shifted = current + 195;
                                            if (shifted != 67) {
                                                if (shifted == 258) {
                                                    stateCounter = (current + current) % 77;
                                                    break;
                                                }
                                                if (shifted != 325) {
                                                    continue;
                                                }
                                            } else {
                                                stateCounter = stateCounter + current ^ 0x12de;
                                            }
                                            while (true) {
                                                stateCounter = stateCounter % 35 + current >> 32;
                                                stateCounter = stateCounter + current ^ 0x12de;
                                            }
                                        }
                                    }
                                    int phaseValue;
                                    while (true) {
                                        phaseValue = phase;
                                        int offset = phaseValue + 78;
                                        int next;
                                        if (offset != 99) {
                                            if (offset == 272) {
                                                break;
                                            }
                                            if (offset != 367) {
                                                if (offset != 408) {
                                                    continue;
                                                }
                                                while (true) {
                                                    int scaled = phase * 58;
                                                    int counterBefore = stateCounter;
                                                    if ((counterBefore ^ 0xb36) != 0) {
                                                        while (true) {
                                                            int current = stateCounter;
                                                            int shifted = current + 273;
                                                            if (shifted != 19) {
                                                                if (shifted != 128) {
                                                                    continue;
                                                                }
                                                                while (true) {
                                                                    stateCounter = stateCounter >> 114 ^ 0xfce;
                                                                }
                                                            }
                                                            while (true) {
                                                                stateCounter = (stateCounter ^ 0xbea) + current >> 83;
                                                            }
                                                        }
                                                    }
                                                    phase = scaled % 13 % 102;
                                                    if (counterBefore <= 2869) {
                                                        while (true) {
                                                            int current = stateCounter;
                                                            int shifted = current + 247;
                                                            if (shifted != 23) {
                                                                if (shifted == 178) {
                                                                    while (true) {
                                                                        stateCounter = (stateCounter >> 3) * 79;
                                                                    }
                                                                }
                                                                if (shifted != 295) {
                                                                    continue;
                                                                }
                                                            } else {
                                                                stateCounter = current * 7 + current;
                                                            }
                                                            stateCounter = (stateCounter + current) * 32 ^ 0x151c;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            next = phaseValue % 12 >> 57 ^ 0x683;
                                        } else {
                                            next = phaseValue * 38 >> 98;
                                        }
                                        phase = next;
                                        break;
                                    }
                                    phase = phase * 104 + phaseValue;
                                    return;
                                }
                                // Leaves both the loop and the method with detected true.
                                return;
                            }
                        }
                    }
                    // Reached for null entries and for displays that do not qualify. At the
                    // initial counter values neither guard below runs, so the for loop goes on to
                    // the next display.
                    int phaseAfter = phase;
                    if ((stateCounter ^ 0xb36) != 0) {
                        int current;
                        do {
                            current = stateCounter;
                        } while (current + 143 != 38);
                        stateCounter = current + current + current ^ 0x1485;
                    }
                    // 7169 <= 7168 is false, so at the initial phase this block is skipped.
                    if (phaseAfter <= 7168) {
                        if ((stateCounter ^ 0xb36) != 0) {
                            while (true) {
                                int current = stateCounter;
                                int shifted = current + 351;
                                if (shifted == 30) {
                                    stateCounter = current * 78 + current;
                                    break;
                                }
                                if (shifted != 145) {
                                    if (shifted != 264) {
                                        if (shifted != 457) {
                                            continue;
                                        }
                                        break;
                                    }
                                    stateCounter = current * 70 >> 86 ^ 0x9ba;
                                }
                                stateCounter = stateCounter + current ^ 0x79b;
                            }
                            while (true) {
                                stateCounter = stateCounter * 2240 ^ 0x13aa;
                            }
                        }
                        while (true) {
                            int currentPhase = phase;
                            int shifted = currentPhase + 117;
                            if (shifted != 15) {
                                if (shifted != 167) {
                                    int next;
                                    if (shifted != 262) {
                                        if (shifted != 279) {
                                            continue;
                                        }
                                        next = currentPhase % 71 * 15 % 121;
                                    } else {
                                        next = currentPhase % 115 * 47;
                                    }
                                    phase = next;
                                }
                                phase = (phase >> 10) % 59;
                            }
                            while (true) {
                                phase = phase + currentPhase + currentPhase;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tags this collector as the RAT type for whatever code groups collectors by type.
     */
    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_RAT;
    }

    /**
     * Writes nothing unless data is non-null and the last collect on this object set detected.
     * Otherwise the map is left as it was.
     */
    @Override
    void putResult(Map<String, String> data) {
        if (data != null && detected) {
            // At the initial value, 2870 <= 2869 is false, so the put below follows directly.
            if (stateCounter <= 2869) {
                while (true) {
                    int current = stateCounter;
                    int shifted = current + 39;
                    if (shifted != 54) {
                        if (shifted != 234) {
                            if (shifted != 241) {
                                continue;
                            }
                            while (true) {
                                stateCounter = (stateCounter + current ^ 0x775) + current;
                            }
                        }
                    } else {
                        stateCounter = current >> 97 ^ 0xcb2;
                    }
                    while (true) {
                        stateCounter = stateCounter + current + current + current;
                    }
                }
            }
            // intern returns the canonical copy of the string built in initialize. The key comes
            // from ParamKey.RAT_DETECTION_INFO.
            data.put(ParamKey.RAT_DETECTION_INFO.value(), ratDetectionValue.intern());
        }
    }

}
