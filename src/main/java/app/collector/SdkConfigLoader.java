/*
 * Reads key/value settings from an Android asset file and turns them into a TMXConfig. A
 * constructor loads the asset through loadProperties, which checks each key against keyTypes,
 * parses its text into an Integer, Boolean, Long, String or Set, and only then stores the parsed
 * map in loadedValues. buildConfig later creates a fresh TMXConfig and hands those values to
 * applySettings. applySettings checks each value's type, calls applySetting to pick and call the
 * matching setter, then checks that orgId and webFieldIdentifierAttribute are present and that
 * included and excluded activities are not both set. The static initializer must assign the key
 * names before keyTypes is filled.
 */
package app.collector;

import android.content.Context;

import com.lexisnexisrisk.threatmetrix.PktVZm;
import com.lexisnexisrisk.threatmetrix.TMXConfig;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class SdkConfigLoader {
    /**
     * Holds the Android context used to open assets in loadProperties and passed to the TMXConfig
     * in buildConfig.
     */
    private final Context context;
    /**
     * Collects every value parsed from loaded assets, keyed by setting name. A later load
     * overwrites keys it shares with an earlier one and leaves the other keys in place.
     */
    private final Map<String, Object> loadedValues = new HashMap<>();

    /**
     * Leaves context null and loads nothing, so neither loadProperties nor buildConfig has a
     * context to use on an instance made this way.
     */
    private SdkConfigLoader() {
        context = null;
    }

    /**
     * Loads the default asset right away, so a missing or unreadable file makes construction fail
     * with the IOException from loadProperties.
     */
    SdkConfigLoader(Context context) throws IOException {
        this.context = context;
        loadDefaults();
    }

    /**
     * Loads only the named asset and not the defaults; any load failure surfaces from the
     * constructor.
     */
    SdkConfigLoader(Context context, String assetFileName) throws IOException {
        this.context = context;
        loadProperties(assetFileName);
    }

    @SuppressWarnings("unchecked")
    private static void applySetting(TMXConfig config, String key, Object value) {
        // resolve the key to the index of the setter that receives its value
        final int index;
        if (key.equals(screenOffTimeout)) {
            index = (ConstantTable.constantSierra >>> 24 & 0xFF) ^ 0x3F;
        } else if (key.equals(collectAccessibilityStateChanges)) {
            index = (ConstantTable.constantEcho >>> 8 & 0xFF) ^ 0xE0;
        } else if (key.equals(locationAccuracy.intern())) {
            index = 0;
        } else if (key.equals(disableInitPackageScan)) {
            index = 5;
        } else if (key.equals(lowPowerUpdateTime)) {
            index = (ConstantTable.constantGolf >>> 16 & 0xFF) ^ 0xBA;
        } else if (key.equals(registerForLocationServices)) {
            index = (ConstantTable.constantIndia >>> 24 & 0xFF) ^ 0xDE;
        } else if (key.equals(apiKey)) {
            index = 2;
        } else if (key.equals(fpServer)) {
            index = (ConstantTable.constantNovember >>> 8 & 0xFF) ^ 0x32;
        } else if (key.equals(initPackageScanTimeLimit)) {
            index = (ConstantTable.constantRomeo >>> 24 & 0xFF) ^ 0x56;
        } else if (key.equals(idFromTag)) {
            index = (ConstantTable.constantTango & 0xFF) ^ 0x38;
        } else if (key.equals(disableAuthenticationModule)) {
            index = 4;
        } else if (key.equals(enableOption)) {
            index = (ConstantTable.constantEcho >>> 24 & 0xFF) ^ 0x7A;
        } else if (key.equals(disableProfilePackageScan)) {
            index = 8;
        } else if (key.equals(highPowerUpdateTime)) {
            index = 12;
        } else if (key.equals(packageScanTimeLimit)) {
            index = 16;
        } else if (key.equals(excludedActivities)) {
            index = (ConstantTable.constantUniform >>> 24 & 0xFF) ^ 0xD0;
        } else if (key.equals(orgId)) {
            index = 15;
        } else if (key.equals(profileTimeout)) {
            index = (ConstantTable.constantVictor >>> 8 & 0xFF) ^ 0x9B;
        } else if (key.equals(webFieldIdentifierAttribute)) {
            index = (ConstantTable.constantZulu >>> 24 & 0xFF) ^ 0x86;
        } else if (key.equals(includedActivities)) {
            index = 24;
        } else if (key.equals(disableAppHashing)) {
            index = 3;
        } else if (key.equals(maskedFields)) {
            index = (ConstantTable.constantTango >>> 8 & 0xFF) ^ 0xA4;
        } else if (key.equals(advertisingIdCollection)) {
            index = 1;
        } else if (key.equals(disableLocSerOnBatteryLow)) {
            index = 6;
        } else if (key.equals(disableOption)) {
            index = (ConstantTable.constantSierra & 0xFF) ^ 0x0A;
        } else if (key.equals(injectJavascriptCollector)) {
            index = (ConstantTable.constantMike & 0xFF) ^ 0xA6;
        } else if (key.equals(nonfatalLogsDisabled)) {
            index = 7;
        } else {
            // The value -1 matches no case in the switch below, so a key outside the 27 known
            // names falls through to the default branch and throws IllegalStateException.
            index = -1;
        }

        // Each case casts value to the class keyTypes lists for its key. applySettings checks this
        // with isInstance beforehand, but a call that skipped that check could hit a
        // ClassCastException here.
        switch (index) {
            case 0:
                config.setLocationAccuracy((Integer) value);
                break;
            case 1:
                config.setAdvertisingIdCollection((Boolean) value);
                break;
            case 2:
                config.setApiKey((String) value);
                break;
            case 3:
                config.setDisableAppHashing((Boolean) value);
                break;
            case 4:
                config.setDisableAuthenticationModule((Boolean) value);
                break;
            case 5:
                config.setDisableInitPackageScan((Boolean) value);
                break;
            case 6:
                config.setDisableLocSerOnBatteryLow((Boolean) value);
                break;
            case 7:
                // Unboxes the flag, so only true calls disableNonfatalLogs, and false leaves the
                // config unchanged rather than turning logs back on.
                if ((Boolean) value) {
                    config.disableNonfatalLogs();
                }
                break;
            case 8:
                config.setDisableProfilePackageScan((Boolean) value);
                break;
            case 9:
                config.disableOption((Long) value);
                break;
            case 10:
                config.enableOption((Long) value);
                break;
            case 11:
                config.setFPServer((String) value);
                break;
            case 12:
                // Every duration setter in this switch passes TimeUnit.SECONDS, so a stored value
                // of 30 means thirty seconds.
                config.setHighPowerUpdateTime((Long) value, TimeUnit.SECONDS);
                break;
            case 13:
                config.setInitPackageScanTimeLimit((Integer) value, TimeUnit.SECONDS);
                break;
            case 14:
                config.setLowPowerUpdateTime((Long) value, TimeUnit.SECONDS);
                break;
            case 15:
                config.setOrgId((String) value);
                break;
            case 16:
                config.setPackageScanTimeLimit((Integer) value, TimeUnit.SECONDS);
                break;
            case 17:
                config.setProfileTimeout((Integer) value, TimeUnit.SECONDS);
                break;
            case 18:
                config.setRegisterForLocationServices((Boolean) value);
                break;
            case 19:
                config.setScreenOffTimeout((Integer) value, TimeUnit.SECONDS);
                break;
            case 20:
                config.setTMXBehavioSecInjectJavascriptCollector((Boolean) value);
                break;
            case 21:
                config.setTMXBehavioSecWebFieldIdentifierAttribute((String) value);
                break;
            case 22:
                config.setTMXBehavioSecIdFromTag((Boolean) value);
                break;
            case 23:
                config.setTMXBehavioSecCollectAccessibilityStateChanges((Boolean) value);
                break;
            case 24:
                config.setTMXBehavioSecIncludedActivities((Set<String>) value);
                break;
            case 25:
                config.setTMXBehavioSecExcludedActivities((Set<String>) value);
                break;
            case 26:
                config.setTMXBehavioSecMaskedFields((Set<String>) value);
                break;
            default:
                throw new IllegalStateException(unknownSettingPrefix + key);
        }
    }

    /**
     * Decides whether the settings hold both required identifiers as non-empty strings. For
     * example, orgId "abc" with webFieldIdentifierAttribute "" returns false, and so does a map
     * missing either key.
     */
    private static boolean hasRequiredPair(final Map<String, Object> props) {
        if (props == null || props.isEmpty()) {
            return false;
        }
        // orgId and webFieldIdentifierAttribute must both be non-empty strings
        final Object id = props.get(orgId);
        final Object tag = props.get(webFieldIdentifierAttribute);

        // An absent key gives null from get, and null fails instanceof, so a missing orgId reaches
        // the final return false.
        if (id instanceof String) {
            return tag instanceof String && !((String) id).isEmpty() && !((String) tag).isEmpty();
        }

        return false;
    }

    public static int flowKey = 2701;
    public static int flowSeed = 6875;

    private static String logTag;

    /**
     * Maps each accepted setting name to the class its value must have. loadProperties uses it to
     * choose a parser, and applySettings uses it to check the value's type.
     */
    static final Map<String, Class<?>> keyTypes;

    /**
     * Assigned only in initKeys, so they are null until the static initializer has run. The first
     * group are the setting names used as keys in keyTypes and applySetting, and the rest are log
     * and error texts.
     */
    static String
        locationAccuracy,
        profileTimeout,
        packageScanTimeLimit,
        screenOffTimeout,
        initPackageScanTimeLimit,
        disableOption,
        lowPowerUpdateTime,
        enableOption,
        highPowerUpdateTime,
        advertisingIdCollection,
        disableAppHashing,
        disableAuthenticationModule,
        nonfatalLogsDisabled,
        disableInitPackageScan,
        disableLocSerOnBatteryLow,
        disableProfilePackageScan,
        idFromTag,
        injectJavascriptCollector,
        registerForLocationServices,
        collectAccessibilityStateChanges,
        webFieldIdentifierAttribute,
        orgId,
        apiKey,
        fpServer,
        excludedActivities,
        includedActivities,
        maskedFields,
        defaultAssetPath,
        typeLogSuffix,
        errorSuffix,
        valueLogSeparator,
        settingLogPrefix,
        conflictMessage,
        loadFailureMessage,
        unknownKeyMessage,
        invalidValuePrefix,
        missingCredentialsMessage,
        unknownSettingPrefix;

    static void initKeys(boolean isTargeted) {
        typeLogSuffix = PktVZm.PTaTDm("", 396);
        errorSuffix = PktVZm.PrezZG("", 0);
        valueLogSeparator = PktVZm.AUnmdQ("", (ConstantTable.constantWhiskey >>> 16 & 0xFFFF) ^ 0xB301);
        settingLogPrefix = PktVZm.ZUFfjx("", (ConstantTable.constantKilo >>> 16 & 0xFFFF) ^ 0x1796);
        conflictMessage = PktVZm.PTaTDm("", 415);
        loadFailureMessage = PktVZm.PrezZG("", 31);
        unknownKeyMessage = PktVZm.AUnmdQ("", (ConstantTable.constantAlpha & 0xFFFF) ^ 0x99C3);
        invalidValuePrefix = PktVZm.ZUFfjx("", 230);
        missingCredentialsMessage = PktVZm.PTaTDm("", (ConstantTable.constantLima & 0xFFFF) ^ 0xF514);
        collectAccessibilityStateChanges = PktVZm.PrezZG("", 60);
        maskedFields = PktVZm.AUnmdQ("", 484);

        registerForLocationServices = PktVZm.ZUFfjx("", 257);
        includedActivities = PktVZm.PTaTDm("", (ConstantTable.constantYankee >>> 16 & 0xFFFF) ^ 0x356);
        injectJavascriptCollector = PktVZm.PrezZG("", 111);
        excludedActivities = PktVZm.AUnmdQ("", 515);
        fpServer = PktVZm.ZUFfjx("", 287);

        defaultAssetPath = PktVZm.PTaTDm("", 0);
        unknownSettingPrefix = PktVZm.PrezZG("", 156);
        advertisingIdCollection = PktVZm.AUnmdQ("", 0);
        apiKey = PktVZm.ZUFfjx("", (ConstantTable.constantYankee >>> 16 & 0xFFFF) ^ 0x86);
        disableAppHashing = PktVZm.PTaTDm("", 27);
        disableAuthenticationModule = PktVZm.PrezZG("", 176);
        disableInitPackageScan = PktVZm.AUnmdQ("", 31);
        disableLocSerOnBatteryLow = PktVZm.ZUFfjx("", (ConstantTable.constantDelta >>> 16 & 0xFFFF) ^ 0x7D7F);
        nonfatalLogsDisabled = PktVZm.PTaTDm("", 46);
        enableOption = PktVZm.PrezZG("", (ConstantTable.constantKilo & 0xFFFF) ^ 0xF30B);
        disableProfilePackageScan = PktVZm.AUnmdQ("", 55);
        lowPowerUpdateTime = PktVZm.ZUFfjx("", 376);
        webFieldIdentifierAttribute = PktVZm.PTaTDm("", (ConstantTable.constantOscar & 0xFFFF) ^ 0x65A3);
        highPowerUpdateTime = PktVZm.PrezZG("", 232);
        profileTimeout = PktVZm.AUnmdQ("", (ConstantTable.constantWhiskey >>> 16 & 0xFFFF) ^ 0xB2CE);
        locationAccuracy = PktVZm.ZUFfjx("", (ConstantTable.constantXray >>> 16 & 0xFFFF) ^ 0x7F5B);

        disableOption = PktVZm.PTaTDm("", (ConstantTable.constantSierra & 0xFFFF) ^ 0x6156);
        orgId = PktVZm.PrezZG("", 252);
        packageScanTimeLimit = PktVZm.AUnmdQ("", 114);
        screenOffTimeout = PktVZm.ZUFfjx("", 408);
        idFromTag = PktVZm.PTaTDm("", 103);
        initPackageScanTimeLimit = PktVZm.PrezZG("", (ConstantTable.constantJuliet >>> 16 & 0xFFFF) ^ 0x2E48);

    }

    /**
     * Load the provided file.
     *
     * @param fileName the asset filename to load
     * @throws IOException on error
     */
    private void loadProperties(String fileName) throws IOException {
        // Starts as null so the finally block can tell whether open succeeded before it tries to
        // close the stream.
        InputStream is = null;
        try {
            final Properties props = new Properties();
            final Map<String, Object> parsedValues = new HashMap<>();

            is = context.getAssets().open(fileName);
            props.load(is);

            // stringPropertyNames lists only keys whose key and value are both strings, and it
            // returns a fresh set, so iterating it here is not affected by later reads.
            Set<String> keys = props.stringPropertyNames();

            for (final String key : keys) {

                // An unknown key aborts the whole load with IllegalArgumentException. The catch
                // below takes only IOException, so this exception propagates as is, and
                // loadedValues stays unchanged.
                if (!keyTypes.containsKey(key)) {
                    throw new IllegalArgumentException(unknownKeyMessage.intern() + key);
                }

                final Object value;
                final Class type = keyTypes.get(key);

                // Parse failures surface here as well. Integer.parseInt("10") gives 10, but "abc"
                // throws NumberFormatException, which passes through uncaught.
                // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes"
                // becomes false.
                if (type == Integer.class) {
                    value = Integer.parseInt(props.getProperty(key));
                } else if (type == Boolean.class) {
                    value = Boolean.parseBoolean(props.getProperty(key));
                } else if (type == Long.class) {
                    value = Long.parseLong(props.getProperty(key));
                } else if (type == Set.class) {
                    // The text is split into pieces and stored as a HashSet, so repeated pieces
                    // collapse into one entry. The continue skips the shared put below because the
                    // set has already been stored.
                    final String multi = props.getProperty(key);
                    final String[] values = multi.split("".intern());
                    if (values != null && values.length > 0) {
                        final Set<String> multiSet = new HashSet<>(Arrays.asList(values));
                        parsedValues.put(key, multiSet);
                    }
                    continue;
                } else {
                    value = props.getProperty(key);
                }

                parsedValues.put(key, value);
            }
            // Values are copied into loadedValues only after every key has parsed, so a failure
            // partway through leaves earlier loaded values as they were.
            loadedValues.putAll(parsedValues);
        } catch (IOException e) {
            // Any IOException, including one raised while props.load reads the file, is logged and
            // rethrown as a FileNotFoundException that carries only the file name.
            final FileNotFoundException fnf = new FileNotFoundException(fileName);
            Logger.error(logTag, loadFailureMessage.intern() + fnf);
            throw fnf;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Applies settings in the map's iteration order, checking each value's type before calling its
     * setter. It returns with no checks when config or settings is null or settings is empty, so
     * the required-pair check runs only for a non-empty map.
     */
    static void applySettings(TMXConfig config, Map<String, Object> settings, Map<String, Class<?>> types)
            throws IllegalStateException {
        if (config == null || settings == null || settings.isEmpty()) {
            return;
        }
        for (final Map.Entry<String, Object> entry : settings.entrySet()) {
            final String key = entry.getKey();
            if (!types.containsKey(key)) {
                throw new IllegalArgumentException(unknownKeyMessage.intern() + key);
            }
            final Object value = entry.getValue();
            final Class<?> type = types.get(key);
            // A value of the wrong class is rejected before any setter sees it. For example,
            // Integer 30 under a key declared Long fails isInstance, is logged, and raises
            // IllegalArgumentException.
            if (type == null || !type.isInstance(value)) {
                Logger.NoOpLogger.verbose(logTag, settingLogPrefix.intern() + key + valueLogSeparator.intern() + value + typeLogSuffix.intern() + type);
                throw new IllegalArgumentException(invalidValuePrefix.intern() + key + errorSuffix.intern());
            }
            // Settings are applied one at a time, so if a later entry fails its check, the entries
            // applied before it stay set on config.
            applySetting(config, key, value);
        }
        // This check runs after all setters have been called, so config is already filled in when
        // missing credentials raise IllegalArgumentException.
        if (!hasRequiredPair(settings)) {
            throw new IllegalArgumentException(missingCredentialsMessage.intern());
        }
        // Reads the activity sets back from config rather than from settings, so the conflict
        // check uses whatever the TMXConfig getters return after the setters ran.
        if (!config.getIncludedActivities().isEmpty() && !config.getExcludedActivities().isEmpty()) {
            throw new IllegalArgumentException(conflictMessage.intern());
        }
    }

    /**
     * Creates a new TMXConfig on each call, so repeated calls give separate configs built from the
     * same loadedValues. Any validation failure from applySettings reaches the caller.
     */
    TMXConfig buildConfig() throws IllegalArgumentException {
        final TMXConfig config = new TMXConfig().setContext(context);
        applySettings(config, loadedValues, keyTypes);
        return config;
    }

    /**
     * Reads the asset named by defaultAssetPath into loadedValues. Calling it again re-reads the
     * file and overwrites the keys it holds.
     */
    void loadDefaults() throws IOException {
        loadProperties(defaultAssetPath.intern());
    }

    static {
        // Must come first, because the key name fields stay null until initKeys assigns them, and
        // the puts below use them as map keys.
        initKeys(false);
        logTag = Logger.tagFor(SdkConfigLoader.class);
        // Fills keyTypes with 27 entries: five Integer, four Long, eleven Boolean, four String and
        // three Set keys. The 27 cases of the switch in applySetting give each a setter.
        keyTypes = new HashMap<>();
        keyTypes.put(locationAccuracy.intern(), Integer.class);
        keyTypes.put(profileTimeout, Integer.class);
        keyTypes.put(packageScanTimeLimit, Integer.class);
        keyTypes.put(screenOffTimeout, Integer.class);
        keyTypes.put(initPackageScanTimeLimit, Integer.class);

        keyTypes.put(disableOption, Long.class);
        keyTypes.put(lowPowerUpdateTime, Long.class);
        keyTypes.put(enableOption, Long.class);
        keyTypes.put(highPowerUpdateTime, Long.class);

        keyTypes.put(advertisingIdCollection, Boolean.class);
        keyTypes.put(disableAppHashing, Boolean.class);
        keyTypes.put(disableAuthenticationModule, Boolean.class);
        keyTypes.put(nonfatalLogsDisabled, Boolean.class);
        keyTypes.put(disableInitPackageScan, Boolean.class);
        keyTypes.put(disableLocSerOnBatteryLow, Boolean.class);
        keyTypes.put(disableProfilePackageScan, Boolean.class);
        keyTypes.put(idFromTag, Boolean.class);
        keyTypes.put(injectJavascriptCollector, Boolean.class);
        keyTypes.put(registerForLocationServices, Boolean.class);
        keyTypes.put(collectAccessibilityStateChanges, Boolean.class);

        keyTypes.put(webFieldIdentifierAttribute, String.class);
        keyTypes.put(orgId, String.class);
        keyTypes.put(apiKey, String.class);
        keyTypes.put(fpServer, String.class);

        keyTypes.put(excludedActivities, Set.class);
        keyTypes.put(includedActivities, Set.class);
        keyTypes.put(maskedFields, Set.class);
    }
}
