/*
 * Starts a push token fetch in collect, and in putResult reports the token that PushTokenFetcher
 * holds under the FIREBASE_PUSH_TOKEN key.
 */
package app.collector;

import java.util.Map;

class PushTokenCollector extends Collector {

    PushTokenCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request,
            Map<String, String> data) throws InterruptedException {
        PushTokenFetcher.fetchToken();
    }

    @Override
    CollectorType getCollectorType() { return CollectorType.COLLECTOR_TYPE_PUSH_TOKEN; }

    @Override
    void putResult(Map<String, String> accumulator) {
        if (null == accumulator) {
            return;
        }
        // The token is read at this call, so it is whatever PushTokenFetcher holds by the time
        // putResult runs.
        accumulator.put(ParamKey.FIREBASE_PUSH_TOKEN.value(), PushTokenFetcher.getToken());
    }
}
