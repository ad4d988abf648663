/*
 * Reads one timestamp through DeviceInfo.readTimestamp, using a key string that PktVZm.PrezZG
 * derives once when the class loads, and reports it as a decimal string. collect stores the value
 * in the timestamp field. putResult, called afterwards on the same object, copies it into the
 * result map only when it is non-zero.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

class TimestampCollector extends Collector
{
    // Opaque counters: the branches they guard stay inactive at these initial values.
    public static int stateA = 5505;
    public static int stateC = 2474;
    /**
     * Holds the last value read by collect. A value of 0 means there is nothing to report in
     * putResult.
     */
    long timestamp;
    static String timestampKey;

    static {
        initialize(false);
    }

    TimestampCollector(long bit) {
        super(bit);
    }

    static void initialize(boolean unused) {
        // The unsigned shift moves bits 16 to 31 of the shared constant down, so k lies in
        // 0..65535 before the XOR with 52569. That XOR produces the key for PrezZG.
        int k = (ConstantTable.constantIndia >>> 16) & 0xFFFF;
        k ^= 52569;

        timestampKey = PktVZm.PrezZG("", k);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        // Reset first so that the field stays 0 if readTimestamp throws. Any such exception
        // propagates to the caller.
        timestamp = 0L;
        // Neither the request nor the data argument is read here; the value depends only on the
        // key string.
        timestamp = DeviceInfo.readTimestamp(timestampKey.intern());
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_TIMESTAMP;
    }

    @Override
    void putResult(Map<String, String> data) {
        if (data != null) {
            long value = timestamp;
            // At the initial stateA, 5505 <= 5504 is false, so this loop is skipped.
            if (stateA <= 5504) {
                while (true) {
                    int current = stateA;
                    int shifted = current + 26;
                    if (shifted != 63) {
                        if (shifted != 82) {
                            if (shifted != 133) {
                                continue;
                            }
                            stateA = current * 21812;
                            continue;
                        }
                        stateA = (current + current) * 102 + current;
                        break;
                    }
                    while (true) {
                        stateA = (stateA >> 9) + current + current;
                    }
                }
            }
            // A zero reading, including the reset value from collect, adds no entry to the map.
            if (value != 0) {
                // 0x1581 equals 5505, so the XOR with the initial stateA is 0 and the put follows
                // directly.
                if ((stateA ^ 0x1581) != 0) {
                    while (true) {
                        int current = stateA;
                        int shifted = current + 39;
                        if (shifted != 19) {
                            if (shifted != 108) {
                                if (shifted != 135) {
                                    if (shifted != 237) {
                                        continue;
                                    }
                                    while (true) {
                                        stateA = (stateA ^ 0xc42) % 73 % 54;
                                    }
                                }
                            } else {
                                stateA = stateA >> 79 ^ 0xefa;
                            }
                        } else {
                            stateA = (current ^ 0x90c) % 62 >> 42;
                            stateA = stateA >> 79 ^ 0xefa;
                        }
                        stateA = stateA * 73 >> 45;
                    }
                }
                // Long.toString writes the value in base 10; for example, 1700 becomes "1700".
                data.put(
                        ParamKey.STORAGE_EMULATED_TIMESTAMP.value(),
                        Long.toString(timestamp));
            }
        }
    }
}
