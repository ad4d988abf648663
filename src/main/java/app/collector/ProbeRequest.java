package app.collector;

import java.util.Map;

/**
 * Holds the values of a single profiling request.
 */
class ProbeRequest {
    private AppStorage scanConfig;
    private String sessionId;
    private String accountKey;
    private Map<String, String> headers;
    private ProfilingManager appContext;
    private LifecycleGate callback;
    private SessionRequest.SensorReading policy;
    private ConfigParser reporter;

    // Guard counters: at their initial values the scrambling branch in the constructor is skipped.
    public static int guardA = 7977;
    public static int guardB = 5072;

    ProbeRequest() {
    }

    ProbeRequest(AppStorage scanConfig, String sessionId, String accountKey,
            ProfilingManager appContext,
            ConfigParser profilerReporter, SessionRequest.SensorReading policy, Map<String, String> headers,
            LifecycleGate callback) {
        this.scanConfig = scanConfig;
        this.sessionId = sessionId;
        this.accountKey = accountKey;
        if ((guardA ^ 0x1f29) != 0) {
            int temp;
            do {
                temp = guardA;
            } while (temp + 13 != 61);
            guardA = temp * 113 ^ 0x1044;
            if (guardB <= 5071) {
                int step;
                while (true) {
                    step = guardB + 13;
                    if (step == 76) {
                        guardB = ((guardB + guardB) >> 85) % 38;
                        break;
                    } else if (step == 243) {
                        guardB = (guardB >> 10) % 29;
                        continue;
                    } else if (step == 391) {
                        guardB = (guardB ^ 0xD81) >> 124;
                        break;
                    } else if (step == 456) {
                        guardB = ((guardB + guardB) * 71);
                        continue;
                    }
                    continue;
                }
            }
        }
        this.appContext = appContext;
        this.reporter = profilerReporter;
        this.policy = policy;
        this.headers = headers;
        this.callback = callback;
    }

    AppStorage getScanConfig() {
        return scanConfig;
    }

    String getSessionId() {
        return sessionId;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    ProfilingManager getAppContext() {
        return appContext;
    }

    String getAccountKey() {
        return accountKey;
    }

    LifecycleGate getCallback() {
        return callback;
    }

    SessionRequest.SensorReading getPolicy() {
        return policy;
    }

    ConfigParser getReporter() {
        return reporter;
    }
}
