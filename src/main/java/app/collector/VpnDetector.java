/*
 * Reports whether the device's default network runs over a VPN. fetchVPNInfo gets a
 * ConnectivityManager, clears the shared vpnFlag and, if the app holds the resolved permission,
 * registers the inner listener as the default-network callback. The listener runs on a framework
 * thread: it sets vpnFlag when an available network has VPN transport and clears it when a network
 * is lost. isConnected then unregisters the listener and returns the flag, so it must follow
 * fetchVPNInfo and be given time for callbacks to arrive.
 */
package app.collector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import javax.annotation.Nonnull;

class VpnDetector extends ConnectivityBase {

    static String logTag;

    /**
     * Stays null until fetchVPNInfo obtains a manager; isConnected treats null as never fetched
     * and returns false.
     */
    ConnectivityManager connectivityManager = null;

    /**
     * One instance is kept so the object registered in fetchVPNInfo is the same object isConnected
     * unregisters.
     */
    private final NetworkStateListener networkCallback =
            new NetworkStateListener();

    /**
     * Resolved once when the class loads and interned before the permission check.
     */
    static String vpnPermission;

    /**
     * The SecurityException handlers compare against one below these starting values, so their
     * guarded blocks are skipped while the values are unchanged.
     */
    public static int stateGuard = 3406;
    public static int stateCounter = 8308;

    static void initStrings(boolean fallbackMode) {
        vpnPermission = PktVZm.PrezZG("", 312);
    }

    static {
        // Runs at class load, so vpnPermission is set before any fetchVPNInfo call.
        initStrings(false);
        logTag = Logger.tagFor(VpnDetector.class);
    }

    @Override
    public void fetchVPNInfo(@Nonnull Context context) {
        try {
            connectivityManager = getConnectivityManager(context);
            if (connectivityManager != null) {
                // Cleared before registering so a true left over from an earlier run cannot
                // survive; only new callbacks can set it again.
                vpnFlag = false;
                SettingsProbe.PermissionChecker permissionChecker =
                        new SettingsProbe.PermissionChecker(context);
                // Without this permission nothing is registered and the flag stays false.
                boolean hasPermission =
                        permissionChecker.hasPermission(vpnPermission.intern(),
                                context.getPackageName());

                if (hasPermission) {
                    // Android reports the current default network to a newly registered callback
                    // via onAvailable, asynchronously, so the result depends on how long passes
                    // before isConnected.
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                }
            }
        } catch (SecurityException e) {
            // The permission failure goes to three sinks; the manager reference stays set, so
            // isConnected still tries to unregister.
            Logger.NoOpLogger.debug(logTag, Logger.describe(e));
            ErrorLog.logException(e);
            LogBuffer.getInstance().appendThrowable(e);
            // State field scrambling; only entered once the state fields have been altered.
            if (stateGuard <= 3405) {
                while (true) {
                    int guard = stateGuard;
                    int step = guard + 39;
                    if (step != 92) {
                        if (step != 226) {
                            if (step != 394) {
                                if (step != 584) {
                                    continue;
                                }
                            } else {
                                stateGuard = (guard ^ 0x13A2) + guard;
                            }
                            stateGuard = stateGuard * 71 >> 3;
                            if (stateCounter != 8308) {
                                break;
                            }
                        } else {
                            stateGuard = guard * 52 + guard + guard;
                            if (stateCounter != 8308) {
                                break;
                            }
                        }
                    }
                    do {
                        stateGuard = stateGuard >> 59 >> 63;
                    } while (stateCounter > 8307);
                    break;
                }
                int counter;
                while (true) {
                    counter = stateCounter;
                    int step = counter + 65;
                    if (step != 74) {
                        if (step == 213) {
                            while (true) {
                                stateCounter = (stateCounter >> 6 >> 126) % 98;
                            }
                        }
                        if (step != 277) {
                            if (step != 352) {
                                continue;
                            }
                            break;
                        }
                    } else {
                        stateCounter = (counter >> 73 ^ 0x1229) + counter;
                    }
                    stateCounter = stateCounter * 69 ^ 0x487;
                    break;
                }
                while (true) {
                    stateCounter = (stateCounter + counter) * 90;
                }
            }
        } catch (Exception e) {
            // Any other failure, such as registering the same callback twice, is logged and the
            // method returns normally.
            Logger.info(logTag, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        }
    }

    @Override
    public boolean isConnected() {
        if (connectivityManager != null) {
            try {
                // Unregistering freezes the result; if the callback was never registered, Android
                // throws IllegalArgumentException, which is logged below while the flag is still
                // returned.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Logger.info(logTag, Logger.describe(e));
                LogBuffer.getInstance().appendThrowable(e);
            }
        } else {
            return false;
        }
        // Returned whether or not unregistering succeeded.
        return vpnFlag;
    }

    /**
     * Inner class, so it reads the outer connectivityManager and writes the outer vpnFlag.
     */
    class NetworkStateListener extends ConnectivityManager.NetworkCallback {

        public static int guardFlag = 4896;
        public static int guardCounter = 8694;

        @Override
        public void onAvailable(@Nonnull Network network) {
            super.onAvailable(network);
            // With no manager there is no way to query capabilities, so the flag is left as it is.
            if (connectivityManager == null) {
                return;
            }
            try {
                NetworkCapabilities networkCapabilities =
                        connectivityManager.getNetworkCapabilities(network);
                // Capabilities can be null for a network that has already gone. Only VPN transport
                // sets the flag; a non-VPN network never clears it. Example: the default switches
                // from VPN to Wi-Fi, onLost clears the flag, and onAvailable for Wi-Fi leaves it
                // false.
                if (networkCapabilities != null &&
                        networkCapabilities.hasTransport(
                                NetworkCapabilities.TRANSPORT_VPN)) {
                    vpnFlag = true;
                }
            } catch (SecurityException e) {
                ErrorLog.logException(e);
                LogBuffer.getInstance().appendThrowable(e);
                // State field scrambling; only entered once the state fields have been altered.
                if (guardFlag <= 4895) {
                    if (guardCounter <= 8693) {
                        while (true) {
                            int counter = guardCounter;
                            int step = counter + 52;
                            if (step == 24) {
                                break;
                            }
                            if (step != 75) {
                                continue;
                            }
                            guardCounter = (counter + counter) * 19;
                        }
                        while (true) {
                            guardCounter = guardCounter * 21 % 96;
                        }
                    }
                    int flag;
                    do {
                        flag = guardFlag;
                    } while (flag + 39 != 85);
                    while (true) {
                        guardFlag = (guardFlag * 44 ^ 0xB2E) + flag;
                    }
                }
            } catch (Exception e) {
                Logger.info(logTag, Logger.describe(e));
                LogBuffer.getInstance().appendThrowable(e);
            }
        }

        @Override
        public void onLost(@Nonnull Network network) {
            super.onLost(network);
            // Cleared for any lost network, whether or not it was the VPN.
            vpnFlag = false;
        }
    }
}
