package app.collector;

import javax.annotation.Nullable;

/**
 * The network connection found by {@link NetworkInfoCollector}. Sources are applied in order of
 * preference: a value, once found, is kept; later sources only fill what is still missing.
 */
class NetworkTypes {

    private String bssid;
    private String ssid;
    private String rssi;
    private String type;
    private String vpnName;
    private String scanList;
    private String security;
    // Set when the fallback probes are over; no further source is applied then.
    private boolean probeFinished;

    NetworkTypes() {
    }

    /**
     * Applies one source.
     *
     * @param info [bssid, ssid, rssi, type, vpn name], entries null where unknown; may be null
     *
     * @return whether the source named a connection type
     */
    boolean applyInfo(@Nullable String[] info) {
        if (info == null || probeFinished) {
            return false;
        }
        if (bssid == null && info.length > 0) {
            bssid = info[0];
        }
        if (ssid == null && info.length > 1) {
            ssid = info[1];
        }
        if (rssi == null && info.length > 2) {
            rssi = info[2];
        }
        if (type == null && info.length > 3) {
            type = info[3];
        }
        if (vpnName == null && info.length > 4) {
            vpnName = info[4];
        }
        return info.length > 3 && info[3] != null;
    }

    void finishProbe() {
        probeFinished = true;
    }

    String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    String getVpnName() {
        return vpnName;
    }

    void setVpnName(String vpnName) {
        this.vpnName = vpnName;
    }

    String getBssid() {
        return bssid;
    }

    String getSsid() {
        return ssid;
    }

    String getRssi() {
        return rssi;
    }

    void setScanList(String scanList) {
        this.scanList = scanList;
    }

    void setSecurity(String security) {
        this.security = security;
    }

    /**
     * Connection types; the value is the name the type is reported under.
     */
    enum ConnectionType {
        MOBILE_DUN("mobile dun"),
        BLUETOOTH("bluetooth"),
        ETHERNET("ethernet"),
        CELLULAR("cellular"),
        WIFI("wifi"),
        VPN("vpn");

        private final String value;

        ConnectionType(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * An address of a network interface; instances are created and filled by the native library
     * (NativeGathererBridge.getNetworkAddresses).
     */
    static class NetworkAddress {
    }
}
