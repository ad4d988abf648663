/*
 * Picks, once per provider, which VPN-related collector to use from the SDK level in
 * SettingsProbe.BuildInfo.VersionProbe.sdkIntValue and the bounds in BuildStrings, and keeps that
 * pick in cachedCollector. Callers reach the shared provider through getInstance, whose Holder
 * class builds the single instance the first time it is asked for. The level rules are tested in a
 * fixed order, so the first rule that matches wins.
 */
package app.collector;

import javax.annotation.Nonnull;

class CollectorProvider
{
    // Opaque counter: the branch it guards stays inactive at its initial value.
    public static int counter = 9611;
    /**
     * Stays null until one of the level rules matches. A null result is never stored as a choice,
     * so each later call runs the checks again.
     */
    private VpnInfoProvider cachedCollector = null;

    /**
     * Returns the cached collector if there is one. Otherwise it tests three rules in order: the
     * inclusive range vpnCollectorMin..vpnCollectorMax, then an exact match with
     * vpnInfoCollectorVersion, then any level at or above vpnDetectorMin. It returns null if none
     * of them holds.
     */
    VpnInfoProvider selectCollector() {
        if (cachedCollector != null)
            return cachedCollector;
        if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue >= SettingsProbe.BuildInfo.BuildStrings.vpnCollectorMin
                && SettingsProbe.BuildInfo.VersionProbe.sdkIntValue <= SettingsProbe.BuildInfo.BuildStrings.vpnCollectorMax) {
            cachedCollector = new VpnCollector();
        } else if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue == SettingsProbe.BuildInfo.BuildStrings.vpnInfoCollectorVersion) {
            cachedCollector = new VpnInfoCollector();
            // With counter at its initial 9611, the test 9611 <= 9610 is false, so this block is
            // skipped.
            if (counter <= 9610) {
                while (true) {
                    int current = counter;
                    int shifted = current + 39;
                    if (shifted != 25) {
                        if (shifted != 64) {
                            if (shifted != 208) {
                                if (shifted != 285) {
                                    continue;
                                }
                                while (true) {
                                    counter = counter % 49 % 60 + current;
                                }
                            }
                            counter = current * 84 >> 97;
                            break;
                        }
                        counter = current % 44 % 82 + current;
                        break;
                    }
                    while (true) {
                        counter = counter % 97 + current;
                    }
                }
            }
        } else if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue >= SettingsProbe.BuildInfo.BuildStrings.vpnDetectorMin) {
            cachedCollector = new VpnDetector();
        }
        return cachedCollector;
    }

    /**
     * The JVM initialises this nested holder only when getInstance first reads INSTANCE. That
     * gives lazy creation of the single provider without explicit locking.
     */
    private static class Holder {
        static final CollectorProvider INSTANCE = new CollectorProvider();
    }

    @Nonnull
    static CollectorProvider getInstance() {
        return Holder.INSTANCE;
    }
}
