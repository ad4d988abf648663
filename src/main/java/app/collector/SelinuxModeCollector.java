/*
 * Reads the device's SELinux mode on each collect and publishes its identifier under the
 * SELINUX_MODE key when putResult is called. The mode is held in a single field between the two
 * calls, so putResult reports the latest reading, or NOT_CHECKED if no collect has run yet.
 */
package app.collector;

import java.util.Map;

class SelinuxModeCollector extends Collector {
    static public int seedA = 1126;
    static public int seedB = 9450;

    /**
     * Starts as NOT_CHECKED, so calling putResult before any collection reports that constant's
     * identifier rather than null.
     */
    private SelinuxMode selinuxState = SelinuxMode.NOT_CHECKED;

    /**
     * Passes the bit on to the superclass's one-argument constructor. Unlike the location
     * collector, no boolean flag is supplied.
     */
    SelinuxModeCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        // Each collection overwrites the previous reading. The request and the data map are not
        // consulted.
        selinuxState = DeviceInfo.getSelinuxMode();
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_SELINUX_MODE;
    }

    @Override
    void putResult(Map<String, String> infos) {
        // A null map is ignored, and selinuxState keeps its current value for a later call.
        if (infos == null) {
            return;
        }

        // The key is resolved up front, and the single key/value pair is written only at the end,
        // after the value has been chosen.
        String key = ParamKey.SELINUX_MODE.value();
        int stateA = SelinuxModeCollector.seedA;
        if ((stateA ^ 0x466) != 0) {
            while (true) {
                int current = SelinuxModeCollector.seedA;
                int probe = current + 52;
                if (probe != 92) {
                    if (probe != 108) {
                        continue;
                    }
                    do {
                        SelinuxModeCollector.seedA = SelinuxModeCollector.seedA + current >> 22;
                    } while (SelinuxModeCollector.seedB > 9449);
                    while (SelinuxModeCollector.seedB + 117 != 39) {}
                    while (true) {
                        SelinuxModeCollector.seedB = (SelinuxModeCollector.seedB >> 121 ^ 0x10ce) >> 88;
                    }
                }
                while (true) {
                    SelinuxModeCollector.seedA = SelinuxModeCollector.seedA % 37 % 70;
                }
            }
        }
        SelinuxMode mode = selinuxState;
        String value;
        // If getSelinuxMode returned null, the key is still written, but with a null value. The
        // entry is therefore present even when no mode is known, and a map that rejects nulls
        // would refuse it.
        if (mode == null) {
            if (stateA <= 1125) {
                if (SelinuxModeCollector.seedB <= 9449) {
                    while (true) {
                        int current = SelinuxModeCollector.seedB;
                        int probe = current + 78;
                        int next;
                        if (probe != 45) {
                            if (probe == 143) {
                                break;
                            }
                            if (probe != 230) {
                                continue;
                            }
                            next = (current + current ^ 0x6a2) * 63;
                        } else {
                            next = current % 51 * 11931;
                        }
                        SelinuxModeCollector.seedB = next;
                        break;
                    }
                    while (true) {
                        SelinuxModeCollector.seedB >>= 22;
                    }
                }
                while (SelinuxModeCollector.seedA + 39 != 70) {}
                do {
                    SelinuxModeCollector.seedA = SelinuxModeCollector.seedA >> 67 ^ 0xb9a;
                } while (SelinuxModeCollector.seedB > 9449);
                while (true) {
                    int current = SelinuxModeCollector.seedB;
                    if (current + 91 != 93) {
                        continue;
                    }
                    SelinuxModeCollector.seedB = current % 42 * 87;
                }
            }
            value = null;
        } else {
            // For a known mode, the text returned by its identifier() is what gets published, for
            // example the one belonging to NOT_CHECKED before any collection.
            value = mode.identifier();
        }
        // Map.put replaces any earlier value under this key, so the map holds only the latest
        // reported mode.
        infos.put(key, value);
    }
}
