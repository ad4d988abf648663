/*
 * Supplies VPN-info providers with shared connectivity plumbing: the class initializer fills
 * serviceName through PktVZm, and getConnectivityManager passes that name to the Context to fetch
 * the system service, returning null unless the result is a ConnectivityManager.
 */
package app.collector;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import javax.annotation.Nonnull;

public abstract class ConnectivityBase implements VpnInfoProvider {
    static String serviceName;
    public static int buildSeedA = 6182;
    public static int buildSeedB = 8179;

    static {
        initServiceName(false);
    }

    protected boolean vpnFlag = false;

    /**
     * The boolean argument is not read; serviceName is reassigned on each call.
     */
    public static void initServiceName(boolean initialized) {
        serviceName = PktVZm.PTaTDm("", ConstantTable.constantIndia >>> 16 & 0xFFFF ^ 0xCDDA);
    }

    public ConnectivityManager getConnectivityManager(@Nonnull Context context) {
        Object service = context.getSystemService(serviceName.intern());
        return service instanceof ConnectivityManager ? (ConnectivityManager) service : null;
    }
}
