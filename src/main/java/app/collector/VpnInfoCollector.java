/*
 * Reports whether any network the connectivity service lists carries VPN transport. fetchVPNInfo
 * scans the networks and stores the answer in the inherited vpnFlag, and isConnected returns that
 * flag, so fetchVPNInfo must run first for the answer to be current.
 */
package app.collector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

class VpnInfoCollector extends ConnectivityBase {

    private static String logTag = Logger.tagFor(VpnInfoCollector.class);

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            final ConnectivityManager connectivityManager = getConnectivityManager(context);
            // Returning here skips the reset below, so vpnFlag keeps its previous value.
            if (null == connectivityManager) {
                return;
            }

            // Reset before the scan, so a scan that finds no VPN, or throws partway, reports
            // false.
            vpnFlag = false;

            for (Network eachNetwork: connectivityManager.getAllNetworks()) {
                NetworkCapabilities capabilities =
                                 connectivityManager.getNetworkCapabilities(eachNetwork);
                // getNetworkCapabilities can return null for a network that is no longer known, so
                // null entries are skipped; the loop stops at the first VPN.
                if (null != capabilities
                        && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    vpnFlag = true;
                    break;
                }
            }
        } catch (SecurityException e) {
            Logger.NoOpLogger.debug(logTag, Logger.describe(e));
            ErrorLog.logException(e);
            LogBuffer.getInstance().appendThrowable(e);
        } catch (Exception e) {
            Logger.info(logTag, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        }
    }

    @Override
    public boolean isConnected() { return vpnFlag; }
}
