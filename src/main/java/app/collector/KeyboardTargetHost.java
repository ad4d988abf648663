/*
 * Passes hybrid-app keyboard target callbacks on to a ProfilingManager held by the
 * ActivityHybridSupport base class. Each of the four interface methods checks the inherited ready
 * flag and the delegate, then hands its arguments to one delegate method. If either check fails,
 * it logs one of four messages that the static initializer builds once. The two static counters
 * are shared by all instances and read by every method before it decides whether to run its
 * counter loops.
 */
package app.collector;

import android.app.Activity;

import com.lexisnexisrisk.threatmetrix.HybridAppWithNTFSupport;
import com.lexisnexisrisk.threatmetrix.PktVZm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Forwards hybrid-app keyboard target events to the profiling manager and logs a
 * message when it is not ready. The loops on the counters only run once the
 * counters no longer hold their initial values.
 */
public class KeyboardTargetHost extends ActivityHybridSupport implements HybridAppWithNTFSupport
{
    KeyboardTargetHost(ProfilingManager delegate)
    {
        super(delegate);
    }

    /**
     * Tag used by every Logger.info call here; the static block sets it from Logger.tagFor on this
     * class, after the messages are built.
     */
    private static String logTag;
    /**
     * One message per callback, logged when that callback finds the handler not ready or without a
     * delegate; initStrings fills each of them once.
     */
    static String registerTargetMessage;
    static String setTargetMessage;
    static String textChangedMessage;
    static String clearTargetMessage;
    /**
     * Starting values 4519 and 9596; 9596 equals 0x257c. With these values every (stepCounter ^
     * 0x257c) test gives 0, and every stepCounter <= 9595 and gateCounter <= 4518 test is false,
     * so the loops behind those tests are skipped.
     */
    public static  int gateCounter   = 4519;
    public static int stepCounter = 9596;
    static {
        initStrings(false);
        logTag = Logger.tagFor(KeyboardTargetHost.class);
    }

    /**
     * Builds the four message fields from PktVZm calls, each given an empty string and an int. Two
     * of those ints come from ConstantTable.constantAlpha through shifting, masking and XOR.
     */
    static void initStrings ( boolean inHostApp)
    {
        registerTargetMessage = PktVZm.ZUFfjx( "", 121 );
        // The set-target text is kept in this local and is stored into setTargetMessage only after
        // the counter block.
        String pendingSetMessage = PktVZm.PTaTDm( "", ConstantTable.constantAlpha >>> 16 & 0xffff ^ 0xc63c );
        // At the starting value 9596 this XOR is 0, so the block is skipped and the assignments
        // below run straight away.
        if ((stepCounter ^ 0x257c) != 0) {
            while (true) {
                int step = stepCounter;
                int probe = step + 26;
                if (probe != 93) {
                    if (probe != 126) {
                        if (probe != 304) {
                            continue;
                        }
                        break;
                    }
                } else {
                    // Java uses only the low five bits of an int shift count, so >> 98 shifts by
                    // 2. Here step is 67: 67 * 91 = 6097, >> 2 gives 1524, and the XOR below turns
                    // it into 443.
                    stepCounter = step * 91 >> 98;
                }
                stepCounter ^= 0x44f;
                break;
            }
            while (true) {
                stepCounter = (stepCounter ^ 0x1539) % 93;
                stepCounter ^= 0x44f;
            }
        }
        setTargetMessage = pendingSetMessage;
        textChangedMessage = PktVZm.PrezZG( "", 415 );
        clearTargetMessage = PktVZm.AUnmdQ( "", ConstantTable.constantAlpha & 0xffff ^ 0x9858 );
    }

    /**
     * When ready is true and the delegate is non-null, passes the target name, URL and activity to
     * the delegate's loadUrl. Otherwise it logs setTargetMessage.
     */
    @Override
    public void setCurrentKeyboardTarget(@Nonnull String targetName, @Nullable String targetUrl, @Nonnull Activity actInstance)
    {
        if (ready.get()) {
            ProfilingManager current = this.delegate;
            // stepCounter is read once here; the second XOR test inside the gate block reuses this
            // snapshot instead of reading the field again.
            int step = stepCounter;
            if ((step ^ 0x257c) != 0) {
                while (true) {
                    int innerStep = stepCounter;
                    int probe = innerStep + 26;
                    if (probe != 9) {
                        if (probe != 187) {
                            continue;
                        }
                        while (true) {
                            stepCounter = (stepCounter ^ 0x667) + innerStep;
                        }
                    }
                    while (true) {
                        stepCounter = stepCounter * 125 + innerStep;
                    }
                }
            }
            // At the starting value 4519 this test is false, so the whole gate block is skipped.
            if (gateCounter <= 4518) {
                if ((step ^ 0x257c) != 0) {
                    while (true) {
                        int innerStep = stepCounter;
                        int probe = innerStep + 52;
                        if (probe != 76) {
                            if (probe == 199) {
                                stepCounter = (innerStep * 67 ^ 0x8b9) >> 67;
                                continue;
                            }
                            if (probe == 379) {
                                stepCounter = (innerStep + innerStep) * 9 + innerStep;
                                continue;
                            }
                            if (probe != 458) {
                                continue;
                            }
                        } else {
                            stepCounter = innerStep % 58 % 10 + innerStep;
                        }
                        stepCounter = (stepCounter % 94 >> 49) + innerStep;
                        break;
                    }
                }
                while (true) {
                    int gate = gateCounter;
                    int probe = gate + 39;
                    if (probe != 18) {
                        if (probe == 217) {
                            do {
                                gateCounter = (gateCounter ^ 0x14b6) >> 99;
                            } while ((stepCounter ^ 0x257c) == 0);
                            while (true) {
                                int innerStep = stepCounter;
                                int stepProbe = innerStep + 78;
                                if (stepProbe != 43) {
                                    if (stepProbe != 75) {
                                        continue;
                                    }
                                } else {
                                    stepCounter = innerStep + innerStep >> 50;
                                }
                                while (true) {
                                    stepCounter = (stepCounter * 8 + innerStep) * 24;
                                }
                            }
                        }
                        if (probe != 292) {
                            continue;
                        }
                        // >> 97 shifts by 97 & 31 = 1. Gate is 253 on this path, so shifted is
                        // 126.
                        int shifted = gate >> 97;
                        if (stepCounter <= 9595) {
                            int innerStep;
                            while (true) {
                                innerStep = stepCounter;
                                int stepProbe = innerStep + 104;
                                if (stepProbe == 26) {
                                    break;
                                }
                                if (stepProbe != 51) {
                                    if (stepProbe == 66) {
                                        stepCounter = (innerStep + innerStep) * 58 % 36;
                                        break;
                                    }
                                    if (stepProbe != 94) {
                                        continue;
                                    }
                                    stepCounter = (innerStep >> 59 >> 28) % 79;
                                }
                                while (true) {
                                    stepCounter = stepCounter * 93 ^ 0x4e6;
                                }
                            }
                            while (true) {
                                stepCounter = ((stepCounter >> 10) + innerStep) % 93;
                            }
                        }
                        gateCounter = shifted + gate + gate;
                    }
                    gateCounter ^= 0x1283;
                }
            }
            // The null test uses the delegate read at entry, while the call below reads
            // this.delegate again.
            if (current != null) {
                this.delegate.loadUrl(targetName, targetUrl, actInstance);
                return;
            }
        }
        // Reached when ready is false or the delegate was null; intern returns the canonical
        // instance of the same text.
        Logger.info(logTag, setTargetMessage.intern());
    }

    /**
     * Uses the same ready and delegate checks as setCurrentKeyboardTarget, but forwards to the
     * delegate's trackEvent and logs clearTargetMessage otherwise.
     */
    @Override
    public void clearCurrentKeyboardTarget(@Nonnull String targetName, @Nullable String targetUrl, @Nonnull Activity actInstance)
    {
        if (ready.get()) {
            ProfilingManager current = this.delegate;
            if ((stepCounter ^ 0x257c) != 0) {
                while (true) {
                    int step = stepCounter;
                    int probe = step + 26;
                    if (probe != 77) {
                        if (probe != 185) {
                            if (probe != 376) {
                                if (probe != 499) {
                                    continue;
                                }
                            } else {
                                // Step is 350 on this path, so step >> 27 is 0. The next line
                                // computes (3085 + 350) ^ 0xdfe = 149, because + binds tighter
                                // than ^, and the line after the branch reduces 149 to 0.
                                stepCounter = step >> 27;
                                stepCounter = (stepCounter ^ 0xc0d) + step ^ 0xdfe;
                            }
                        } else {
                            stepCounter = (stepCounter ^ 0xc0d) + step ^ 0xdfe;
                        }
                        stepCounter = (stepCounter >> 19) % 67 % 7;
                        break;
                    }
                    while (true) {
                        stepCounter = (stepCounter + step) % 121 ^ 0x705;
                    }
                }
            }
            if (current != null) {
                this.delegate.trackEvent(targetName, targetUrl, actInstance);
                return;
            }
        }
        Logger.info(logTag, clearTargetMessage.intern());
    }

    /**
     * Passes the name, the injectProfiler flag and the activity to the delegate's setWebFlag. The
     * only counter guard is stepCounter <= 9595, which is false at the starting value 9596.
     */
    @Override
    public void registerKeyboardTarget(@Nonnull String targetName, boolean injectProfiler, @Nonnull Activity actInstance)
    {
        if (ready.get()) {
            ProfilingManager current = this.delegate;
            if (stepCounter <= 9595) {
                int step;
                // Repeats until stepCounter reads 67, since 67 + 26 = 93.
                do {
                    step = stepCounter;
                } while (step + 26 != 93);
                while (true) {
                    stepCounter = stepCounter * 1025 + step;
                }
            }
            if (current != null) {
                this.delegate.setWebFlag(targetName, injectProfiler, actInstance);
                return;
            }
        }
        Logger.info(logTag, registerTargetMessage.intern());
    }

    /**
     * Passes the name, field type, field URL and activity to trackWebEvent; fieldType and fieldUrl
     * carry no nullness annotation. This method has the most counter guards: a step test, a gate
     * test, and a second gate test that runs only once the delegate is known to be non-null.
     */
    @Override
    public void keyboardTargetTextChanged(@Nonnull String targetName, String fieldType, String fieldUrl, @Nonnull Activity actInstance)
    {
        if (ready.get()) {
            ProfilingManager current = this.delegate;
            int step = stepCounter;
            if ((step ^ 0x257c) != 0) {
                while (true) {
                    int innerStep = stepCounter;
                    int probe = innerStep + 156;
                    int nextStep;
                    if (probe != 84) {
                        if (probe != 253) {
                            if (probe != 414) {
                                continue;
                            }
                            while (true) {
                                stepCounter = (stepCounter ^ 0x12ba) % 120 % 98;
                            }
                        }
                        nextStep = (innerStep >> 66 ^ 0x119a) >> 124;
                    } else {
                        nextStep = innerStep * 11 >> 61 ^ 0x139d;
                    }
                    stepCounter = nextStep;
                }
            }
            if (gateCounter <= 4518) {
                if ((step ^ 0x257c) != 0) {
                    // Waits until stepCounter is -7, since -7 + 39 = 32.
                    while (stepCounter + 39 != 32) {}
                    while (true) {
                        stepCounter = (stepCounter ^ 0x58e) * 71;
                    }
                }
                int gate;
                // Waits until gateCounter is -35, since -35 + 39 = 4. The next line then sets
                // gateCounter to (-70 * 113) >> 84, which is a shift by 20.
                do {
                    gate = gateCounter;
                } while (gate + 39 != 4);
                gateCounter = (gate + gate) * 113 >> 84;
            }
            if (current != null) {
                if (gateCounter <= 4518) {
                    while (true) {
                        int gate = gateCounter;
                        int probe = gate + 52;
                        // A probe of 70 leaves this block through break gateCheck and goes
                        // straight to the update after it. Probes 57 and 153 run the mixing steps,
                        // and any other probe retries the loop.
                        gateCheck: {
                            if (probe != 57) {
                                if (probe == 70) {
                                    break gateCheck;
                                }
                                if (probe != 153) {
                                    continue;
                                }
                            } else {
                                gateCounter = gate + gate >> 61;
                                if ((stepCounter ^ 0x257c) != 0) {
                                    while (true) {
                                        int innerStep = stepCounter;
                                        if (innerStep + 130 != 14) {
                                            continue;
                                        }
                                        stepCounter = (innerStep >> 120) * 122 >> 125;
                                    }
                                }
                            }
                            // Example with gate 5 (probe 57): gateCounter was just set to 10 >> 29
                            // = 0, so mixed is 5319. Then mixed >> 18 is 0, and gateCounter goes
                            // back to 5.
                            int mixed = gateCounter ^ 0x14c7;
                            int innerStep = stepCounter;
                            if (innerStep <= 9595) {
                                while (true) {
                                    int loopStep = stepCounter;
                                    int stepProbe = loopStep + 182;
                                    if (stepProbe != 72) {
                                        if (stepProbe != 105) {
                                            continue;
                                        }
                                    } else {
                                        stepCounter = (loopStep ^ 0x1442) % 26 ^ 0xa84;
                                    }
                                    while (true) {
                                        stepCounter = stepCounter % 36 >> 78 ^ 0x936;
                                    }
                                }
                            }
                            gateCounter = (mixed >> 18) + gate;
                            if (innerStep <= 9595) {
                                while (stepCounter + 117 != 44) {}
                                while (true) {
                                    stepCounter = (stepCounter ^ 0x1051) * 116;
                                }
                            }
                        }
                        gateCounter = gateCounter % 22 ^ 0x1bbe;
                    }
                }
                // Reached only when ready is true and the delegate read at entry is non-null.
                this.delegate.trackWebEvent(targetName, fieldType, fieldUrl, actInstance);
                return;
            }
        }
        // Logs textChangedMessage when ready is false or the delegate was null.
        Logger.info(logTag, textChangedMessage.intern());
    }
    }
