/*
 * Gates hybrid-app calls from an Activity behind a one-way ready flag and an optional
 * ProfilingManager delegate. The static initializer builds both log messages through initMessages
 * before looking up the log tag. After markReady, and only if a delegate was supplied,
 * clearRegistrations passes the Activity to presentActivity and setPageName passes the Activity
 * and name to loadWebPage. In every other case the call is dropped and a message is logged.
 * controlState and branchState are public static counters read by the guarded blocks in
 * setPageName and initMessages.
 */
package app.collector;

import android.app.Activity;

import com.lexisnexisrisk.threatmetrix.HybridAppSupport;
import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Forwards hybrid app calls to the profiling manager once marked ready.
 */
class ActivityHybridSupport implements HybridAppSupport {
private static String agentLogTag;
	
    // set once the hybrid support may forward calls
	final AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Null when built through the no-argument constructor, in which case neither hybrid call is
     * ever forwarded, whatever the ready flag says.
     */
    final ProfilingManager delegate;
    /**
     * Both start at values that keep the guarded blocks closed: 9181 is above the 9180 limit
     * tested in setPageName and initMessages, and 3015 equals 0xbc7, so the XOR test in
     * initMessages yields zero.
     */
    public static int controlState = 9181; public static int branchState = 3015;

    static {
        // Must run first, because both logging paths call intern on clearErrorMessage or
        // pageNameError, which would throw if those were still null.
        initMessages(false);
        agentLogTag = Logger.tagFor(ActivityHybridSupport.class);
    }

    protected ActivityHybridSupport() {
        this.delegate = null;
    }
    
    protected ActivityHybridSupport(final ProfilingManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void clearRegistrations(@Nonnull Activity activity) {
        // Both conditions are needed: before markReady the flag is false, and without a delegate
        // there is nothing to forward to. Either failure falls through to the log line.
        if (ready.get() && delegate != null) {
            delegate.presentActivity(activity);
        } else {
            Logger.info(agentLogTag, clearErrorMessage.intern());
        }
    }
    @Override
    public void setPageName(@Nonnull Activity activity, @Nonnull String name) {
        // Checked before anything else, so a call made before markReady logs pageNameError without
        // looking at the arguments.
        if (ready.get()) {
            // With controlState at its starting 9181 this test is false, and execution goes
            // straight to the argument checks.
            if (ActivityHybridSupport.controlState <= 9180) {
                while (true) {
                    int state = ActivityHybridSupport.controlState;
                    int branch = state + 52;
                    if (branch != 55) {
                        if (branch != 223) {
                            continue;
                        }
                    } else {
                        ActivityHybridSupport.controlState = state + state ^ 0x1e37;
                    }
                    ActivityHybridSupport.controlState = ActivityHybridSupport.controlState % 112 % 52;
                }
            }
            // A null activity and a missing or empty name are both rejected here, since @Nonnull
            // is not enforced at run time.
            if (delegate != null && activity != null && !EncodingUtils.isNullOrEmpty(name)) {
                delegate.loadWebPage(activity, name);
                // Returning here keeps the success path away from the log call below, which is
                // shared by the not-ready case and the rejected-argument case.
                return;
            }
        }
        Logger.info(agentLogTag, pageNameError.intern());
    }
    /**
     * The flag is only ever set to true here; no method of this class resets it.
     */
    protected void markReady() {
        this.ready.set(true);
    }
    // decodes the obfuscated strings; the state loops are not entered with the initial state values
	static void initMessages(boolean override) {
        // Only the low 16 bits of the table constant are kept; XORing them with 0xf592 further
        // down gives the key for clearErrorMessage.
        int clearKey = ConstantTable.constantRomeo & 0xffff;
        if (ActivityHybridSupport.controlState <= 9180) {
            while (true) {
                int state = ActivityHybridSupport.controlState;
                int branch = state + 13;
                if (branch != 74) {
                    if (branch != 187) {
                        continue;
                    }
                } else {
                    ActivityHybridSupport.controlState = (state ^ 0x121e) + state;
                }
                ActivityHybridSupport.controlState = (ActivityHybridSupport.controlState ^ 0x80d) + state ^ 0x5ff;
                break;
            }
        }
        int clearMessageKey = clearKey ^ 0xf592;
        // branchState starts at 3015, which is 0xbc7, so the XOR is zero and this whole block is
        // skipped, leaving both state fields unchanged.
        if ((ActivityHybridSupport.branchState ^ 0xbc7) != 0) {
            if ((ActivityHybridSupport.controlState ^ 0x23dd) == 0) {
                while (true) {
                    int seed = ActivityHybridSupport.branchState;
                    int branch = seed + 13;
                    if (branch == 14) {
                        while (true) {
                            ActivityHybridSupport.branchState = ActivityHybridSupport.branchState * 65 ^ 0x8bc;
                            if (ActivityHybridSupport.controlState <= 9180) {
                                while (true) {
                                    int state = ActivityHybridSupport.controlState;
                                    int step = state + 39;
                                    if (step != 88) {
                                        if (step != 144) {
                                            continue;
                                        }
                                        ActivityHybridSupport.controlState = (state ^ 0x113f) % 86;
                                        break;
                                    }
                                    ActivityHybridSupport.controlState = (state % 78 ^ 0xcd8) >> 113;
                                }
                            }
                        }
                    }
                    if (branch == 209) {
                        while (true) {
                            ActivityHybridSupport.branchState = (ActivityHybridSupport.branchState >> 97) % 52;
                        }
                    }
                    if (branch != 285) {
                        if (branch != 294) {
                            continue;
                        }
                    } else {
                        ActivityHybridSupport.branchState = seed + seed ^ 0x12df;
                        if (ActivityHybridSupport.controlState <= 9180) {
                            while (true) {
                                int state = ActivityHybridSupport.controlState;
                                int step = state + 78;
                                if (step != 60) {
                                    if (step != 196) {
                                        if (step != 340) {
                                            continue;
                                        }
                                        while (true) {
                                            ActivityHybridSupport.controlState >>= 21;
                                        }
                                    }
                                    ActivityHybridSupport.controlState = (state + state >> 34) + state;
                                    break;
                                }
                                ActivityHybridSupport.controlState = state % 65 >> 95 ^ 0x64c;
                            }
                        }
                    }
                    ActivityHybridSupport.branchState = ActivityHybridSupport.branchState * 18 % 77 >> 75;
                    if (ActivityHybridSupport.controlState <= 9180) {
                        break;
                    }
                }
            }
            while (true) {
                int state = ActivityHybridSupport.controlState;
                int step = state + 26;
                if (step == 27) {
                    break;
                }
                if (step != 192) {
                    if (step != 228) {
                        if (step != 382) {
                            continue;
                        }
                        ActivityHybridSupport.controlState = state * 113 ^ 0x9b9;
                        break;
                    }
                    ActivityHybridSupport.controlState = state * 63 + state;
                }
                ActivityHybridSupport.controlState ^= 0x4c6;
            }
            while (true) {
                ActivityHybridSupport.controlState = ActivityHybridSupport.controlState % 10 * 36;
            }
        }
        // Both messages are built from an empty string and an int key. clearErrorMessage depends
        // on ConstantTable, while pageNameError uses the fixed key 198.
        clearErrorMessage = PktVZm.PTaTDm("", clearMessageKey);
        pageNameError = PktVZm.PrezZG("", 198);
    }
	/**
	 * Set only by initMessages during class initialization and read by the two logging paths.
	 */
	static String clearErrorMessage; static String pageNameError;
}
