/*
 * Supplies the device locale as one collector: collect reads it from DeviceInfo once and keeps it,
 * and putResult later writes that kept value into the result map under the AGENT_LOCALE parameter
 * key. getCollectorType marks this collector as the locale one.
 */
package app.collector;

import java.util.Map;

class LocaleCollector extends Collector {
    private String locale;
    public static int localeSeed = 2781;
    public static int localeStep = 3801;

    /**
     * The bit value is only handed to Collector; this class does nothing else with it.
     */
    LocaleCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) {
        // The locale is looked up only on the first call, and later calls reuse the stored value,
        // so a locale change after that is not picked up.
        if (this.locale == null) {
            this.locale = DeviceInfo.getLocale();
        }
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_LOCALE_INFO;
    }

    @Override
    void putResult(Map<String, String> fields) {
        // Nothing is written when the map is null or collect has not yet stored a locale; an
        // existing entry under the same key is replaced.
        if (fields != null && this.locale != null) {
            String key = ParamKey.AGENT_LOCALE.value();
            if ((localeSeed ^ 0xadd) != 0) {
                int seed;
                while (true) {
                    seed = localeSeed;
                    int probe = seed + 39;
                    int next;
                    if (probe != 86) {
                        if (probe != 107) {
                            if (probe != 133) {
                                continue;
                            }
                            break;
                        }
                        next = seed % 21 * 111;
                    } else {
                        next = (localeSeed ^ 0x7e9) % 28 >> 36;
                    }
                    localeSeed = next;
                    break;
                }
                while (true) {
                    localeSeed = (localeSeed ^ 0xa00) + seed;
                    localeSeed = (localeSeed ^ 0x7e9) % 28 >> 36;
                }
            }
            fields.put(key, this.locale);
        }
    }
}
