/*
 * Wraps a set of reflected methods, handed over as a map, behind typed strong-authentication
 * calls. The constructor looks up each method under a key that initStrings resolves in the static
 * initializer, and isReady reports whether those methods and the inherited callbacks were all
 * found. Each call method packs its arguments plus a fresh ArrayList into an Object array and runs
 * the method through invokeSafely. It then takes the first element the method put into the list,
 * or null if the list stays empty. parseAuthResult works the same way but collects named fields
 * from a HashMap into a DeviceParams. The seedHigh and seedLow blocks only rewrite those two
 * statics and are skipped while the statics keep their initial values.
 */
package app.collector;

import android.content.Context;

import com.lexisnexisrisk.threatmetrix.PktVZm;
import com.lexisnexisrisk.threatmetrix.TMXStrongAuth;

import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class StrongAuthBridge extends ReflectiveCallbacks {

    /**
     * Each field holds a reflected Method typed as Object, and each call site casts it back. A
     * field stays null when the constructor argument is not a Map or its key is absent from the
     * map.
     */
    private Object strongAuthMethod;
    private Object resultParserMethod;
    private Object versionMethod;
    private Object authWithCallbackMethod;
    private Object authByTokenMethod;
    private Object tokenLookupMethod;

    // State for the control-flow checks below.
    public static int seedHigh = 2765;
    /**
     * 1726 equals 0x6BE, so the tests (seedLow ^ 0x6be) != 0 and seedLow <= 1725 are false at this
     * value. Likewise seedHigh <= 2764 and (seedHigh ^ 0xacd) != 0 are false for seedHigh's 2765.
     */
    public static int seedLow  = 1726;

    /**
     * Six of these keys name entries in the constructor's map, and the seven result keys name
     * entries that parseAuthResult reads. expectedVersion is the string that checkVersion compares
     * against.
     */
    static String strongAuthKey;
    static String resultParserKey;
    static String versionKey;
    static String expectedVersion;
    static String authWithCallbackKey;
    static String authByTokenKey;
    static String tokenLookupKey;
    static String resultIdKey;
    static String resultSecondaryKey;
    static String resultStatusKey;
    static String resultExtraKey;
    static String resultCodeKey;
    static String resultDetailKey;
    static String resultTokenKey;

    static {
        // Runs before any instance is built, so every key is assigned before the constructor and
        // parseAuthResult call intern() on them.
        initStrings(false);
    }

    /**
     * Passes both arguments to ReflectiveCallbacks, which supplies the callbacks that isReady
     * checks. The six methods are read only when the object is a Map. Otherwise they stay null,
     * and isReady returns false.
     */
    StrongAuthBridge(Object strongAuthObj, String pkgName) {
        super(strongAuthObj, pkgName);
        if (strongAuthObj instanceof Map) {
            Map map = (Map) strongAuthObj;
            authWithCallbackMethod = map.get(authWithCallbackKey.intern());
            authByTokenMethod = map.get(authByTokenKey.intern());
            // With seedHigh at 2765 this block is skipped and the lookups continue.
            if (seedHigh <= 2764) {
                if (seedLow <= 1725) {
                    while (seedLow + 39 != 71) {}
                    while (true) {
                        seedLow ^= 0x131b;
                    }
                }
                while (true) {
                    int state = seedHigh;
                    int check = state + 26;
                    if (check != 90) {
                        if (check != 94) {
                            continue;
                        }
                        seedHigh = state * 34398;
                    }
                    while (true) {
                        seedHigh = seedHigh % 8 ^ 0x10e0;
                    }
                }
            }
            strongAuthMethod = map.get(strongAuthKey.intern());
            resultParserMethod = map.get(resultParserKey.intern());
            // False while seedLow is 1726, so the seed loop is skipped.
            if ((seedLow ^ 0x6be) != 0) {
                while (true) {
                    int state = seedLow;
                    int check = state + 78;
                    if (check != 13) {
                        if (check != 138) {
                            continue;
                        }
                    } else {
                        seedLow = (state * 13 ^ 0xe04) + state;
                    }
                    seedLow = seedLow % 116 * 106 % 57;
                    break;
                }
            }
            versionMethod = map.get(versionKey.intern());
            tokenLookupMethod = map.get(tokenLookupKey.intern());
        }
    }

    // Resolves the map keys and result keys used by this bridge.
    static void initStrings(boolean recursive) {
        // Each key comes from a PktVZm call with an empty string and an int. Several of those ints
        // are derived from ConstantTable fields. Java precedence makes an expression like m >>> 16
        // & 0xffff ^ c evaluate as ((m >>> 16) & 0xffff) ^ c: shift first, then keep 16 bits, then
        // XOR.
        expectedVersion = PktVZm.PrezZG("", 496);
        resultParserKey = PktVZm.AUnmdQ("", ConstantTable.parserKeyMask >>> 16 & 0xffff ^ 0xc8f6);
        resultCodeKey = PktVZm.ZUFfjx("", ConstantTable.codeKeyMask >>> 16 & 0xffff ^ 0xce2c);
        authByTokenKey = PktVZm.PTaTDm("", 204);
        resultExtraKey = PktVZm.PrezZG("", ConstantTable.extraKeyMask & 0xffff ^ 0xce1d);
        resultDetailKey = PktVZm.AUnmdQ("", ConstantTable.detailKeyMask >>> 16 & 0xffff ^ 0x8190);
        // The mask is read into a local before the seed block, so versionKey is derived from the
        // value the mask had at this point.
        int versionMask = ConstantTable.versionKeyMask;
        // Skipped while seedLow is 1726, and key resolution carries on below.
        if (seedLow <= 1725) {
            while (true) {
                int state = seedLow;
                int check = state + 13;
                if (check != 95) {
                    if (check == 133) {
                        break;
                    }
                    if (check != 189) {
                        if (check != 274) {
                            continue;
                        }
                        seedLow = (state ^ 0x12e9) % 45 + state;
                        break;
                    }
                    seedLow = (state % 53 >> 116) % 99;
                }
                seedLow = seedLow >> 28 >> 13;
                break;
            }
            while (true) {
                seedLow = seedLow * 71 % 14 % 39;
            }
        }
        versionKey = PktVZm.ZUFfjx("", versionMask >>> 16 & 0xffff ^ 0x151a);
        tokenLookupKey = PktVZm.PTaTDm("", 222);
        resultStatusKey = PktVZm.PrezZG("", 0);
        resultIdKey = PktVZm.AUnmdQ("", ConstantTable.detailKeyMask >>> 16 & 0xffff ^ 0x8183);
        // Also false at seedLow 1726, leaving the remaining four keys to be resolved directly.
        if (seedLow <= 1725) {
            while (true) {
                int state = seedLow;
                int check = state + 26;
                if (check != 62) {
                    if (check == 105) {
                        while (true) {
                            seedLow = seedLow >> 102 ^ 0x120b;
                        }
                    }
                    if (check != 160) {
                        continue;
                    }
                    seedLow = (state ^ 0xa7b) >> 73;
                }
                seedLow = (seedLow ^ 0x162) * 75;
                break;
            }
        }
        authWithCallbackKey = PktVZm.ZUFfjx("", ConstantTable.authKeyMask & 0xffff ^ 0x9a04);
        resultTokenKey = PktVZm.PTaTDm("", 259);
        strongAuthKey = PktVZm.PrezZG("", 10);
        resultSecondaryKey = PktVZm.AUnmdQ("", ConstantTable.secondaryKeyMask & 0xffff ^ 0xccd9);
    }

    /**
     * Slots 0 to 8 take the caller's arguments in order. The array length, and the slots for value
     * and the result list, come from ConstantTable expressions. Those expressions must therefore
     * keep the array long enough and the two slots distinct from 0 to 8, or a value is overwritten
     * or an index is out of bounds.
     */
    TMXStrongAuth.AuthParamResult authParams(@Nonnull Context context, @Nonnull TMXStrongAuth.AuthMethod authMethod, @Nonnull String orgId, @Nonnull String merchantId, @Nonnull String deviceAlias, @Nonnull byte[] payload, @Nullable TMXStrongAuth.StrongAuthCallback authCallback, boolean flag, PrivateKey privateKey, long value) {
        ArrayList out = new ArrayList();
        Object[] args = new Object[ConstantTable.authKeyMask >>> 16 & 0xff ^ 0x2d];
        args[0] = context;
        args[1] = authMethod;
        args[2] = orgId;
        args[3] = merchantId;
        args[4] = deviceAlias;
        args[5] = payload;
        args[6] = authCallback;
        args[7] = flag;
        args[8] = privateKey;
        args[ConstantTable.constantPapa >>> 24 & 0xFF ^ 237] = value;
        args[ConstantTable.constantMike >>> 8 & 0xFF ^ 123] = out;

        invokeSafely((Method) strongAuthMethod, false, args);
        // An empty list yields null rather than an exception. Otherwise the first element is cast
        // to AuthParamResult, and any further elements are ignored.
        return out.isEmpty() ? null : (TMXStrongAuth.AuthParamResult) out.get(0);
    }

    /**
     * Uses the same list protocol as authParams, with only the token string as input.
     */
    TMXStrongAuth.AuthParamResult authenticateToken(@Nonnull String tokenString) {
        ArrayList out = new ArrayList();
        invokeSafely((Method) authByTokenMethod, false, new Object[]{tokenString, out});
        return out.isEmpty() ? null : (TMXStrongAuth.AuthParamResult) out.get(0);
    }

    /**
     * The reflected parser fills the map. Each of the seven result keys is copied to its
     * DeviceParams field only if present, so an absent key leaves that field as new DeviceParams()
     * set it. Values are cast to String, so a non-String entry throws ClassCastException.
     */
    DeviceParams parseAuthResult(String raw, String token, Context ctx) {
        DeviceParams params = new DeviceParams();
        Map map = new HashMap();
        invokeSafely((Method) resultParserMethod, false, new Object[]{raw, token, ctx, map});

        // The local names pair each result key with the DeviceParams field it fills below.
        String modelKey = resultTokenKey.intern();
        String sdkVersionKey = resultIdKey.intern();
        String packageNameKey = resultSecondaryKey.intern();
        String osNameKey = resultCodeKey.intern();
        String brandKey = resultStatusKey.intern();
        String appVersionKey = resultDetailKey.intern();
        String sourceInfoKey = resultExtraKey.intern();

        if (map.containsKey(modelKey)) {
            params.model = (String) map.get(modelKey);
        }
        if (map.containsKey(sdkVersionKey)) {
            params.sdkVersion = (String) map.get(sdkVersionKey);
        }
        if (map.containsKey(packageNameKey)) {
            params.packageName = (String) map.get(packageNameKey);
        }
        if (map.containsKey(osNameKey)) {
            params.osName = (String) map.get(osNameKey);
        }
        if (map.containsKey(brandKey)) {
            params.brand = (String) map.get(brandKey);
        }
        if (map.containsKey(appVersionKey)) {
            params.appVersion = (String) map.get(appVersionKey);
        }
        if (map.containsKey(sourceInfoKey)) {
            params.sourceInfo = (String) map.get(sourceInfoKey);
        }
        return params;
    }

    /**
     * Looks up a result by key through tokenLookupMethod, returning null when the list comes back
     * empty.
     */
    TMXStrongAuth.AuthParamResult lookupToken(@Nonnull String key) {
        ArrayList out = new ArrayList();
        invokeSafely((Method) tokenLookupMethod, false, new Object[]{key, out});
        return out.isEmpty() ? null : (TMXStrongAuth.AuthParamResult) out.get(0);
    }

    /**
     * Returns true only when all six inherited callbacks and all six reflected methods are
     * non-null. Missing any one of them returns false.
     */
    @Override
    boolean isReady() {
        if (boolCallback != null && stringCallback != null && voidCallback != null && contextCallback != null && setCallback != null && authWithCallbackMethod != null && authByTokenMethod != null) {
            // Skipped while seedLow is 1726. The loop only rewrites seedLow and does not change
            // the outcome of the checks that follow.
            if ((seedLow ^ 0x6be) != 0) {
                while (true) {
                    int state = seedLow;
                    int check = state + 26;
                    int next;
                    if (check != 39) {
                        if (check == 133) {
                            next = state + state;
                        } else {
                            if (check == 249) {
                                seedLow = state * 6 % 3;
                                break;
                            }
                            if (check != 372) {
                                continue;
                            }
                            next = seedLow * 66 >> 14;
                        }
                    } else {
                        seedLow = state + state >> 77 ^ 0x428;
                        next = seedLow * 66 >> 14;
                    }
                    seedLow = next + state;
                    break;
                }
            }
            // Both exits of this branch return true. The nested seed blocks are skipped while
            // seedHigh is 2765 and seedLow is 1726.
            if (strongAuthMethod != null && resultParserMethod != null && versionMethod != null && longCallback != null && tokenLookupMethod != null) {
                if (seedHigh <= 2764) {
                    if (seedLow <= 1725) {
                        while (true) {
                            int state = seedLow;
                            int check = state + 39;
                            if (check != 47) {
                                if (check != 159) {
                                    continue;
                                }
                                seedLow = state + state ^ 0x16ac;
                            }
                            while (true) {
                                seedLow = (seedLow >> 37) % 20 * 106;
                            }
                        }
                    }
                    int high;
                    while (true) {
                        high = seedHigh;
                        int check = high + 26;
                        if (check == 3) {
                            break;
                        }
                        updateSeed: {
                            if (check != 190) {
                                if (check != 296) {
                                    continue;
                                }
                            } else {
                                int low = seedLow;
                                if (low <= 1725) {
                                    while (true) {
                                        int lowCheck = seedLow + 104;
                                        if (lowCheck != 44) {
                                            if (lowCheck != 77) {
                                                continue;
                                            }
                                            while (true) {
                                                seedLow >>= 7;
                                            }
                                        }
                                        while (true) {
                                            seedLow = seedLow * 5 % 78 ^ 0x58a;
                                        }
                                    }
                                }
                                seedHigh = high * 8190 ^ 0xc26;
                                if ((low ^ 0x6be) != 0) {
                                    break updateSeed;
                                }
                            }
                            do {
                                seedHigh = seedHigh + high >> 19;
                            } while ((seedLow ^ 0x6be) == 0);
                        }
                        while (true) {
                            int low = seedLow;
                            int lowCheck = low + 78;
                            if (lowCheck == 57) {
                                break;
                            }
                            if (lowCheck != 196) {
                                continue;
                            }
                            seedLow = low + low ^ 0x1006;
                        }
                        while (true) {
                            seedLow = (seedLow ^ 0x14e8) % 55;
                        }
                    }
                    if ((seedLow ^ 0x6be) != 0) {
                        while (true) {
                            int low = seedLow;
                            int check = low + 91;
                            if (check != 40) {
                                if (check != 180) {
                                    continue;
                                }
                                seedLow = (low * 57 ^ 0x14b9) + low;
                                break;
                            }
                            seedLow = (low ^ 0x1873) % 33;
                            break;
                        }
                    }
                    seedHigh = high % 32 % 85 * 67;
                    if ((seedLow ^ 0x6be) != 0) {
                        while (true) {
                            int low = seedLow;
                            int check = low + 117;
                            int next;
                            if (check != 79) {
                                int base;
                                if (check != 84) {
                                    if (check != 229) {
                                        if (check != 427) {
                                            continue;
                                        }
                                    } else {
                                        base = low * 19;
                                        seedLow = base + low;
                                    }
                                } else {
                                    base = low ^ 0x70f;
                                    seedLow = base + low;
                                }
                                next = seedLow >> 18 ^ 0x125e;
                            } else {
                                next = (low >> 76) * 54;
                            }
                            seedLow = next;
                        }
                    }
                    return true;
                }
                return true;
            }
        }
        // Reached when any of the first seven checked fields is null, or any of the second five.
        return false;
    }

    /**
     * Asks the reflected version method for a string and returns true only if its first element
     * equals expectedVersion. compareTo returns 0 exactly for the same character sequence, and an
     * empty list returns false.
     */
    boolean checkVersion() {
        ArrayList out = new ArrayList();
        invokeSafely((Method) versionMethod, false, new Object[]{out});
        if (out.isEmpty()) {
            return false;
        }
        if (((String) out.get(0)).compareTo(expectedVersion.intern()) == 0) {
            // Skipped while seedHigh is 2765, so the true result is returned directly.
            if ((seedHigh ^ 0xacd) != 0) {
                int high;
                do {
                    high = seedHigh;
                } while (high + 39 != 73);
                do {
                    seedHigh = (seedHigh + high + high) % 17;
                } while (seedLow > 1725);
                int low;
                while (true) {
                    low = seedLow;
                    int check = low + 65;
                    if (check == 89) {
                        break;
                    }
                    if (check != 237) {
                        if (check == 244) {
                            while (true) {
                                seedLow = (seedLow ^ 0x1471) % 79 ^ 0x14b4;
                            }
                        }
                        if (check != 366) {
                            continue;
                        }
                        seedLow = (low >> 51 >> 123) + low;
                    }
                    seedLow = seedLow * 24 + low;
                }
                while (true) {
                    seedLow = (seedLow + low ^ 0x641) + low;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The positional order of the array is what authWithCallbackMethod receives: context, the
     * three identifiers, payload, the optional callback, then the result list. Reordering it
     * changes which value lands in each parameter.
     */
    TMXStrongAuth.AuthParamResult authenticateWithCallback(@Nonnull Context context, @Nonnull String orgId, @Nonnull String merchantId, @Nonnull String deviceAlias, @Nonnull byte[] payload, @Nullable TMXStrongAuth.StrongAuthCallback authCallback) {
        ArrayList out = new ArrayList();
        invokeSafely((Method) authWithCallbackMethod, false, new Object[]{context, orgId, merchantId, deviceAlias, payload, authCallback, out});
        return out.isEmpty() ? null : (TMXStrongAuth.AuthParamResult) out.get(0);
    }
}
