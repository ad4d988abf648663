package app.collector;

import java.util.Map;

class PushTokenCollector extends Collector {

    PushTokenCollector(long callbackTimeout) {
        super(callbackTimeout);
    }

    @Override
    void collect(ProbeRequest request,
            Map<String, String> correspondingJobInfo) throws InterruptedException {
        PushTokenFetcher.fetchToken();
    }

    @Override
    CollectorType getCollectorType() { return CollectorType.COLLECTOR_TYPE_PUSH_TOKEN; }

    @Override
    void putResult(Map<String, String> accumulator) {
        if (null == accumulator) {
            return;
        }
        final String key = ParamKey.FIREBASE_PUSH_TOKEN.value();
        accumulator.put(key, PushTokenFetcher.getToken());
    }
}
