package app.collector;

/**
 * Values written in place of data that could not be collected.
 */
final class Defaults {

    // The code's own text for this value is not in the source; like the other absent values
    // (EmulatorCollector, CellInfoCollector) it stands as "".intern().
    static String unavailable = "".intern();

    private Defaults() {
    }
}
