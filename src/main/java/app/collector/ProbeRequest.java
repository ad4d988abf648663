/*
 * Carries the inputs of one profiling request as a read-only bundle: the nine-argument constructor
 * stores storage, session id, account key, manager, server config, location reading, headers and
 * gate, and each getter returns its field as stored. The headers map and other objects are kept by
 * reference, so callers share them with whoever built the request. The no-argument constructor
 * leaves every field null, so any getter on such an instance returns null. Between the field
 * assignments the constructor holds a block keyed to the static guardA and guardB counters.
 */
package app.collector;

import java.util.Map;

/**
 * Holds the values of a single profiling request.
 */
class ProbeRequest {
    private AppStorage storage;
    private String sessionId;
    private String accountKey;
    private Map<String, String> headers;
    private ProfilingManager manager;
    private LifecycleGate gate;
    private SessionRequest.SensorReading location;
    private ConfigParser serverConfig;

    // Guard counters: at their initial values the scrambling branch in the constructor is skipped.
    public static int guardA = 7977;
    public static int guardB = 5072;

    /**
     * Leaves every field at null; a request built this way yields null from all of its getters.
     */
    ProbeRequest() {
    }

    /**
     * Assigns each argument to the field of the same role; nothing is validated, so null arguments
     * are stored and later returned as null.
     */
    ProbeRequest(AppStorage storage, String sessionId, String accountKey,
            ProfilingManager manager,
            ConfigParser serverConfig, SessionRequest.SensorReading location, Map<String, String> headers,
            LifecycleGate gate) {
        this.storage = storage;
        this.sessionId = sessionId;
        this.accountKey = accountKey;
        // guardA starts at 7977, which is 0x1f29, so the XOR is zero and the block is skipped
        // while guardA keeps that value.
        if ((guardA ^ 0x1f29) != 0) {
            int temp;
            do {
                temp = guardA;
            } while (temp + 13 != 61);
            guardA = temp * 113 ^ 0x1044;
            // guardB starts at 5072, above 5071, so this inner block is skipped at its initial
            // value.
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
        this.manager = manager;
        this.serverConfig = serverConfig;
        this.location = location;
        this.headers = headers;
        this.gate = gate;
    }

    AppStorage getStorage() {
        return storage;
    }

    String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the map passed to the constructor itself, so changes made through it are seen by
     * every holder of this request.
     */
    Map<String, String> getHeaders() {
        return headers;
    }

    ProfilingManager getManager() {
        return manager;
    }

    String getAccountKey() {
        return accountKey;
    }

    LifecycleGate getGate() {
        return gate;
    }

    SessionRequest.SensorReading getLocation() {
        return location;
    }

    ConfigParser getServerConfig() {
        return serverConfig;
    }
}
