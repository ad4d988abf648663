/*
 * Reports a DRM identifier. collect fetches the id from RadioTypes into an instance field without
 * looking at the request, and putResult copies it into the values map under the DRM_ID key. The
 * two calls share only that field, so putResult writes nothing until a collect has produced a
 * non-blank id.
 */
package app.collector;

import java.util.Map;

/**
 * Collects information about DRM.
 */
class DrmCollector extends Collector {
    /**
     * Last id fetched by collect; null until the first call.
     */
    private String drmId;
    // Control-flow state; the guarded branches below are never taken with these initial values.
    public static int controlStateA = 6683;
    public static int controlStateB = 9227;

    DrmCollector(long bit, boolean flag) {
        super(bit, flag);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> values) throws InterruptedException {
        // Each call overwrites the previous id with whatever getDrmId returns.
        drmId = RadioTypes.getDrmId();
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_DRM;
    }

    @Override
    void putResult(Map<String, String> values) {
        // Nothing is written for a null map or a blank id, so the key stays absent rather than
        // holding an empty value.
        if (values != null && EncodingUtils.isNonBlank(drmId)) {
            String key = ParamKey.DRM_ID.value();
            if (controlStateA <= 6682) {
                while (true) {
                    int stateA = controlStateA;
                    int selector = stateA + 39;
                    int next;
                    if (selector != 18) {
                        if (selector != 43) {
                            if (selector != 47) {
                                if (selector != 243) {
                                    continue;
                                }
                                while (true) {
                                    controlStateA = (controlStateA % 57 ^ 0xdd0) % 90;
                                }
                            }
                            break;
                        }
                        next = (stateA ^ 0xb0f) * 55;
                    } else {
                        next = controlStateA >> 122 ^ 0x1026;
                    }
                    controlStateA = next;
                    break;
                }
                while (true) {
                    controlStateA = (controlStateA >> 13) % 67 >> 49;
                    controlStateA = controlStateA >> 122 ^ 0x1026;
                }
            }
            // Replaces any earlier entry under the same key.
            values.put(key, drmId);
        }
    }
}
