package app.collector;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Platform facts, settings switches and small platform lookups used by the collectors.
 */
class SettingsProbe {

    private SettingsProbe() {
    }

    /**
     * Values of {@link Build}; the ints in BuildStrings and VersionCodes are the SDK levels at which
     * the platform call they guard appeared.
     */
    static final class BuildInfo {
        static final String buildModel = Build.MODEL;
        static final String buildId = Build.ID;
        static final String oemName = Build.BRAND;
        static final String osManufacturer = Build.MANUFACTURER;
        static final String deviceName = Build.DEVICE;
        static final String buildCpuAbi = Build.CPU_ABI;
        static final String buildCpuAbi2 = Build.CPU_ABI2;
        static final String[] supportedAbis = Build.SUPPORTED_ABIS;

        static final class VersionProbe {
            static final int sdkIntValue = Build.VERSION.SDK_INT;
            static final String release = Build.VERSION.RELEASE;
            static final String securityPatchLevel = Build.VERSION.SECURITY_PATCH;
        }

        static final class VersionCodes {
            // ConnectivityManager type numbers checked for VPN
            static final int VERSION_M = Build.VERSION_CODES.M;
            // Os.getppid()
            static final int lollipop = Build.VERSION_CODES.LOLLIPOP;
        }

        static final class BuildStrings {
            // SDK levels 1 to 25, keys of the device info tags
            static final int LEVEL_ONE = 1, LEVEL_TWO = 2, LEVEL_THREE = 3, LEVEL_FOUR = 4, LEVEL_FIVE = 5,
                    LEVEL_SIX = 6, LEVEL_SEVEN = 7, LEVEL_EIGHT = 8, LEVEL_NINE = 9, LEVEL_TEN = 10,
                    LEVEL_ELEVEN = 11, LEVEL_TWELVE = 12, LEVEL_THIRTEEN = 13, LEVEL_FOURTEEN = 14,
                    LEVEL_FIFTEEN = 15, LEVEL_SIXTEEN = 16, LEVEL_SEVENTEEN = 17, LEVEL_EIGHTEEN = 18,
                    LEVEL_NINETEEN = 19, LEVEL_TWENTY = 20, LEVEL_TWENTY_ONE = 21, LEVEL_TWENTY_TWO = 22,
                    LEVEL_TWENTY_THREE = 23, LEVEL_TWENTY_FOUR = 24, LEVEL_TWENTY_FIVE = 25;
            // From Android 10 apps can no longer read /proc/net, which the native network calls read
            static final int versionCode = Build.VERSION_CODES.Q;
            // From this level keys are generated with KeyGenParameterSpec instead of KeyPairGeneratorSpec
            static final int versionThreshold = Build.VERSION_CODES.M;
            // Build.SUPPORTED_ABIS
            static final int supportedAbisSdk = Build.VERSION_CODES.LOLLIPOP;
            // CameraManager, CameraCharacteristics
            static final int cameraApiLevel = Build.VERSION_CODES.LOLLIPOP;
            // CameraCharacteristics.getPhysicalCameraIds(), logical multi-camera capability
            static final int physicalCameraApiLevel = Build.VERSION_CODES.P;
            // ConnectivityManager.getActiveNetwork() (VpnCollector) until the default network callback
            static final int vpnCollectorMin = Build.VERSION_CODES.M;
            static final int vpnCollectorMax = Build.VERSION_CODES.M;
            // ConnectivityManager.getAllNetworks() (VpnInfoCollector)
            static final int vpnInfoCollectorVersion = Build.VERSION_CODES.LOLLIPOP;
            // ConnectivityManager.registerDefaultNetworkCallback() (VpnDetector)
            static final int vpnDetectorMin = Build.VERSION_CODES.N;
            // PowerManager.isInteractive()
            static final int screenInteractive = Build.VERSION_CODES.KITKAT_WATCH;
        }
    }

    /**
     * Settings switches for the wifi lookups; the core may clear them, all lookups run by default.
     */
    static final class ConfigStrings {
        static volatile boolean scanStartAllowed = true;
        static volatile boolean scanResultsAllowed = true;
        static volatile boolean connectionInfoAllowed = true;
        static volatile boolean wifiBroadcastAllowed = true;
        static volatile boolean networkBroadcastAllowed = true;

        // WifiManager.startScan()
        static boolean isScanStartAllowed() {
            return scanStartAllowed;
        }

        // WifiManager.getScanResults()
        static boolean isScanResultsAllowed() {
            return scanResultsAllowed;
        }

        // WifiManager.getConnectionInfo()
        static boolean isConnectionInfoAllowed() {
            return connectionInfoAllowed;
        }

        // sticky wifi state broadcast
        static boolean isWifiBroadcastAllowed() {
            return wifiBroadcastAllowed;
        }

        // sticky network state broadcast
        static boolean isNetworkBroadcastAllowed() {
            return networkBroadcastAllowed;
        }
    }

    /**
     * Key store capabilities of this SDK level, and the switch of the key store signing feature.
     */
    static final class ConfigState {
        // The core may clear it; signing with the key store is on by default.
        static volatile boolean ready = true;

        // KeyGenParameterSpec, used through HardwareKeyInspector
        static boolean isHardwareBacked() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.M;
        }

        // KeyPairGeneratorSpec, KeyChain.isBoundKeyAlgorithm()
        static boolean isKeyPairGeneratorSpecSupported() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }

        // signing with a key of the AndroidKeyStore provider
        static boolean isKeyStoreSigningSupported() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }

        static boolean isReady() {
            return ready;
        }

        // AndroidKeyStore provider
        static boolean isKeyStoreSupported() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }
    }

    /**
     * Whether the telephony classes read by the collectors exist at this SDK level.
     */
    static final class ClassProbe {
        // TelephonyManager.getDataState() and its DATA_* states exist from API 1.
        static boolean probeTelephonyFields() {
            return true;
        }

        // TelephonyManager.getAllCellInfo()
        static boolean getAllCellInfoSupported() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        }

        // CellInfoWcdma
        static boolean getWcdmaCellInfoSupported() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }

        // CellInfoGsm
        static boolean getGsmCellInfoSupported() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        }

        // CellInfoLte
        static boolean getLteCellInfoSupported() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        }

        // CellInfoCdma
        static boolean getCdmaCellInfoSupported() {
            return BuildInfo.VersionProbe.sdkIntValue >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        }
    }

    static final class ConfigTexts {
        @Nullable
        static String readSecureSetting(@Nonnull ContentResolver resolver, String name) {
            return Settings.Secure.getString(resolver, name);
        }
    }

    static final class ClockSource {
        static long getElapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    }

    static final class PowerHooks {
        // The core may clear it; the screen state is read by default.
        static volatile boolean screenStateReadAllowed = true;

        static boolean isScreenStateReadAllowed() {
            return screenStateReadAllowed;
        }
    }

    static final class PermissionChecker {
        @Nonnull
        private final Context context;

        PermissionChecker(@Nonnull Context context) {
            this.context = context;
        }

        boolean hasPermission(String permission, String packageName) {
            return context.getPackageManager().checkPermission(permission, packageName)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    static final class ApplicationInfoHolder {
        @Nonnull
        private final ApplicationInfo info;

        ApplicationInfoHolder(@Nonnull AppStorage storage) {
            this.info = storage.context.getApplicationInfo();
        }

        String getNativeLibraryDir() {
            return info.nativeLibraryDir;
        }
    }

    static final class PackageInfoHolder {
        @Nullable
        private final PackageInfo info;

        /**
         * Looks up the installed package; info stays null if it is not installed.
         */
        PackageInfoHolder(@Nonnull Context context, String packageName, int flags) {
            PackageInfo found;
            try {
                found = context.getPackageManager().getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                found = null;
            }
            this.info = found;
        }

        @Nullable
        String getVersionName() {
            return info == null ? null : info.versionName;
        }
    }
}
