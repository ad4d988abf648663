package app.collector;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaDrm;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Device and radio lookups used by the collectors: cells, proxy, DRM, encryption, battery, storage.
 */
final class RadioTypes {

    // Widevine DRM scheme
    private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    private RadioTypes() {
    }

    @Nullable
    static String getCellInfo(@Nonnull AppStorage storage) {
        return CellInfoReader.describeCells(storage.context);
    }

    // The identity of the registered cell, as reported with its signal metrics.
    @Nullable
    static String getCellId(@Nonnull AppStorage storage) {
        Map<String, String> metrics = CellInfoReader.collectSignalMetrics(storage.context);
        return metrics == null ? null : metrics.get(CellInfoReader.cellIdKey);
    }

    @Nullable
    static String getSystemProxy(@Nonnull AppStorage storage) {
        return SystemProxyResolver.getProxyUrl(storage);
    }

    // The data directory the app runs in; a host that loads the app as a plugin shows its own here.
    @Nullable
    static String resolvePluginPath(@Nonnull AppStorage storage) {
        return storage.context.getFilesDir().getParent();
    }

    // The app's own package file.
    @Nullable
    static String resolveFilePath(@Nonnull AppStorage storage) {
        return storage.context.getPackageCodePath();
    }

    // Hex of the Widevine device unique id, or null if there is none.
    @Nullable
    static String getDrmId() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            return EncodingUtils.toHex(drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
        } catch (Exception e) {
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        } finally {
            if (drm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    drm.close();
                } else {
                    drm.release();
                }
            }
        }
    }

    // The errors recorded by ErrorLog, or null if none was recorded.
    @Nullable
    static String getErrorMessage() {
        String messages = ErrorLog.dumpMessages();
        return messages.isEmpty() ? null : messages;
    }

    // DevicePolicyManager.ENCRYPTION_STATUS_*; 0 (unsupported) if the policy manager is not there.
    static int getEncryptionStatus(@Nonnull AppStorage storage) {
        Object service = storage.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return service instanceof DevicePolicyManager
                ? ((DevicePolicyManager) service).getStorageEncryptionStatus()
                : DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
    }

    // Level, scale, status and plug state from the sticky battery broadcast; empty if there is none.
    @Nonnull
    static Map<String, String> getBatteryStatus(@Nonnull AppStorage storage) {
        Map<String, String> status = new LinkedHashMap<>();
        Intent battery = storage.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            status.put(BatteryManager.EXTRA_LEVEL, String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)));
            status.put(BatteryManager.EXTRA_SCALE, String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)));
            status.put(BatteryManager.EXTRA_STATUS, String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)));
            status.put(BatteryManager.EXTRA_PLUGGED, String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)));
        }
        return status;
    }

    // Boot time in seconds since the epoch.
    static long getBootTime() {
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000;
    }

    // Free bytes of the data partition; 0 if unknown.
    static long getFreeSpace() {
        StatFsProbe probe = new StatFsProbe(Environment.getDataDirectory().getPath());
        return probe.readFreeBlocks() * probe.readBlockSize();
    }

    // Size of the data partition in bytes; 0 if unknown.
    static long getTotalSpace() {
        StatFsProbe probe = new StatFsProbe(Environment.getDataDirectory().getPath());
        return probe.readBlockCount() * probe.readBlockSize();
    }

    // MD5 of free space and boot time: changes with every reboot and every change of the stored data.
    @Nullable
    static String getDeviceState(long freeSpace, long bootTime) {
        if (freeSpace == 0 && bootTime == 0) {
            return null;
        }
        return EncodingUtils.digestToHex(freeSpace + ":" + bootTime);
    }

    // Proxy hosts that only stand for a PAC file (Android reports those as a local host).
    static boolean isIgnoredHost(@Nonnull String host) {
        String lower = host.toLowerCase(Locale.US);
        return lower.equals("localhost") || lower.startsWith("127.") || lower.equals("::1");
    }
}
