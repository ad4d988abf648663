/*
 * collect starts a wifi scan and then reads the current connection into networkInfo, which
 * putResult turns into five entries. Without storage no collect happens and putResult writes
 * nothing.
 */
package app.collector;

import android.content.Context;

import java.util.Map;

/**
 * Reports the current network connection from {@link NetworkInfoCollector} and starts a wifi scan
 * that refreshes the scan results.
 */
class WifiNetworkCollector extends Collector {

    private NetworkTypes networkInfo;

    WifiNetworkCollector(long bit) {
        super(bit);
    }

    @Override
    void collect(ProbeRequest request, Map<String, String> data) throws InterruptedException {
        if (request.getStorage() == null) {
            return;
        }
        Context ctx = request.getStorage().context;
        // Started before the connection info is read; nothing here waits for the scan to finish.
        NetworkInfoCollector.startWifiScan(ctx);
        networkInfo = NetworkInfoCollector.collectNetworkInfo(ctx);
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_WIFI_NETWORK;
    }

    @Override
    void putResult(Map<String, String> data) {
        if (data == null || networkInfo == null) {
            return;
        }
        // Each entry is taken from the NetworkTypes read during the last collect.
        data.put(ParamKey.NETWORK_TYPE.value(), networkInfo.getType());
        data.put(ParamKey.NETWORK_VPN_NAME.value(), networkInfo.getVpnName());
        data.put(ParamKey.WIFI_BSSID.value(), networkInfo.getBssid());
        data.put(ParamKey.WIFI_SSID.value(), networkInfo.getSsid());
        data.put(ParamKey.WIFI_RSSI.value(), networkInfo.getRssi());
    }
}
