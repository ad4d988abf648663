/*
 * collect reads the push token from the shared data map, so the collector that writes
 * FIREBASE_PUSH_TOKEN must have run before it. The signed payload built there is held until
 * putResult copies all of its params into the map.
 */
package app.collector;

import java.util.Map;

/**
 * Signs the session id, bound to the push token its child collector gathered, with the
 * {@link KeyStoreSigner} key.
 */
class StrongIdCollector extends Collector {

    private DeviceParams signedPayload;

    StrongIdCollector(long bit, boolean flag) {
        super(bit, flag);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        String pushToken = data.get(ParamKey.FIREBASE_PUSH_TOKEN.value());
        signedPayload = KeyStoreSigner.createSignedPayload(request.getSessionId(), request.getStorage(),
                EncodingUtils.sanitize(pushToken));
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_STRONG_ID;
    }

    @Override
    void putResult(Map<String, String> data) {
        if (data == null || signedPayload == null) {
            return;
        }
        // putAll overwrites any entries already in data under the same keys.
        data.putAll(signedPayload.buildParams());
    }
}
