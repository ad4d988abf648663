/*
 * Tracks a worker's lifecycle as six boolean flags and two single-count latches, all changed under
 * the write half of one ReentrantReadWriteLock and read under its read half. The start path runs
 * tryStart, which sets started and creates startLatch, then setStartedAndSignal, which records the
 * outcome and opens that latch; awaitStarted blocks on it and reports success only if started is
 * still true afterwards. The pending path runs tryBeginPending, which creates readyLatch, then
 * finishPending, which opens it; awaitPending and pollPending reach that latch through
 * getPendingLatch. The claimed and busy flags are test-and-set tokens, cancelled is a one-shot
 * request, and reset clears every flag and opens both latches.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nullable;

/**
 * Lifecycle state flags and latches, guarded by a read-write lock.
 */
public class LifecycleGate {

    // Control-flow keys; the branches guarded by them do not run while they keep their initial values.
    public static int branchKey = 5239;
    /**
     * Assigned at the top of the static initializer, before initMessages runs, because the guards
     * inside initMessages read it.
     */
    public static int flowKey;

    /**
     * Tag passed to every Logger call in this class; it is resolved once, after the message fields
     * are filled.
     */
    private static String logTag;

    /**
     * Even though the flags are volatile, every check-then-set step such as tryClaim or tryStart
     * takes the write lock, so two threads can never both see false and both set true.
     */
    private final ReentrantReadWriteLock stateLock = new ReentrantReadWriteLock();

    /**
     * Set by tryStart; cleared by reset or by setStartedAndSignal(false). It stays true while the
     * start latch is still closed.
     */
    private volatile boolean started = false;
    /**
     * Set by tryMarkBusy and cleared by clearBusy or reset. No other method reads it except
     * isBusy.
     */
    private volatile boolean busy = false;
    /**
     * Taken by tryClaim and dropped by releaseClaim, by reset, and by a successful tryMarkBusy.
     */
    private volatile boolean claimed = false;
    /**
     * One-shot request set by requestCancel and cleared by consumeCancelled, by tryBeginPending
     * while no phase is open, or by finishPending.
     */
    private volatile boolean cancelled = false;
    /**
     * True between a successful tryBeginPending and the next finishPending or reset; while it is
     * true, tryBeginPending refuses to open a second phase.
     */
    private volatile boolean pending = false;
    /**
     * Recorded by tryBeginPending; getPendingLatch uses it to hide the phase from callers that
     * require an interruptible phase.
     */
    private volatile boolean interruptible = false;

    /**
     * Replaced with a new count-1 latch on each successful tryStart. It is opened by
     * setStartedAndSignal or reset but never set back to null, so once created it is always
     * non-null.
     */
    @Nullable
    private CountDownLatch startLatch = null;

    /**
     * Replaced on each successful tryBeginPending and opened by finishPending or reset. The
     * reference is kept after a phase ends, but getPendingLatch returns it only while pending is
     * true.
     */
    @Nullable
    private CountDownLatch readyLatch = null;

    /**
     * The message fields are assigned once by initMessages during class initialization. Each
     * method then logs its message through intern().
     */
    static String skipMessage;
    static String interruptMessage;
    static String clearMessage;
    static String timeoutMessage;
    static String cancelMessage;
    static String awaitMessage;

    static String waitMessage;
    static String interruptedMessage;

    // Decodes the log messages and resolves the log tag.
    static {
        flowKey = 1571;
        if ((0x623 ^ 0x623) != 0) {
            while (true) {
                int flow = flowKey;
                int i = flow + 13;
                if (i != 64) {
                    if (i != 118) {
                        if (i != 152) {
                            if (i != 189) {
                                continue;
                            }
                        } else {
                            flowKey = flow % 78 % 29 * 65;
                        }
                        flowKey = flowKey + flow + flow;
                        continue;
                    }
                } else {
                    flowKey = flow + flow >> 104;
                }
                while (true) {
                    flowKey = (flowKey % 38 ^ 0x49d) + flow;
                }
            }
        }
        // Class initialization finishes before any instance can be built, so the messages and
        // logTag are set before any method here logs.
        LifecycleGate.initMessages(false);
        logTag = Logger.tagFor(LifecycleGate.class);
    }

    /**
     * Assigns each message field the result of a PktVZm call that takes an empty string and an
     * integer key. Three of the keys are computed from ConstantTable fields by masking and XOR;
     * the others are literals.
     */
    static void initMessages(boolean unused) {
        clearMessage = PktVZm.AUnmdQ("",
                200);
        // Java precedence groups this as ((constantFoxtrot >>> 16) & 0xffff) ^ 0xb34a, which keeps
        // the upper 16 bits and flips some of them. For an input of 0x12345678 it gives 0x1234 ^
        // 0xb34a = 0xa17e.
        int timeoutKey = ConstantTable.constantFoxtrot >>> 16 & 0xffff ^ 0xb34a;
        if ((flowKey ^ 0x623) != 0) {
            while (true) {
                int flow = flowKey;
                int i = flow + 26;
                if (i != 42) {
                    if (i == 203) {
                        while (true) {
                            flowKey = (flowKey >> 112) + flow;
                        }
                    }
                    if (i == 236) {
                        while (true) {
                            flowKey += flow;
                        }
                    }
                    if (i != 263) {
                        continue;
                    }
                } else {
                    flowKey = (flow + flow) % 17;
                }
                flowKey = flowKey % 83 >> 39;
                break;
            }
        }
        timeoutMessage = PktVZm.ZUFfjx("",
                timeoutKey);
        // Grouped as (constantVictor & 0xffff) ^ 0x8b7b, so only the low 16 bits of the constant
        // feed the key.
        waitMessage = PktVZm.PTaTDm("",
                ConstantTable.constantVictor & 0xffff ^ 0x8b7b);
        if (flowKey <= 1570) {
            while (true) {
                int flow = flowKey;
                int i = flow + 13;
                if (i == 86) {
                    break;
                }
                if (i != 262) {
                    continue;
                }
                flowKey = (flow >> 19) % 16 ^ 0x45a;
            }
            while (true) {
                flowKey = flowKey * 6225 % 45;
            }
        }
        interruptedMessage = PktVZm.PrezZG("",
                31);
        skipMessage = PktVZm.AUnmdQ("",
                ConstantTable.constantNovember >>> 16 & 0xffff ^ 0x9e3c);
        cancelMessage = PktVZm.ZUFfjx("",
                476);
        interruptMessage = PktVZm.PTaTDm("",
                455);
        awaitMessage = PktVZm.PrezZG("",
                79);
    }

    /**
     * Package-private, so instances are created inside this package. Every flag starts false and
     * both latches start null, so the first tryStart, tryClaim, tryMarkBusy and tryBeginPending
     * calls all succeed.
     */
    LifecycleGate() {
    }

    /**
     * Returns every flag to false in one write-locked step and opens both latches. After the latch
     * opens, an awaitStarted caller finds started false and returns false, while an awaitPending
     * caller returns true. Counting down a latch that is already zero has no effect, so calling
     * reset twice is harmless. The latch references are left in place.
     */
    public void reset() {
        stateLock.writeLock().lock();
        try {
            started = false;
            busy = false;
            pending = false;
            interruptible = false;
            cancelled = false;
            claimed = false;
            // Releases threads still waiting on the latches of the state cleared here.
            if (startLatch != null) {
                startLatch.countDown();
            }
            if (readyLatch != null) {
                readyLatch.countDown();
            }
        } finally {
            stateLock.writeLock().unlock();
        }
        if (branchKey <= 5238) {
            if (flowKey > 1570) {
                while (true) {
                    int branch = branchKey;
                    if (branch + 13 != 20) {
                        continue;
                    }
                    branchKey = branch % 18 + branch;
                    if (flowKey <= 1570) {
                        break;
                    }
                }
            }
            while (flowKey + 26 != 17) {}
            while (true) {
                flowKey >>= 29;
            }
        }
    }

    /**
     * The latch reference is copied while the lock is held and counted down only after unlocking.
     * Passing false both clears started and wakes the waiters, so awaitStarted returns false even
     * though its await succeeded. If tryStart has never run, startLatch is null and only the flag
     * changes.
     */
    void setStartedAndSignal(boolean isStarted) {
        stateLock.writeLock().lock();
        CountDownLatch latch = null;
        try {
            this.started = isStarted;
            latch = startLatch;
        } finally {
            stateLock.writeLock().unlock();
        }
        if ((branchKey ^ 0x1477) != 0) {
            if ((flowKey ^ 0x623) != 0) {
                while (true) {
                    int flow = flowKey;
                    int i = flow + 26;
                    if (i != 96) {
                        if (i != 102) {
                            if (i != 231) {
                                if (i != 309) {
                                    continue;
                                }
                            } else {
                                flowKey = (flow ^ 0xbef) % 33;
                            }
                            flowKey = ((flowKey ^ 0xf6f) >> 97) * 89;
                            break;
                        }
                        while (true) {
                            flowKey = (flowKey ^ 0xda7) * 50;
                        }
                    }
                    while (true) {
                        flowKey = (flowKey % 124 >> 28) + flow;
                    }
                }
            }
            while (true) {
                int branch = branchKey;
                int i = branch + 13;
                if (i != 8) {
                    if (i != 76) {
                        if (i != 249) {
                            continue;
                        }
                        branchKey = branch + branch ^ 0x62a;
                        break;
                    }
                    branchKey = (branch + branch >> 2) * 102;
                    if ((flowKey ^ 0x623) != 0) {
                        while (true) {
                            int flow = flowKey;
                            int j = flow + 52;
                            done: {
                                if (j != 22) {
                                    if (j != 77) {
                                        if (j != 265) {
                                            if (j != 406) {
                                                continue;
                                            }
                                            flowKey = (flow + flow) * 106;
                                            break done;
                                        }
                                    } else {
                                        flowKey = flow + flow >> 7;
                                    }
                                    while (true) {
                                        flowKey = flowKey >> 41 ^ 0xfd1;
                                    }
                                }
                            }
                            flowKey = (flowKey * 112 >> 91) * 3;
                        }
                    }
                }
                branchKey >>= 27;
            }
        }
        // The latch is null only when no tryStart has succeeded since construction.
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * A test-and-set: only the first caller since the claim was last dropped gets true, and later
     * callers get false without any change.
     */
    boolean tryClaim() {
        stateLock.writeLock().lock();
        try {
            if (claimed) {
                return false;
            }
            claimed = true;
            return true;
        } finally {
            stateLock.writeLock().unlock();
        }
    }


    /**
     * Returns false with no change if a phase is already open; the pending check comes before the
     * cancelled check. A cancel recorded while no phase is open is used up here instead of opening
     * a phase. For example, requestCancel() with nothing pending returns false, the next
     * tryBeginPending returns false and clears the flag, and the call after that opens the phase.
     */
    boolean tryBeginPending(boolean isInterruptible) {
        stateLock.writeLock().lock();
        try {
            if (pending) {
                return false;
            }
            if (cancelled) {
                Logger.info(logTag, cancelMessage.intern());
                cancelled = false;
                return false;
            }

            pending = true;
            interruptible = isInterruptible;
            // Any previous readyLatch is already at zero, since pending only becomes false through
            // finishPending or reset, and both open it. Replacing the latch therefore strands no
            // waiter.
            readyLatch = new CountDownLatch(1);
        } finally {
            stateLock.writeLock().unlock();
        }
        return true;
    }

    /**
     * Acts only while a phase is open, so a second call or a call before tryBeginPending does
     * nothing. It also drops any cancel recorded during the phase, so that request cannot refuse
     * the next tryBeginPending.
     */
    void finishPending() {
        CountDownLatch latch = null;
        stateLock.writeLock().lock();
        try {
            if (pending) {
                pending = false;
                cancelled = false;
                interruptible = false;
                latch = readyLatch;
            }
        } finally {
            stateLock.writeLock().unlock();
        }
        if (flowKey <= 1570) {
            while (true) {
                int flow = flowKey;
                int i = flow + 26;
                if (i != 1) {
                    int next;
                    if (i != 176) {
                        if (i == 210) {
                            flowKey = ((flow ^ 0xf2d) + flow) % 49;
                            break;
                        }
                        if (i != 348) {
                            continue;
                        }
                        next = flow * 55 + flow;
                    } else {
                        next = (flow * 29 + flow) % 105;
                    }
                    flowKey = next;
                    continue;
                }
                flowKey = flow % 29 * 110;
            }
        }
        // Opened after the write lock is released. A waiter that wakes and calls back into this
        // class then does not stall on a held lock.
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Succeeds only when started is false, that is, the first time or after reset or
     * setStartedAndSignal(false). Each success creates a new closed start latch, which later
     * awaitStarted callers block on.
     */
    boolean tryStart() {
        stateLock.writeLock().lock();
        try {
            if (started) {
                return false;
            }
            started = true;
            startLatch = new CountDownLatch(1);
            return true;
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Sets busy and drops any claim in the same locked step, so after it returns true isClaimed is
     * false and tryClaim can succeed again. When it returns false, claimed is left as it was.
     */
    boolean tryMarkBusy() {
        stateLock.writeLock().lock();
        try {
            if (busy) {
                return false;
            }
            busy = true;
            claimed = false;
            return true;
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Logs before taking the lock. Returns false if a cancel is already recorded. Otherwise it
     * records one and returns true only when a phase was open at that moment. With no phase open,
     * the flag stays set until tryBeginPending or consumeCancelled clears it.
     */
    boolean requestCancel() {
        Logger.info(logTag, clearMessage.intern());
        stateLock.writeLock().lock();
        try {
            if (cancelled) {
                return false;
            }
            cancelled = true;
            return pending;
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Read-and-clear: after one true result, the next call returns false until another
     * requestCancel.
     */
    boolean consumeCancelled() {
        stateLock.writeLock().lock();
        try {
            if (!cancelled) {
                return false;
            }
            cancelled = false;
            return true;
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Clears busy unconditionally and leaves claimed untouched, so a claim dropped by tryMarkBusy
     * is not restored.
     */
    void clearBusy() {
        stateLock.writeLock().lock();
        try {
            busy = false;
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Returns whether a claim was actually dropped; with no claim held it returns false and
     * changes nothing.
     */
    boolean releaseClaim() {
        stateLock.writeLock().lock();
        try {
            if (!claimed) {
                return false;
            }
            claimed = false;
            return true;
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Takes a snapshot under the read lock and returns false at once if no start is recorded or no
     * latch exists. The wait happens with no lock held, because setStartedAndSignal needs the
     * write lock to open the latch. Waiting while holding the read lock would block that writer
     * until the timeout ran out.
     */
    public boolean awaitStarted(int timeoutMillis) {
        boolean result = false;
        CountDownLatch latch;
        stateLock.readLock().lock();
        try {
            if (!started) {
                Logger.info(logTag, skipMessage.intern());
                return false;
            }
            latch = startLatch;
            if (latch == null) {
                Logger.info(logTag, skipMessage.intern());
                return false;
            }
        } finally {
            stateLock.readLock().unlock();
        }
        if ((branchKey ^ 0x1477) != 0) {
            if ((flowKey ^ 0x623) != 0) {
                int flow;
                do {
                    flow = flowKey;
                } while (flow + 52 != 41);
                while (true) {
                    flowKey = (flowKey >> 96) + flow;
                }
            }
            while (true) {
                int branch = branchKey;
                if (branch + 39 != 78) {
                    continue;
                }
                branchKey = branch + branch ^ 0x719;
            }
        }

        // Logged before blocking, so the log shows a wait began even if the thread is later
        // interrupted.
        Logger.info(logTag, waitMessage.intern());
        boolean awaitSucceeded = false;
        try {
            // The int timeout widens to long. A value of zero or below does not wait at all and
            // returns true only if the latch is already open.
            awaitSucceeded = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
            if (!awaitSucceeded) {
                Logger.error(logTag, timeoutMessage.intern());
            }
        } catch (InterruptedException e) {
            // On interruption awaitSucceeded stays false, so the method returns false.
            Logger.error(logTag, interruptedMessage.intern(), e);
            LogBuffer.getInstance().appendThrowable(e);
        }

        // Checked again because reset and setStartedAndSignal(false) both open the latch while
        // leaving started false. In either case a successful await must still yield false.
        stateLock.readLock().lock();
        try {
            if (started && awaitSucceeded) {
                result = true;
            }
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    /**
     * A null latch means there is no open phase, or the phase is not interruptible when that is
     * required; the method then returns true without waiting. A null timeout waits with no limit.
     * Otherwise the result is the timed await's answer: false on timeout or interrupt, true once
     * finishPending or reset opens the latch.
     */
    boolean awaitPending(boolean requireInterruptible, @Nullable Long timeoutMillis) {
        CountDownLatch latch = getPendingLatch(requireInterruptible);
        if (latch == null) {
            return true;
        }
        Logger.info(logTag, awaitMessage.intern());
        try {
            if (timeoutMillis == null) {
                latch.await();
                return true;
            }
            return latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Interruption is logged and recorded in the LogBuffer, then reported as false, the
            // same as a timeout.
            Logger.info(logTag, interruptMessage.intern());
            LogBuffer.getInstance().appendThrowable(e);
            return false;
        }
    }

    /**
     * A check that never blocks: true only when a matching phase exists and its latch is still
     * closed.
     */
    boolean pollPending(boolean requireInterruptible) {
        CountDownLatch latch = getPendingLatch(requireInterruptible);
        if (latch != null) {
            if (branchKey <= 5238) {
                if ((flowKey ^ 0x623) != 0) {
                    while (true) {
                        int flow = flowKey;
                        int i = flow + 117;
                        if (i != 75) {
                            if (i != 196) {
                                if (i != 327) {
                                    if (i != 454) {
                                        continue;
                                    }
                                } else {
                                    flowKey = flow * 1548;
                                }
                                flowKey = (flowKey ^ 0x12b9) * 20 + flow;
                                continue;
                            }
                            while (true) {
                                flowKey = flowKey % 84 % 36 * 46;
                            }
                        }
                        flowKey = (flow ^ 0x490) * 73;
                    }
                }
                while (true) {
                    int i = branchKey + 39;
                    if (i != 23) {
                        if (i != 67) {
                            continue;
                        }
                    } else {
                        branchKey = branchKey % 78 * 126;
                    }
                    while (true) {
                        int branch = branchKey;
                        if ((flowKey ^ 0x623) != 0) {
                            int flow;
                            do {
                                flow = flowKey;
                            } while (flow + 156 != 23);
                            while (true) {
                                flowKey = (flowKey + flow) * 87 % 89;
                            }
                        }
                        branchKey = branch * 137256;
                        branchKey = branchKey % 78 * 126;
                    }
                }
            }
            // finishPending can open the latch between getPendingLatch releasing the lock and this
            // read. In that case the count is zero and the method returns false.
            if (latch.getCount() > 0L) {
                int flow = flowKey;
                if (flow <= 1570) {
                    while (true) {
                        int current = flowKey;
                        int i = current + 39;
                        if (i != 90) {
                            if (i != 224) {
                                continue;
                            }
                        } else {
                            flowKey = (current ^ 0x297) * 69;
                        }
                        while (true) {
                            flowKey = (flowKey + current ^ 0x1365) >> 92;
                        }
                    }
                }
                if ((branchKey ^ 0x1477) != 0) {
                    int branch;
                    outer: {
                        middle: {
                            inner: {
                                if (flow > 1570) {
                                    while (true) {
                                        branch = branchKey;
                                        int i = branch + 26;
                                        if (i == 42) {
                                            break outer;
                                        }
                                        if (i == 131) {
                                            break middle;
                                        }
                                        if (i != 230) {
                                            if (i != 239) {
                                                continue;
                                            }
                                            break inner;
                                        }
                                        branchKey = branch * 6900;
                                        if ((flowKey ^ 0x623) != 0) {
                                            break;
                                        }
                                    }
                                }
                                scan: while (true) {
                                    int current = flowKey;
                                    int i = current + 52;
                                    if (i != 90) {
                                        if (i == 195) {
                                            flowKey = current * 49 % 27 ^ 0x8b1;
                                            continue;
                                        }
                                        if (i != 384) {
                                            if (i != 422) {
                                                continue;
                                            }
                                        } else {
                                            flowKey = (current + current) % 114;
                                            flowKey = (flowKey ^ 0xb6b) + current ^ 0x152c;
                                        }
                                    } else {
                                        flowKey = (flowKey ^ 0xb6b) + current ^ 0x152c;
                                    }
                                    flowKey = (flowKey ^ 0x565) + current;
                                    while (true) {
                                        branch = branchKey;
                                        int j = branch + 26;
                                        if (j == 42) {
                                            break outer;
                                        }
                                        if (j == 131) {
                                            break middle;
                                        }
                                        if (j != 230) {
                                            if (j != 239) {
                                                continue;
                                            }
                                            break scan;
                                        }
                                        branchKey = branch * 6900;
                                        if ((flowKey ^ 0x623) != 0) {
                                            break;
                                        }
                                    }
                                }
                            }
                            branchKey = branch % 113 % 51;
                            if (flowKey <= 1570) {
                                while (true) {
                                    int current = flowKey;
                                    int i = current + 65;
                                    if (i != 17) {
                                        if (i != 87) {
                                            continue;
                                        }
                                    } else {
                                        flowKey = (flowKey >> 68) * 111 ^ 0x5f1;
                                    }
                                    while (true) {
                                        flowKey = flowKey % 96 + current;
                                        flowKey = (flowKey >> 68) * 111 ^ 0x5f1;
                                    }
                                }
                            }
                            break outer;
                        }
                        while (true) {
                            branchKey = (branchKey ^ 0x9fd) + branch;
                        }
                    }
                    while (true) {
                        int previous = branchKey;
                        if (flowKey <= 1570) {
                            while (true) {
                                int current = flowKey;
                                int i = current + 195;
                                if (i != 45) {
                                    if (i == 236) {
                                        while (true) {
                                            flowKey = (flowKey ^ 0x119e) * 104 % 56;
                                        }
                                    }
                                    if (i != 294) {
                                        continue;
                                    }
                                } else {
                                    flowKey = (current ^ 0xcb6) >> 99;
                                }
                                while (true) {
                                    flowKey = (flowKey >> 118 >> 52) + current;
                                }
                            }
                        }
                        branchKey = (previous ^ 0x5d8) + branch;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True from a successful tryStart onward, including while the start latch is still closed,
     * until reset or setStartedAndSignal(false).
     */
    boolean isStarted() {
        stateLock.readLock().lock();
        try {
            return started;
        } finally {
            stateLock.readLock().unlock();
        }
    }

    /**
     * True only when started is set and the latch it holds has been counted down. Right after
     * tryStart this is false, since the count is still one.
     */
    boolean isStartComplete() {
        stateLock.readLock().lock();
        try {
            CountDownLatch latch = startLatch;
            return started && latch != null && latch.getCount() == 0L;
        } finally {
            stateLock.readLock().unlock();
        }
    }

    /**
     * The latch is captured only when started is true, and its count is read after the lock is
     * released. The result is true while started is set and the latch has not yet been opened.
     */
    boolean isStartInProgress() {
        stateLock.readLock().lock();
        CountDownLatch latch = null;
        try {
            if (started) {
                latch = startLatch;
            }
        } finally {
            stateLock.readLock().unlock();
        }
        if ((flowKey ^ 0x623) != 0) {
            while (true) {
                int flow = flowKey;
                int i = flow + 26;
                if (i != 50) {
                    if (i != 224) {
                        continue;
                    }
                    flowKey = (flow + flow + flow) * 69;
                    break;
                }
                flowKey = flow ^ 0x264;
                break;
            }
        }
        if (latch != null && latch.getCount() > 0L) {
            if ((branchKey ^ 0x1477) != 0) {
                while (true) {
                    int branch = branchKey;
                    int i = branch + 52;
                    if (i != 2) {
                        if (i != 178) {
                            if (i != 195) {
                                continue;
                            }
                            branchKey = branchKey * 21 >> 73 ^ 0x849;
                        }
                    } else {
                        branchKey = branch * 36 % 30 + branch;
                        if (flowKey <= 1570) {
                            while (true) {
                                int flow = flowKey;
                                int j = flow + 104;
                                int next;
                                if (j != 25) {
                                    if (j != 114) {
                                        if (j != 185) {
                                            continue;
                                        }
                                        break;
                                    }
                                    next = flow % 19 ^ 0x9c5;
                                } else {
                                    next = flow ^ 0x15a3;
                                }
                                flowKey = next;
                                break;
                            }
                            flowKey = flowKey % 55 >> 21;
                        }
                        branchKey = branchKey * 21 >> 73 ^ 0x849;
                    }
                    branchKey = ((branchKey ^ 0x1134) >> 98) + branch;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A plain locked read of busy, which tryMarkBusy, clearBusy and reset change.
     */
    boolean isBusy() {
        stateLock.readLock().lock();
        try {
            return busy;
        } finally {
            stateLock.readLock().unlock();
        }
    }

    /**
     * A plain locked read of claimed. It turns false after releaseClaim, a successful tryMarkBusy,
     * or reset.
     */
    boolean isClaimed() {
        stateLock.readLock().lock();
        try {
            return claimed;
        } finally {
            stateLock.readLock().unlock();
        }
    }

    /**
     * Returns readyLatch only while a phase is open. When requireInterruptible is true, the phase
     * must also have been opened with isInterruptible true. For example, after
     * tryBeginPending(false), a call with true returns null, so awaitPending returns true at once
     * and pollPending returns false.
     */
    @Nullable
    private CountDownLatch getPendingLatch(boolean requireInterruptible) {
        stateLock.readLock().lock();
        try {
            if (pending && readyLatch != null && (!requireInterruptible || interruptible)) {
                return readyLatch;
            }
        } finally {
            stateLock.readLock().unlock();
        }
        if (branchKey <= 5238) {
            if ((flowKey ^ 0x623) != 0) {
                while (true) {
                    int flow = flowKey;
                    int i = flow + 52;
                    if (i != 88) {
                        if (i != 215) {
                            if (i != 331) {
                                continue;
                            }
                        } else {
                            flowKey = (flow + flow) * 78 >> 111;
                        }
                        flowKey ^= 0x77d;
                    }
                    while (true) {
                        flowKey = flowKey + flow + flow;
                    }
                }
            }
            while (true) {
                int branch = branchKey;
                int i = branch + 39;
                if (i == 51) {
                    break;
                }
                if (i != 125) {
                    if (i == 318) {
                        branchKey = (branch >> 93) + branch ^ 0xd0c;
                        if (flowKey <= 1570) {
                            while (true) {
                                int flow = flowKey;
                                int j = flow + 65;
                                if (j != 7) {
                                    if (j != 178) {
                                        continue;
                                    }
                                } else {
                                    flowKey = (flow ^ 0x6e0) + flow + flow;
                                }
                                flowKey = flowKey * 80 + flow;
                            }
                        }
                        break;
                    }
                    if (i != 370) {
                        continue;
                    }
                    branchKey = branch % 84 * 55 % 18;
                }
                branchKey = (branchKey + branch) * 29 % 89;
            }
            while (true) {
                branchKey ^= 0xea;
            }
        }
        // Reached when no phase is open or the interruptible condition fails; both callers treat
        // null as having nothing to wait for.
        return null;
    }
}
