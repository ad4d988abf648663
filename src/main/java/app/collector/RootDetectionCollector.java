/*
 * Checks which root-indicator paths listed in the server configuration exist in the app's storage,
 * and exposes the result as a count and a joined text. collect reads the storage and the
 * configured path list from the ProbeRequest, calls DeviceInfo.findExistingPaths, and stores the
 * count and the joined paths in two fields. putResult later copies those fields into the result
 * map. The two calls must therefore run in order: collect first, then putResult.
 */
package app.collector;

import java.util.List;
import java.util.Map;

class RootDetectionCollector extends Collector {
    // Counters read by the guard branches below.
    public static int scanStateLimit = 8016;
    /**
     * 8869 equals 0x22a5, so the scanStateSeed-guarded blocks are skipped while the field holds
     * this value.
     */
    public static int scanStateSeed = 8869;
    /**
     * Holds the number of found paths as decimal text. It stays null until collect reaches its
     * end.
     */
    String pathCount;
    /**
     * Holds the found paths joined by ';'. putResult writes it truncated.
     */
    String pathsText;

    RootDetectionCollector(final long bit, final boolean flag) {
        super(bit, flag);
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_ROOT_DETECTION;
    }

    @Override
    void collect(
            final ProbeRequest probeRequest, final Map<String, String> retData
    ) throws InterruptedException {
        // There are three early returns: no storage, no server config, or an empty root list. Each
        // leaves both fields untouched, so putResult then writes their earlier values, or null if
        // collect never completed.
        if (probeRequest.getStorage() == null) {
            return;
        }

        if ((scanStateLimit ^ 0x1f50) != 0) {
            while (scanStateLimit + 26 != 56) {
            }
            while (true) {
                scanStateLimit ^= 0x275;
            }
        }

        if (probeRequest.getServerConfig() == null) {
            return;
        }

        if ((scanStateSeed ^ 0x22a5) != 0) {
            int seed;
            do {
                seed = scanStateSeed;
            } while (seed + 39 != 44);
            scanStateSeed = seed % 101 >> 64;
        }

        if (probeRequest.getServerConfig().rootPaths.isEmpty()) {
            return;
        }

        final AppStorage storage = probeRequest.getStorage();

        final List<String> rootPaths = probeRequest.getServerConfig().rootPaths;

        if ((scanStateLimit ^ 0x1f50) != 0) {
            while (true) {
                int limit = scanStateLimit;
                int offset = limit + 39;
                if (offset != 22) {
                    if (offset != 29) {
                        if (offset != 126) {
                            continue;
                        }
                        scanStateLimit = limit * 42 % 20;
                        continue;
                    }
                } else {
                    scanStateLimit = (limit >> 89) % 61 + limit;
                }
                while (true) {
                    scanStateLimit = scanStateLimit % 87 * 13 >> 23;
                }
            }
        }
        // The returned list feeds both fields. For example, if three paths are configured and two
        // exist, pathCount becomes "2".
        final List<String> paths = DeviceInfo.findExistingPaths(storage, rootPaths);

        pathCount = String.valueOf(paths.size());
        if (scanStateLimit <= 8015) {
            while (true) {
                int limit = scanStateLimit;
                int offset = limit + 65;
                if (offset != 48) {
                    if (offset == 81) {
                        while (true) {
                            scanStateLimit = (scanStateLimit ^ 0x1e15) + limit;
                        }
                    }
                    if (offset == 130) {
                        scanStateLimit = ((limit ^ 0x765) + limit) % 4;
                        break;
                    }
                    if (offset != 231) {
                        continue;
                    }
                } else {
                    scanStateLimit = limit * 61 >> 66;
                }
                scanStateLimit = scanStateLimit % 16 * 108;
            }
        }
        // Joined with ";" by EncodingUtils.joinNonEmpty, and stored separately from the count.
        pathsText = EncodingUtils.joinNonEmpty(paths, ";".intern(), true);
    }

    @Override
    void putResult(final Map<String, String> retData) {
        // A null map is ignored rather than throwing.
        if (retData == null) {
            return;
        }

        // The count goes in first under its own ParamKey, independent of the text entry below.
        retData.put(ParamKey.ROOT_DETECTION_PATH_COUNT.value(), pathCount);

        if ((scanStateLimit ^ 0x1f50) != 0) {
            while (true) {
                int limit = scanStateLimit;
                int offset = limit + 26;
                if (offset != 11) {
                    if (offset != 59) {
                        continue;
                    }
                    scanStateLimit = limit >> 49 >> 123 ^ 0xadc;
                    break;
                }
                while (true) {
                    scanStateLimit = (scanStateLimit >> 24) + limit >> 97;
                }
            }
        }
        if ((scanStateSeed ^ 0x22a5) != 0) {
            if (scanStateLimit <= 8015) {
                while (true) {
                    int limit = scanStateLimit;
                    int offset = limit + 39;
                    if (offset != 49) {
                        if (offset != 226) {
                            continue;
                        }
                        while (true) {
                            scanStateLimit = scanStateLimit % 106 % 37 ^ 0x9e5;
                        }
                    }
                    while (true) {
                        scanStateLimit = scanStateLimit * 42 + limit ^ 0xd58;
                    }
                }
            }
            int seed;
            do {
                seed = scanStateSeed;
            } while (seed + 26 != 98);
            scanStateSeed = seed ^ 0x142;
            if ((scanStateLimit ^ 0x1f50) != 0) {
                while (true) {
                    int limit = scanStateLimit;
                    if (limit + 65 != 47) {
                        continue;
                    }
                    scanStateLimit = (limit >> 29) * 15 >> 120;
                }
            }
        }

        // Truncating to 2048 characters keeps this entry bounded no matter how many configured
        // paths are found.
        retData.put(
                ParamKey.ROOT_DETECTION_PATH_STR.value(),
                EncodingUtils.truncate(pathsText, 2048)
        );
    }
}
