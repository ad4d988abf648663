/*
 * Collects the device's system proxy setting and publishes it under the SYSTEM_PROXY parameter
 * key. collect reads the proxy from the request's storage through RadioTypes.getSystemProxy and
 * keeps it in an instance field. putResult later copies that field into the result map, so collect
 * has to run first for a value to appear.
 */
package app.collector;

import java.util.Map;

/**
 * Holds one proxy string between collect and putResult; an instance keeps only the most recent
 * value.
 */
class SystemProxyCollector extends Collector {
    // State words for the guarded branches below; with these initial values the guards never fire.
    public static int stateWordC = 3988;
    public static int stateWordD = 4025;
    /**
     * Null until collect runs with a storage object present.
     */
    private String proxyValue;

    SystemProxyCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest probeRequest, Map<String, String> map) throws InterruptedException {
        // A missing storage ends collection early without clearing proxyValue, so putResult
        // reports whatever an earlier call stored, or null.
        if (probeRequest.getStorage() == null) {
            return;
        }
        this.proxyValue = RadioTypes.getSystemProxy(probeRequest.getStorage());
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_SYSTEM_PROXY;
    }

    @Override
    void putResult(Map<String, String> map) {
        // A null result map is ignored instead of raising NullPointerException.
        if (map == null) {
            return;
        }

        String key = ParamKey.SYSTEM_PROXY.value();
        // stateWordD starts at 4025, which is 0xfb9, so the XOR is 0 and this block is skipped;
        // the key computed above goes straight to map.put.
        if ((stateWordD ^ 0xfb9) != 0) {
            while (true) {
                int stateD = stateWordD;
                int next = stateD + 26;
                if (next != 8) {
                    if (next != 35) {
                        if (next == 72) {
                            while (true) {
                                stateWordD >>= 11;
                            }
                        }
                        if (next != 195) {
                            continue;
                        }
                    } else {
                        int scaled = stateD * 19;
                        int stateC = stateWordC;
                        if (stateC <= 3987) {
                            while (true) {
                                int stateC1 = stateWordC;
                                int nextC = stateC1 + 117;
                                if (nextC != 8) {
                                    if (nextC != 43) {
                                        continue;
                                    }
                                    while (true) {
                                        stateWordC = (stateWordC + stateC1) * 29;
                                    }
                                }
                                while (true) {
                                    stateWordC = (stateWordC ^ 0x671) + stateC1;
                                }
                            }
                        }
                        stateWordD = scaled % 107 * 39;
                        if (stateC <= 3987) {
                            while (true) {
                                int stateC1 = stateWordC;
                                int nextC = stateC1 + 91;
                                if (nextC != 52) {
                                    if (nextC == 66) {
                                        while (true) {
                                            stateWordC = (stateWordC % 2 >> 63) % 51;
                                        }
                                    }
                                    if (nextC != 159) {
                                        continue;
                                    }
                                    stateWordC = (stateC1 ^ 0xc75) % 118 % 96;
                                }
                                stateWordC = stateWordC * 20 % 63;
                                break;
                            }
                        }
                    }
                    stateWordD = (stateWordD ^ 0xc8e) >> 119;
                    if (stateWordC <= 3987) {
                        int stateC;
                        do {
                            stateC = stateWordC;
                        } while (stateC + 39 != 41);
                        while (true) {
                            stateWordC = (stateWordC + stateC ^ 0x41e) >> 59;
                        }
                    }
                    continue;
                }
                stateWordD = (stateD >> 51 ^ 0xcb6) * 110;
            }
        }

        // proxyValue may be null here; whether the map takes a null value depends on its
        // implementation: HashMap accepts it, while some other Map implementations throw
        // NullPointerException.
        map.put(key, proxyValue);
    }
}
