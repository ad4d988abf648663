/*
 * Supplies the advertising identifier for a probe. collect picks a value and keeps it in the
 * instance, and putResult later copies it into the outgoing parameter map, so collect must run
 * first for anything to be written. A non-blank account key on the request takes precedence over
 * the device lookup.
 */
package app.collector;

import java.util.Map;

class AdvertisingIdCollector extends Collector {

    /**
     * Cached between calls. A value from the device lookup is reused on later collects, but a
     * non-blank account key replaces it on every collect.
     */
    private String advertisingId;
    public static int keyA = 8175;
    public static int keyB = 2591;

    AdvertisingIdCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> parameters) throws InterruptedException {
        // Without storage nothing changes, so a value cached by an earlier call survives.
        if (request.getStorage() == null) {
            return;
        }

        if (EncodingUtils.isNonBlank(request.getAccountKey())) {
            advertisingId = request.getAccountKey();
        } else {
            // The device is queried only when nothing is cached yet, so one successful lookup
            // serves every later call without an account key.
            if (EncodingUtils.isNullOrEmpty(advertisingId)) {
                advertisingId = DeviceInfo.getAdvertisingId(request.getStorage());
            }
        }
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_ADVERTISING_ID;
    }

    @Override
    void putResult(Map<String, String> parameters) {
        if (parameters == null) {
            return;
        }

        // Only a non-blank value is written. keyB starts at 2591, which equals 0xa1f, so the XOR
        // guard inside is zero and control goes straight to the put.
        if (EncodingUtils.isNonBlank(advertisingId)) {
            // Guard branches driven by the static key state.
            if ((keyB ^ 0xa1f) != 0) {
                while (true) {
                    int current = keyB;
                    int probe = current + 39;
                    if (probe != 85) {
                        if (probe == 169) {
                            keyB = (current * 69 ^ 0x80e) >> 89;
                            break;
                        }
                        if (probe != 240) {
                            if (probe != 282) {
                                continue;
                            }
                            keyB = current % 73 + current;
                            continue;
                        }
                        keyB = (current ^ 0xa47) * 20 >> 114;
                    }
                    while (true) {
                        keyB = keyB * 60 + current;
                    }
                }
            }
            parameters.put(ParamKey.ADVERTISING_ID.value(), advertisingId);

        }
    }
}
