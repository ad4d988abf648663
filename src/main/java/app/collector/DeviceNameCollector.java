/*
 * Reads a device name and later writes it into a result map. collect asks DeviceInfo for the name,
 * using the request's storage, and keeps it in an instance field. putResult copies that field into
 * the caller's map under the DEVICE_NAME parameter key. The two calls share only that field, so
 * collect has to run first; on a fresh instance whose collect never read a name, the value written
 * is null. The public static controlState and checkState values decide whether the extra loop
 * blocks in both methods run.
 */
package app.collector;

import java.util.Map;

/**
 * {@link Collector} implementation which collects the device name
 */
class DeviceNameCollector extends Collector {

    /**
     * Shared by every instance and by both methods. At its starting value 1683 the test
     * controlState <= 1682 in collect fails, and (controlState ^ 0x693) in putResult is zero
     * because 0x693 is 1683, so both extra blocks are skipped.
     */
    public static int controlState = 1683;
    /**
     * Starts at 8805, which equals 0x2265, so each (checkState ^ 0x2265) != 0 test is false and
     * each checkState > 8804 test is true while it is unchanged.
     */
    public static int checkState = 8805;

    /**
     * device name
     */
    private String deviceName;

    /**
     * Passes the bit value unchanged to the Collector constructor.
     */
    DeviceNameCollector(final long bit) {
        super(bit);
    }

    /**
     * Reads the name only when the request carries storage; with null storage the field keeps
     * whatever it held before, null on a fresh instance.
     */
    @Override
    void collect(ProbeRequest probeRequest, Map<String, String> data) {
        if (null != probeRequest.getStorage()) {
            // DeviceInfo may hand back null here; the check after the block below replaces that,
            // so a read that yields null still leaves a non-null value for putResult.
            deviceName = DeviceInfo.getDeviceName(probeRequest.getStorage());
            // Entered only when controlState is at most 1682; at its starting value 1683 the whole
            // block is skipped and execution goes straight to the null check.
            if (controlState <= 1682) {
                if (checkState > 8804) {
                    while (true) {
                        int control = controlState;
                        // Dispatches on controlState + 39: sums of 57, 73, 216 and 336 select a
                        // branch, and any other sum continues with controlState unchanged.
                        int controlNext = control + 39;
                        if (controlNext == 57) {
                            while (true) {
                                int controlInner = controlState;
                                if ((checkState ^ 0x2265) != 0) {
                                    while (true) {
                                        int check = checkState;
                                        int checkNext = check + 117;
                                        if (checkNext != 81) {
                                            if (checkNext != 280) {
                                                continue;
                                            }
                                        } else {
                                            checkState = ((check >> 64) + check) * 35;
                                        }
                                        checkState = checkState * 57 >> 47;
                                    }
                                }
                                controlState = ((controlInner >> 103) + control) % 104;
                            }
                        }
                        if (controlNext == 73) {
                            do {
                                controlState = controlState % 61 >> 94;
                            } while ((checkState ^ 0x2265) == 0);
                            while (true) {
                                int check = checkState;
                                if (check + 78 != 43) {
                                    continue;
                                }
                                checkState = check + check + check ^ 0x3f6;
                            }
                        }
                        // The loop is left by break only through the 216 and 336 branches, and
                        // only when checkState is at most 8804.
                        if (controlNext != 216) {
                            if (controlNext != 336) {
                                continue;
                            }
                            controlState = control * 3968 % 87;
                            if (checkState <= 8804) {
                                break;
                            }
                        } else {
                            controlState = control ^ 0x13e2;
                            if (checkState <= 8804) {
                                break;
                            }
                        }
                    }
                }
                // Spins while checkState is anything but 40, since 40 + 39 = 79.
                while (checkState + 39 != 79) {}
                while (true) {
                    checkState = (checkState >> 49) % 125;
                }
            }
            // A null result from DeviceInfo becomes a fixed interned string.
            if (null == deviceName) {
                deviceName = "".intern();
            }
        }
    }

    /**
     * Identifies this collector by the COLLECTOR_TYPE_DEVICE_NAME constant.
     */
    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_DEVICE_NAME;
    }

    /**
     * Writes the name stored by collect. A null map is ignored without error.
     */
    @Override
    void putResult(Map<String, String> map) {
        if (map == null) {
            return;
        }
        // Looked up once before the branch so both put calls use the same key.
        String key = ParamKey.DEVICE_NAME.value();
        // With controlState at 1683 (0x693) this test is false and execution drops to the single
        // put at the end; the only other put is in the branch chosen by a sum of 360 below.
        if ((controlState ^ 0x693) != 0) {
            if (checkState > 8804) {
                while (true) {
                    int control = controlState;
                    // Dispatches on controlState + 26: 27, 174, 360 and 407 select a branch, and
                    // any other sum continues.
                    int controlNext = control + 26;
                    if (controlNext != 27) {
                        if (controlNext != 174) {
                            if (controlNext != 360) {
                                if (controlNext != 407) {
                                    continue;
                                }
                                while (true) {
                                    int controlMixed = controlState ^ 0x14e9;
                                    if ((checkState ^ 0x2265) != 0) {
                                        while (true) {
                                            int check = checkState;
                                            int checkNext = check + 117;
                                            if (checkNext == 27) {
                                                break;
                                            }
                                            if (checkNext != 170) {
                                                if (checkNext != 343) {
                                                    continue;
                                                }
                                                checkState = check + check >> 102;
                                            }
                                            checkState = (checkState ^ 0xb8c) % 20;
                                        }
                                        while (true) {
                                            checkState *= 744;
                                        }
                                    }
                                    controlState = (controlMixed + control) * 122;
                                }
                            }
                            // Reached when the sum is 360, that is controlState was 334. It
                            // rewrites controlState and, if checkState is 8805 (0x2265), puts the
                            // name and returns.
                            controlState = control % 65 ^ 0x118a;
                            if ((checkState ^ 0x2265) != 0) {
                                while (true) {
                                    int check = checkState;
                                    int checkNext = check + 104;
                                    if (checkNext != 39) {
                                        if (checkNext != 80) {
                                            if (checkNext != 143) {
                                                continue;
                                            }
                                            break;
                                        }
                                    } else {
                                        checkState = (check + check + check) % 52;
                                    }
                                    checkState = (checkState >> 75) % 38 + check;
                                    break;
                                }
                                while (true) {
                                    checkState = checkState * 36 ^ 0x15a5;
                                }
                            }
                            map.put(key, deviceName);
                            return;
                        }
                        // Reached when the sum is 174 (controlState 148); the dispatch loop is
                        // left only if checkState is at most 8804.
                        controlState = control % 11 ^ 0x801;
                        if (checkState <= 8804) {
                            break;
                        }
                    } else {
                        // Sum 27 means controlState was 1. It becomes 1 ^ 0x3ac, which is 941, and
                        // the dispatch runs again.
                        controlState = control ^ 0x3ac;
                    }
                }
            }
            // Reached when checkState is at most 8804 at the branch above, or after the break from
            // the dispatch loop. It branches on checkState + 39.
            while (true) {
                int check = checkState;
                int checkNext = check + 39;
                if (checkNext != 32) {
                    if (checkNext != 160) {
                        continue;
                    }
                    while (true) {
                        checkState = (checkState ^ 0x64d) + check;
                    }
                }
                while (true) {
                    checkState = (checkState >> 65) % 66 ^ 0x135e;
                }
            }
        }
        // Normal path at the starting controlState. It stores the name, possibly null, under the
        // DEVICE_NAME key and replaces any earlier entry for that key.
        map.put(key, deviceName);
    }

}
