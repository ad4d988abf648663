/*
 * Contract for classes that gather VPN details from an Android Context and report connection
 * state.
 */
package app.collector;

import android.content.Context;

import javax.annotation.Nonnull;

public interface VpnInfoProvider {
    void fetchVPNInfo(@Nonnull Context context);

    boolean isConnected();
}
