/*
 * Gathers emulator indicators into one path list: a build CPU ABI matching one of four fixed
 * values, a native binary architecture matching those values, and whatever DeviceInfo.checkUrls
 * returns for the server config's emulator paths. collect fills pathCount and pathValue, and
 * putResult copies them into the map, so putResult must run after collect. The static initializer
 * sets the prefixes and comparison values once, when the class loads.
 */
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
    static String knownAbi1;
    static String knownAbi2;
    static String knownAbi3;
    static String knownAbi4;


    /**
     * Joined list of hits, or empty when nothing matched.
     */
    String pathValue;
    /**
     * Hit count as a decimal string, or empty (not "0") when the list is empty.
     */
    String pathCount;


    EmulatorCollector(long bit, boolean flag) {
        super(bit, flag);
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_EMULATOR;
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {

        // Capacity 2 fits the two local checks, and the server paths can grow the list.
        List<String> paths = new ArrayList<>(2);
        String knownAbi = findKnownAbi();
        if (knownAbi != null) {
            // The prefix tells an ABI hit apart from an architecture hit in the joined string.
            paths.add(abiPrefix.intern() + knownAbi);
        }
        String binaryArch = NativeGathererBridge.getInstance().getBinaryArch();
        if (binaryArch != null && isKnown(binaryArch)) {
            paths.add(binaryArchPrefix.intern() + binaryArch);
        }

        // Server paths are checked only when storage, config and a non-empty path list all exist.
        if (request.getStorage() != null) {
            if (request.getServerConfig() != null) {
                if (!request.getServerConfig().emulatorPaths.isEmpty()) {
                    paths.addAll(DeviceInfo.checkUrls(request.getStorage(), request.getServerConfig().emulatorPaths));
                }
            }
        }
        if (paths.isEmpty()) {
            pathCount = "".intern();
            pathValue = "".intern();
        } else {
            // For example, one ABI hit plus two server paths gives "3".
            pathCount = String.valueOf(paths.size());
            String separator = "".intern();
            pathValue = EncodingUtils.joinNonEmpty(paths,

                    separator, true);
        }
    }

    @Override
    void putResult(Map<String, String> data) {
        if (data == null) return;
        data.put(ParamKey.EM_PATH_COUNT.value(), pathCount);
        // The string is cut to 1024 characters, but the count still reflects every entry.
        data.put(ParamKey.EM_PATH_STR.value(),

                EncodingUtils.truncate(pathValue, 1024));
    }


    /** 判断一个 ABI 是否“已知模拟器特征”。 */
    boolean isKnown(String abiStr) {
        // Each comparison value is the receiver, so a null abiStr simply gives false.
        return knownAbi1.intern().equals(abiStr) || knownAbi2.intern().equals(abiStr) || (knownAbi3.intern().equals(abiStr) || knownAbi4.intern().equals(abiStr));
    }

    /** 返回第一个命中特征值的 ABI；SDK 版本低于门限时不查 ABI 列表。 */
    String findKnownAbi() {
        String abi1 = BuildInfo.buildCpuAbi;
        if (isKnown(abi1)) return abi1;
        String abi2 = BuildInfo.buildCpuAbi2;
        if (isKnown(abi2)) return abi2;

        // The supportedAbis list is consulted only at or above this SDK threshold; below it, only
        // the two single ABI fields count.
        if (BuildInfo.VersionProbe.sdkIntValue < BuildInfo.BuildStrings.supportedAbisSdk) {
            return null;
        }
        String[] pkgAbis = BuildInfo.supportedAbis;
        if (pkgAbis == null || pkgAbis.length == 0) return null;
        for (String s : pkgAbis) {
            if (isKnown(s)) {
                return s;
            }
        }
        return null;
    }

    static String binaryArchPrefix;
    static String abiPrefix;

    public static int seedA = 4085;

    public static int seedB = 4746;

    static {
        initStrings(false);
    }

    static void initStrings(boolean flag) {
        // Each string is built from a key masked to 16 bits and XORed with a fixed constant.
        binaryArchPrefix = PktVZm.ZUFfjx("", ConstantTable.binaryArchPrefixKey & 0xffff ^ 0xcd89);
        knownAbi4 = PktVZm.PTaTDm("", 270);
        abiPrefix = PktVZm.PrezZG("", ConstantTable.abiPrefixKey & 0xffff ^ 0x607e);
        int knownAbi3Key = ConstantTable.constantAlpha;
        knownAbi3 = PktVZm.AUnmdQ("", knownAbi3Key & 0xffff ^ 0x9917);
        knownAbi2 = PktVZm.ZUFfjx("", ConstantTable.knownAbi2Key & 0xffff ^ 0x280d);
        knownAbi1 = PktVZm.PTaTDm("", ConstantTable.knownAbi1Key >>> 16 & 0xffff ^ 0xa7e0);
    }
}
