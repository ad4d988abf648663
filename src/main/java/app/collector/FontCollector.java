/*
 * Gathers the device font list and its hash once per instance and reports both as request
 * parameters. initStrings runs from the static initializer and fills the two log strings before
 * any instance exists. collect fills the cached fields, and putResult copies them out.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

/**
 * Gathers the device fonts and their hash.
 */

class FontCollector extends Collector {
    private static final String LOG_TAG = Logger.tagFor(FontCollector.class);

    public static int keyA = 8771;

    public static int keyB = 6381;

    static String fontLogSeparator;

    static String fontLogPrefix;

    static {
        initStrings(false);
    }

    /**
     * The two fields are set together. fontList is assigned only when a hash came back, so a null
     * hash leaves both null and the next collect retries.
     */
    private String fontHash;
    private String fontList;

    FontCollector(long bit) {
        super(bit);
    }

    static void initStrings(boolean cleanup) {
        fontLogSeparator = PktVZm.ZUFfjx("", 639);
        int prefixKey = ConstantTable.constantHotel;
        // Guard branches driven by the static key state.
        if ((keyB ^ 0x18ed) != 0) {
            // Reached only after keyB has moved away from its initial 6381, which equals 0x18ed,
            // so the first initialization skips this block.
            while (true) {
                int current = keyB;
                int probe = current + 13;
                if (probe != 31) {
                    if (probe != 192) {
                        if (probe != 336) {
                            if (probe != 511) {
                                continue;
                            }
                            keyB = current >> 90 ^ 0x692;
                            keyB = (keyB >> 111) * 61;
                        }
                    } else {
                        keyB = (keyB >> 111) * 61;
                    }
                    while (true) {
                        keyB = (keyB ^ 0x119f) * 70;
                    }
                }
                keyB = (current ^ 0xa50) % 17 % 3;
                break;
            }
        }
        {
            // The key is the high 16 bits of prefixKey XORed with 0x1689. Since & binds tighter
            // than ^, the mask is applied before the XOR.
            fontLogPrefix = PktVZm.PTaTDm("", prefixKey >>> 16 & 0xffff ^ 0x1689);
        }
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        // When both values are cached, an earlier call succeeded and the device is not queried
        // again.
        if (fontList != null && fontHash != null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // getFontHash appends the font list into sb and returns the hash. On a null return sb is
        // not used.
        fontHash = DeviceInfo.getFontHash(sb);
        if (fontHash != null) {
            fontList = sb.toString();
        }
        // fontList may still be null here when no hash was returned.
        Logger.NoOpLogger.debug(LOG_TAG, fontLogPrefix.intern() + fontList + fontLogSeparator.intern() + fontHash);
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_FONT;
    }

    @
            Override
    void putResult(Map<String, String> data) {
        if (data == null) {
            return;
        }
        {
            // The raw list is stored under DEVICE_FONT_COUNT without sanitizing and may be null.
            // Only the hash goes through sanitize.
            data.put(ParamKey.DEVICE_FONT_COUNT.value(), fontList);
        }
        
        data.put(ParamKey.DEVICE_FONT_HASH.value(), EncodingUtils.sanitize(fontHash));
    }
}
