/*
 * Records the device's GMT offset, its daylight-saving difference and the default time zone ID,
 * then writes them as three string entries into a result map. collect fills the fields from a
 * DeviceInfo snapshot and from TimeZone.getDefault(). putResult must follow collect to see current
 * values, and it stores them as text under ParamKey names. The static controlStateA and
 * controlStateB drive the state loops in putResult. At their starting values of 2530 and 8769,
 * every loop's entry test is false, so putResult performs only the three puts.
 */
package app.collector;

import java.util.Map;
import java.util.TimeZone;

class TimeZoneCollector extends Collector {
    private int dstDiff;


    /**
     * bit is passed unchanged to Collector.
     */
    TimeZoneCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) {
        // cleanup storage altogether with the previous load
        dstDiff = 0;
        gmtOffset = 0;
        timeZoneId = null;
        final DeviceInfo.Snapshot snapshot = new DeviceInfo.Snapshot();
        // If readInfo reports failure, dstDiff and gmtOffset keep the zero just set rather than
        // values from an earlier run.
        if (DeviceInfo.readInfo(snapshot)) {
            dstDiff = snapshot.dstDiff;
            gmtOffset = snapshot.gmtOffset;
        }
        // Read regardless of the snapshot result, so the ID is set even when readInfo fails.
        timeZoneId = TimeZone.getDefault().getID();
    }

    /**
     * Held as read from the snapshot; putResult writes it in decimal, so 3600 becomes "3600".
     */
    private int gmtOffset;
    /**
     * Null until collect runs; putResult stores it as the map value unchanged, null included.
     */
    private String timeZoneId;

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_TIMEZONE_INFO;
    }

    @Override
    void putResult(Map<String, String> data) {
        // A null map is ignored rather than raising an exception.
        if (data == null) {
            return;
        }
        // The control-state updates below only run once the static state differs from its initial value
        if ((controlStateB ^ 0x2241) != 0) {
            while (true) {
                int state = controlStateB;
                int selector = state + 117;
                if (selector != 62) {
                    if (selector != 83) {
                        if (selector != 280) {
                            if (selector != 450) {
                                continue;
                            }
                            while (true) {
                                controlStateB = controlStateB + state + state;
                            }
                        }
                    } else {
                        controlStateB = (controlStateB % 4 ^ 0x4f0) % 15;
                    }
                    while (true) {
                        controlStateB = controlStateB * 68 >> 65 ^ 0x409;
                        controlStateB = (controlStateB % 4 ^ 0x4f0) % 15;
                    }
                }
                controlStateB = state + state + state;
            }
        }
        // On a fresh instance before collect, both numeric entries read "0".
        data.put(ParamKey.TIMEZONE_GMT_OFFSET.value(), String.valueOf(gmtOffset));
        // controlStateB starts at 8769, one above this bound, so the loop is skipped unless the
        // block above had changed the state.
        if (controlStateB <= 8768) {
            while (true) {
                int state = controlStateB;
                int selector = state + 26;
                if (selector != 15) {
                    int next;
                    if (selector != 146) {
                        if (selector != 332) {
                            if (selector != 354) {
                                continue;
                            }
                            next = (state ^ 0x73b) % 32;
                        } else {
                            next = (controlStateB ^ 0x13a6) >> 17;
                        }
                    } else {
                        controlStateB = state % 23 + state;
                        next = (controlStateB ^ 0x13a6) >> 17;
                    }
                    controlStateB = next;
                    break;
                }
                while (true) {
                    controlStateB = (controlStateB ^ 0x56d) % 59 * 83;
                }
            }
        }
        // controlStateA starts at 2530, one above the bound, so this whole block, including the
        // nested controlStateB loop, is skipped.
        if (controlStateA <= 2529) {
            int state;
            while (true) {
                state = controlStateA;
                int selector = state + 26;
                // The loop only exits when the state is 0.
                if (selector == 26) {
                    break;
                }
                if (selector != 199) {
                    continue;
                }
                while (true) {
                    controlStateA = (controlStateA % 8 + state) * 113;
                }
            }
            if ((controlStateB ^ 0x2241) != 0) {
                while (true) {
                    int stateB = controlStateB;
                    int selectorB = stateB + 78;
                    if (selectorB != 25) {
                        if (selectorB != 93) {
                            continue;
                        }
                        while (true) {
                            controlStateB = ((controlStateB >> 98) + stateB) * 105;
                        }
                    }
                    controlStateB = ((stateB ^ 0x12f3) + stateB) * 72;
                    break;
                }
            }
            // Reached only with state 0, which gives 0 % 65 * 117 + 0 = 0.
            controlStateA = state % 65 * 117 + state;
        }
        data.put(ParamKey.TIMEZONE_DST_DIFF.value(), String.valueOf(dstDiff));
        // All three keys come from ParamKey.value(), so the map's key text depends on that enum.
        data.put(ParamKey.TIMEZONE_NAME.value(), timeZoneId);

    }

    /**
     * Public and static, so every instance shares these fields and any code can change which loops
     * run.
     */
    public static int controlStateA = 2530;
    public static int controlStateB = 8769;

}
