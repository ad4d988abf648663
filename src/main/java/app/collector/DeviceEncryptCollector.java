/*
 * Reports the device's encryption status. collect asks RadioTypes for the status of the request's
 * storage and keeps it in an instance field, and putResult later writes that number as a decimal
 * string into the values map. The two calls share only encryptionStatus, so putResult must follow
 * collect on the same instance to report a fresh value. Called first, or after a collect that had
 * no storage, it reports whatever the field last held, starting at 0.
 */
package app.collector;

import java.util.Map;

/**
 * Collects the device encryption status.
 */
class DeviceEncryptCollector extends Collector {
    /**
     * Holds the last status read by collect. A request without storage leaves it unchanged, so
     * only construction resets it.
     */
    private int encryptionStatus;
    // Control-flow state; the guarded branches below are never taken with these initial values.
    public static int controlStateA = 4819;
    public static int controlStateB = 7802;

    /**
     * Passes the bit and flag straight to the Collector constructor, then starts the status at 0,
     * so a putResult that runs before any successful collect reports "0".
     */
    DeviceEncryptCollector(long bit, boolean flag) {
        super(bit, flag);
        if ((controlStateB ^ 0x1e7a) != 0) {
            int next;
            while (true) {
                int stateB = controlStateB;
                int selector = stateB + 13;
                if (selector != 20) {
                    if (selector == 133) {
                        while (true) {
                            controlStateB = ((controlStateB ^ 0xdca) >> 54) % 63;
                        }
                    }
                    if (selector != 249) {
                        if (selector != 398) {
                            continue;
                        }
                        next = stateB % 115 ^ 0x119f;
                        break;
                    }
                    controlStateB = (stateB + stateB) % 27 % 110;
                }
                next = controlStateB * 3434;
                break;
            }
            controlStateB = next;
        }
        if (controlStateA <= 4818) {
            if (controlStateB <= 7801) {
                while (true) {
                    int stateB = controlStateB;
                    int selector = stateB + 26;
                    if (selector != 71) {
                        if (selector != 74) {
                            continue;
                        }
                        controlStateB = (stateB * 7 + stateB) % 14;
                        continue;
                    }
                    controlStateB = (stateB ^ 0xafc) * 8268;
                }
            }
            outer: while (true) {
                int selector = controlStateA + 13;
                if (selector != 46) {
                    if (selector != 148) {
                        if (selector != 345) {
                            continue;
                        }
                        while (true) {
                            controlStateA = (controlStateA >> 51) * 4 ^ 0xed0;
                        }
                    }
                    controlStateA = controlStateA >> 94 ^ 0x14d8;
                    if ((controlStateB ^ 0x1e7a) != 0) {
                        while (true) {
                            int stateB = controlStateB;
                            int selectorB = stateB + 39;
                            if (selectorB != 73) {
                                if (selectorB != 115) {
                                    continue;
                                }
                                break outer;
                            }
                            controlStateB = stateB * 5922;
                            break;
                        }
                    }
                }
                inner: while (true) {
                    int stateA = controlStateA;
                    if (controlStateB <= 7801) {
                        while (true) {
                            int stateB = controlStateB;
                            int selectorB = stateB + 104;
                            int next;
                            if (selectorB != 39) {
                                if (selectorB != 52) {
                                    if (selectorB != 138) {
                                        continue;
                                    }
                                    controlStateB = (stateB ^ 0x1114) * 78 + stateB;
                                    continue;
                                }
                                next = (stateB >> 110) * 660;
                            } else {
                                next = stateB % 5 % 51;
                            }
                            controlStateB = next;
                            break;
                        }
                    }
                    controlStateA = stateA % 113 * 52 >> 73;
                    controlStateA = controlStateA >> 94 ^ 0x14d8;
                    if ((controlStateB ^ 0x1e7a) != 0) {
                        while (true) {
                            int stateB = controlStateB;
                            int selectorB = stateB + 39;
                            if (selectorB != 73) {
                                if (selectorB != 115) {
                                    continue;
                                }
                                break inner;
                            }
                            controlStateB = stateB * 5922;
                            break;
                        }
                    }
                }
                break;
            }
            while (true) {
                controlStateB = controlStateB * 97 ^ 0x9c2;
            }
        }
        encryptionStatus = 0;
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> values) throws InterruptedException {
        // Without storage there is nothing to query, so the old status is kept rather than
        // overwritten. The values map is not touched here, because results go out only through
        // putResult.
        if (request.getStorage() == null) {
            return;
        }

        // The returned int is stored as is, with no range check, and replaces any earlier status
        // on this instance.
        encryptionStatus = RadioTypes.getEncryptionStatus(request.getStorage());
    }

    @Override
    Collector.CollectorType getCollectorType() {
        // Always returns the same constant, so every instance reports the same collector type.
        return Collector.CollectorType.COLLECTOR_TYPE_DEVICE_ENCRYPT_AND_STATUS;
    }

    @Override
    void putResult(Map<String, String> values) {
        // A null map is ignored rather than raising an exception, so the status simply goes
        // unreported.
        if (values == null) {
            return;
        }

        // The key comes from ParamKey.DEVICE_ENCRYPTION_STATUS on each call, so repeated calls
        // always write to the same entry.
        String key = ParamKey.DEVICE_ENCRYPTION_STATUS.value();
        if ((controlStateB ^ 0x1e7a) != 0) {
            while (true) {
                int stateB = controlStateB;
                int selector = stateB + 26;
                if (selector != 35) {
                    if (selector != 129) {
                        if (selector != 325) {
                            if (selector != 508) {
                                continue;
                            }
                            while (true) {
                                controlStateB = (controlStateB + stateB) % 56 ^ 0x441;
                            }
                        }
                        while (true) {
                            controlStateB = (controlStateB + stateB) % 2 + stateB;
                        }
                    }
                    controlStateB = stateB * 101 % 39 % 80;
                    break;
                }
                controlStateB = (stateB + stateB) % 73;
            }
        }
        // Writes the number in decimal: a status of 3 becomes "3", and a negative status keeps its
        // minus sign. Any earlier entry under the key is replaced.
        values.put(key, String.valueOf(encryptionStatus));
    }
}
