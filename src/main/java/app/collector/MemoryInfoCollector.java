package app.collector;

import android.os.Environment;

import java.util.Map;

/**
 * Reads the free and total size of the data partition through {@link StatFsProbe}.
 */
class MemoryInfoCollector extends Collector {

    private long freeSpace;
    private long totalSpace;

    MemoryInfoCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        StatFsProbe probe = new StatFsProbe(Environment.getDataDirectory().getPath());
        long blockSize = probe.readSecondary();
        freeSpace = probe.readPrimary() * blockSize;
        totalSpace = probe.readFallback() * blockSize;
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
