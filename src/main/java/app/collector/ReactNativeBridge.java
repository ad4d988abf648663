/*
 * Passes the profiling manager to ActivityHybridSupport and only adds the imported
 * ReactNativeSupport interface type.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.ReactNativeSupport;

public class ReactNativeBridge extends ActivityHybridSupport implements ReactNativeSupport {

    ReactNativeBridge(ProfilingManager manager) {
        super(manager);
    }
}
