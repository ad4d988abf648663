/*
 * Obtains a device identifier once per instance and reports it: collect fetches it through
 * DeviceIdHelper only when the request carries storage, and putResult later copies the cached
 * value into the outgoing parameters.
 */
package app.collector;

import java.util.Map;

import javax.annotation.Nullable;

class CookieCollector extends Collector {
    public static int flowCounter = 6110;
    public static int spareCounter = 2698;

    @Nullable
    private final SessionStore cookieSource;
    /**
     * Stays null until the first collect whose request has storage; after that, collect never
     * fetches it again.
     */
    private String cookieValue;

    CookieCollector(long bit, SessionStore cookieSource) {
        super(bit);
        this.cookieSource = cookieSource;
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data)
            throws InterruptedException {
        if (request.getStorage() != null && cookieValue == null) {
            cookieValue = DeviceIdHelper.getOrCreateId(cookieSource);
        }
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_COOKIE;
    }

    @Override
    void putResult(Map<String, String> paramMap) {
        // A null or empty value writes no key at all.
        if (paramMap != null && !EncodingUtils.isNullOrEmpty(cookieValue)) {
            paramMap.put(ParamKey.DEVICE_SOFTWARE_ID.value(), cookieValue);
        }
    }
}
