/*
 * Keeps the best location fix delivered by Android location updates and hands out copies of it.
 * onLocationChanged logs each non-null fix, then stores it only when isBetterLocation ranks it
 * above the current one. That ranking checks age first, then accuracy, then whether both fixes
 * share a provider. The provider-enabled, provider-disabled and status callbacks only build log
 * lines and never touch the stored fix. All message strings are assigned once in the static
 * initializer, before any instance can receive a callback.
 */
package app.collector;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class LocationTracker implements LocationListener {
    /**
     * 120000 ms. When two fixes are further apart in time than this, age alone decides which one
     * wins.
     */
    private static final int TWO_MINUTES_IN_MS = 1000 * 60 * 2;
    private static String logTag;
    static String nullLocationMessage;
    static String locationReceivedMessage;
    static String locationChangedPrefix;
    static String providerDisabledPrefix;
    static String providerEnabledPrefix;
    static String statusPrefix;
    static String statusSuffix;
    static String temporarilyUnavailableMessage;
    static String outOfServiceMessage;
    static String availableMessage;
    static String unknownStatusMessage;

    public static int guardLevel = 5942;
    public static int guardValue = 8607;

    static {
        LocationTracker.statusSuffix = PktVZm.ZUFfjx("", 0);
        LocationTracker.outOfServiceMessage = PktVZm.PTaTDm("", (0x20c));
        LocationTracker.availableMessage = PktVZm.PrezZG("", (0x1e8));

        LocationTracker.nullLocationMessage = PktVZm.AUnmdQ("", (0));
        LocationTracker.locationReceivedMessage = PktVZm.ZUFfjx("", (0xa));

        // Takes the upper 16 bits of ConstantTable.constantQuebec, which are then XORed with a
        // constant to form the lookup argument on the next line.
        int locationChangedKey = (ConstantTable.constantQuebec >>> 16) & 65535;
        LocationTracker.locationChangedPrefix = PktVZm.PTaTDm("", (locationChangedKey ^ 0xbbfe));
        LocationTracker.providerDisabledPrefix = PktVZm.PrezZG("", (0x1f4));
        LocationTracker.providerEnabledPrefix = PktVZm.AUnmdQ("", (0x40));
        LocationTracker.statusPrefix = PktVZm.ZUFfjx("", (0xf));
        LocationTracker.temporarilyUnavailableMessage = PktVZm.PTaTDm("", (ConstantTable.constantRomeo & 65535) ^ (0xf5f6));

        LocationTracker.unknownStatusMessage = PktVZm.PrezZG("", (0x0));

        LocationTracker.logTag = Logger.tagFor(LocationTracker.class);
    }

    /**
     * Holds the last accepted fix. It is null until the first non-null update and is never cleared
     * afterwards.
     */
    @Nullable
    private Location bestLocation = null;

    LocationTracker() {
    }

    @Nullable
    Location getLastLocation() {
        // Hands out a copy, so a caller that edits the returned Location cannot change the stored
        // fix.
        return bestLocation == null ? null : new Location(bestLocation);
    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        // A null fix is logged and dropped, and the stored fix stays as it was.
        if (location == null) {
            Logger.info(logTag, nullLocationMessage.intern());
            return;
        }

        Logger.info(logTag, locationReceivedMessage.intern());

        {
            // The detail line with provider, latitude, longitude and accuracy is built for every
            // fix, whether or not the fix is kept.
            String finalLog = locationChangedPrefix.intern() + location.getProvider() + "".intern()
                    + location.getLatitude() + "".intern() + location.getLongitude() + "".intern()
                    + location.getAccuracy();

            Logger.NoOpLogger.verbose(logTag, finalLog);
        }

        if (isBetterLocation(location, bestLocation)) {
            bestLocation = location;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        String finalLog = providerDisabledPrefix.intern() + provider;
        Logger.NoOpLogger.verbose(logTag, finalLog);
    }

    @Override
    public void onProviderEnabled(String provider) {
        String finalLog = providerEnabledPrefix.intern() + provider;
        Logger.NoOpLogger.verbose(logTag, finalLog);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String msg;
        // Only the three LocationProvider constants get their own message. Any other status value
        // falls through to unknownStatusMessage.
        switch (status) {
            case LocationProvider.AVAILABLE: {
                msg = availableMessage.intern();
            }

            break;
            case LocationProvider.OUT_OF_SERVICE: {
                msg = outOfServiceMessage.intern();
            }

            break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE: {

                msg = temporarilyUnavailableMessage.intern();
            }
            break;
            default: {
                msg = unknownStatusMessage.intern();
            }
        }

        Logger.NoOpLogger.verbose(logTag, statusPrefix.intern() + provider + statusSuffix.intern() + msg);
    }

    private boolean isBetterLocation(@Nonnull Location location, @Nullable Location currentBestLocation) {
        if (currentBestLocation == null)
            return true;

        // For example, a fix 150000 ms newer than the stored one is accepted at once, and one
        // 150000 ms older is rejected at once. Only deltas within ±120000 ms reach the accuracy
        // checks.
        long timeDelta = location.getTime() - currentBestLocation.getTime();

        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES_IN_MS;

        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES_IN_MS;

        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer)
            return true;
        else if (isSignificantlyOlder)
            return false;

        // Accuracy is measured in meters, and the cast truncates toward zero. For example, 30.9
        // versus 30.2 gives a delta of 0, so the fixes count as equally accurate and a newer one
        // wins.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());

        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;

        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = providersMatch(location.getProvider(), currentBestLocation.getProvider());

        // With the stored fix 100 m less accurate, a newer fix that is 150 m worse is accepted
        // only if it comes from the same provider. A fix that is 250 m worse is always rejected.
        if (isMoreAccurate) {
            return true;
        }
        else if (isNewer && !isLessAccurate) {
            return true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    private boolean providersMatch(@Nullable String provider1, @Nullable String provider2 ) {
        // Compares in a null-safe way, so two null providers count as matching.
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }
}
