/*
 * Listens for two broadcast actions and turns them into calls on a profiling object: one action
 * cancels profiling and the other triggers gathering. register builds the intent filter from
 * strings that initStrings produces in the static initializer, so they are ready before any
 * registration. Each registration creates a new receiver that holds the given profiling object.
 * While keyA and keyB keep their initial values, the guarded blocks in onReceive are skipped, and
 * only the action checks decide what happens.
 */
package app.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lexisnexisrisk.threatmetrix.PktVZm;
import com.lexisnexisrisk.threatmetrix.TMXProfiling;

import javax.annotation.Nonnull;

/**
 * Receives profiling broadcasts and forwards them to {@link TMXProfiling}.
 */
public class ProfilingReceiver extends BroadcastReceiver {
    static final private String LOG_TAG = Logger.tagFor(ProfilingReceiver.class);

    /**
     * keyA starts at 8849, which equals 0x2291 and exceeds 8848, so each keyA check in onReceive
     * skips its block.
     */
    public static int keyA = 8849;

    /**
     * keyB starts at 1640, which equals 0x668. The keyB checks compare it with 0x668 or 1639, so
     * at this value each guarded block is skipped.
     */
    public static int keyB = 1640;

    static String missingContextMessage;
    static String finishAction;
    static String collectAction;

    static {
        initStrings(false);
    }

    /**
     * The forwarded calls go to this object, which the constructor sets once.
     */
    TMXProfiling profiling;

    /**
     * The constructor is private, so instances come only from register.
     */
    private ProfilingReceiver(TMXProfiling profiling) {
        super();
        this.profiling = profiling;
    }

    public static void register(TMXProfiling profiling, AppStorage appStorage) {
        // Without a context there is nothing to register against, so a warning is logged and the
        // call returns with no receiver installed.
        if (appStorage == null || appStorage.context == null) {
            Logger.warnWithPrefix(LOG_TAG, missingContextMessage.intern());
            return;
        }
        // The filter matches both actions, so a single receiver handles both cancel and gather.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(collectAction.
                intern());
        iFilter.
                addAction(finishAction.intern());
        // Each call registers a fresh receiver. Calling register twice leaves two receivers, and
        // each one forwards every matching broadcast.
        appStorage.context.registerReceiver(new ProfilingReceiver(profiling), iFilter);
    }

    static void initStrings(boolean cleanup) {
        missingContextMessage = PktVZm.PrezZG("", 206);
        // The key is the high 16 bits of constantBravo XORed with 0xa630, because & binds tighter
        // than ^.
        finishAction = PktVZm.AUnmdQ("", ConstantTable.constantBravo >>> 16 & 0xffff ^ 0xa630);
        int collectKey = ConstantTable.constantZulu;
        // Guard branches driven by the static key state.
        if ((keyB ^ 0x668) != 0) {
            // Entered only after keyB has moved away from its initial 1640.
            while (true) {
                int current = keyB;
                int probe = current + 26;
                if (probe != 19) {
                    if (probe != 125) {
                        continue;
                    }
                } else {
                    keyB = (current + current ^ 0x962) >> 82;
                }
                while (true) {
                    keyB = keyB + current + current;
                }
            }
        }
        // The key is the low 16 bits of collectKey XORed with 0xb4c. collectKey was read from
        // constantZulu before the guard block ran.
        collectAction = PktVZm.ZUFfjx("", collectKey & 0xffff ^ 0xb4c);
    }

    @Override
    public void onReceive(Context context, @Nonnull
            Intent intent) {
        // getAction may return null. The equals calls below are made on the stored strings, so a
        // null action matches neither and the broadcast has no effect.
        String action = intent.getAction();
        // Guard branches driven by the static key state.
        if ((keyB ^ 0x668) != 0) {
            while (true) {
                int current = keyB;
                int probe = current + 156;
                if (probe != 14) {
                    if (probe != 118) {
                        if (probe != 177) {
                            if (probe != 294) {
                                continue;
                            }
                        } else {
                            keyB = (current % 52 >> 17) * 61;
                        }
                        keyB = keyB % 30 % 40 + current;
                    }
                    while (true) {
                        keyB = keyB * 89 ^ 0xfca;
                    }
                }
                keyB = (current >> 54) % 49 * 44;
            }
        }
        if (finishAction.intern(

        ).equals(action)) {
            // With keyB at 1640 this test fails, so the spin loop is not entered.
            if (keyB <= 1639) {
                int current;
                do {
                    current = keyB;
                } while (current + 26 != 33);
                keyB = current >> 21 ^ 0x13be;
            }
            // The finish action cancels profiling. The keyA block after it is skipped while keyA
            // is 8849.
            profiling.cancel();
            if ((keyA ^ 0x2291) != 0) {
                while (true) {
                    int current = keyA;
                    int probe = current + 26;
                    if (probe == 45) {
                        keyA = (current ^ 0x4bb) * 91;
                        if (keyB > 1639) {
                            return;
                        }
                        break;
                    }
                    if (probe != 114) {
                        continue;
                    }
                    keyA = current * 110 >> 90;
                    if ((keyB ^ 0x668) == 0) {
                        return;
                    }
                    break;
                }
                int current;
                while (true) {
                    current = keyB;
                    int probe = current + 52;
                    if (probe == 6) {
                        break;
                    }
                    if (probe != 191) {
                        if (probe != 211) {
                            if (probe != 398) {
                                continue;
                            }
                            keyB = keyB % 95 % 59 * 13;
                        }
                    } else {
                        keyB = current * 2400 >> 72;
                        keyB = keyB % 95 % 59 * 13;
                    }
                    keyB ^= 0x1bd0;
                }
                keyB = (current >> 7) + current;
            }

        }
        else {
            // Reads getAction again instead of the local action, but both come from the same
            // intent.
            boolean isCollectAction = collectAction.intern().equals(intent.getAction());
            // keyA at 8849 exceeds 8848, so everything down to the gather check is skipped and
            // only isCollectAction decides the outcome.
            if (keyA <= 8848) {
                if (keyB <= 1639) {
                    while (true) {
                        int current = keyB;
                        if (current + 104 != 31) {
                            continue;
                        }
                        keyB = (current ^ 0x6a6) >> 91;
                    }
                }
                int seed;
                do {
                    seed = keyA;
                } while (seed + 39 != 17);
                int current = keyB;
                if ((current ^ 0x668) != 0) {
                    while (true) {
                        int inner = keyB;
                        if (inner + 130 != 45) {
                            continue;
                        }
                        keyB = (inner ^ 0x1a1) >> 43;
                    }
                }
                int doubled = seed + seed;
                if (current <= 1639) {
                    while (true) {
                        int inner = keyB;
                        int probe = inner + 169;
                        if (probe != 93) {
                            if (probe != 164) {
                                continue;
                            }
                            while (true) {
                                keyB = keyB % 47 + inner;
                            }
                        }
                        keyB = (inner >> 63) % 100 >> 59;
                        break;
                    }
                }
                keyA = doubled * 2838;
                if ((keyB ^ 0x668) != 0) {
                    while (true) {
                        int probe = keyB + 143;
                        if (probe != 38) {
                            if (probe != 135) {
                                continue;
                            }
                            while (true) {
                                keyB = keyB % 40 % 40 % 60;
                            }
                        }
                        while (true) {
                            keyB = keyB % 101 * 84;
                        }
                    }
                }
            }
            // Only the collect action triggers gathering. Any other action falls through without
            // effect.
            if (isCollectAction) {
                profiling.gather();
            }

        }
    }
}
