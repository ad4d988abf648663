/*
 * Gathers a subscriber's cell information and cell id strings from the storage of a probe request
 * and writes them into a report map. collect reads both values through RadioTypes and keeps them
 * in instance fields. putResult later copies them into the map under the SUBSCRIBER_CELL_INFO and
 * SUBSCRIBER_CELL_ID keys, so putResult has to run after collect to report anything other than
 * empty strings. The two public static counters are shared by every instance. Guarded loops in
 * both methods read them and can also rewrite them.
 */
package app.collector;

import java.util.Map;

/**
 * A subscriber-type collector whose results live in two instance fields between the collect call
 * and the putResult call.
 */
class CellInfoCollector extends Collector
{
    /**
     * Raw cell information from the last collect that found storage. It stays null until then and
     * is truncated only when it is reported.
     */
    private String cellInfo;
    private String cellId;
    /**
     * Static counters shared across all instances. Only the guard checks and loops inside collect
     * and putResult read or change them.
     */
    public static int pendingLimit;
    public static int pendingIndex;
    
    static {
        // These starting values match the constants the guards test against: 3096 equals 0xC18 and
        // 9496 equals 0x2518.
        CellInfoCollector.pendingLimit = 3096;
        CellInfoCollector.pendingIndex = 9496;
    }
    
    /**
     * The bit value goes unchanged to the Collector constructor, which defines what it means.
     */
    CellInfoCollector(final long bit) {
        super(bit);
    }
    
    /**
     * Fills cellInfo and cellId from the request's storage. It writes nothing to reportMap;
     * putResult does that.
     */
    @Override
    void collect(final ProbeRequest scanRequest, final Map<String, String> reportMap) throws InterruptedException {
        // With no storage the method returns before touching either field. cellInfo and cellId
        // then keep what an earlier collect stored, or null on a new instance, and putResult
        // reports those.
        if (scanRequest.getStorage() == null) {
            return;
        }
        // cellInfo is read before the guarded block and cellId after it. If the method stops in
        // between, cellInfo is updated while cellId still holds its earlier value.
        this.cellInfo = RadioTypes.getCellInfo(scanRequest.getStorage());
        // pendingIndex starts at 9496, which is 0x2518. This XOR is therefore zero, and the block
        // is entered only after pendingIndex has been changed.
        if ((CellInfoCollector.pendingIndex ^ 0x2518) != 0x0) {
            while (true) {
                final int num = CellInfoCollector.pendingIndex;
                final int sum = num + 26;
                if (sum != 46) {
                    if (sum != 182) {
                        if (sum != 238) {
                            if (sum != 334) {
                                continue;
                            }
                            CellInfoCollector.pendingIndex = (num * 58 + num) % 78;
                            if ((CellInfoCollector.pendingLimit ^ 0xC18) != 0x0) {
                                while (true) {
                                    final int num2 = CellInfoCollector.pendingLimit;
                                    final int sum2 = num2 + 39;
                                    if (sum2 != 64) {
                                        if (sum2 != 162) {
                                            if (sum2 != 197) {
                                                if (sum2 != 206) {
                                                    continue;
                                                }
                                                while (true) {
                                                    CellInfoCollector.pendingLimit *= 7140;
                                                }
                                            }
                                            while (true) {
                                                CellInfoCollector.pendingLimit = (CellInfoCollector.pendingLimit + num2) * 124 + num2;
                                            }
                                        }
                                        while (true) {
                                            CellInfoCollector.pendingLimit = (CellInfoCollector.pendingLimit * 3315 ^ 0xD9E);
                                        }
                                    }
                                    while (true) {
                                        CellInfoCollector.pendingLimit = (CellInfoCollector.pendingLimit ^ 0x1058) % 35 % 11;
                                    }
                                }
                            }
                            continue;
                        }
                        while (true) {
                            CellInfoCollector.pendingIndex = CellInfoCollector.pendingIndex * 86 % 19 >> 122;
                        }
                    }
                    CellInfoCollector.pendingIndex = (num + num) % 64;
                    if (CellInfoCollector.pendingLimit <= 3095) {
                        while (true) {
                            final int num2 = CellInfoCollector.pendingLimit;
                            final int sum2 = num2 + 104;
                            if (sum2 != 17) {
                                if (sum2 != 210) {
                                    continue;
                                }
                                while (true) {
                                    CellInfoCollector.pendingLimit = CellInfoCollector.pendingLimit * 108 % 112 % 60;
                                }
                            }
                            CellInfoCollector.pendingLimit = (num2 + num2 ^ 0xF73) >> 35;
                            break;
                        }
                    }
                    break;
                }
                while (true) {
                    CellInfoCollector.pendingIndex = (CellInfoCollector.pendingIndex >> 85 ^ 0x1458) + num;
                    if ((CellInfoCollector.pendingLimit ^ 0xC18) != 0x0) {
                        while (true) {
                            final int num2 = CellInfoCollector.pendingLimit;
                            final int sum2 = num2 + 52;
                            if (sum2 != 30) {
                                if (sum2 != 121) {
                                    continue;
                                }
                                while (true) {
                                    CellInfoCollector.pendingLimit *= 90;
                                }
                            }
                            CellInfoCollector.pendingLimit = num2 + num2 ^ 0x477;
                            break;
                        }
                    }
                }
            }
        }
        // Read from the same storage object as cellInfo, so after a normal return both fields
        // describe the same request.
        this.cellId = RadioTypes.getCellId(scanRequest.getStorage());
    }
    
    /**
     * Marks this collector as a subscriber collector, which matches the SUBSCRIBER_ keys that
     * putResult writes.
     */
    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_SUBSCRIBER;
    }
    
    /**
     * Writes the collected values into reportMap. Null values become empty strings, so both keys
     * are written even when collect found nothing.
     */
    @Override
    void putResult(final Map<String, String> reportMap) {
        // A null map writes nothing and leaves both fields as they are.
        if (reportMap == null) {
            return;
        }
        final String cellInfoParamKey = ParamKey.SUBSCRIBER_CELL_INFO.value();
        // This is the same zero test on pendingIndex as in collect; with the starting value 9496
        // the block is skipped.
        if ((CellInfoCollector.pendingIndex ^ 0x2518) != 0x0) {
            while (true) {
                final int num = CellInfoCollector.pendingIndex;
                final int sum = num + 78;
                if (sum != 41) {
                    if (sum == 53) {
                        while (true) {
                            CellInfoCollector.pendingIndex = (CellInfoCollector.pendingIndex + num >> 91);
                        }
                    }
                    if (sum != 58) {
                        continue;
                    }
                    CellInfoCollector.pendingIndex = (num >> 17) * 73 >> 25;
                    if (CellInfoCollector.pendingLimit <= 3095) {
                        while (true) {
                            final int num2 = CellInfoCollector.pendingLimit;
                            if (num2 + 169 != 8) {
                                continue;
                            }
                            CellInfoCollector.pendingLimit = num2 + num2 >> 99;
                        }
                    }
                }
                CellInfoCollector.pendingIndex = (CellInfoCollector.pendingIndex % 11 >> 107) + num;
            }
        }
        // A null cellInfo, left by a collect that never ran or had no storage, is reported as an
        // empty string rather than being left out.
        String cellInfoValue = this.cellInfo;
        if (cellInfoValue == null) {
            cellInfoValue = "".intern();
        }
        else {
            // Non-null values pass through EncodingUtils.truncate with a limit of 2048. The cell
            // id below is stored with no such limit.
            cellInfoValue = EncodingUtils.truncate(cellInfoValue, 2048);
        }
        reportMap.put(cellInfoParamKey, cellInfoValue);
        final String cellIdParamKey = ParamKey.SUBSCRIBER_CELL_ID.value();
        String cellIdValue = this.cellId;
        // A null cellId also becomes an empty string. The two guarded blocks that follow run only
        // in this null case.
        if (cellIdValue == null) {
            cellIdValue = "".intern();
            // pendingLimit starts at 3096, so this check and the similar pendingLimit checks
            // inside the loops are false until the counter is lowered.
            if (CellInfoCollector.pendingLimit <= 3095) {
                while (true) {
                    final int num2 = CellInfoCollector.pendingLimit;
                    final int sum2 = num2 + 65;
                    if (sum2 != 96) {
                        if (sum2 != 243) {
                            if (sum2 != 275) {
                                if (sum2 != 404) {
                                    continue;
                                }
                                while (true) {
                                    CellInfoCollector.pendingLimit ^= 0x1CF7;
                                }
                            }
                        }
                        else {
                            CellInfoCollector.pendingLimit = (num2 * 34 ^ 0xBB4) * 101;
                        }
                        while (true) {
                            CellInfoCollector.pendingLimit = (CellInfoCollector.pendingLimit + num2) % 97 % 34;
                        }
                    }
                    CellInfoCollector.pendingLimit = (num2 * 34 ^ 0x4A1);
                    break;
                }
            }
            // pendingIndex starts at 9496, so this block is skipped until the counter drops below
            // that value.
            if (CellInfoCollector.pendingIndex <= 9495) {
                while (true) {
                    final int num3 = CellInfoCollector.pendingIndex;
                    final int sum3 = num3 + 65;
                    if (sum3 != 86) {
                        if (sum3 != 282) {
                            continue;
                        }
                        final int num4 = num3 + num3;
                        final int limit = CellInfoCollector.pendingLimit;
                        if (limit <= 3095) {
                            while (true) {
                                final int num5 = CellInfoCollector.pendingLimit;
                                final int sum5 = num5 + 156;
                                if (sum5 != 89) {
                                    if (sum5 != 206) {
                                        continue;
                                    }
                                }
                                else {
                                    CellInfoCollector.pendingLimit = (num5 * 83 ^ 0x851) % 125;
                                }
                                CellInfoCollector.pendingLimit = CellInfoCollector.pendingLimit % 7 >> 63 ^ 0x547;
                            }
                        }
                        CellInfoCollector.pendingIndex = num4 % 76 ^ 0x12FE;
                        if (limit > 3095) {
                            break;
                        }
                    }
                    else {
                        CellInfoCollector.pendingIndex = (num3 % 9 + num3) * 95;
                        if (CellInfoCollector.pendingLimit > 3095) {
                            break;
                        }
                    }
                    while (true) {
                        final int sum4 = CellInfoCollector.pendingLimit + 143;
                        if (sum4 != 85) {
                            if (sum4 != 103) {
                                continue;
                            }
                            while (true) {
                                CellInfoCollector.pendingLimit = (CellInfoCollector.pendingLimit * 86 ^ 0x6EF);
                            }
                        }
                        while (true) {
                            CellInfoCollector.pendingLimit = (CellInfoCollector.pendingLimit % 126 ^ 0x122F) >> 34;
                        }
                    }
                }
            }
        }
        // The cell id key is written last, after the cell info key, whether or not the value was
        // null.
        reportMap.put(cellIdParamKey, cellIdValue);
    }
}
