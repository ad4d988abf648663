/*
 * Decides whether the device's active network is carried over a VPN and exposes the answer through
 * isConnected, which returns the flag that fetchVPNInfo last set. The flag is read from the active
 * network's capabilities through ConnectivityManager, and any exception during the lookup is
 * logged rather than thrown to the caller.
 */
package app.collector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import javax.annotation.Nonnull;

class VpnCollector extends ConnectivityBase {

    public static int flowState = 8887;
    private static String logTag = Logger.tagFor(VpnCollector.class);

    @Override
    public boolean isConnected() {
        return vpnFlag;
    }

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            ConnectivityManager connectivityManager = getConnectivityManager(context);
            // A null manager returns before the reset below, so vpnFlag keeps its previous value.
            if (connectivityManager == null) {
                return;
            }

            // Cleared first so that no active network, no capabilities, or an exception later in
            // the lookup all leave the answer as false.
            vpnFlag = false;
            Network currentNetwork = connectivityManager.getActiveNetwork();
            if (currentNetwork != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(currentNetwork);
                if (capabilities != null) {
                    vpnFlag = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            }
        } catch (SecurityException se) {
            // A SecurityException is recorded in three places, the no-op debug logger, ErrorLog
            // and the shared LogBuffer, while other exceptions go only to the info log and
            // LogBuffer.
            Logger.NoOpLogger.debug(logTag, Logger.describe(se));
            ErrorLog.logException(se);
            LogBuffer.getInstance().appendThrowable(se);
            // Only runs once flowState has left its initial value.
            if ((flowState ^ 0x22b7) != 0) {
                while (true) {
                    int state = flowState;
                    int next = state + 39;
                    if (next != 65) {
                        if (next == 107) {
                            while (true) {
                                flowState = (flowState ^ 0x10be) * 126 >> 6;
                            }
                        }
                        if (next != 180) {
                            continue;
                        }
                    } else {
                        flowState = state % 77 ^ 0x1243;
                    }
                    while (true) {
                        flowState = flowState * 2212 % 29;
                    }
                }
            }
        } catch (Exception e) {
            Logger.info(logTag, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        }
    }
}
