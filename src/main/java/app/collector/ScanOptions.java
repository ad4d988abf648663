package app.collector;

final class ScanOptions {

    private ScanOptions() {
    }

    /**
     * Binds to the Google Play services advertising id service and reads the id from it.
     */
    public interface ServiceBindingCallback {
        boolean bindToGooglePlayService(AppStorage appStorage);

        String getAdvertisingId(int waitTimeMs);
    }
}
