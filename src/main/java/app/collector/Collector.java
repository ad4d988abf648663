package app.collector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the collectors run by {@link CollectorRegistry}: a gather phase, then a write phase.
 */
abstract class Collector {

    enum CollectorType {
        COLLECTOR_TYPE_ADB_DEBUGGER,
        COLLECTOR_TYPE_ADVERTISING_ID,
        COLLECTOR_TYPE_APP_INSTALLATION,
        COLLECTOR_TYPE_CAMERA,
        COLLECTOR_TYPE_CONNECTIONS,
        COLLECTOR_TYPE_COOKIE,
        COLLECTOR_TYPE_DEVICE,
        COLLECTOR_TYPE_DEVICEINFO,
        COLLECTOR_TYPE_DEVICE_ENCRYPT_AND_STATUS,
        COLLECTOR_TYPE_DEVICE_NAME,
        COLLECTOR_TYPE_DEVICE_STATE,
        COLLECTOR_TYPE_DISPLAY,
        COLLECTOR_TYPE_DRM,
        COLLECTOR_TYPE_EMULATOR,
        COLLECTOR_TYPE_FONT,
        COLLECTOR_TYPE_LOCALE_INFO,
        COLLECTOR_TYPE_LOCATION,
        COLLECTOR_TYPE_MALICIOUS_APPS,
        COLLECTOR_TYPE_MEMORY_INFO,
        COLLECTOR_TYPE_PHONE_CALL,
        COLLECTOR_TYPE_PLUGIN_DETECTION,
        COLLECTOR_TYPE_PUSH_TOKEN,
        COLLECTOR_TYPE_RAT,
        COLLECTOR_TYPE_ROOT_DETECTION,
        COLLECTOR_TYPE_SELF_HASH,
        COLLECTOR_TYPE_SELINUX_MODE,
        COLLECTOR_TYPE_SENSOR,
        COLLECTOR_TYPE_SHARED_LIB,
        COLLECTOR_TYPE_STRONG_ID,
        COLLECTOR_TYPE_SUBSCRIBER,
        COLLECTOR_TYPE_SYSTEM_PROXY,
        COLLECTOR_TYPE_TAMPER_CODE,
        COLLECTOR_TYPE_TIMESTAMP,
        COLLECTOR_TYPE_TIMEZONE_INFO,
        COLLECTOR_TYPE_USER_PERM,
        COLLECTOR_TYPE_WIFI_NETWORK
    }

    // Option bit that enables this collector; 0 means always enabled.
    private final long bit;
    // Second constructor argument; what it selects is not visible in the code.
    private final boolean flag;
    private final List<Collector> children = new ArrayList<>();

    Collector(long bit) {
        this(bit, false);
    }

    Collector(long bit, boolean flag) {
        this.bit = bit;
        this.flag = flag;
    }

    void addCollector(Collector child) {
        children.add(child);
    }

    private boolean isSkipped(long flags) {
        return bit != 0 && (flags & bit) == 0;
    }

    /**
     * Gather phase: the children gather and write into a new map, which is handed to this
     * collector's gather hook.
     */
    void collect(long flags, ProbeRequest req, boolean ready) throws InterruptedException {
        if (isSkipped(flags)) {
            return;
        }
        Map<String, String> childData = new HashMap<>();
        for (Collector child : children) {
            child.collect(flags, req, ready);
        }
        for (Collector child : children) {
            child.collect(flags, childData);
        }
        collect(req, childData);
    }

    /**
     * Write phase: the children write, then this collector.
     */
    void collect(long flags, Map<String, String> out) {
        if (isSkipped(flags)) {
            return;
        }
        for (Collector child : children) {
            child.collect(flags, out);
        }
        putResult(out);
    }

    abstract void collect(ProbeRequest req, Map<String, String> data) throws InterruptedException;

    abstract CollectorType getCollectorType();

    abstract void putResult(Map<String, String> out);
}
