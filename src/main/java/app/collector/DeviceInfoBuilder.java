/*
 * Assembles one descriptor string from the OS release, the default locale, the device model, the
 * build id, a tag chosen by SDK level and an optional installer version. The static block first
 * runs initStrings to fill the token fields. It then maps each SettingsProbe level constant to one
 * of four tags in a TreeMap. buildDescriptor looks up the current sdkIntValue in that map and
 * falls back to the highest-keyed entry; readInstallerTag probes two package keys through
 * SettingsProbe.PackageInfoHolder. The counters phaseA and phaseB gate loops that are skipped at
 * the counters' starting values.
 */
package app.collector;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * Builds the device info string by combining various device properties.
 * Tags are keyed by the API level constants of SettingsProbe.
 */
class DeviceInfoBuilder {
    // Guard counters: the loops they guard only run if these values are changed.
    public static int phaseA = 8461, phaseB = 9291;

    /**
     * Token fields are assigned only by initStrings and read by the static block, buildDescriptor
     * and readInstallerTag, so initStrings has to run before any of those reads; the static block
     * guarantees this on class load.
     */
    static String kindTagB,
            defaultTag,
            kindTagA,
            versionTag,
            separatorToken,
            appToken,
            sdkPrefix,
            closingToken,
            headerToken,
            terminator,
            localeSuffix,
            altPrefix,
            altHeader,
            prefixToken,
            sourcePathKey,
            storeKey;

    /**
     * Snapshot of four tags taken right after the first initStrings call; a later initStrings call
     * replaces the package-visible fields but leaves these copies as they were.
     */
    private static String cachedKindTag,
            cachedDefaultTag,
            cachedFirstTag,
            cachedVersionTag;

    /**
     * Integer keys keep the map in ascending numeric order, so lastEntry in buildDescriptor yields
     * the tag of the highest level constant.
     */
    @Nonnull
    private static final TreeMap<Integer, String> tagsByKey;

    private DeviceInfoBuilder() {
    }

    static {
        // This must run before the puts below, because each put calls intern() on a tag field, and
        // a field still null would throw NullPointerException during class initialisation.
        initStrings(false);
        cachedKindTag = kindTagB;
        cachedDefaultTag = defaultTag;
        cachedFirstTag = kindTagA;
        cachedVersionTag = versionTag;
        tagsByKey = new TreeMap<>();

        // Levels one to four share defaultTag; if two level constants had the same value, the
        // later put would overwrite the earlier one.
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_ONE, (defaultTag).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TWO, (defaultTag).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_THREE, (defaultTag).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_FOUR, (defaultTag).intern());

        // Level five alone maps to kindTagA.
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_FIVE, (kindTagA).intern());

        // Levels six to ten map to versionTag.
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_SIX, (versionTag).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_SEVEN, (versionTag).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_EIGHT, (versionTag).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_NINE, (versionTag).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TEN, (versionTag).intern());

        // Levels eleven through twenty-five all map to kindTagB.
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_ELEVEN, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TWELVE, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_THIRTEEN, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_FOURTEEN, (kindTagB).intern());

        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_FIFTEEN, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_SIXTEEN, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_SEVENTEEN, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_EIGHTEEN, (kindTagB).intern());

        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_NINETEEN, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TWENTY, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TWENTY_ONE, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TWENTY_TWO, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TWENTY_THREE, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TWENTY_FOUR, (kindTagB).intern());
        tagsByKey.put(SettingsProbe.BuildInfo.BuildStrings.LEVEL_TWENTY_FIVE, (kindTagB).intern());
    }

    /**
     * The returned string is always non-null: each part is either a token from initStrings, a
     * SettingsProbe value, or an interned literal.
     */
    @Nonnull
    static String buildDescriptor(AppStorage storage) {
        String sdkLevelTag;
        // An exact match on the running device's sdkIntValue picks its tag directly; otherwise the
        // else branch uses the highest level's tag.
        if (tagsByKey.containsKey(SettingsProbe.BuildInfo.VersionProbe.sdkIntValue)) {
            // phaseB starts at 9291, so this test is false and the block is skipped.
            if (DeviceInfoBuilder.phaseB <= 9290) {
                int phaseB;
                do {
                    phaseB = DeviceInfoBuilder.phaseB;
                } while (phaseB + 221 != 87);
                while (true) {
                    DeviceInfoBuilder.phaseB = (DeviceInfoBuilder.phaseB + phaseB ^ 0x1464) + phaseB;
                }
            }
            // phaseA starts at 8461, which is above 8460, so this block is skipped too.
            if (DeviceInfoBuilder.phaseA <= 8460) {
                while (DeviceInfoBuilder.phaseA + 130 != 23) {
                }
                while (true) {
                    DeviceInfoBuilder.phaseA = DeviceInfoBuilder.phaseA % 34 * 109 % 95;
                    if ((DeviceInfoBuilder.phaseB ^ 0x244b) != 0) {
                        int phaseB;
                        while (true) {
                            phaseB = DeviceInfoBuilder.phaseB;
                            int step = phaseB + 208;
                            if (step == 82) {
                                break;
                            }
                            if (step != 123) {
                                continue;
                            }
                            DeviceInfoBuilder.phaseB = (phaseB >> 21) * 6;
                        }
                        DeviceInfoBuilder.phaseB = (phaseB >> 63) * 118 >> 58;
                    }
                }
            }
            sdkLevelTag = tagsByKey.get(SettingsProbe.BuildInfo.VersionProbe.sdkIntValue);
        } else {
            // lastEntry returns null only for an empty map, and then the tag falls back to an
            // empty string. The static block fills the map, so normally the highest level
            // constant's tag is used.
            Map.Entry<Integer, String> highestEntry = tagsByKey.lastEntry();
            if (highestEntry != null) {
                // 0x244b is 9291, phaseB's starting value, so the XOR is zero and the loop is not
                // entered.
                if ((DeviceInfoBuilder.phaseB ^ 0x244b) != 0) {
                    while (true) {
                        int phaseB = DeviceInfoBuilder.phaseB;
                        int step = phaseB + 65;
                        if (step != 14) {
                            if (step != 205) {
                                continue;
                            }
                            DeviceInfoBuilder.phaseB = phaseB >> 72 ^ 0x763;
                            break;
                        }
                        while (true) {
                            DeviceInfoBuilder.phaseB = (DeviceInfoBuilder.phaseB + phaseB ^ 0x14f8) + phaseB;
                        }
                    }
                }
                sdkLevelTag = highestEntry.getValue().concat(("").intern());
            } else {
                sdkLevelTag = ("").intern();
            }
        }
        // The locale part joins language and country, or uses only the language when the country
        // is empty. localeSuffix is then appended, and the whole part is lower-cased with
        // Locale.US at the return.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String locale = (!country.isEmpty() ? language + ("").intern() + country : language)
                + localeSuffix.intern();
        String prefix = prefixToken.intern();
        String suffix = headerToken.intern();
        // From LEVEL_THIRTEEN upward the alternate prefix and header are used, and the locale part
        // is dropped entirely.
        if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue >= SettingsProbe.BuildInfo.BuildStrings.LEVEL_THIRTEEN) {
            prefix = altPrefix.intern();
            locale = ("").intern();
            suffix = altHeader.intern();
        }
        String installerVersion;
        // The installer version is read only when both storage and its context exist; a null
        // storage still yields a descriptor, just with an empty installer part.
        if (storage != null && storage.context != null) {
            installerVersion = readInstallerTag(storage.context);
            // phaseA starts at 8461, so this guard is false and control goes straight to the
            // return.
            if (DeviceInfoBuilder.phaseA <= 8460) {
                while (true) {
                    int phaseA = DeviceInfoBuilder.phaseA;
                    int step = phaseA + 117;
                    if (step == 42) {
                        break;
                    }
                    if (step != 109) {
                        continue;
                    }
                    while (true) {
                        DeviceInfoBuilder.phaseA = (DeviceInfoBuilder.phaseA + phaseA) % 112 + phaseA;
                        if (DeviceInfoBuilder.phaseB <= 9290) {
                            while (true) {
                                int phaseB = DeviceInfoBuilder.phaseB;
                                int innerStep = phaseB + 195;
                                if (innerStep != 19) {
                                    if (innerStep != 39) {
                                        if (innerStep != 198) {
                                            if (innerStep != 302) {
                                                continue;
                                            }
                                            DeviceInfoBuilder.phaseB = phaseB % 106 * 105 >> 1;
                                            continue;
                                        }
                                        DeviceInfoBuilder.phaseB = (phaseB * 92 >> 120) + phaseB;
                                        break;
                                    }
                                } else {
                                    DeviceInfoBuilder.phaseB = phaseB % 7 * 13;
                                }
                                while (true) {
                                    DeviceInfoBuilder.phaseB = (DeviceInfoBuilder.phaseB >> 84) % 66 + phaseB;
                                }
                            }
                        }
                    }
                }
                do {
                    DeviceInfoBuilder.phaseA = DeviceInfoBuilder.phaseA % 106 >> 122;
                } while ((DeviceInfoBuilder.phaseB ^ 0x244b) == 0);
                int phaseB;
                do {
                    phaseB = DeviceInfoBuilder.phaseB;
                } while (phaseB + 182 != 53);
                while (true) {
                    DeviceInfoBuilder.phaseB = (DeviceInfoBuilder.phaseB + phaseB) % 115 ^ 0xb80;
                }
            }
        } else {
            installerVersion = ("").intern();
        }
        // Fixed order: prefix, release, localeSuffix, locale, model, appToken, build id, header,
        // level tag, separator, installer version, closing token, level tag again, a space,
        // terminator.
        return prefix + SettingsProbe.BuildInfo.VersionProbe.release + localeSuffix.intern()
                + locale.toLowerCase(Locale.US) + SettingsProbe.BuildInfo.buildModel
                + appToken.intern() + SettingsProbe.BuildInfo.buildId + suffix + sdkLevelTag
                + separatorToken.intern() + installerVersion + closingToken.intern()
                + sdkLevelTag + " ".intern() + terminator.intern();
    }

    /**
     * Checks the storeKey package first and the sourcePathKey package second, and returns
     * sdkPrefix joined with the first version name that passes EncodingUtils.hasText. If neither
     * passes, it returns an empty string.
     */
    private static String readInstallerTag(Context context) {
        String version = new SettingsProbe.PackageInfoHolder(context, storeKey.intern(), PackageManager.GET_META_DATA).getVersionName();
        if (EncodingUtils.hasText(version)) {
            return sdkPrefix.intern().concat(version);
        }

        version = new SettingsProbe.PackageInfoHolder(context, sourcePathKey.intern(), PackageManager.GET_META_DATA).getVersionName();
        if (EncodingUtils.hasText(version)) {
            return sdkPrefix.intern().concat(version);
        }

        return ("").intern();
    }

    /**
     * Every token comes from a PktVZm call, mostly fed with a 16-bit half of a StringSeeds value
     * XORed with a constant. The call order matters only where fields depend on each other, and
     * the loop in the middle is skipped while phaseB is 9291.
     */
    static void initStrings(boolean force) {
        separatorToken = PktVZm.PrezZG("", StringSeeds.sharedSeed & 0xffff ^ 0x4e17);
        appToken = PktVZm.AUnmdQ("", StringSeeds.appTokenSeed >>> 16 & 0xffff ^ 0x7eab);
        sdkPrefix = PktVZm.ZUFfjx("", StringSeeds.sdkPrefixSeed >>> 16 & 0xffff ^ 0x2dc0);
        closingToken = PktVZm.PTaTDm("", StringSeeds.sharedSeed & 0xffff ^ 0x4eef);
        headerToken = PktVZm.PrezZG("", StringSeeds.headerSeed >>> 16 & 0xffff ^ 0x2d08);
        defaultTag = PktVZm.AUnmdQ("", 125);
        kindTagA = PktVZm.ZUFfjx("", StringSeeds.sharedSeed >>> 16 & 0xffff ^ 0xcb37);
        // The upper half of tagSeed is taken once here for versionTag; localeSuffix below takes
        // the same half again with a different XOR constant.
        int seed = StringSeeds.tagSeed >>> 16 & 0xffff;
        if ((DeviceInfoBuilder.phaseB ^ 0x244b) != 0) {
            while (true) {
                int phaseB = DeviceInfoBuilder.phaseB;
                int step = phaseB + 13;
                if (step != 34) {
                    if (step != 206) {
                        continue;
                    }
                } else {
                    DeviceInfoBuilder.phaseB = phaseB + phaseB >> 39;
                }
                while (true) {
                    DeviceInfoBuilder.phaseB = DeviceInfoBuilder.phaseB * 101 % 121;
                }
            }
        }
        versionTag = PktVZm.PTaTDm("", seed ^ 0x5ac4);
        kindTagB = PktVZm.PrezZG("", StringSeeds.kindTagSeed >>> 16 & 0xffff ^ 0x94);
        terminator = PktVZm.AUnmdQ("", 136);
        localeSuffix = PktVZm.ZUFfjx("", StringSeeds.tagSeed >>> 16 & 0xffff ^ 0x598e);
        altHeader = PktVZm.PTaTDm("", 497);
        altPrefix = PktVZm.PrezZG("", StringSeeds.altPrefixSeed & 0xffff ^ 0xf618);
        prefixToken = PktVZm.AUnmdQ("", StringSeeds.prefixSeed >>> 16 & 0xffff ^ 0x705b);
        sourcePathKey = PktVZm.ZUFfjx("", StringSeeds.sourcePathSeed >>> 16 & 0xffff ^ 0xa451);
        storeKey = PktVZm.PTaTDm("", StringSeeds.prefixSeed & 0xffff ^ 0x73b9);
    }

}
