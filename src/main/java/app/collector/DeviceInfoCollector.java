/*
 * Gathers device and agent identity values for the device collector type and writes them into a
 * key-value map. The first time collect gets a request with storage, it caches the app info and
 * the process id, plus the parent process id on Lollipop or later. putResult copies those cached
 * values, together with build properties from SettingsProbe, into the map under ParamKey names.
 * The static initializer fills the string constants through initStrings before the log tag is
 * looked up, and putResult reads those constants.
 */
package app.collector;

import android.system.Os;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

class DeviceInfoCollector extends Collector {
    
    private static String agentLogTag;
    
    static String agentVersion = null;
    static String agentType;
    static String brandPrefix;
    static String deviceVersionPrefix;
    static String appLogPrefix;
    /**
     * 6999 equals 0x1b57 and is above the 6998 limit, so with this starting value neither guarded
     * block in initStrings runs.
     */
    public static int controlState = 6999;
    public static int spareState = 4771;
    @Override
    Collector.CollectorType getCollectorType() { return Collector.CollectorType.COLLECTOR_TYPE_DEVICE; }
    /**
     * Stays null until collect sees a request with storage, and doubles as the marker that the
     * one-time gathering has already happened.
     */
    private String appInfo = null;
    private int processId = 0;
    /**
     * Left at 0 below Lollipop, where collect never reads it.
     */
    private int parentProcessId = 0;
    
    static {
    	DeviceInfoCollector.initStrings(false);
    	agentLogTag = Logger.tagFor(DeviceInfoCollector.class);
    }
    DeviceInfoCollector(final long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        // gather scanconfig information if appinfo hasn't already been intialized
    	if (request.getStorage() != null && this.appInfo == null) {
            // Because appInfo is set here, later calls skip this whole block, so the pids stay
            // those read on the first call with storage.
            this.appInfo = DeviceInfo.getAppInfo(request.getStorage());
            Logger.NoOpLogger.debug(agentLogTag, appLogPrefix.intern() + this.appInfo);
            
            // obtain pids
            this.processId = android.os.Process.myPid();
            // Os.getppid exists only from API level 21, hence the gate. The same gate in putResult
            // decides whether the parent pid key is written.
            if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue >= SettingsProbe.BuildInfo.VersionCodes.lollipop) {
                this.parentProcessId = Os.getppid();
            }
        }
    }
    
    @Override
    void putResult(Map<String, String> rawKVPPairs) {
        // A null map is ignored and nothing is written.
        if(rawKVPPairs != null) {
            rawKVPPairs.put(ParamKey.AGENT_OS_VERSION.value(), EncodingUtils.encode(SettingsProbe.BuildInfo.VersionProbe.release));
            if (SettingsProbe.BuildInfo.VersionProbe.securityPatchLevel != null) {
                rawKVPPairs.put(ParamKey.AGENT_SECURITY_PATCH_LEVEL.value(), EncodingUtils.encode(SettingsProbe.BuildInfo.VersionProbe.securityPatchLevel));
            }
            rawKVPPairs.put(ParamKey.AGENT_LANGUAGE.value(), EncodingUtils.encode(NetRequestHelper.language));
            // Joins OEM name, brandPrefix and manufacturer, so OEM A and manufacturer B give A +
            // brandPrefix + B, and encodes the whole string.
            rawKVPPairs.put(ParamKey.AGENT_BRAND.value(), EncodingUtils.encode(SettingsProbe.BuildInfo.oemName + brandPrefix.intern() + SettingsProbe.BuildInfo.osManufacturer));
            rawKVPPairs.put(ParamKey.AGENT_DEVICE.value(), EncodingUtils.encode(SettingsProbe.BuildInfo.deviceName));
            rawKVPPairs.put(ParamKey.AGENT_MODEL.value(), EncodingUtils.encode(SettingsProbe.BuildInfo.buildModel));
            rawKVPPairs.put(ParamKey.AGENT_OS.value(), EncodingUtils.encode(DeviceInfo.getOsName()));
            // The configured OS name, agent type and agent version are stored without
            // EncodingUtils.encode, unlike most values here.
            rawKVPPairs.put(ParamKey.AGENT_CONF_OS.value(), DeviceInfo.getConfOs());
            rawKVPPairs.put(ParamKey.AGENT_TYPE.value(), DeviceInfoCollector.agentType.intern());
            rawKVPPairs.put(ParamKey.AGENT_VERSION.value(), DeviceInfoCollector.agentVersion.intern());
            // Null if collect never ran with storage.
            rawKVPPairs.put(ParamKey.AGENT_APP_INFO.value(), this.appInfo);
            // Stored unencoded as prefix, release, a space, then OEM name and device name with
            // nothing between them; release 14, OEM X and device Y give prefix + "14 XY".
            rawKVPPairs.put(ParamKey.DEVICE_VERSION_BRAND.value(), deviceVersionPrefix.intern() + SettingsProbe.BuildInfo.VersionProbe.release + " " + SettingsProbe.BuildInfo.oemName + "" + SettingsProbe.BuildInfo.deviceName);
            // Written as 0 if collect has not yet recorded a pid.
            rawKVPPairs.put(ParamKey.AGENT_PROCESS_ID.value(), Integer.toString(this.processId));
            if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue >= SettingsProbe.BuildInfo.VersionCodes.lollipop) {
                rawKVPPairs.put(ParamKey.AGENT_PARENT_PID.value(), Integer.toString(parentProcessId));
            }            
        }
    }
    
    // decodes the obfuscated strings; the state loops are not entered with the initial state values
	static void initStrings(boolean override) {
        // Each string comes from a PktVZm method given an empty string and one 16-bit half of a
        // ConstantTable value XORed with a literal; here the upper half of constantHotel is used.
        brandPrefix = PktVZm.PTaTDm("", ConstantTable.constantHotel >>> 16 & 0xffff ^ 0x1693);
        int versionKey = ConstantTable.constantKilo;
        // Skipped with the starting controlState, since 6999 ^ 0x1b57 is zero.
        if ((DeviceInfoCollector.controlState ^ 0x1b57) != 0) {
            while (true) {
                int state = DeviceInfoCollector.controlState;
                int branch = state + 13;
                if (branch != 11) {
                    if (branch != 130) {
                        if (branch != 249) {
                            continue;
                        }
                    } else {
                        DeviceInfoCollector.controlState = (state ^ 0x12b4) * 56 + state;
                    }
                    DeviceInfoCollector.controlState *= 9800;
                    break;
                }
                while (true) {
                    DeviceInfoCollector.controlState = (DeviceInfoCollector.controlState ^ 0x969) * 116;
                }
            }
        }
        // Upper half of constantKilo; deviceVersionPrefix below uses the lower half of the same
        // constant.
        agentVersion = PktVZm.PrezZG("", versionKey >>> 16 & 0xffff ^ 0x170f);
        int agentTypeKey = ConstantTable.constantVictor;
        // 6999 is not at most 6998, so this block is skipped as well and controlState keeps its
        // starting value.
        if (DeviceInfoCollector.controlState <= 6998) {
            int state;
            while (true) {
                state = DeviceInfoCollector.controlState;
                int branch = state + 26;
                if (branch != 67) {
                    if (branch == 76) {
                        while (true) {
                            DeviceInfoCollector.controlState ^= 0x8c2;
                        }
                    }
                    if (branch != 92) {
                        if (branch != 155) {
                            continue;
                        }
                        break;
                    }
                } else {
                    DeviceInfoCollector.controlState = (state >> 45) + state + state;
                }
                DeviceInfoCollector.controlState = DeviceInfoCollector.controlState + state + state;
                break;
            }
            while (true) {
                DeviceInfoCollector.controlState = DeviceInfoCollector.controlState * 94 + state;
            }
        }
        agentType = PktVZm.AUnmdQ("", agentTypeKey & 0xffff ^ 0x8ba2);
        deviceVersionPrefix = PktVZm.ZUFfjx("", ConstantTable.constantKilo & 0xffff ^ 0xf2f0);
        appLogPrefix = PktVZm.PTaTDm("", ConstantTable.constantJuliet >>> 16 & 0xffff ^ 0x2ee9);
    }

}
