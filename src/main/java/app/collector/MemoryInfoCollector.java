/*
 * Collector that reads the free and total bytes of the data partition during collect, then writes
 * them as decimal strings under the memory keys in putResult.
 */
package app.collector;

import java.util.Map;

/**
 * Reads the free and total size of the data partition ({@link RadioTypes}, over {@link StatFsProbe}).
 */
class MemoryInfoCollector extends Collector {

    /**
     * Holds values between the two phases: collect fills them and putResult reads them, so calling
     * putResult before collect writes 0 for both.
     */
    private long freeSpace;
    private long totalSpace;

    MemoryInfoCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        freeSpace = RadioTypes.getFreeSpace();
        totalSpace = RadioTypes.getTotalSpace();
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_MEMORY_INFO;
    }

    @Override
    void putResult(Map<String, String> data) {
        if (data == null) {
            return;
        }
        data.put(ParamKey.MEMORY_FREE_SPACE.value(), Long.toString(freeSpace));
        data.put(ParamKey.MEMORY_TOTAL_SPACE.value(), Long.toString(totalSpace));
    }
}
