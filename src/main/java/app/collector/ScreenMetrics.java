/*
 * Gathers measurements of the device's default display. A static block first sets up the names it
 * needs and looks up a window-size method by reflection. Each instance then reads the default
 * display through a WindowManager taken from the storage's context, fills one DisplayMetrics in
 * place and caches the display's real size. The getters answer from these two, fall back to the
 * display's current size when no real size was cached, and return zero when the display or size is
 * not available. Several blocks are guarded by two public static counters and are skipped while
 * those counters keep their initial values.
 */
package app.collector;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reads the {@link DisplayMetrics} and the real size of the default display of a device.
 */
class ScreenMetrics extends ReflectionHelper {

    /**
     * Service name passed to getSystemService in the constructor; initStrings assigns it as its
     * last step.
     */
    static String windowServiceName;
    /**
     * Name of the method looked up on the window manager class; initStrings sets it and the static
     * block reads it afterwards.
     */
    static String realSizeMethodName;
    /**
     * Message passed to the debug log when reading the display throws a SecurityException.
     */
    static String logMessage;
    private static String logTag;
    /**
     * Starting values 7514 and 7229 make each guard test in this class fail: the tests ask for
     * 7513 or less, 7228 or less, or a nonzero XOR with 0x1d5a or 0x1c3d, which are exactly 7514
     * and 7229.
     */
    public static int controlStateA = 7514;
    public static int controlStateB = 7229;

    /**
     * Filled in place by Display.getMetrics in the constructor; if the display is never read it
     * stays the fresh instance, so the dpi and pixel getters never dereference null.
     */
    @Nonnull
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Set only when the system service is a WindowManager; the size getters test it for null
     * before use.
     */
    private Display display;

    /**
     * Cached result of queryRealSize; null when either dimension came back zero, which sends the
     * getters to their fallbacks.
     */
    @Nullable
    private Point realSize;
    /**
     * Result of the reflective lookup at the end of the static block; when it is null the
     * constructor reads nothing.
     */
    @Nullable
    private static final Method windowSizeMethod;
    @Nullable
    private static final Class<?> windowManagerClass;

    static {
        // Must run first: it sets realSizeMethodName, read below, and windowServiceName, read by
        // the constructor.
        initStrings(false);
        logTag = Logger.tagFor(ScreenMetrics.class);
        // The class is held in a local and assigned to the final field only after the guard below.
        Class<?> managerClass = findClass(BuildClassName.WINDOW_MANAGER);
        // controlStateA starts at 7514, so this test fails and the block is skipped.
        if (controlStateA <= 7513) {
            while (true) {
                int stateA = controlStateA;
                int probe = stateA + 13;
                if (probe != 38) {
                    if (probe != 123) {
                        continue;
                    }
                    while (true) {
                        controlStateA = controlStateA * 70 >> 98;
                    }
                }
                while (true) {
                    controlStateA = ((controlStateA >> 114) + stateA) * 90;
                }
            }
        }
        windowManagerClass = managerClass;
        // controlStateB starts at 7229, so this test fails and the block is skipped.
        if (controlStateB <= 7228) {
            while (true) {
                int stateB = controlStateB;
                int probe = stateB + 13;
                if (probe != 85) {
                    if (probe != 181) {
                        if (probe != 333) {
                            if (probe != 409) {
                                continue;
                            }
                            while (true) {
                                controlStateB = (controlStateB ^ 0x1270) % 108 + stateB;
                            }
                        }
                        int remainder = stateB % 41;
                        if (controlStateA <= 7513) {
                            int stateA;
                            do {
                                stateA = controlStateA;
                            } while (stateA + 130 != 61);
                            controlStateA = stateA ^ 0x1f71;
                        }
                        controlStateB = (remainder >> 88) * 79;
                        if (controlStateA > 7513) {
                            break;
                        }
                    } else {
                        controlStateB = (stateB ^ 0x127d) >> 20;
                        if (controlStateA > 7513) {
                            break;
                        }
                    }
                } else {
                    controlStateB = stateB * 78 >> 118;
                    if (controlStateA > 7513) {
                        break;
                    }
                }
                int stateA;
                do {
                    stateA = controlStateA;
                } while (stateA + 104 != 79);
                while (true) {
                    controlStateA = (controlStateA >> 34) + stateA;
                }
            }
        }

        // Interning returns the canonical String with the same contents as the name set by
        // initStrings.
        String methodName = realSizeMethodName.intern();
        // 7514 XOR 0x1d5a is zero, so with the initial counter value this block is skipped.
        if ((controlStateA ^ 0x1d5a) != 0) {
            while (true) {
                int stateA = controlStateA;
                int probe = stateA + 26;
                int next;
                if (probe != 5) {
                    if (probe != 70) {
                        if (probe != 255) {
                            continue;
                        }
                    } else {
                        next = (stateA ^ 0x1249) * 112;
                        controlStateA = next;
                    }
                } else {
                    next = stateA >> 108 >> 22;
                    controlStateA = next;
                }
                controlStateA = (controlStateA >> 91) + stateA;
            }
        }

        // Needs windowManagerClass assigned above; the field is nullable and the constructor
        // checks it before touching the display.
        windowSizeMethod = findMethod(windowManagerClass, methodName);
    }

    /**
     * Obtains the {@link WindowManager} through the context held by the given storage.
     */
    ScreenMetrics(@Nonnull final AppStorage storage) {
        // When the lookup failed, display and realSize stay null and displayMetrics stays fresh,
        // so every getter returns zero.
        if (windowSizeMethod != null) {
            try {
                final Object windowManager = storage.context.getSystemService((windowServiceName).intern());

                // instanceof is false for null, so an absent service also leaves display and
                // realSize unset.
                if (windowManager instanceof WindowManager) {
                    display = ((WindowManager) windowManager).getDefaultDisplay();
                    // The real size is cached before the metrics are filled; both come from the
                    // same Display handle.
                    realSize = queryRealSize();

                    display.getMetrics(displayMetrics);
                }
            } catch (final SecurityException e) {
                // Security failures are reported three ways: the debug log with logMessage, the
                // error log, and the shared log buffer. Other exceptions below go only to the info
                // log and the buffer.
                Logger.NoOpLogger.debug(logTag, logMessage.intern(), Logger.describe(e));

                ErrorLog.logException(e);
                LogBuffer.getInstance().appendThrowable(e);

                // Skipped while controlStateA keeps its initial 7514.
                if (controlStateA <= 7513) {
                    while (true) {
                        int stateA = controlStateA;
                        if (stateA + 39 != 31) {
                            continue;
                        }
                        controlStateA = (stateA ^ 0xb62) + stateA;
                    }
                }
            } catch (final Exception e) {
                Logger.info(logTag, Logger.describe(e));

                LogBuffer.getInstance().appendThrowable(e);
            }
        }
    }

    /**
     * Sets the three string fields from PktVZm calls; the static block calls it with false before
     * anything reads those fields.
     */
    static void initStrings(boolean flag) {
        logMessage = PktVZm.AUnmdQ("", 0);
        String methodName = PktVZm.ZUFfjx("", 207);
        // Snapshot of controlStateA taken once here and reused by the second guard below.
        int stateA = controlStateA;
        // With the initial 7514 this test fails and the block is skipped.
        if (stateA <= 7513) {
            while (true) {
                int current = controlStateA;
                int probe = current + 91;
                if (probe == 37) {
                    break;
                }
                if (probe != 210) {
                    if (probe == 372) {
                        controlStateA = current % 5 >> 56;
                        break;
                    }
                    if (probe != 553) {
                        continue;
                    }
                    controlStateA = current + current ^ 0x7b3;
                }
                controlStateA = controlStateA * 81 + current + current;
            }
            while (true) {
                controlStateA = (controlStateA >> 79) % 102;
            }
        }

        // Assigned from the local computed before the guard.
        realSizeMethodName = methodName;
        // 7229 XOR 0x1c3d is zero, so this whole block is skipped at the initial counter value.
        if ((controlStateB ^ 0x1c3d) != 0) {
            if ((stateA ^ 0x1d5a) != 0) {
                while (true) {
                    int current = controlStateA;
                    int probe = current + 26;
                    if (probe != 20) {
                        if (probe != 61) {
                            if (probe != 169) {
                                continue;
                            }
                            while (true) {
                                controlStateA = (controlStateA >> 90) + current;
                            }
                        }
                        while (true) {
                            controlStateA >>= 20;
                        }
                    }
                    controlStateA = current % 93 % 35 % 15;
                    break;
                }
            }

            while (true) {
                int stateB = controlStateB;
                int probe = stateB + 13;
                if (probe != 27) {
                    if (probe != 31) {
                        continue;
                    }
                    controlStateB = (stateB ^ 0xfa3) * 101;
                }
                while (true) {
                    int currentB = controlStateB;
                    if (controlStateA <= 7513) {
                        while (true) {
                            int current = controlStateA;
                            int innerProbe = current + 65;
                            if (innerProbe != 64) {
                                if (innerProbe == 232) {
                                    while (true) {
                                        controlStateA = (controlStateA + current) * 119 ^ 0xf12;
                                    }
                                }
                                if (innerProbe != 260) {
                                    continue;
                                }
                                controlStateA = current % 39 * 52;
                            }
                            controlStateA = (controlStateA ^ 0x77f) * 60;
                        }
                    }
                    controlStateB = currentB * 63 % 23 * 121;
                }
            }
        }

        // Its second argument is computed from ConstantTable.constantBravo by an unsigned shift, a
        // 16-bit mask and an XOR.
        windowServiceName = PktVZm.PTaTDm("", ConstantTable.constantBravo >>> 16 & 0xffff ^ 0xa618);
    }

    /**
     * @return The real size of the display, or null if either dimension is zero
     */
    private Point queryRealSize() {
        // A fresh Point that Display.getRealSize fills in place.
        final Point realSize = new Point();

        display.getRealSize(realSize);

        // Example: a result of 1080 by 2340 is returned as is, while 0 by 2340 gives null, so the
        // getters use Display.getSize instead.
        return realSize.x == 0 || realSize.y == 0 ? null : realSize;
    }

    /**
     * Comes from DisplayMetrics, unlike getScreenWidth, which prefers the cached real size.
     */
    int getWidthPixels() {
        return displayMetrics.widthPixels;
    }

    int getScreenHeight() {
        // Display was never read: report 0 rather than dereferencing null.
        if (display == null) {
            return 0;
        }

        // If the real size is known...
        if (realSize != null) {
            return realSize.y;
        }

        // Fallback when the real size was null: Display.getSize reports the current display size,
        // which may leave out system decoration areas.
        final Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.y;
    }

    int getScreenWidth() {
        // Same null rule as getScreenHeight.
        if (display == null) {
            return 0;
        }

        // If the real size is known...
        if (realSize != null) {
            return realSize.x;
        }

        // Fallback to the current display size, as in getScreenHeight.
        final Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.x;
    }

    /**
     * Used by getMinSizeInches as its divisor.
     */
    float getXdpi() {
        return displayMetrics.xdpi;
    }

    /**
     * Longer side of the real size in inches, divided by ydpi. Example: 1080 by 2340 at ydpi 400
     * gives 2340 / 400 = 5.85. Returns 0 when realSize or display is null.
     */
    float getMaxSizeInches() {
        // If the real size is known...
        if (realSize != null) {
            // Skipped while controlStateB keeps its initial 7229.
            if (controlStateB <= 7228) {
                if (controlStateA <= 7513) {
                    while (true) {
                        int stateA = controlStateA;
                        int probe = stateA + 78;
                        if (probe == 93) {
                            break;
                        }
                        if (probe != 166) {
                            if (probe != 304) {
                                continue;
                            }
                            controlStateA = stateA * 38 + stateA;
                            continue;
                        }
                        controlStateA = (stateA >> 54 ^ 0x64b) >> 3;
                    }
                    while (true) {
                        controlStateA = controlStateA % 80 >> 12;
                    }
                }

                while (true) {
                    int stateB = controlStateB;
                    if (stateB + 39 != 11) {
                        continue;
                    }
                    controlStateB = (stateB % 108 >> 18) * 40;
                }
            }

            // ...and the display is available.
            if (display != null) {
                // The larger of the two dimensions, in pixels
                float longerSide = Math.max(realSize.y, realSize.x);

                // 7514 XOR 0x1d5a is zero, so this block is skipped at the initial value.
                if ((controlStateA ^ 0x1d5a) != 0) {
                    while (true) {
                        int stateA = controlStateA;
                        int probe = stateA + 65;
                        int next;
                        if (probe != 38) {
                            if (probe != 232) {
                                if (probe != 236) {
                                    continue;
                                }
                            } else {
                                controlStateA = (stateA ^ 0x151f) * 30 >> 65;
                            }
                            next = controlStateA * 9737;
                        } else {
                            next = stateA % 122 % 74 % 36;
                        }
                        controlStateA = next;
                        break;
                    }
                }

                // Divide by dots per inch
                longerSide /= displayMetrics.ydpi;

                // Float division by a zero ydpi would give Infinity here instead of throwing,
                // since longerSide is positive.
                return longerSide;
            }
        }

        // Size not available
        return 0;
    }

    /**
     * Divisor used by getMaxSizeInches.
     */
    float getYdpi() {
        return displayMetrics.ydpi;
    }

    /**
     * @return the minimum dimension of width vs height in inches, or 0 if not available
     */
    float getMinSizeInches() {
        // If the real size is known...
        if (realSize != null) {
            // Skipped while controlStateB is 7229, since 7229 XOR 0x1c3d is zero.
            if ((controlStateB ^ 0x1c3d) != 0) {
                if ((controlStateA ^ 0x1d5a) != 0) {
                    int stateA;
                    do {
                        stateA = controlStateA;
                    } while (stateA + 65 != 13);
                    while (true) {
                        controlStateA = controlStateA % 100 + stateA ^ 0xa05;
                    }
                }

                while (true) {
                    int stateB = controlStateB;
                    if (stateB + 39 != 26) {
                        continue;
                    }
                    controlStateB = stateB + stateB ^ 0x10cf;
                }
            }

            // ...and the display is available.
            if (display != null) {
                // The smaller of the two dimensions, in pixels
                float shorterSide = Math.min(realSize.y, realSize.x);

                // Skipped while controlStateA is 7514.
                if ((controlStateA ^ 0x1d5a) != 0) {
                    while (true) {
                        int probe = controlStateA + 104;
                        if (probe != 63) {
                            if (probe != 176) {
                                continue;
                            }
                        } else {
                            controlStateA = (controlStateA >> 107 >> 31) * 31;
                        }
                        while (true) {
                            controlStateA = (controlStateA ^ 0x5d1) * 66;
                            controlStateA = (controlStateA >> 107 >> 31) * 31;
                        }
                    }
                }

                // Divide by dots per inch
                shorterSide /= getXdpi();

                // Skipped while controlStateA keeps its initial 7514.
                if (controlStateA <= 7513) {
                    while (true) {
                        int stateA = controlStateA;
                        int probe = stateA + 39;
                        int next;
                        if (probe != 75) {
                            if (probe == 161) {
                                while (true) {
                                    controlStateA *= 6900;
                                }
                            }
                            if (probe != 187) {
                                if (probe != 373) {
                                    continue;
                                }
                                controlStateA = stateA * 107 >> 28;
                            }
                            next = controlStateA + stateA + stateA;
                        } else {
                            next = (stateA ^ 0x9b4) % 58;
                        }
                        controlStateA = next + stateA;
                    }
                }

                // Example: 1080 by 2340 at xdpi 400 gives 1080 / 400 = 2.7. This divides by xdpi,
                // while getMaxSizeInches divides by ydpi.
                return shorterSide;
            }
        }

        // Size not available
        return 0;
    }

    /**
     * Comes from DisplayMetrics, unlike getScreenHeight, which prefers the cached real size.
     */
    int getHeightPixels() {
        return displayMetrics.heightPixels;
    }
}
