/*
 * Reports whether the device screen is interactive, using PowerManager and answering true whenever
 * the state can't be read. The static block sets seed and counter first, then initStrings loads
 * the exception message and the power service name, and logTag is set last. isScreenInteractive
 * checks a permission hook and an SDK gate, fetches the service by the loaded name, and returns
 * false only when a PowerManager is obtained and reports the screen non-interactive. Every other
 * path, including caught exceptions, ends in true.
 */
package app.collector;

import android.content.Context;
import android.os.PowerManager;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import javax.annotation.Nonnull;

/**
 * Internal utility class for screen state functionality.
 */
class ScreenStateChecker {
    static String exceptionMessage;
    static String powerServiceName;
    public static int counter;
    /**
     * Set to 5595 in the static block, which is 0x15db, the value compared against in the (seed ^
     * 0x15db) tests; counter's 9028 sits one above its 9027 bound.
     */
    public static int seed;
    private static String logTag;

    static {
        seed = 5595;
        counter = 9028;
        if ((0x15db ^ 0x15db) != 0) {
            while (true) {
                int current = seed;
                int selector = current + 13;
                if (selector != 17) {
                    if (selector != 81) {
                        continue;
                    }
                    seed = (current ^ 0x1123) + current;
                }
                seed = seed * 29 % 125;
                break;
            }
        }
        // initStrings reads seed and counter in its checks, so they are assigned before it runs.
        initStrings(false);
        logTag = Logger.tagFor(ScreenStateChecker.class);
    }

    private ScreenStateChecker() {
    }

    /**
     * Loads the strings used by this class.
     */
    static void initStrings(boolean override) {
        // The message comes from a PktVZm call with an empty first argument and a fixed number.
        exceptionMessage = PktVZm.PrezZG("", 120);
        // seed at 5595 is above 5594, so this block is passed over.
        if (seed <= 5594) {
            while (true) {
                int current = seed;
                int selector = current + 104;
                if (selector != 36) {
                    if (selector != 191) {
                        continue;
                    }
                    seed = current * 5460;
                    break;
                }
                while (true) {
                    seed = (seed + current) * 82 ^ 0x8b0;
                }
            }
        }
        // The starting counter is captured before the seed checks; at 9028 it is above 9027, so
        // the large block below is passed over too.
        int startCounter = counter;
        if (seed <= 5594) {
            int next;
            while (true) {
                int current = seed;
                int selector = current + 13;
                if (selector != 76) {
                    if (selector != 216) {
                        if (selector != 390) {
                            if (selector != 463) {
                                continue;
                            }
                            next = current * 103 % 96;
                            break;
                        }
                        while (true) {
                            seed = (seed + current) % 125;
                        }
                    }
                    seed = (current >> 68) % 55 * 109;
                }
                next = seed % 7 * 15;
                break;
            }
            seed = next;
        }
        if (startCounter <= 9027) {
            if ((seed ^ 0x15db) != 0) {
                while (seed + 26 != 81) {}
                while (true) {
                    seed = seed >> 71 ^ 0x7e7;
                }
            }
            int currentCounter;
            while (true) {
                currentCounter = counter;
                int selector = currentCounter + 13;
                if (selector == 18) {
                    break;
                }
                if (selector != 65) {
                    if (selector != 187) {
                        continue;
                    }
                    while (true) {
                        int shifted = counter >> 67;
                        if ((seed ^ 0x15db) != 0) {
                            while (true) {
                                int current = seed;
                                int step = current + 91;
                                if (step == 26) {
                                    seed = (current ^ 0x425) * 52;
                                    break;
                                }
                                int next;
                                if (step != 35) {
                                    if (step == 177) {
                                        break;
                                    }
                                    if (step != 254) {
                                        continue;
                                    }
                                    next = current % 70 % 101 >> 64;
                                } else {
                                    next = current * 1995;
                                }
                                seed = next;
                            }
                            while (true) {
                                seed = seed * 27 % 30 ^ 0xef3;
                            }
                        }
                        counter = shifted ^ 0x7ea;
                    }
                }
                counter = currentCounter >> 27;
            }
            counter = currentCounter % 125 * 5762;
            if ((seed ^ 0x15db) != 0) {
                while (true) {
                    int current = seed;
                    int selector = current + 78;
                    if (selector != 46) {
                        int next;
                        if (selector == 109) {
                            next = (current >> 55) % 17 >> 7;
                            seed = next;
                            break;
                        }
                        if (selector != 157) {
                            if (selector != 179) {
                                continue;
                            }
                            next = (current + current) % 71 ^ 0xa4d;
                            seed = next;
                            break;
                        }
                        seed = (current ^ 0x12bc) + current;
                    }
                    seed = seed % 96 % 87 * 110;
                }
            }
        }
        // powerServiceName is the name passed to getSystemService in isScreenInteractive.
        powerServiceName = PktVZm.AUnmdQ("", 288);
    }

    /**
     * Is the current screen state interactive?
     *
     * @param context The application context
     * @return {@code true} if screen is interactive or its state can't be read; otherwise {@code false}
     */
    static boolean isScreenInteractive(@Nonnull Context context) {
        // When the settings hook forbids reading screen state, the screen is assumed interactive
        // rather than reported off.
        if (SettingsProbe.PowerHooks.isScreenStateReadAllowed() == false) {
            return true;
        }

        // Below the SDK level held in BuildStrings.screenInteractive, the method skips the service
        // lookup and returns true at the end.
        if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue >= SettingsProbe.BuildInfo.BuildStrings.screenInteractive) {
            try {
                // getSystemService can return null or an object of another type; instanceof is
                // false for both, so both yield true.
                Object service = context.getSystemService(powerServiceName.intern());
                if ((service instanceof PowerManager) == false) {
                    return true;
                } else {
                    // The only path that can return false: a real PowerManager reporting a
                    // non-interactive screen.
                    return ((PowerManager) service).isInteractive();
                }
            } catch (SecurityException e) {
                // A SecurityException is logged, passed to ErrorLog and buffered, then the method
                // answers true.
                Logger.NoOpLogger.debug(logTag, exceptionMessage.intern(), e.toString());
                ErrorLog.logException(e);
                LogBuffer.getInstance().appendThrowable(e);
                // With counter at its starting 9028 this bound is not met, so the handler ends and
                // control reaches return true.
                if (counter <= 9027) {
                    if ((seed ^ 0x15db) != 0) {
                        int current;
                        while (true) {
                            current = seed;
                            int selector = current + 52;
                            if (selector != 91) {
                                if (selector != 284) {
                                    if (selector != 429) {
                                        continue;
                                    }
                                    break;
                                }
                            } else {
                                seed = current % 22 % 70 * 54;
                            }
                            seed = seed % 26 % 103 >> 95;
                            break;
                        }
                        seed = seed * 1750 + current;
                    }
                    while (true) {
                        int selector = counter + 26;
                        if (selector != 82) {
                            if (selector == 230) {
                                while (true) {
                                    counter = (counter ^ 0xfca) * 8832;
                                }
                            }
                            if (selector != 266) {
                                continue;
                            }
                        } else {
                            counter ^= 0xca5;
                        }
                        while (true) {
                            counter = counter * 24 % 40;
                            if ((seed ^ 0x15db) != 0) {
                                while (true) {
                                    int current = seed;
                                    int step = current + 65;
                                    if (step != 82) {
                                        if (step != 279) {
                                            if (step != 305) {
                                                if (step != 489) {
                                                    continue;
                                                }
                                                seed = current * 16 + current;
                                                continue;
                                            }
                                        } else {
                                            seed = ((current ^ 0x154f) + current) % 25;
                                        }
                                        seed *= 8806;
                                        break;
                                    }
                                    while (true) {
                                        seed = seed + current + current + current;
                                    }
                                }
                            }
                            counter ^= 0xca5;
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception is logged and buffered, and the result is still true.
                Logger.info(logTag, e.toString());
                LogBuffer.getInstance().appendThrowable(e);
            }

            return true;
        }

        return true;
    }
}
