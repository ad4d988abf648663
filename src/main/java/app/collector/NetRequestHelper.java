/*
 * Builds the pieces of outgoing requests: query parameter maps, header maps, URLs, per-session
 * endpoint strings and size-limited cache keys. The class initializer first fills every static
 * string through initConstants, then derives URL_PATTERN and the two read-only parameter maps from
 * those strings. Instances carry a session id, client id and optional account id; buildHeaders
 * reads the account id and getEndpoint reads the session id. The public static counters
 * stepCounter and phaseCounter are shared by all methods and gate the loop blocks placed between
 * ordinary steps.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class NetRequestHelper {

    static String defaultEndpoint;
    static String countParamKey;
    static String sdkVersionKey;
    static String cacheLogPrefix;
    static String deviceIdKey;
    static String baseUrl;
    static String cacheErrorMessage;
    static String tokenKey;
    static String hostKey;
    static String packageKey;
    static String retryKey;
    static String urlPatternRegex;
    static String deviceInfoKey;
    static String queryPrefix;
    static String userAgentKey;
    static String sdkVersion;
    static String platformKey;
    // Counters only feed the guarded update loops; with their initial values those loops never run.
    public static int stepCounter = 7163;
    static String pathSuffix;
    static String retryValue;
    static String accountIdKey;
    static String pathMiddle;
    static String urlErrorPrefix;
    static String defaultHeaderValue;
    static String retryPolicy;
    /**
     * With stepCounter at 7163 (0x1BFB) and this at 9594 (0x257A), the tests stepCounter ^ 0x1bfb
     * != 0, stepCounter <= 7162, phaseCounter ^ 0x257a != 0 and phaseCounter <= 9593 are all
     * false, and that is how the guarded loops are skipped.
     */
    public static int phaseCounter = 9594;
    static String versionPrefix;
    static String requestIdKey;
    static String invalidUrlMessage;
    static String contentTypeKey;
    static String cacheDisabledMessage;
    static String retryPolicyKey;
    static String appIdKey;
    /**
     * Snapshot of baseUrl taken right after initConstants in the class initializer; reassigning
     * baseUrl later does not change it.
     */
    private static String cachedBaseUrl;
    private static String LOGTAG;
    /**
     * Compiled once from urlPatternRegex; isValidUrl tests input against it with find().
     */
    private static final Pattern URL_PATTERN;
    /**
     * Holds only the contentTypeKey to defaultHeaderValue entry and cannot be modified.
     */
    static final Map<String, String> DEFAULT_PARAMS;
    /**
     * Set once in the class initializer from DeviceInfo.getDeviceInfo() and copied into
     * BASE_PARAMS under deviceInfoKey.
     */
    @Nonnull
    static String deviceID;
    // The device's language, read for AGENT_LANGUAGE.
    static String language = Locale.getDefault().getLanguage();
    /**
     * DEFAULT_PARAMS plus the deviceInfoKey entry; buildBaseParams copies it into a fresh mutable
     * map on each call, so callers can add entries without touching this shared map.
     */
    private static final Map<String, String> BASE_PARAMS;
    /**
     * Optional; buildHeaders sends it only when it is non-null and non-empty.
     */
    private String accountId;
    String clientId;
    /**
     * Read by getEndpoint to form the per-session URL.
     */
    String sessionId;

    static {
        // Must run first, because every statement below reads a string that initConstants assigns.
        // initConstants itself reads phaseCounter, which already holds 9594 because static
        // initializers run in textual order.
        initConstants(false);
        NetRequestHelper.cachedBaseUrl = NetRequestHelper.baseUrl;
        NetRequestHelper.LOGTAG = Logger.tagFor(NetRequestHelper.class);
        URL_PATTERN = Pattern.compile(NetRequestHelper.urlPatternRegex.intern());
        // defaultParams also seeds baseParams, so BASE_PARAMS starts with the same content-type
        // entry.
        final HashMap<String, String> defaultParams = new HashMap<String, String>();
        defaultParams.put(contentTypeKey.intern(), defaultHeaderValue.intern());
        DEFAULT_PARAMS = Collections.unmodifiableMap(defaultParams);
        final HashMap<String, String> baseParams = new HashMap<String, String>(defaultParams);
        // Looked up once per class load and shared by all instances.
        NetRequestHelper.deviceID = DeviceInfo.getDeviceInfo();
        baseParams.put(deviceInfoKey.intern(), NetRequestHelper.deviceID);
        BASE_PARAMS = Collections.unmodifiableMap(baseParams);
    }

    /**
     * Stores accountId before the guarded block and clientId and sessionId after it. With the
     * counters at their starting values the block is skipped, so construction only assigns the
     * three fields.
     */
    NetRequestHelper(final String sessionId, final String clientId, final String accountId) {
        this.accountId = accountId;
        if ((NetRequestHelper.stepCounter ^ 0x1bfb) != 0) {
            int step;
            do {
                step = NetRequestHelper.stepCounter;
            } while (step + 13 != 71);
            int shifted = step >> 79 ^ 0x1440;
            if ((NetRequestHelper.phaseCounter ^ 0x257a) != 0) {
                int phase;
                do {
                    phase = NetRequestHelper.phaseCounter;
                } while (phase + 78 != 51);
                NetRequestHelper.phaseCounter = (phase % 57 + phase) % 83;
            }
            NetRequestHelper.stepCounter = shifted % 36;
            if (NetRequestHelper.phaseCounter <= 9593) {
                while (true) {
                    int phase = NetRequestHelper.phaseCounter;
                    int offset = phase + 65;
                    if (offset != 86) {
                        int next;
                        if (offset == 225) {
                            next = phase * 51 ^ 0x108e;
                            NetRequestHelper.phaseCounter = next;
                            break;
                        }
                        if (offset != 369) {
                            if (offset != 544) {
                                continue;
                            }
                            next = (phase + phase) % 67 % 83;
                            NetRequestHelper.phaseCounter = next;
                            break;
                        }
                    } else {
                        NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter % 8 % 57;
                    }
                    while (true) {
                        NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter * 23 % 55 >> 62;
                        NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter % 8 % 57;
                    }
                }
            }
        }
        this.clientId = clientId;
        this.sessionId = sessionId;
    }

    /**
     * Returns a new mutable map seeded from BASE_PARAMS. A non-null sessionRequest adds
     * requestIdKey with its sessionKeyPrefix, and adds userAgentKey with versionPrefix followed by
     * its deviceIdHash. An entry under hostKey appears only if the argument or the request
     * supplies an install id hash with text. For count 3 the map also gets retryKey,
     * retryPolicyKey and countParamKey mapped to "3"; a count of zero or below adds none of these
     * three.
     */
    @Nonnull
    static Map<String, String> buildBaseParams(@Nullable final SessionRequest sessionRequest, String installIdHash, final int count) {
        final HashMap<String, String> hashMap = new HashMap<String, String>(NetRequestHelper.BASE_PARAMS);
        // Blank or null text becomes null, so the fallback check below treats it as absent.
        if (!EncodingUtils.hasText(installIdHash)) {
            installIdHash = null;
        }
        if (sessionRequest != null) {
            hashMap.put(requestIdKey.intern(), sessionRequest.sessionKeyPrefix);
            // The argument takes precedence; the request's hash is used only when no usable
            // argument was given.
            if (installIdHash == null && EncodingUtils.hasText(sessionRequest.installIdHash)) {
                installIdHash = sessionRequest.installIdHash;
            }
            hashMap.put(userAgentKey.intern(), versionPrefix.intern() + sessionRequest.deviceIdHash);
        }
        if (installIdHash != null) {
            hashMap.put(hostKey.intern(), installIdHash);
        }
        if (count > 0) {
            hashMap.put(retryKey.intern(), retryValue.intern());
            hashMap.put(retryPolicyKey.intern(), retryPolicy.intern());
            hashMap.put(countParamKey.intern(), Integer.toString(count));
        }
        return hashMap;
    }

    /**
     * Returns true only for a non-null, non-empty url in which URL_PATTERN finds a match.
     * Otherwise it logs invalidUrlMessage and returns false. find() succeeds on a match anywhere
     * in the string, so whether the whole url must match depends on anchors inside
     * urlPatternRegex.
     */
    static boolean isValidUrl(@Nullable String url) {
        if (url != null && !url.isEmpty()) {
            // Skipped while phaseCounter is above 9593, as it is from its starting value.
            if (NetRequestHelper.phaseCounter <= 9593) {
                while (true) {
                    int phase = NetRequestHelper.phaseCounter;
                    int offset = phase + 117;
                    if (offset == 12) {
                        break;
                    }
                    if (offset != 118) {
                        continue;
                    }
                    NetRequestHelper.phaseCounter = phase >> 61 ^ 0x103b;
                }
                while (true) {
                    NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter % 88 >> 33;
                }
            }
            final Matcher matcher = NetRequestHelper.URL_PATTERN.matcher(url);
            // Labelled so that inner branches can leave the counter logic with break counters and
            // go on to the match test.
            counters: {
                if ((NetRequestHelper.stepCounter ^ 0x1bfb) != 0) {
                    if ((NetRequestHelper.phaseCounter ^ 0x257a) == 0) {
                        while (true) {
                            int step = NetRequestHelper.stepCounter;
                            int offset = step + 39;
                            if (offset != 28) {
                                if (offset != 223) {
                                    if (offset != 225) {
                                        continue;
                                    }
                                    NetRequestHelper.stepCounter = (step ^ 0xd3e) >> 82;
                                    if ((NetRequestHelper.phaseCounter ^ 0x257a) != 0) {
                                        while (true) {
                                            int phase = NetRequestHelper.phaseCounter;
                                            int innerOffset = phase + 26;
                                            int next;
                                            if (innerOffset != 9) {
                                                if (innerOffset == 132) {
                                                    NetRequestHelper.phaseCounter = ((phase >> 69) + phase) * 73;
                                                    continue;
                                                }
                                                if (innerOffset != 226) {
                                                    continue;
                                                }
                                                next = (phase ^ 0xcc1) * 18;
                                            } else {
                                                next = phase + phase + phase >> 74;
                                            }
                                            NetRequestHelper.phaseCounter = next;
                                            break;
                                        }
                                    }
                                    break counters;
                                }
                                do {
                                    NetRequestHelper.stepCounter *= 4617;
                                } while (NetRequestHelper.phaseCounter > 9593);
                                while (NetRequestHelper.phaseCounter + 91 != 36) {}
                                while (true) {
                                    NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter % 58 * 49;
                                }
                            }
                            NetRequestHelper.stepCounter = step % 40 * 120 ^ 0x124a;
                            if ((NetRequestHelper.phaseCounter ^ 0x257a) != 0) {
                                break;
                            }
                        }
                    }
                    while (true) {
                        int offset = NetRequestHelper.phaseCounter + 39;
                        if (offset != 77) {
                            if (offset != 133) {
                                continue;
                            }
                        } else {
                            NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter * 5040 >> 11;
                        }
                        while (true) {
                            NetRequestHelper.phaseCounter = (NetRequestHelper.phaseCounter ^ 0x12de) * 2065;
                            NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter * 5040 >> 11;
                        }
                    }
                }
            }
            // A failed match falls through to the same log-and-return-false lines as null or empty
            // input.
            if (matcher.find()) {
                return true;
            }
        }
        Logger.error(NetRequestHelper.LOGTAG, NetRequestHelper.invalidUrlMessage.intern());
        return false;
    }
    
    /**
     * Assigns each static string from a PktVZm lookup. Some indices are fixed numbers; others come
     * from a ConstantTable field masked to its upper or lower 16 bits and XORed with a literal.
     * The boolean argument is not read. The class initializer calls this before building
     * URL_PATTERN and the parameter maps, which read urlPatternRegex, contentTypeKey,
     * defaultHeaderValue and deviceInfoKey.
     */
    static void initConstants(final boolean b) {
        NetRequestHelper.pathMiddle = PktVZm.AUnmdQ("", 387);
        NetRequestHelper.pathSuffix = PktVZm.ZUFfjx("", 232);
        NetRequestHelper.sdkVersion = PktVZm.PTaTDm("", 204);
        NetRequestHelper.queryPrefix = PktVZm.PrezZG("", 225);
        NetRequestHelper.deviceInfoKey = PktVZm.AUnmdQ("", 398);
        NetRequestHelper.contentTypeKey = PktVZm.ZUFfjx("", 250);
        // (x >>> 16 & 0xFFFF) keeps the upper 16 bits of the ConstantTable value, and the XOR with
        // the literal gives the index passed to PktVZm.
        NetRequestHelper.cacheDisabledMessage = PktVZm.PTaTDm("", (ConstantTable.constantPapa >>> 16 & 0xFFFF) ^ 0xE44A);
        NetRequestHelper.retryPolicyKey = PktVZm.PrezZG("", 241);
        // (x & 0xFFFF) uses the lower 16 bits instead.
        NetRequestHelper.countParamKey = PktVZm.AUnmdQ("", (ConstantTable.constantTango & 0xFFFF) ^ 0xBF8C);
        NetRequestHelper.retryKey = PktVZm.ZUFfjx("", 268);
        NetRequestHelper.userAgentKey = PktVZm.PTaTDm("", (ConstantTable.constantFoxtrot & 0xFFFF) ^ 0xCED2);
        NetRequestHelper.cacheLogPrefix = PktVZm.PrezZG("", 264);
        NetRequestHelper.cacheErrorMessage = PktVZm.AUnmdQ("", (ConstantTable.constantUniform >>> 16 & 0xFFFF) ^ 0xC816);
        NetRequestHelper.urlErrorPrefix = PktVZm.ZUFfjx("", 286);
        NetRequestHelper.invalidUrlMessage = PktVZm.PTaTDm("", (ConstantTable.constantBravo >>> 16 & 0xFFFF) ^ 0xA7BB);
        NetRequestHelper.requestIdKey = PktVZm.PrezZG("", (ConstantTable.constantVictor >>> 16 & 0xFFFF) ^ 0x7D31);
        NetRequestHelper.hostKey = PktVZm.AUnmdQ("", 500);
        NetRequestHelper.urlPatternRegex = PktVZm.ZUFfjx("", 312);
        NetRequestHelper.accountIdKey = PktVZm.PTaTDm("", (ConstantTable.constantMike >>> 16 & 0xFFFF) ^ 0x81AB);
        NetRequestHelper.retryValue = PktVZm.PrezZG("", (ConstantTable.constantQuebec & 0xFFFF) ^ 0xCC4F);
        NetRequestHelper.retryPolicy = PktVZm.AUnmdQ("", 514);
        NetRequestHelper.defaultEndpoint = PktVZm.ZUFfjx("", (ConstantTable.constantAlpha & 0xFFFF) ^ 0x9923);
        NetRequestHelper.baseUrl = PktVZm.PTaTDm("", (ConstantTable.constantRomeo >>> 16 & 0xFFFF) ^ 0x5A72);
        NetRequestHelper.defaultHeaderValue = PktVZm.PrezZG("", 320);
        // The index is computed before the guarded loop and used after it; the loop does not touch
        // this local.
        int appIdKeyIndex = (ConstantTable.constantWhiskey >>> 16 & 0xFFFF) ^ 0xB096;
        // False at the starting phaseCounter of 9594, so appIdKey is assigned right after its
        // index is formed.
        if (NetRequestHelper.phaseCounter <= 9593) {
            while (true) {
                int phase = NetRequestHelper.phaseCounter;
                int offset = phase + 39;
                if (offset != 81) {
                    if (offset != 187) {
                        if (offset != 332) {
                            if (offset != 366) {
                                continue;
                            }
                            NetRequestHelper.phaseCounter = phase * 22 >> 61;
                        }
                        while (true) {
                            NetRequestHelper.phaseCounter = (NetRequestHelper.phaseCounter ^ 0x552) + phase;
                        }
                    }
                    while (true) {
                        NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter % 110 >> 8;
                    }
                }
                NetRequestHelper.phaseCounter = phase * 9 % 108;
            }
        }
        NetRequestHelper.appIdKey = PktVZm.AUnmdQ("", appIdKeyIndex);
        NetRequestHelper.deviceIdKey = PktVZm.ZUFfjx("", (ConstantTable.constantKilo & 0xFFFF) ^ 0xF2B6);
        NetRequestHelper.platformKey = PktVZm.PTaTDm("", (ConstantTable.constantKilo >>> 16 & 0xFFFF) ^ 0x162F);
        NetRequestHelper.sdkVersionKey = PktVZm.PrezZG("", 376);
        NetRequestHelper.packageKey = PktVZm.AUnmdQ("", (ConstantTable.constantUniform >>> 16 & 0xFFFF) ^ 0xCBB4);
        NetRequestHelper.tokenKey = PktVZm.ZUFfjx("", (ConstantTable.constantTango >>> 16 & 0xFFFF) ^ 0x1595);
        NetRequestHelper.versionPrefix = PktVZm.PTaTDm("", (ConstantTable.constantSierra & 0xFFFF) ^ 0x6078);
    }
    
    /**
     * Reports failure as true: it returns true when java.net.URL rejects baseUrl followed by the
     * endpoint, and false when the text parses. A null endpoint is replaced by defaultEndpoint.
     */
    static boolean isMalformedUrl(@Nullable final String requestedEndpoint) {
        String endpoint = requestedEndpoint;
        if (requestedEndpoint == null) {
            endpoint = NetRequestHelper.defaultEndpoint.intern();
        }
        try {
            // The URL object is discarded; constructing it serves only as a parse check and opens
            // no connection.
            new URL(NetRequestHelper.baseUrl.intern() + endpoint);
            return false;
        }
        catch (MalformedURLException ex) {
            // The failure is logged with the offending endpoint appended and also passed to the
            // LogBuffer singleton through appendThrowable.
            Logger.error(NetRequestHelper.LOGTAG, NetRequestHelper.urlErrorPrefix.intern() + endpoint, ex);
            LogBuffer.getInstance().appendThrowable(ex);
            return true;
        }
    }
    
    /**
     * Adds app id, package name, device id from DeviceInfo.getDeviceId(), the release value from
     * SettingsProbe.BuildInfo.VersionProbe, and sdkVersion, in that order. Account id follows only
     * when it is non-null and non-empty, and token only when EncodingUtils.hasText accepts it.
     */
    @Nonnull
    HeaderMap buildHeaders(@Nonnull final String appId, @Nonnull final String packageName, @Nullable final String token) {
        final HeaderMap headerMap = new HeaderMap();
        headerMap.add(NetRequestHelper.appIdKey.intern(), appId);
        headerMap.add(NetRequestHelper.packageKey.intern(), packageName);
        headerMap.add(NetRequestHelper.deviceIdKey.intern(), DeviceInfo.getDeviceId());
        headerMap.add(NetRequestHelper.platformKey.intern(), SettingsProbe.BuildInfo.VersionProbe.release);
        headerMap.add(NetRequestHelper.sdkVersionKey.intern(), NetRequestHelper.sdkVersion.intern());
        final String accountId = this.accountId;
        if (accountId != null && !accountId.isEmpty()) {
            headerMap.add(NetRequestHelper.accountIdKey.intern(), this.accountId);
        }
        if (EncodingUtils.hasText(token)) {
            headerMap.add(NetRequestHelper.tokenKey.intern(), token);
        }
        return headerMap;
    }
    
    /**
     * Concatenates baseUrl, host, pathMiddle and path, then queryPrefix and query only if query
     * has text. The parameters come in the order host, query, path, but the output puts path
     * before query. For host h, an empty query and path p, the result is baseUrl + h + pathMiddle
     * + p.
     */
    @Nonnull
    String buildUrl(final String host, final String query, final String path) {
        final StringBuilder sb = new StringBuilder();
        sb.append(NetRequestHelper.baseUrl.intern()).append(host).append(NetRequestHelper.pathMiddle.intern()).append(path);
        if (EncodingUtils.hasText(query)) {
            sb.append(NetRequestHelper.queryPrefix.intern()).append(query);
        }
        return sb.toString();
    }
    
    /**
     * Returns prefix + base32 digest of source + infix + suffix, or null. Null comes back when
     * infix or suffix is null or empty, or when the size check fails. The check adds the prefix,
     * digest and infix lengths to separatorIndex, which is the separator's position in suffix, or
     * suffix's full length when no separator is found; the sum must stay under 64. For a prefix of
     * 10, a 32-character digest and an infix of 5, the key is kept only while separatorIndex is at
     * most 16.
     */
    @Nullable
    String buildCacheKey(@Nonnull final String prefix, @Nonnull final String source, @Nullable final String infix, @Nullable final String suffix) {
        final StringBuilder sb = new StringBuilder(prefix);
        boolean missingInfix = false;
        if (EncodingUtils.isNullOrEmpty(infix)) {
            missingInfix = true;
        }
        if (missingInfix || EncodingUtils.isNullOrEmpty(suffix)) {
            Logger.NoOpLogger.debug(NetRequestHelper.LOGTAG, NetRequestHelper.cacheErrorMessage.intern());
            return null;
        }
        // getBytes() uses the platform default charset, so the digest of non-ASCII input depends
        // on it.
        final String base32Digest = EncodingUtils.base32Digest(source.getBytes());
        int separatorIndex = suffix.indexOf("".intern());
        final int prefixLength = prefix.length();
        int digestLength;
        // A null digest counts as length 0 in the size check.
        if (base32Digest != null) {
            digestLength = base32Digest.length();
            if ((NetRequestHelper.phaseCounter ^ 0x257a) != 0) {
                while (true) {
                    int phase = NetRequestHelper.phaseCounter;
                    if (phase + 52 != 19) {
                        continue;
                    }
                    NetRequestHelper.phaseCounter = phase + phase + phase;
                }
            }
        } else {
            digestLength = 0;
        }
        // infix is non-null here because the empty check above returns early.
        final int keyLength = prefixLength + digestLength + infix.length();
        if (separatorIndex >= 0) {
            if (NetRequestHelper.stepCounter <= 7162) {
                while (true) {
                    int step = NetRequestHelper.stepCounter;
                    int offset = step + 78;
                    if (offset == 55) {
                        NetRequestHelper.stepCounter = step + step >> 93;
                        break;
                    }
                    if (offset == 74) {
                        NetRequestHelper.stepCounter = (step * 80 + step) * 97;
                        if ((NetRequestHelper.phaseCounter ^ 0x257a) != 0) {
                            while (true) {
                                int phase = NetRequestHelper.phaseCounter;
                                if (phase + 143 != 79) {
                                    continue;
                                }
                                NetRequestHelper.phaseCounter = phase % 36 + phase;
                            }
                        }
                        break;
                    }
                    if (offset == 81) {
                        break;
                    }
                    if (offset != 251) {
                        continue;
                    }
                    while (true) {
                        NetRequestHelper.stepCounter = (NetRequestHelper.stepCounter % 78 ^ 0xd93) >> 38;
                    }
                }
                NetRequestHelper.stepCounter = (NetRequestHelper.stepCounter ^ 0xd3a) * 90;
                if ((NetRequestHelper.phaseCounter ^ 0x257a) != 0) {
                    while (true) {
                        int phase = NetRequestHelper.phaseCounter;
                        int offset = phase + 78;
                        if (offset != 53) {
                            if (offset != 171) {
                                if (offset != 225) {
                                    if (offset != 258) {
                                        continue;
                                    }
                                    while (true) {
                                        NetRequestHelper.phaseCounter *= 8979;
                                    }
                                }
                                NetRequestHelper.phaseCounter = phase % 17 % 57 >> 113;
                                break;
                            }
                            while (true) {
                                NetRequestHelper.phaseCounter = NetRequestHelper.phaseCounter % 34 % 80;
                            }
                        }
                        while (true) {
                            NetRequestHelper.phaseCounter = (NetRequestHelper.phaseCounter ^ 0x9db) + phase;
                        }
                    }
                }
            }
        } else {
            // With no separator, the whole suffix counts toward the limit.
            separatorIndex = suffix.length();
        }
        // Strict less-than, so a sum of exactly 64 is rejected.
        if (keyLength + separatorIndex < 64) {
            sb.append(base32Digest).append(infix).append(suffix);
            Logger.NoOpLogger.debug(NetRequestHelper.LOGTAG, NetRequestHelper.cacheLogPrefix.intern() + sb.toString());
            return sb.toString();
        }
        Logger.NoOpLogger.debug(NetRequestHelper.LOGTAG, NetRequestHelper.cacheDisabledMessage.intern());
        return null;
    }
    
    /**
     * Joins baseUrl, this instance's sessionId and pathSuffix; a null sessionId becomes the text
     * "null" through string concatenation.
     */
    @Nonnull
    String getEndpoint() {
        return NetRequestHelper.baseUrl.intern() + this.sessionId + NetRequestHelper.pathSuffix.intern();
    }
}
