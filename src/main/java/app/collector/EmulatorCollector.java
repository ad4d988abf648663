package app.collector;

import app.collector.SettingsProbe.BuildInfo;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 模拟器检测采集器：命中特征值的 ABI / 架构 + 路径列表。
 * 上报到 {@link ParamKey#EM_PATH_STR} / {@link ParamKey#EM_PATH_COUNT}。
 */
class EmulatorCollector extends Collector {

    /** 与 ABI / 架构比对的特征值（解密串），命中即记入路径列表。 */
    static String firstSafeValue;
    static String secondSafeValue;
    static String firstSkipValue;
    static String secondSkipValue;


    String pathValue;
    String pathCount;


    EmulatorCollector(long timeoutSecs, boolean enabled) {
        super(timeoutSecs, enabled);
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_EMULATOR;
    }

    @Override
    void collect(ProbeRequest config, Map<String, String> arrangedData) throws InterruptedException {

        List<String> paths = new ArrayList<>(2);
        String piked = getPickedValue();
        if (piked != null) {
            paths.add(firstPrefix.intern() + piked);
        }
        String artObj = NativeGathererBridge.getInstance().getBinaryArch();
        if (artObj != null && isKnown(artObj)) {
            paths.add(secondaryPrefix.intern() + artObj);
        }

        if (config.getScanConfig() != null) {
            if (config.getReporter() != null) {
                if (!config.getReporter().urls.isEmpty()) {
                    paths.addAll(DeviceInfo.checkUrls(config.getScanConfig(), config.getReporter().urls));
                }
            }
        }
        if (paths.isEmpty()) {
            pathCount = "".intern();
            pathValue = "".intern();
        } else {
            pathCount = String.valueOf(paths.size());
            String separator = "".intern();
            pathValue = EncodingUtils.joinNonEmpty(paths,

                    separator, true);
        }
    }

    @Override
    void putResult(Map<String, String> arrangedData) {
        if (arrangedData == null) return;
        arrangedData.put(ParamKey.EM_PATH_COUNT.value(), pathCount);
        arrangedData.put(ParamKey.EM_PATH_STR.value(),

                EncodingUtils.truncate(pathValue, 1024));
    }


    /** 判断一个 ABI 是否“已知模拟器特征”。 */
    boolean isKnown(String abiStr) {
        return firstSafeValue.intern().equals(abiStr) || secondSafeValue.intern().equals(abiStr) || (firstSkipValue.intern().equals(abiStr) || secondSkipValue.intern().equals(abiStr));
    }

    /** 返回第一个命中特征值的 ABI；SDK 版本低于门限时不查 ABI 列表。 */
    String getPickedValue() {
        String abi1 = BuildInfo.buildCpuAbi;
        if (isKnown(abi1)) return abi1;
        String abi2 = BuildInfo.buildCpuAbi2;
        if (isKnown(abi2)) return abi2;

        if (BuildInfo.VersionProbe.sdkIntValue < BuildInfo.BuildStrings.supportedAbisSdk) {
            return null;
        }
        String[] pkgAbis = BuildInfo.keyTable;
        if (pkgAbis == null || pkgAbis.length == 0) return null;
        for (String s : pkgAbis) {
            if (isKnown(s)) {
                return s;
            }
        }
        return null;
    }

    static String secondaryPrefix;
    static String firstPrefix;

    public static int seedA = 4085;

    public static int seedB = 4746;

    static {
        initStrings(false);
    }

    static void initStrings(boolean flag) {
        secondaryPrefix = PktVZm.ZUFfjx("", ConstantTable.secondaryPrefixKey & 0xffff ^ 0xcd89);
        secondSkipValue = PktVZm.PTaTDm("", 270);
        firstPrefix = PktVZm.PrezZG("", ConstantTable.firstPrefixKey & 0xffff ^ 0x607e);
        int firstSkipKey = ConstantTable.constantAlpha;
        firstSkipValue = PktVZm.AUnmdQ("", firstSkipKey & 0xffff ^ 0x9917);
        String str64 = PktVZm.ZUFfjx("", ConstantTable.secondSafeKey & 0xffff ^ 0x280d);
        secondSafeValue = str64;
        firstSafeValue = PktVZm.PTaTDm("", ConstantTable.firstSafeKey >>> 16 & 0xffff ^ 0xa7e0);
    }
}
