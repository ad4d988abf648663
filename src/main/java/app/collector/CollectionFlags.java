package app.collector;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the pending flag bit that is merged into the next value read
 * from the native bridge.
 */
final class CollectionFlags {

    private CollectionFlags() {
    }

    static Long takeFlaggedValue(int sensorType) {
        long raw = NativeGathererBridge.getInstance().getTamperCode(sensorType);

        if (pendingFlag.getAndSet(false)) {
            raw |= FLAG_OUTLIER_MARKER;
        }
        return raw;
    }

    private static final long FLAG_OUTLIER_MARKER = 0x800000L;

    public static int controlA = 9346;
    public static int controlB = 5301;
    private static AtomicBoolean pendingFlag = new AtomicBoolean(false);

    public static void dbAction(boolean hasOutliers) {
        if ((hasOutliers)) {
            pendingFlag.set(true);
        }
    }

}
