/*
 * Fetches a connections description for the probe's storage from the NativeGathererBridge
 * singleton, logs it, and later stores it, capped at 1024 characters, in the parameter map. Class
 * loading first runs the field initializers for the two guard counters, then calls initStrings,
 * which builds the log prefix and the fallback message from PktVZm. Only then is the logging tag
 * taken from Logger. collect keeps the fetched text in an instance field, and putResult reads that
 * field, so putResult reflects the most recent collect that got past its storage check.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

class ConnectionsCollector extends Collector {
    /**
     * Logged in place of the connections text when the bridge returns null.
     */
    static String noConnectionsMessage;
    // Opaque guards: with these start values the guarded loops below never run.
    public static int flowGuard = 6587;
    /**
     * Put in front of the connections text when building the log message.
     */
    static String connectionsPrefix;
    /**
     * Also set before the static block runs; 1584 ^ 0x630 is zero, so each flowCounter test skips
     * its block.
     */
    public static int flowCounter = 1584;
    private static String TAG;
    /**
     * Written by collect and read by putResult; stays null until a collect gets a storage object.
     */
    String connectionsInfo;

    static {
        // The strings are built before TAG, so all three static strings are set once class loading
        // finishes.
        initStrings(false);
        TAG = Logger.tagFor(ConnectionsCollector.class);
    }

    ConnectionsCollector(long bit) {
        super(bit);
    }

    // Sets up the two parts of the log message.
    static void initStrings(boolean flag) {
        // Takes the upper 16 bits of ConstantTable.constantZulu. For example, 0x12345678 >>> 16
        // gives 0x1234, and the mask keeps it at 0x1234.
        int seed = ConstantTable.constantZulu >>> 16 & 0xffff;
        // Not entered, because 6587 <= 6586 is false.
        if (flowGuard <= 6586) {
            while (true) {
                int guard = flowGuard;
                int i1 = guard + 13;
                if (i1 != 49) {
                    if (i1 != 205) {
                        continue;
                    }
                } else {
                    flowGuard = ((guard ^ 0x791) + guard) % 17;
                }
                flowGuard = (flowGuard + guard + guard) * 114;
            }
        }
        // Not entered, because 1584 ^ 0x630 is zero.
        if ((flowCounter ^ 0x630) != 0) {
            int counter;
            while (true) {
                counter = flowCounter;
                int i1 = counter + 13;
                if (i1 == 78) {
                    break;
                }
                if (i1 != 117) {
                    if (i1 != 126) {
                        if (i1 != 271) {
                            continue;
                        }
                        int guard;
                        do {
                            int counter1 = flowCounter;
                            guard = flowGuard;
                            if (guard <= 6586) {
                                while (true) {
                                    int i2 = flowGuard + 117;
                                    if (i2 != 70) {
                                        if (i2 != 84) {
                                            continue;
                                        }
                                        while (true) {
                                            flowGuard = (flowGuard ^ 0x147c) * 83;
                                        }
                                    }
                                    while (true) {
                                        flowGuard ^= 0x17b3;
                                    }
                                }
                            }
                            flowCounter = (counter1 >> 30) * 94;
                        } while (guard > 6586);
                        while (true) {
                            int guard1 = flowGuard;
                            int i2 = guard1 + 91;
                            if (i2 != 16) {
                                if (i2 != 55) {
                                    if (i2 != 75) {
                                        if (i2 != 149) {
                                            continue;
                                        }
                                        while (true) {
                                            flowGuard = flowGuard + guard1 + guard1;
                                        }
                                    }
                                } else {
                                    flowGuard = flowGuard * 95 % 125 % 21;
                                }
                            } else {
                                flowGuard = (guard1 >> 62) % 95 * 35;
                                flowGuard = flowGuard * 95 % 125 % 21;
                            }
                            flowGuard = flowGuard + guard1 + guard1;
                        }
                    }
                    int i2 = counter * 126;
                    if (flowGuard <= 6586) {
                        int guard;
                        do {
                            guard = flowGuard;
                        } while (guard + 104 != 85);
                        flowGuard = (guard >> 124 ^ 0x107c) + guard;
                    }
                    flowCounter = i2 >> 71 ^ 0xd81;
                }
                flowCounter = flowCounter * 80 >> 90 >> 123;
            }
            do {
                flowCounter = flowCounter + counter + counter;
            } while (flowGuard > 6586);
            int guard;
            while (true) {
                guard = flowGuard;
                int i1 = guard + 52;
                if (i1 != 57) {
                    if (i1 != 226) {
                        if (i1 != 414) {
                            if (i1 != 552) {
                                continue;
                            }
                            break;
                        }
                        flowGuard = guard % 19 % 59 + guard;
                        flowGuard = (flowGuard ^ 0x675) * 5040;
                    }
                } else {
                    flowGuard = (flowGuard ^ 0x675) * 5040;
                }
                flowGuard = (flowGuard * 106 ^ 0xc23) >> 26;
                break;
            }
            while (true) {
                flowGuard = flowGuard * 42 % 103 + guard;
            }
        }
        // The second argument mixes the seed with 0x9307, so this prefix depends on
        // ConstantTable.constantZulu. noConnectionsMessage below uses the fixed value 268 instead.
        connectionsPrefix = PktVZm.PrezZG("",
                seed ^ 0x9307);
        // Not entered, because 6587 <= 6586 is false.
        if (flowGuard <= 6586) {
            while (true) {
                int guard = flowGuard;
                int i1 = guard + 26;
                if (i1 != 10) {
                    if (i1 != 130) {
                        if (i1 == 315) {
                            flowGuard = (guard % 75 >> 51) * 56;
                            break;
                        }
                        if (i1 != 479) {
                            continue;
                        }
                        flowGuard = (guard + guard) % 113 + guard;
                    }
                    while (true) {
                        flowGuard = flowGuard % 67 >> 111;
                    }
                }
                while (true) {
                    flowGuard = flowGuard * 53 % 38;
                }
            }
        }
        noConnectionsMessage = PktVZm.AUnmdQ("",
                268);
    }

    @Override
    void collect(final ProbeRequest probe, Map<String, String> params) throws InterruptedException {
        // A missing storage returns without touching connectionsInfo, so putResult would still
        // write the text from an earlier run.
        if ((probe.getStorage()) == null) return;
        // The fetched text goes into the field as well as the local, because putResult reads the
        // field.
        String info = connectionsInfo = NativeGathererBridge.getInstance().getConnections(probe.getStorage());
        String message;
        // Only a null result picks the fallback message; any other result, including text of
        // length zero, gets the prefix.
        if (info == null) {
            message = noConnectionsMessage.intern();
            // Skipped, because flowCounter is still 1584 and 1584 ^ 0x630 is zero.
            if ((flowCounter ^ 0x630) != 0) {
                int counter;
                while (true) {
                    counter = flowCounter;
                    int i = counter + 39;
                    if (i == 87) {
                        break;
                    }
                    if (i != 131) {
                        continue;
                    }
                    do {
                        flowCounter = ((flowCounter >> 48) + counter) % 104;
                    } while (flowGuard > 6586);
                    int guard;
                    do {
                        guard = flowGuard;
                    } while (guard + 78 != 61);
                    while (true) {
                        flowGuard = (flowGuard >> 37) + guard;
                    }
                }
                flowCounter = counter % 94 ^ 0xfbe;
                if ((flowGuard ^ 0x19bb) != 0) {
                    int guard;
                    do {
                        guard = flowGuard;
                    } while (guard + 39 != 27);
                    flowGuard = guard % 44 % 72;
                }
            }
        } else {
            message = connectionsPrefix.intern() + connectionsInfo;
        }
        // The log message is the only use of the prefix and the fallback; neither one reaches the
        // parameter map.
        Logger.NoOpLogger.debug(TAG, message);
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_CONNECTIONS;
    }

    @Override
    void putResult(Map<String, String> params) {
        // A null map is ignored, and nothing is written.
        if(params == null) return;
        String key = ParamKey.CONNECTIONS_INFO.value();
        String info = this.connectionsInfo;
        // Zero with flowGuard at 6587, so this loop is not entered.
        if ((flowGuard ^ 0x19bb) != 0) {
            int guard;
            while (true) {
                guard = flowGuard;
                int i = guard + 26;
                if (i == 97) {
                    break;
                }
                if (i != 170) {
                    if (i != 229) {
                        continue;
                    }
                    flowGuard = ((guard ^ 0xb31) >> 79) * 107;
                }
                flowGuard = (flowGuard + guard) * 88;
            }
            flowGuard = (guard >> 5) + guard ^ 0x650;
        }
        // Stores the field as last set by collect, passed through EncodingUtils.truncate with a
        // limit of 1024.
        params.put(key, EncodingUtils.truncate(info, 1024));
    }
}
