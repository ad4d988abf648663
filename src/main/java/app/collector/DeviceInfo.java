package app.collector;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Device, app and platform lookups used by the collectors. Native lookups are tried first where the
 * native bridge has them; while it is not ready the Java lookups do the work.
 */
final class DeviceInfo {

    private static final String cpuInfoPath = "/proc/cpuinfo";
    private static final String memInfoPath = "/proc/meminfo";
    private static final String cpuMaxFreqPath = "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq";
    private static final String fontDirPath = "/system/fonts";
    // /proc/cpuinfo keys naming the processor, in order of preference
    private static final String[] cpuNameKeys = {"Hardware", "model name", "Processor"};

    private DeviceInfo() {
    }

    /**
     * Time zone values, in minutes.
     */
    static class Snapshot {
        int dstDiff;
        int gmtOffset;
    }

    /**
     * Cell technologies; when several cells are registered the one of lowest priority is reported.
     */
    enum CellTechnology {
        WCDMA(2),
        GSM(4),
        LTE(1),
        CDMA(3),
        UNKOWN(5);

        private final int priority;

        CellTechnology(int priority) {
            this.priority = priority;
        }

        int getPriority() {
            return priority;
        }
    }

    @Nullable
    static String getAdvertisingId(@Nonnull AppStorage storage) {
        return AdvertisingIdProvider.getAdvertisingId(storage.context);
    }

    // First install time of the app, in seconds; 0 if unknown.
    static long getInstallTime(@Nonnull AppStorage storage) {
        long time = NativeGathererBridge.getInstance().getAppTime(storage.getPackageName(), true);
        if (time != 0) {
            return time;
        }
        try {
            PackageInfo info = storage.context.getPackageManager().getPackageInfo(storage.getPackageName(), 0);
            return info.firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            LogBuffer.getInstance().appendThrowable(e);
            return 0;
        }
    }

    // Last modification time of the app's package file, in seconds; 0 if unknown.
    static long getModificationTime(@Nonnull AppStorage storage) {
        long time = NativeGathererBridge.getInstance().getAppTime(storage.getPackageName(), false);
        if (time != 0) {
            return time;
        }
        return readTimestamp(storage.context.getPackageCodePath());
    }

    @Nonnull
    static String getAppInfo(@Nonnull AppStorage storage) {
        return DeviceInfoBuilder.buildDescriptor(storage);
    }

    @Nonnull
    static String getOsName() {
        return "Android";
    }

    // The operating system the runtime is configured for (the kernel's).
    @Nullable
    static String getConfOs() {
        return System.getProperty("os.name");
    }

    static int getCpuCores() {
        int cores = NativeGathererBridge.getInstance().getCpuCores();
        return cores > 0 ? cores : Runtime.getRuntime().availableProcessors();
    }

    // The highest maximum frequency of the first cores, in kHz; null if none could be read.
    @Nullable
    static String getMaxCpuSpeed(int cores) {
        long max = -1;
        for (int i = 0; i < cores; i++) {
            String value = readFirstLine(String.format(Locale.US, cpuMaxFreqPath, i));
            if (value == null) {
                continue;
            }
            try {
                max = Math.max(max, Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                LogBuffer.getInstance().appendThrowable(e);
            }
        }
        return max < 0 ? null : Long.toString(max);
    }

    // The entries of /proc/cpuinfo (the first of each name).
    @Nonnull
    static Map<String, String> loadCpuProperties() {
        return readKeyValues(cpuInfoPath);
    }

    // The entries of /proc/meminfo.
    @Nonnull
    static Map<String, String> readMemInfo() {
        return readKeyValues(memInfoPath);
    }

    // MD5 of the build fingerprint, the secure Android id, the CPU entries and the total memory.
    @Nullable
    static String computeFingerprint(@Nonnull AppStorage storage, @Nullable Map<String, String> cpuProperties,
                                     @Nonnull Map<String, String> memInfo) {
        StringBuilder source = new StringBuilder(Build.FINGERPRINT);
        source.append('\n').append(SettingsProbe.ConfigTexts.readSecureSetting(
                storage.context.getContentResolver(), Settings.Secure.ANDROID_ID));
        if (cpuProperties != null) {
            source.append('\n').append(new TreeMap<>(cpuProperties));
        }
        source.append('\n').append(memInfo.get(HardwareInfoCollector.memTotalKey.intern()));
        return EncodingUtils.digestToHex(source.toString());
    }

    @Nullable
    static String resolveCpuName(@Nullable Map<String, String> cpuProperties) {
        if (cpuProperties == null) {
            return null;
        }
        for (String key : cpuNameKeys) {
            String name = cpuProperties.get(key);
            if (EncodingUtils.isNonBlank(name)) {
                return name;
            }
        }
        return null;
    }

    // The name the user gave the device; the model if there is none.
    @Nonnull
    static String getDeviceName(@Nonnull AppStorage storage) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            name = SettingsReader.Default.getString(storage.context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        return EncodingUtils.isNonBlank(name) ? name : SettingsProbe.BuildInfo.buildModel;
    }

    // The given paths that exist, checked by the native library or else in Java.
    @Nonnull
    static List<String> checkUrls(@Nonnull AppStorage storage, @Nonnull List<String> urls) throws InterruptedException {
        String[] found = NativeGathererBridge.getInstance().checkUrls(urls.toArray(new String[0]));
        return found != null ? Arrays.asList(found) : findExistingPaths(storage, urls);
    }

    /**
     * Hashes the names of the installed fonts.
     *
     * @param out receives the number of fonts
     * @return MD5 of the sorted font names, or null if the fonts could not be listed
     */
    @Nullable
    static String getFontHash(@Nonnull StringBuilder out) throws InterruptedException {
        List<String> fonts = NativeGathererBridge.getInstance().getFontList(fontDirPath);
        if (fonts == null) {
            String[] names = new File(fontDirPath).list();
            if (names == null) {
                return null;
            }
            fonts = Arrays.asList(names);
        }
        List<String> sorted = new ArrayList<>(fonts);
        Collections.sort(sorted);
        out.append(sorted.size());
        return EncodingUtils.digestToHex(EncodingUtils.joinNonEmpty(sorted, ",", false));
    }

    @Nonnull
    static String getLocale() {
        return Locale.getDefault().toString();
    }

    // Whether the app may read the location.
    static boolean hasLocationPermission(@Nonnull AppStorage storage) {
        SettingsProbe.PermissionChecker checker = new SettingsProbe.PermissionChecker(storage.context);
        return checker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, storage.getPackageName())
                || checker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, storage.getPackageName());
    }

    // The browser-style description of the device, without the app's context.
    @Nonnull
    static String getDeviceInfo() {
        return DeviceInfoBuilder.buildDescriptor(null);
    }

    @Nonnull
    static String getDeviceId() {
        return SettingsProbe.BuildInfo.buildModel;
    }

    @Nonnull
    static List<String> findExistingPaths(@Nonnull AppStorage storage, @Nonnull List<String> paths) {
        List<String> existing = new ArrayList<>();
        for (String path : paths) {
            if (EncodingUtils.hasText(path) && new File(path).exists()) {
                existing.add(path);
            }
        }
        return existing;
    }

    @Nullable
    static SelinuxMode getSelinuxMode() throws InterruptedException {
        SelinuxMode mode = NativeGathererBridge.getInstance().readSelinuxMode();
        return mode != null ? mode : SelinuxChecker.detectSelinuxMode();
    }

    // Density (dpi), size (pixels) and orientation of the display; the color depth is not readable here.
    @Nonnull
    static SessionRequest.SharedLibInfo getSharedLibInfo() {
        SessionRequest.SharedLibInfo info = new SessionRequest.SharedLibInfo();
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        info.density = metrics.densityDpi;
        info.width = metrics.widthPixels;
        info.height = metrics.heightPixels;
        info.landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return info;
    }

    static boolean readInfo(@Nonnull Snapshot snapshot) {
        TimeZone timeZone = TimeZone.getDefault();
        snapshot.gmtOffset = timeZone.getRawOffset() / 60000;
        snapshot.dstDiff = timeZone.getDSTSavings() / 60000;
        return true;
    }

    // Last modification time of the file, in seconds; 0 if it does not exist.
    static long readTimestamp(@Nonnull String path) {
        return new File(path).lastModified() / 1000;
    }

    // The names of the given permissions that the app holds, comma-separated.
    @Nonnull
    static String grantedPermissions(@Nonnull Context context, @Nonnull List<String> permissions) {
        SettingsProbe.PermissionChecker checker = new SettingsProbe.PermissionChecker(context);
        List<String> granted = new ArrayList<>();
        for (String permission : permissions) {
            if (checker.hasPermission(permission, context.getPackageName())) {
                granted.add(permission);
            }
        }
        return EncodingUtils.joinNonEmpty(granted, ",", true);
    }

    @Nullable
    private static String readFirstLine(@Nonnull String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    // "name : value" lines of a /proc file; the first value of each name is kept.
    @Nonnull
    private static Map<String, String> readKeyValues(@Nonnull String path) {
        Map<String, String> values = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String key = line.substring(0, colon).trim();
                    if (!values.containsKey(key)) {
                        values.put(key, line.substring(colon + 1).trim());
                    }
                }
            }
        } catch (IOException | SecurityException e) {
            LogBuffer.getInstance().appendThrowable(e);
        }
        return values;
    }
}
