/*
 * Records the app's install and last-modification times, read once from the probe request's
 * storage, and writes them into the collected data map. collect reads both values and then calls
 * checkAndLogDrift, which may zero one or both of them. putResult later writes a null entry for
 * any field that is zero.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Locale;
import java.util.Map;

class AppInstallationCollector extends Collector {
    private static String logTag;
    public static int stateSeed;
    public static int stateCounter;

    static String logPrefix;
    static String logFormat;

    static final int driftThreshold = 300;

    static {
        stateSeed = 9331;
        stateCounter = 9307;
        // Sets logPrefix and logFormat, which checkAndLogDrift reads when it logs.
        AppInstallationCollector.initLogStrings(false);
        logTag = Logger.tagFor(AppInstallationCollector.class);
    }

    static void initLogStrings(boolean resume) {
        logPrefix = PktVZm.ZUFfjx("",0);
        logFormat = PktVZm.PTaTDm("",(ConstantTable.constantVictor&0xffff)^0x8b56);
    }

    /**
     * Zero means no value; collect and putResult both rely on this.
     */
    long installTime;
    long modificationTime;

    AppInstallationCollector(long bit) {
        super(bit);
    }


    @Override
    void collect(ProbeRequest probeRequest, Map<String, String> collectedData) throws InterruptedException {
        if(probeRequest.getStorage() != null) {
            // Reads only while both fields are zero, so a nonzero result stops later reads, while
            // zero for both lets the next call try again.
            if(installTime == 0 && modificationTime == 0) {
                installTime = DeviceInfo.getInstallTime(probeRequest.getStorage());
                modificationTime = DeviceInfo.getModificationTime(probeRequest.getStorage());

                checkAndLogDrift();
            }
        }
    }

    @Override
    CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_APP_INSTALLATION;
    }

    /*
        Can return null String values if install and modification times are not defined.
     */
    @Override
    void putResult(Map<String, String> collectedData) {
        if(collectedData == null) {
            return;
        }

        String installKey = ParamKey.APP_INSTALLATION_TIME.value();
        String modificationValue = null;
        // A zero install time is stored as a null value under its key, not as "0".
        collectedData.put(installKey, this.installTime == 0 ? null : Long.toString(this.installTime));

        String modificationKey = ParamKey.APP_MODIFICATION_TIME.value();
        long modificationTime = this.modificationTime;
        if(modificationTime != 0) {
            modificationValue = Long.toString(modificationTime);
        }
        collectedData.put(modificationKey, modificationValue);
    }

    // Clears the install time when it lies too far after the modification time; the modification time is always cleared in that case.
    void checkAndLogDrift() {
        // Example: install 1000 and modification 800 give a drift of 200, so install is kept and
        // modification is cleared. Install 1000 and modification 600 give 400, which logs and
        // clears both.
        if(installTime > modificationTime) {
            long driftSeconds = installTime - modificationTime;
            if(driftSeconds >= driftThreshold) {
                Logger.info(logTag,
                        logPrefix.intern() +
                        String.format(Locale.ENGLISH,
                                logFormat.intern(),
                                installTime,
                                modificationTime));
                installTime = 0;
            }

            // Clears the modification time whenever it is before the install time, even when the
            // drift is small.
            modificationTime = 0;
        }
    }
}
