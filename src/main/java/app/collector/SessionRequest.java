package app.collector;

/**
 * Values of the session a request belongs to, and the readings that travel with a profiling request.
 */
class SessionRequest {
    String sessionKeyPrefix;
    String installIdHash;
    String deviceIdHash;

    /**
     * A location reading; accuracies are null when the location has none.
     */
    static class SensorReading {
        double latitude;
        double longitude;
        double altitude;
        Float accuracy;
        Float verticalAccuracy;
        boolean hasFix;
        boolean isMock;
    }

    /**
     * Display values; -1 marks a value that could not be read.
     */
    static class SharedLibInfo {
        int density = -1;
        int depth = -1;
        int width = -1;
        int height = -1;
        boolean landscape;
    }
}
