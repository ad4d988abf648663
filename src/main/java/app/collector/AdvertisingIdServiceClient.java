/*
 * Binds a service with an intent whose action and package come from decoded string fields. It
 * waits on a one-shot latch for the connection, reads an id string from the binder through a raw
 * Parcel transaction, then unbinds. bindToGooglePlayService has to run first: it starts the
 * binding and records the context. getAdvertisingId then blocks for up to the given time and reads
 * the id through the nested connection. Its finally unbinds whenever a context was recorded. The
 * outer object and AdServiceConnection share the latch; onServiceConnected stores the binder and
 * then counts the latch down. At their initial values, the public static int fields skip every
 * branch that tests them in this file.
 */
package app.collector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Each instance has one latch and one connection, so it serves one bind-and-wait cycle. Once the
 * latch has opened, later waits on the same instance return at once.
 */
public class AdvertisingIdServiceClient implements ScanOptions.ServiceBindingCallback {

    /**
     * Set in the outer static block from Logger.tagFor; the nested class reads it when a
     * transaction fails.
     */
    static String logTag;

    /**
     * binder is volatile because it is written by the connection callbacks and read by the thread
     * waiting in getAdvertisingId.
     */
    private static class AdServiceConnection implements ServiceConnection {

        /**
         * This is the outer instance's latch; onServiceConnected counts it down once, after
         * storing the binder.
         */
        private final CountDownLatch readyLatch;
        @Nullable
        private volatile IBinder binder;

        /**
         * Every test on these two fields compares them with thresholds next to 6131 and 5475, and
         * they are rewritten only inside branches those tests guard. At 6131 and 5475, stateGuard
         * != 6131, stateGuard <= 6130, stateCounter != 5475 and stateCounter <= 5474 are all
         * false.
         */
        public static int stateGuard = 6131;
        public static int stateCounter = 5475;

        /**
         * At the starting values both tests fail and control falls through to the last two
         * assignments. The branch at 177 ends with the same two assignments before it returns.
         */
        AdServiceConnection(CountDownLatch readyLatch) {
            // State field scrambling; only entered once the state fields have been altered.
            if (stateGuard != 6131) {
                while (true) {
                    int a = stateGuard;
                    if (a + 65 != 47) {
                        if (a + 65 == 101) {
                            while (true) {
                                stateGuard = (stateGuard ^ 0xB2B) + a;
                            }
                        }
                        if (a + 65 != 227) {
                            continue;
                        }
                    } else {
                        stateGuard = ((a ^ 0x537) >> 70) % 6;
                    }
                    while (true) {
                        stateGuard = (stateGuard + a) * 4731;
                    }
                }
            }
            // At stateCounter 5475 this test is false.
            if (stateCounter != 5475) {
                while (true) {
                    int a = stateCounter;
                    if (a + 13 != 99) {
                        if (a + 13 != 273) {
                            continue;
                        }
                        stateCounter = (a + a) >> 25;
                        break;
                    }
                    break;
                }
                stateCounter = (stateCounter % 74) % 51;
                if (stateGuard != 6131) {
                    while (true) {
                        int a = stateGuard;
                        if (a + 13 != 65) {
                            if (a + 13 != 175) {
                                if (a + 13 != 178) {
                                    continue;
                                }
                                stateGuard = a % 118 + a;
                                continue;
                            }
                            while (true) {
                                stateGuard = (stateGuard * 70) ^ 0xE44;
                            }
                        }
                        stateGuard = a + (a >> 97);
                        break;
                    }
                }
                // This path ends in the same state as the default path: no binder, latch stored.
                binder = null;
                this.readyLatch = readyLatch;
                return;
            }
            // The binder stays null until the first onServiceConnected with a non-null service.
            binder = null;
            this.readyLatch = readyLatch;
        }

        static {
            // The nested class's strings are set when the class first initializes, which is before
            // any queryAdvertisingId can read them.
            initServiceStrings(false);
        }

        @Nullable
        String getId() {
            // The volatile field is read once, so the null check and the transaction use the same
            // binder even if onServiceDisconnected clears the field in between.
            IBinder currentBinder = binder;
            // At stateGuard 6131, 6131 <= 6130 is false and this block is skipped.
            if (stateGuard <= 6130) {
                while (true) {
                    int a = stateGuard;
                    if (a + 13 != 70) {
                        continue;
                    }
                    stateGuard = a ^ 0xB2F;
                }
            }
            // null means no connection has delivered a binder yet, or it was cleared on
            // disconnect; the caller then gets null without a transaction.
            if (currentBinder != null) {
                return queryAdvertisingId(currentBinder);
            }
            return null;
        }


        /**
         * Filled by initServiceStrings: the log text for a failed transaction, and the interface
         * token written before each call.
         */
        static String transactFailedMessage;
        static String interfaceDescriptor;

        /**
         * fallbackMode is not read. With the fields at their starting values, both guarded blocks
         * are skipped and only the key and the two decodes run.
         */
        static void initServiceStrings(boolean fallbackMode) {
            // Takes the upper 16 bits of ConstantTable.constantDelta. After >>> 16 the value
            // already fits in 16 bits, so the mask at 260 leaves it unchanged.
            int keyHigh = ConstantTable.constantDelta >>> 16;
            if (stateGuard != 6131) {
                while (true) {
                    int a = stateGuard;
                    if (a + 13 != 16) {
                        if (a + 13 != 193) {
                            continue;
                        }
                    } else {
                        stateGuard = a % 114 >> 21;
                    }
                    while (true) {
                        stateGuard = ((stateGuard + a) >> 10) ^ 0x7C4;
                    }
                }
            }
            int key = keyHigh & 0xFFFF;
            // At stateCounter 5475, 5475 <= 5474 is false.
            if (stateCounter <= 5474) {
                while (true) {
                    int next = stateCounter + 13;
                    if (next == 45) {
                        break;
                    }
                    if (next != 168) {
                        continue;
                    }
                    while (true) {
                        stateCounter ^= 0x1C29;
                    }
                }
                do {
                    stateCounter ^= 0x1655;
                } while (stateGuard == 6131);
                while (true) {
                    int a = stateGuard;
                    if (a + 52 != 8) {
                        if (a + 52 != 134) {
                            continue;
                        }
                        while (true) {
                            stateGuard = (stateGuard % 3 >> 46) % 77;
                        }
                    }
                    while (true) {
                        stateGuard = (stateGuard + a) * 16;
                    }
                }
            }
            // The decoder's second argument here depends on ConstantTable.constantDelta, so this
            // message's text follows from that constant.
            transactFailedMessage = PktVZm.ZUFfjx("", key ^ 0xB2BE);
            interfaceDescriptor = PktVZm.PTaTDm("", 0);
        }

        @Nullable
        private static String queryAdvertisingId(@Nonnull IBinder serviceBinder) {
            // Both Parcels come from the platform pool. The finally recycles them on success and
            // on failure, so neither may be touched after the try.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // Any failure breaks out of this labelled block to the code after it, which returns
            // null. Success returns the id read from the reply.
            transaction:
            {
                String id;
                try {
                    // The token must match the descriptor the remote side checks.
                    // FIRST_CALL_TRANSACTION selects the remote interface's first method, and flag
                    // 0 makes the call synchronous.
                    data.writeInterfaceToken(interfaceDescriptor.intern());
                    serviceBinder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // readException rethrows an exception written by the remote side as a local
                    // one, so remote failures reach the catch below. readString can itself give
                    // null.
                    reply.readException();
                    id = reply.readString();
                } catch (Exception e) {
                    Logger.NoOpLogger.debug(
                            AdvertisingIdServiceClient.logTag,
                            transactFailedMessage.intern(),
                            Logger.describe(e));
                    LogBuffer.getInstance().appendThrowable(e);
                    break transaction;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // At stateCounter 5475 this is false and the id is returned directly.
                if (stateCounter != 5475) {
                    while (true) {
                        int a = stateCounter;
                        if (a + 13 != 26) {
                            if (a + 13 != 200) {
                                continue;
                            }
                            while (true) {
                                stateCounter = stateCounter * 116 >> 70;
                                if (stateGuard != 6131) {
                                    while (true) {
                                        int b = stateGuard;
                                        if (b + 52 != 56) {
                                            if (b + 52 != 114) {
                                                if (b + 52 != 183) {
                                                    if (b + 52 != 368) {
                                                        continue;
                                                    }
                                                    stateGuard = (b ^ 0x4E9) * 10;
                                                    break;
                                                }
                                                stateGuard = (b % 36) ^ 0x713;
                                                continue;
                                            }
                                            while (true) {
                                                stateGuard = stateGuard % 22 + b;
                                            }
                                        }
                                        while (true) {
                                            stateGuard = (stateGuard >> 28) >> 10;
                                        }
                                    }
                                }
                            }
                        }
                        stateCounter = (a % 47) ^ 0x1125;
                        if (stateGuard <= 6130) {
                            while (true) {
                                int b = stateGuard;
                                if (b + 26 != 66) {
                                    if (b + 26 != 217) {
                                        if (b + 26 != 282) {
                                            continue;
                                        }
                                        stateGuard = (b ^ 0x1328) % 71;
                                        continue;
                                    }
                                    stateGuard = (b + b) % 101;
                                }
                                while (true) {
                                    stateGuard = (stateGuard + b) % 37 + b;
                                }
                            }
                        }
                    }
                }
                return id;
            }
            // At stateGuard 6131 this is skipped and the failure path returns null.
            if (stateGuard <= 6130) {
                int a;
                do {
                    a = stateGuard;
                } while (a + 13 != 62);
                stateGuard = a % 123 % 57 + a;
                return null;
            }
            return null;
        }

        @Override
        public void onServiceConnected(ComponentName name, @Nullable IBinder service) {
            // A null service is ignored: the latch is not counted down, so the waiting caller
            // times out.
            if (service != null) {
                // Both fields are copied on entry, and the later tests read these copies. At 5475
                // and 6131 both guarded blocks are skipped.
                int counterAtEntry = stateCounter;
                int guardAtEntry = stateGuard;
                if (guardAtEntry <= 6130) {
                    int a;
                    while (true) {
                        a = stateGuard;
                        int next;
                        if (a + 26 != 93) {
                            if (a + 26 != 272) {
                                if (a + 26 != 352) {
                                    continue;
                                }
                                break;
                            }
                            next = a + a >> 17 >> 22;
                        } else {
                            next = (a ^ 0xBCF) >> 44;
                        }
                        stateGuard = next;
                        break;
                    }
                    while (true) {
                        stateGuard = ((stateGuard ^ 0x11A6) + a) % 11;
                    }
                }
                if (counterAtEntry <= 5474) {
                    counterReset:
                    {
                        int b;
                        counterScramble:
                        {
                            guardShuffle:
                            {
                                if (guardAtEntry > 6130) {
                                    while (true) {
                                        b = stateCounter;
                                        int step = b + 26;
                                        if (step == 16) {
                                            break counterScramble;
                                        }
                                        if (step == 42) {
                                            break guardShuffle;
                                        }
                                        if (step == 100) {
                                            break counterReset;
                                        }
                                        if (step != 254) {
                                            continue;
                                        }
                                        stateCounter = (b * 92) >> 111;
                                        if (stateGuard <= 6130) {
                                            break;
                                        }
                                    }
                                }
                                guardLoop:
                                while (true) {
                                    int c = stateGuard;
                                    int next;
                                    if (c + 39 != 9) {
                                        if (c + 39 != 51) {
                                            if (c + 39 != 232) {
                                                continue;
                                            }
                                            while (true) {
                                                stateGuard = stateGuard + c ^ 0x100A;
                                            }
                                        }
                                        next = (c + c) >> 15;
                                    } else {
                                        next = ((c >> 62) * 94) ^ 0x58D;
                                    }
                                    stateGuard = next;
                                    while (true) {
                                        b = stateCounter;
                                        int step = b + 26;
                                        if (step == 16) {
                                            break counterScramble;
                                        }
                                        if (step == 42) {
                                            break guardLoop;
                                        }
                                        if (step == 100) {
                                            break counterReset;
                                        }
                                        if (step != 254) {
                                            continue;
                                        }
                                        stateCounter = (b * 92) >> 111;
                                        if (stateGuard <= 6130) {
                                            break;
                                        }
                                    }
                                }
                            }
                            while (true) {
                                stateCounter = (stateCounter ^ 0xAA0) % 67;
                                if (stateGuard <= 6130) {
                                    int next;
                                    while (true) {
                                        int d = stateGuard;
                                        if (d + 65 != 90) {
                                            if (d + 65 == 210) {
                                                next = ((d + d) >> 18) * 10;
                                                break;
                                            }
                                            if (d + 65 != 366) {
                                                if (d + 65 != 558) {
                                                    continue;
                                                }
                                            } else {
                                                stateGuard = (d % 105 * 47) ^ 0x150D;
                                            }
                                        } else {
                                            stateGuard = (d ^ 0x1120) * 442;
                                        }
                                        next = (stateGuard ^ 0x110C) % 29;
                                        break;
                                    }
                                    stateGuard = next;
                                }
                            }
                        }
                        stateCounter = (b % 114) >> 22;
                    }
                    while (true) {
                        int shifted = stateCounter >> 94;
                        if (stateGuard <= 6130) {
                            while (true) {
                                int d = stateGuard;
                                int next;
                                if (d + 104 != 55) {
                                    if (d + 104 != 206) {
                                        if (d + 104 != 400) {
                                            if (d + 104 != 453) {
                                                continue;
                                            }
                                            while (true) {
                                                stateGuard = (stateGuard + d) * 38;
                                            }
                                        }
                                        while (true) {
                                            stateGuard = ((stateGuard >> 71) % 89) >> 32;
                                        }
                                    }
                                    next = (d >> 73) * 11253;
                                } else {
                                    next = (d * 11446) ^ 0x145F;
                                }
                                stateGuard = next;
                                break;
                            }
                        }
                        stateCounter = (shifted * 53) ^ 0x112B;
                    }
                }
                // The binder is stored before countDown. A thread released by await therefore sees
                // it: countDown happens-before the await that returns, and the field is volatile.
                this.binder = service;
                readyLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is cleared; the latch stays open. A later getId does not wait again
            // and returns null until another connection arrives.
            binder = null;
        }
    }

    /**
     * Count 1: a single onServiceConnected releases every present and future wait on this
     * instance.
     */
    @Nonnull
    private final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * The connection shares this instance's latch, so the outer wait ends when this connection's
     * callback runs.
     */
    @Nonnull
    private final AdServiceConnection connection = new AdServiceConnection(readyLatch);
    // The context the connection was bound with; getAdvertisingId releases the binding when it returns.
    @Nullable
    private volatile Context boundContext;

    /**
     * bindAction and playServicePackage build the bind intent; the three message fields are log
     * texts. All five are set by initStrings.
     */
    static String bindAction;
    static String playServicePackage;

    static String bindFailedMessage;

    static String timeoutMessage;
    static String interruptedMessage;

    /**
     * Same pattern as stateGuard and stateCounter: at 5640 and 8064 the block in the
     * InterruptedException handler is skipped.
     */
    public static int loopGuard = 5640;
    public static int loopCounter = 8064;

    /**
     * fallbackMode is not read. Each field is decoded with a fixed second argument, except
     * timeoutMessage, whose argument comes from the upper 16 bits of
     * ConstantTable.constantCharlie.
     */
    static void initStrings(boolean fallbackMode) {
        interruptedMessage = PktVZm.PTaTDm("", 272);
        timeoutMessage = PktVZm.PrezZG("",
                ((ConstantTable.constantCharlie >>> 16) & 0xFFFF) ^ 0xB665);
        bindFailedMessage = PktVZm.AUnmdQ("", 61);
        playServicePackage = PktVZm.ZUFfjx("", 774);
        bindAction = PktVZm.PTaTDm("", 319);
    }

    static {
        // The strings are decoded before any method can use them, and logTag is set right after.
        initStrings(false);
        logTag = Logger.tagFor(AdvertisingIdServiceClient.class);
    }

    @Override
    public boolean bindToGooglePlayService(@Nonnull AppStorage appStorage) {
        // The @Nonnull annotation is not enforced at run time, so null input is checked here. It
        // warns, binds nothing, leaves boundContext untouched and returns false.
        if (appStorage == null || appStorage.context == null) {
            Logger.warnWithPrefix(logTag, bindFailedMessage.intern());
            return false;
        }
        // Setting the package makes the intent explicit, so only a service in that package can
        // receive the binding.
        Intent bindIntent = new Intent(bindAction.intern());
        bindIntent.setPackage(playServicePackage.intern());

        // BIND_AUTO_CREATE starts the service if it is not running. If bindService returns false,
        // the context is still recorded below, so getAdvertisingId still calls unbindService.
        boolean bound = appStorage.context.bindService(
                bindIntent,
                connection,
                Context.BIND_AUTO_CREATE);
        // A second bind before getAdvertisingId overwrites this with the later context, and only
        // that context is unbound.
        boundContext = appStorage.context;

        return bound;
    }

    @Nullable
    @Override
    public String getAdvertisingId(int waitTimeMs) {
        try {
            // Returns true at once if the connection already arrived. A waitTimeMs of 0 or less
            // does not wait. For 500, the call blocks for at most half a second.
            boolean signalled = readyLatch.await(waitTimeMs, TimeUnit.MILLISECONDS);

            // On timeout the id is null; the finally still unbinds, so a connection that arrives
            // later is not read by this call.
            if (!signalled) {
                Logger.NoOpLogger.debug(logTag, timeoutMessage.intern());
                return null;
            }
            // Can still be null: the binder was cleared on disconnect, or the transaction failed.
            return connection.getId();
        } catch (InterruptedException e) {
            // The interrupt is logged and appended to LogBuffer; the method then returns null
            // after the finally unbinds.
            Logger.NoOpLogger.debug(logTag, interruptedMessage.intern(), Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
            // State field scrambling; only entered once the state fields have been altered.
            if (loopCounter <= 8063) {
                if (loopGuard != 5640) {
                    while (true) {
                        int guard = loopGuard;
                        int step = guard + 39;
                        if (step != 3) {
                            if (step != 70) {
                                continue;
                            }
                            loopGuard = guard % 5 % 114 * 49;
                        }
                        loopGuard = loopGuard >> 59 ^ 0x7D0;
                        break;
                    }
                }
                int counter;
                while (true) {
                    counter = loopCounter;
                    int step = counter + 26;
                    if (step == 88) {
                        break;
                    }
                    if (step != 101) {
                        continue;
                    }
                    do {
                        loopCounter = loopCounter * 29 + counter;
                    } while (loopGuard > 5639);
                    while (true) {
                        int guard = loopGuard;
                        int next = guard + 65;
                        if (next != 43) {
                            if (next != 76) {
                                if (next != 226) {
                                    if (next != 349) {
                                        continue;
                                    }
                                } else {
                                    loopGuard = (guard >> 58) + guard;
                                }
                                while (true) {
                                    loopGuard = loopGuard % 50 % 114;
                                }
                            }
                            while (true) {
                                loopGuard = (loopGuard ^ 0x1495) + guard;
                            }
                        }
                        loopGuard = guard + guard ^ 0x14AA;
                    }
                }
                loopCounter = counter % 70 >> 111;
                if (loopGuard <= 5639) {
                    while (true) {
                        int guard = loopGuard;
                        int step = guard + 26;
                        if (step != 65) {
                            if (step != 224) {
                                if (step != 419) {
                                    continue;
                                }
                                loopGuard = guard * 1224 >> 88;
                                continue;
                            }
                            while (true) {
                                loopGuard = loopGuard % 94 + guard;
                            }
                        }
                        while (true) {
                            loopGuard = (loopGuard >> 55) * 31;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions other than InterruptedException are logged at info level and buffered;
            // the result is then null.
            Logger.info(logTag, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        } finally {
            // The field is read and cleared before unbinding, so each recorded binding is unbound
            // at most once. A second getAdvertisingId call finds null and does not call
            // unbindService again.
            Context context = boundContext;
            boundContext = null;
            if (context != null) {
                context.unbindService(connection);
            }
        }
        // Reached after an interrupt or another caught exception; the success and timeout paths
        // return inside the try.
        return null;
    }

}
