package app.collector;

import java.util.Map;

import javax.annotation.Nullable;

class CookieCollector extends Collector {
    public static int flowCounter = 6110;
    public static int spareCounter = 2698;

    @Nullable
    private final SessionStore cookieSource;
    private String cookieValue;

    CookieCollector(long defaultTimeout, SessionStore cookieName) {
        super(defaultTimeout);
        this.cookieSource = cookieName;
    }

    @Override
    void collect(ProbeRequest sharedRequestParams, Map<String, String> captureData)
            throws InterruptedException {
        if (sharedRequestParams.getScanConfig() != null && cookieValue == null) {
            cookieValue = DeviceIdHelper.getOrCreateId(cookieSource);
        }
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_COOKIE;
    }

    @Override
    void putResult(Map<String, String> paramMap) {
        if (paramMap != null && !EncodingUtils.isNullOrEmpty(cookieValue)) {
            ParamKey key = ParamKey.DEVICE_SOFTWARE_ID;
            paramMap.put(key.value(), cookieValue);
        }
    }
}
