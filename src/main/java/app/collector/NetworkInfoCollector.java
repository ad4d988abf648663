/*
 * Gathers the device's current network connection (BSSID, SSID, signal level, connection type, VPN
 * name), the security of the connected access point and a list of other visible access points, all
 * stored in a NetworkTypes result. collectNetworkInfo drives the work: it tries native info first,
 * then falls back in turn to WifiManager connection info, the sticky wifi-state broadcast, the
 * sticky network-state broadcast and finally the TelephonyManager data state. Each source returns
 * a five-slot array (bssid, ssid, rssi, type, vpn name) that NetworkTypes.applyInfo consumes. All
 * action names, extra keys and permission names are static fields filled once by initConstants
 * from the static initializer. Each probe is gated by a SettingsProbe configuration flag, and the
 * wifi reads also need a runtime permission; most probes catch exceptions, log them to LogBuffer
 * and return null.
 */
package app.collector;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Network info collector
 * <p>
 * Collects network information using multiple approaches:
 * native network info, wifi info, telephony manager, connectivity manager
 * </p>
 */
class NetworkInfoCollector {

    public static int loopPhase = 1101;

    public static int scanPhase = 5455;

    private static String logTag;

    static {
        // initConstants must run before logTag and before any method, because every probe reads
        // the string fields it assigns; a static initializer guarantees this on first use of the
        // class.
        initConstants(false);
        logTag = Logger.tagFor(NetworkInfoCollector.class);
    }

    /* decoded string constants */
    static String ssidLabel;
    static String stateLabel;
    static String typeLabel;
    static String bssidLabel;
    static String openSecurity;
    static String securityKey;
    static String connectivityPrefix;
    static String wepSecurity;
    static String wpaMarker;
    static String wpaSecurity;
    static String scanListKey;
    static String networkStateAction;
    static String wifiStateAction;
    static String wifiStatePermission;
    static String scanPermission;
    static String networkInfoExtra;
    static String bssidExtra;
    static String networkTypeExtra;
    static String telephonyServiceName;
    static String vpnName;
    static String typeNamePrefix;
    static String hiddenSsid;
    static String wifiServiceName;
    static String wifiInfoExtra;

    /**
     * Every member is static, so the class is never instantiated.
     */
    private NetworkInfoCollector() {

    }

    /**
     * Decode the string constants.
     *
     * @param unused not used
     */
    static void initConstants(boolean unused) {
        // Each field gets the result of a PktVZm call with an empty string and an int key, some of
        // which are computed from ConstantTable values. The assignment order does not matter,
        // because no field depends on another.
        ssidLabel = PktVZm.AUnmdQ("", 0x37);
        stateLabel = PktVZm.ZUFfjx("", 0x100);
        typeLabel = PktVZm.PTaTDm("", 0xfc);
        bssidLabel = PktVZm.PrezZG("", 0x9918 ^ (ConstantTable.constantAlpha & 0xffff));
        openSecurity = PktVZm.AUnmdQ("", 0x41);
        securityKey = PktVZm.ZUFfjx("", 0xc2 ^ (0xffff & (ConstantTable.constantYankee >>> 16)));
        connectivityPrefix = PktVZm.PTaTDm("", 0xcc57 ^ (0xffff & ConstantTable.constantQuebec));
        wepSecurity = PktVZm.PrezZG("", 0xc5b2 ^ (0xffff & (ConstantTable.constantAlpha >>> 16)));
        wpaMarker = PktVZm.AUnmdQ("", 0x48);
        wpaSecurity = PktVZm.ZUFfjx("", 0x2b7b ^ (0xffff & ConstantTable.constantGolf));
        scanListKey = PktVZm.PTaTDm("", 0x2b6b ^ (0xffff & ConstantTable.constantGolf));
        networkStateAction = PktVZm.PrezZG("", 0x83d8 ^ (0xffff & ConstantTable.constantJuliet));
        wifiStateAction = PktVZm.AUnmdQ("", 0x4f76 ^ (0xffff & ConstantTable.constantUniform));
        wifiStatePermission = PktVZm.ZUFfjx("", 0xadd ^ (0xffff & ConstantTable.constantZulu));
        scanPermission = PktVZm.PTaTDm("", 0x9f07 ^ (0xffff & ConstantTable.constantHotel));
        bssidExtra = PktVZm.PrezZG("", 0x1bf);
        networkInfoExtra = PktVZm.AUnmdQ("", 0x71);
        networkTypeExtra = PktVZm.ZUFfjx("", 0xf696 ^ (0xffff & ConstantTable.constantRomeo));
        telephonyServiceName = PktVZm.PTaTDm("", 0x140);
        vpnName = PktVZm.PrezZG("", 0xf6b9 ^ (0xffff & ConstantTable.constantEcho));
        typeNamePrefix = PktVZm.AUnmdQ("", 0x7E);
        hiddenSsid = PktVZm.ZUFfjx("", 0x819a ^ (0xffff & (ConstantTable.hiddenSsidKey >>> 16)));
        wifiServiceName = PktVZm.PTaTDm("", 0x2e00 ^ (0xffff & (ConstantTable.constantJuliet >>> 16)));
        wifiInfoExtra = PktVZm.PrezZG("", 0x1d0);
    }

    /**
     * Trigger wifi scan to refresh scan results.
     *
     * @param ctx application context
     */
    static void startWifiScan(@Nonnull Context ctx) {

        // Two gates must both pass before a scan starts: the configuration flag and the scan
        // permission for this package. Failing either one returns quietly without logging.
        SettingsProbe.PermissionChecker permChecker = new SettingsProbe.PermissionChecker(ctx);
        if (!SettingsProbe.ConfigStrings.isScanStartAllowed()) {
            return;
        }

        if (!permChecker.hasPermission(scanPermission, ctx.getPackageName())) {
            return;
        }

        try {
            WifiManager wifiManager = getWifiManager(ctx);
            if (wifiManager != null) {
                // startScan only asks the system to refresh its results. Those results are read
                // later, by scanSecurityByBssid through getScanResults, so the two calls are
                // independent.
                wifiManager.startScan();
            }
        } catch (SecurityException e) {
            // A SecurityException is logged with the permission name as its message, so the log
            // shows which grant was missing; any other exception is logged with its description.
            ErrorLog.logMessageWithTag(scanPermission, logTag);
            LogBuffer.getInstance().appendThrowable(e);
        } catch (Exception e) {
            Logger.info(logTag, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        }

    }

    /**
     * Look up connectivity manager constant by integer value.
     *
     * @param typeNumber type number to look up
     *
     * @return human-readable type name or null
     */
    @Nullable
    private static String connectionTypeName(int typeNumber) {
        // -99 marks an unknown network type
        if (typeNumber == -99) {
            // Returning null makes getNetworkStateInfo give up on this broadcast entirely.
            return null;
        }

        // mobile dun
        if (typeNumber == ConnectivityManager.TYPE_MOBILE_DUN) {
            // The explicit checks run in a fixed order, and the first match wins. Only values not
            // matched by these constants reach the VPN check and then the reflection search.
            return NetworkTypes.ConnectionType.MOBILE_DUN.getValue();

        // bluetooth
        } else if (typeNumber == ConnectivityManager.TYPE_BLUETOOTH) {
            return NetworkTypes.ConnectionType.BLUETOOTH.getValue();

        // ethernet
        } else if (typeNumber == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkTypes.ConnectionType.ETHERNET.getValue();

        // mobile
        } else if (typeNumber == ConnectivityManager.TYPE_MOBILE) {
            return NetworkTypes.ConnectionType.CELLULAR.getValue();

        // wifi
        } else if (typeNumber == ConnectivityManager.TYPE_WIFI) {
            return NetworkTypes.ConnectionType.WIFI.getValue();

        // vpn
        } else if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue >= SettingsProbe.BuildInfo.VersionCodes.VERSION_M
                && ValueGate.matchesCode(typeNumber)) {
            return NetworkTypes.ConnectionType.VPN.getValue();

        // try to find type via reflection
        } else {
            // Reflection fallback: it scans the fields of the class that ReflectionHelper resolves
            // for CONNECTIVITY_MANAGER. It looks for a static int constant whose value equals
            // typeNumber and whose name starts with connectivityPrefix, and turns that constant's
            // name into the returned label.
            Field[] fields = ReflectionHelper.fieldsOf(
                    ReflectionHelper.findClass(ReflectionHelper.BuildClassName.CONNECTIVITY_MANAGER));

            if (fields != null) {
                for (Field field : fields) {

                    // Instance fields and non-int fields are skipped. This lets getInt(null) below
                    // read a static value without needing an instance.
                    if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }

                    try {
                        // The first field that matches both the value and the prefix wins. A field
                        // with the right value but another prefix is passed over, and the loop
                        // keeps searching.
                        if (field.getInt(null) == typeNumber) {
                            String fieldName = field.getName();

                            if (EncodingUtils.hasText(fieldName) && fieldName.startsWith(connectivityPrefix)) {
                                return formatConnectionName(fieldName);
                            }
                        }
                    } catch (Throwable e) {
                        // A failure on one field is logged and the loop moves on to the next
                        // field. One unreadable constant does not end the search.
                        LogBuffer.getInstance().appendThrowable(e);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get the wifi manager as nullable.
     *
     * @param ctx application context
     *
     * @return wifi manager or null
     */
    @Nullable
    private static WifiManager getWifiManager(@Nonnull Context ctx) {
        // The service is fetched from the application context rather than the caller's context.
        // The instanceof check covers both a null result and an unexpected service type.
        Object wifiService = ctx.getApplicationContext().getSystemService(wifiServiceName);

        if (wifiService instanceof WifiManager) {
            return (WifiManager) wifiService;
        }

        return null;
    }

    /**
     * Format connectivity service type constant name.
     *
     * @param name constant name to format
     *
     * @return formatted name or null
     */
    @Nullable
    static String formatConnectionName(String name) {

        // Null, empty or whitespace-only names all yield null, so callers get either a non-blank
        // label or nothing.
        if (EncodingUtils.isNullOrEmpty(name)) {
            return null;
        }

        String normalized = name.trim();
        if (EncodingUtils.isNullOrEmpty(normalized)) {
            return null;
        }

        // Locale.US keeps the lowercasing independent of the device locale; the Turkish
        // dotted/dotless i, for example, would otherwise alter the names.
        normalized = normalized.toLowerCase(Locale.US);

        // strip common prefix if present
        if (normalized.startsWith(typeNamePrefix)) {
            // Only the first occurrence of the prefix is removed, and only when the name begins
            // with it.
            normalized = normalized.replaceFirst(typeNamePrefix, "");
        }

        normalized = normalized.replace("", " ");

        return normalized.trim();
    }

    /**
     * Scan nearby APs and resolve encryption for matching BSSID.
     *
     * @param ctx   application context
     * @param connectedBssid connected BSSID to scan for
     *
     * @return map with security scan list and resolved encryption, or null
     */
    @Nullable
    private static Map<String, String> scanSecurityByBssid(
            @Nonnull Context ctx, @Nullable String connectedBssid) {

        // Reading scan results needs both the configuration flag and the wifi-state permission.
        // Without either one the method returns null, and collectNetworkInfo then leaves scan list
        // and security unset.
        SettingsProbe.PermissionChecker permChecker = new SettingsProbe.PermissionChecker(ctx);
        if ((!SettingsProbe.ConfigStrings.isScanResultsAllowed()) || (!permChecker.hasPermission(wifiStatePermission, ctx.getPackageName()))) {
            return null;
        }

        WifiManager wifiManager = getWifiManager(ctx);
        if (wifiManager == null) {
            return null;
        }

        try {
            List<ScanResult> scanResults = wifiManager.getScanResults();
            StringBuilder netsList = new StringBuilder(
                    scanResults.size() * (0xfa ^ (0xff & (ConstantTable.scanEntrySizeKey >>> 24))));
            boolean isFirst = true;
            // The map holds at most two entries: the security of the connected access point and
            // the joined list of every other access point.
            Map<String, String> resolvedSecMap = new HashMap<>(2);

            for (ScanResult accessPoint : scanResults) {
                // Results with no BSSID are skipped. The other BSSIDs are uppercased so they can
                // be compared with connectedBssid by exact equality; a connectedBssid in lower
                // case would never match.
                String apBssid = normalizeBssid(accessPoint.BSSID);
                if (apBssid == null) {
                    continue;
                }

                // The connected access point is kept out of the list and only sets the security
                // entry. If several results share the connected BSSID, the last one processed
                // decides the value. If connectedBssid is null, nothing matches and no security
                // entry is added.
                if (apBssid.equals(connectedBssid)) {
                    // Capture security for matched AP
                    String capabilities = accessPoint.capabilities;
                    // The order of the checks sets the priority: wpaMarker is tested before
                    // wepSecurity, so capabilities containing both resolve to wpaSecurity.
                    // Anything matching neither one is reported as openSecurity.
                    if (capabilities.contains(wpaMarker)) {
                        resolvedSecMap.put(securityKey.intern(), wpaSecurity);
                    } else if (capabilities.contains(wepSecurity)) {
                        resolvedSecMap.put(securityKey.intern(), wepSecurity);
                    } else {
                        resolvedSecMap.put(securityKey.intern(), openSecurity);
                    }
                } else {
                    // isFirst stops a separator from being written before the first entry, so
                    // separators appear only between entries.
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        netsList.append("");
                    }

                    String apMacStr = apBssid.replace("", "");
                    netsList.append(apMacStr).append("").append(accessPoint.level);
                }
            }

            // The scan list entry is always added, even when it is empty, so any non-null map
            // returned here holds it.
            resolvedSecMap.put(scanListKey.intern(), netsList.toString());
            return resolvedSecMap;
        } catch (SecurityException e) {
            ErrorLog.logMessageWithTag(wifiStatePermission, logTag);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        } catch (Exception e) {
            Logger.info(logTag, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }

    }

    /**
     * Normalize SSID by removing marker characters.
     *
     * @param ssid raw SSID to normalize
     *
     * @return cleaned SSID or null
     */
    @Nullable
    static String cleanSsid(@Nullable String ssid) {

        // Null input and SSIDs containing the hidden marker both come back as null, which makes
        // the callers treat the SSID as absent.
        if (ssid == null) {
            return null;
        }

        // reject SSIDs containing the hidden marker
        if (ssid.contains(hiddenSsid)) {
            return null;
        }

        // strip leading and trailing marker characters
        if (ssid.length() >= 1) {
            // Both marker characters are computed from ConstantTable values. At most one leading
            // and one trailing marker are removed.
            final char leadMark = (char) (0xd ^ (0xff & (ConstantTable.constantJuliet >>> 24)));
            final char trailMark = (char) (0x1b ^ (0xff & (ConstantTable.ssidTrailKey >>> 8)));

            // beginning of ssid
            if (ssid.charAt(0) == leadMark) {
                ssid = ssid.substring(1);
            }

            // end of ssid
            if (ssid.length() >= 1) {
                if (ssid.charAt(ssid.length() - 1) == trailMark) {
                    ssid = ssid.substring(0, ssid.length() - 1);
                }
            }

            // An SSID that becomes empty after stripping, or that was empty from the start, yields
            // null rather than an empty string.
            if (!ssid.isEmpty()) {
                return ssid;
            }
        }

        return null;
    }

    /**
     * Collect network information.
     *
     * @param ctx application context
     *
     * @return collected network info
     *
     * @throws InterruptedException on interruption
     */
    @Nonnull
    static NetworkTypes collectNetworkInfo(@Nonnull Context ctx) throws InterruptedException {

        // The VPN collector may be null. When it exists, fetchVPNInfo runs first so that
        // isConnected reflects current state when it is checked near the end.
        VpnInfoProvider vpnCollector = CollectorProvider.getInstance().selectCollector();

        if (vpnCollector != null) {
            vpnCollector.fetchVPNInfo(ctx);
        }

        NetworkTypes pendingNetInfo = new NetworkTypes();
        // Native info takes priority. When applyInfo accepts it, the whole wifi/telephony fallback
        // block below is skipped.
        boolean nativeInfoApplied = pendingNetInfo.applyInfo(NativeGathererBridge.getInstance().getNetworkInfo());
        boolean networkStateQueried = false;

        // fallback: wifi connection info
        if (!nativeInfoApplied && !pendingNetInfo.applyInfo(getWifiConnectionInfo(ctx))) {

            // fallback: wifi broadcast info, then network state info
            if (!pendingNetInfo.applyInfo(getWifiBroadcastInfo(ctx))) {
                pendingNetInfo.applyInfo(getNetworkStateInfo(ctx));
                networkStateQueried = true;
            }

            // fallback: telephony
            if (pendingNetInfo.getType() == null && SettingsProbe.ClassProbe.probeTelephonyFields()) {
                try {
                    Object telMgr = ctx.getSystemService(telephonyServiceName.intern());

                    if (telMgr instanceof TelephonyManager) {
                        int dataState = ((TelephonyManager) telMgr).getDataState();

                        // Only the connected, connecting and suspended data states count as
                        // cellular. Disconnected or any other state leaves the type null.
                        if ((dataState == TelephonyManager.DATA_CONNECTED) || (dataState == TelephonyManager.DATA_CONNECTING)
                                || (dataState == TelephonyManager.DATA_SUSPENDED)) {

                            pendingNetInfo.setType(NetworkTypes.ConnectionType.CELLULAR.getValue());
                        }
                    }
                } catch (SecurityException e) {
                    ErrorLog.logMessageWithTag(telephonyServiceName.intern(), logTag);
                    LogBuffer.getInstance().appendThrowable(e);
                } catch (Exception e) {
                    Logger.info(logTag, Logger.describe(e));
                    LogBuffer.getInstance().appendThrowable(e);
                } finally {
                    // finishProbe runs whether the telephony read succeeds, fails or throws.
                    pendingNetInfo.finishProbe();
                }
            }

        }

        // fallback: vpn
        if (pendingNetInfo.getVpnName() == null && vpnCollector != null && vpnCollector.isConnected()) {
            pendingNetInfo.setVpnName(vpnName.intern());
        }

        // fallback: network state
        if (!networkStateQueried && (pendingNetInfo.getVpnName() == null)) {
            pendingNetInfo.applyInfo(getNetworkStateInfo(ctx));
        }

        // resolve wifi security for connected bssid
        Map<String, String> scanResult = scanSecurityByBssid(ctx, pendingNetInfo.getBssid());

        if (scanResult != null && !scanResult.isEmpty()) {
            pendingNetInfo.setScanList(scanResult.get(scanListKey.intern()));
            pendingNetInfo.setSecurity(scanResult.get(securityKey.intern()));
        }

        Logger.NoOpLogger.debug(logTag,
                bssidLabel.intern() + pendingNetInfo.getBssid() +
                        stateLabel.intern() + pendingNetInfo.getSsid() +
                        ssidLabel.intern() + pendingNetInfo.getRssi() +
                        typeLabel.intern() + pendingNetInfo.getType());

        return pendingNetInfo;
    }


    /**
     * Collect connection info from {@link WifiManager#getConnectionInfo()}.
     *
     * @param ctx application context
     *
     * @return array of [bssid, ssid, rssi, type, vpn name], or null
     */
    @Nullable
    static String[] getWifiConnectionInfo(@Nonnull Context ctx) {

        // It fails fast on the configuration flag and then the wifi-state permission, before
        // touching WifiManager.
        if (!SettingsProbe.ConfigStrings.isConnectionInfoAllowed()) {
            return null;
        }

        SettingsProbe.PermissionChecker permChecker = new SettingsProbe.PermissionChecker(ctx);
        if (!permChecker.hasPermission(wifiStatePermission, ctx.getPackageName())) {
            return null;
        }

        try {
            WifiManager wifiManager = getWifiManager(ctx);
            if (wifiManager == null) {
                return null;
            }

            WifiInfo wifiDetails = wifiManager.getConnectionInfo();
            // null bssid
            String networkMac = normalizeBssid(wifiDetails.getBSSID());
            // Unlike the broadcast path, this path is all-or-nothing. A missing BSSID or a
            // rejected SSID discards the whole reading, so applyInfo only sees complete data from
            // here.
            if (networkMac == null) {
                return null;
            }

            // null ssid
            String parsedName = cleanSsid(wifiDetails.getSSID());
            if (parsedName == null) {
                return null;
            }

            int rssi = wifiDetails.getRssi();
            // The RSSI is stored as its decimal string (for example -55 becomes "-55"), the type
            // is always wifi and the VPN slot is null.
            return new String[] { networkMac, parsedName,
                    String.valueOf(rssi), NetworkTypes.ConnectionType.WIFI.getValue(), null };
        } catch (SecurityException e) {
            ErrorLog.logMessageWithTag(wifiStatePermission, logTag);
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        } catch (
                Exception e) {
            Logger.info(logTag, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }

    }

    /**
     * Collect wifi info from the sticky {@link #wifiStateAction} broadcast.
     *
     * @param ctx application context
     *
     * @return array of [bssid, ssid, rssi, type, vpn name], with nulls where missing, or null
     */
    @Nullable
    static String[] getWifiBroadcastInfo(@Nonnull Context ctx) {

        if (!SettingsProbe.ConfigStrings.isWifiBroadcastAllowed()) {
            return null;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(wifiStateAction.intern());
        // Passing a null receiver returns the current sticky broadcast without registering
        // anything. A null result means no such broadcast has been sent yet.
        Intent gatherIntent = ctx.registerReceiver(null, intentFilter);

        if (gatherIntent == null) {
            return null;
        }
        String[] rawInfo;
        rawInfo = new String[5]; // index 0 bssid, index 1 ssid, index 2 rssi, index 3 type, index 4 name (vpn)

        // try getting wifi info (first approach)
        WifiInfo wifiDetails = gatherIntent.getParcelableExtra(wifiInfoExtra.intern());

        // The WifiInfo extra is preferred. When present, RSSI and type are always filled, even if
        // BSSID or SSID are missing.
        if (wifiDetails != null) {
            String validBssid = normalizeBssid(wifiDetails.getBSSID());
            String validSsid = cleanSsid(wifiDetails.getSSID());
            int validRssi = wifiDetails.getRssi();

            if (validBssid != null) {
                rawInfo[0] = validBssid;
            }

            if (validSsid != null) {
                rawInfo[1] = validSsid;
            }

            rawInfo[2] = String.valueOf(validRssi);
            rawInfo[3] = NetworkTypes.ConnectionType.WIFI.getValue();
        } else {
            // Without WifiInfo, the method falls back to the NetworkInfo extra, whose extra info
            // is read as the SSID and whose BSSID comes from its own extra. This path never sets
            // RSSI.
            Bundle extraInfo = gatherIntent.getExtras();
            NetworkInfo netInfo = ((NetworkInfo) extraInfo.get(networkInfoExtra.intern()));

            // null network info
            if (netInfo == null) {
                return null;
            }

            // When the network is not connected, the array is still returned, but with all five
            // slots null. A null return happens only when the broadcast or its NetworkInfo is
            // missing.
            if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                String extraSsid = cleanSsid(netInfo.getExtraInfo());
                String extraBssid = normalizeBssid((String) extraInfo.get(bssidExtra));

                if (extraBssid != null) {
                    rawInfo[0] = extraBssid;
                }

                if (extraSsid != null) {
                    rawInfo[1] = extraSsid;
                }

                rawInfo[3] = NetworkTypes.ConnectionType.WIFI.getValue();
            }
        }

        return rawInfo;
    }

    /**
     * Collect connection info from {@link #networkStateAction}.
     *
     * @param ctx application context
     *
     * @return array of [bssid, ssid, rssi, type, vpn name], with nulls where missing, or null
     */
    @Nullable
    static String[] getNetworkStateInfo(@Nonnull Context ctx) {

        if (!SettingsProbe.ConfigStrings.isNetworkBroadcastAllowed()) {
            return null;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(networkStateAction);
        // Same sticky-broadcast lookup as the wifi path, with no receiver registered.
        Intent gatherIntent = ctx.registerReceiver(null, intentFilter);

        if (gatherIntent == null) {
            return null;
        }

        String[] rawInfo = new String[5];

        // The type is read first from the intent's int extra. The default used when the extra is
        // missing comes from a ConstantTable value.
        int networkType = gatherIntent.getIntExtra(networkTypeExtra, ConstantTable.constantQuebec ^ 0x461b32cf);
        Bundle extraInfo = gatherIntent.getExtras();
        if (extraInfo == null) {
            return null;
        }

        NetworkInfo netInfo = ((NetworkInfo) extraInfo.get(networkInfoExtra.intern()));

        // A missing NetworkInfo is tolerated: the type extra alone then decides, and SSID lookup
        // is skipped below.
        if (netInfo != null) {

            // null network state
            if (netInfo.getState() != NetworkInfo.State.CONNECTED) {
                return null;
            }

            // determine type from NetworkInfo when not provided in extras
            if (networkType == (ConstantTable.missingTypeKey ^ 0x8f328e2f)) {
                try {
                    networkType = netInfo.getType();
                } catch (SecurityException e) {
                    ErrorLog.logExceptionWithTag(e, logTag);
                    LogBuffer.getInstance().appendThrowable(e);
                    return null;
                } catch (Exception e) {
                    Logger.info(logTag, Logger.describe(e));
                    LogBuffer.getInstance().appendThrowable(e);
                    return null;
                }
            }
        }

        // The numeric type becomes a label. Values that connectionTypeName cannot name end the
        // method with null.
        rawInfo[3] = connectionTypeName(networkType);

        // null type
        if (rawInfo[3] == null) {
            return null;
        }

        // Only wifi fills BSSID and SSID, and only VPN fills the name. Other types return just the
        // type label, and RSSI is never set by this source.
        if (rawInfo[3].equals(NetworkTypes.ConnectionType.WIFI.getValue())) {
            String parsedName = null;

            // alternate approach to get name
            if (netInfo != null) {
                parsedName = cleanSsid(netInfo.getExtraInfo());
            }

            String extraBssid = normalizeBssid((String) extraInfo.get(bssidExtra));

            if (extraBssid != null) {
                rawInfo[0] = extraBssid;
            }

            if (parsedName != null) {
                rawInfo[1] = parsedName;
            }

        } else if (rawInfo[3].equals(NetworkTypes.ConnectionType.VPN.getValue())) {
            rawInfo[4] = vpnName.intern();
        }

        return rawInfo;
    }

    /**
     * Normalize BSSID by converting to uppercase.
     *
     * @param bssid raw BSSID to normalize
     *
     * @return uppercase BSSID or null
     */
    @Nullable
    static String normalizeBssid(@Nullable String bssid) {

        // Null and empty input both yield null, which callers use to reject or skip a reading.
        if (EncodingUtils.isNullOrEmpty(bssid)) {
            return null;
        }

        // Locale.US makes the uppercasing locale-independent, so the same address always
        // normalizes the same way, for example "aa:bb" to "AA:BB".
        return bssid.toUpperCase(Locale.US);
    }
}
