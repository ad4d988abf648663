/*
 * Reads screen size and density from a ScreenMetrics built over the request's storage, keeps them
 * in instance fields, and later writes them as strings into a result map, adding a resolution and
 * an orientation value. collect must run before putResult; otherwise each number is written as its
 * zero default. The orientation key and the two orientation names are static and are set by
 * initKeys from the static initializer, so they exist before any instance is used.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.Map;

/**
 * Display configuration collector.
 */
class DisplayCollector extends Collector {
    private int screenWidth;
    private int screenHeight;
    private int heightPixels;
    private int widthPixels;
    private float xdpi;
    private float ydpi;
    private float nativeBoundX;
    private float nativeBoundY;

    public static int seedF = 2000 + 772;
    public static int seedG = 4000 + 2059;

    static {
        initKeys(false);
    }

    DisplayCollector(long bit) {
        super(bit);
    }

    /**
     * Assigns the orientation map key and the two orientation values from PktVZm lookups; the
     * seedF block between them changes none of the three strings.
     */
    static void initKeys(boolean b) {
        orientationKey = PktVZm.PTaTDm("", 26);
        landscapeName = PktVZm.PrezZG("", ConstantTable.displayKeySeed >>> 16 & 0xffff ^ 0x7d63);
        // Only runs once seedF has left its initial value.
        if (DisplayCollector.seedF <= 2771) {
            int seed;
            do {
                seed = DisplayCollector.seedF;
            } while (seed + 26 != 30);
            DisplayCollector.seedF = (seed >> 82 >> 84) + seed;
        }
        portraitName = PktVZm.AUnmdQ("", 188);
    }

    static String landscapeName;
    static String orientationKey;
    static String portraitName;

    @Override
    void collect(ProbeRequest req, Map<String, String> data) throws InterruptedException {
        // Nothing is read when storage is null, so the fields keep the values from an earlier call
        // or their zero defaults.
        if (req.getStorage() == null) {
            return;
        }

        ScreenMetrics metrics = new ScreenMetrics(req.getStorage());
        screenWidth = metrics.getScreenWidth();
        screenHeight = metrics.getScreenHeight();
        heightPixels = metrics.getHeightPixels();
        widthPixels = metrics.getWidthPixels();
        xdpi = metrics.getXdpi();
        ydpi = metrics.getYdpi();
        // The bound fields hold physical size in inches: X takes the smaller side and Y the
        // larger.
        nativeBoundX = metrics.getMinSizeInches();
        nativeBoundY = metrics.getMaxSizeInches();
    }

    @Override
    Collector.CollectorType getCollectorType() {
        return Collector.CollectorType.COLLECTOR_TYPE_DISPLAY;
    }

    @Override
    void putResult(Map<String, String> data) {
        if (data == null) return;

        data.put(ParamKey.DEVICE_DISPLAY_WIDTH_IN_PIXEL.value(), String.valueOf(widthPixels));
        data.put(ParamKey.DEVICE_DISPLAY_HEIGHT_IN_PIXEL.value(), String.valueOf(heightPixels));
        data.put(ParamKey.DEVICE_DISPLAY_NATIVE_BOUND_X.value(), String.valueOf(nativeBoundX));
        data.put(ParamKey.DEVICE_DISPLAY_NATIVE_BOUND_Y.value(), String.valueOf(nativeBoundY));
        data.put(ParamKey.DEVICE_DISPLAY_XDPI.value(), String.valueOf(xdpi));
        data.put(ParamKey.DEVICE_DISPLAY_YDPI.value(), String.valueOf(ydpi));

        // The larger dimension always comes first, so 1080 by 2400 and 2400 by 1080 both give 2400
        // followed by 1080.
        data.put(ParamKey.DEVICE_DISPLAY_RESOLUTION.value(), Math.max(screenWidth, screenHeight) + "".intern() + Math.min(screenWidth, screenHeight));

        String portrait = portraitName.intern();
        String displayOrientation;
        // Equal sides count as landscape, so a 1200 by 1200 screen reports landscapeName.
        if (screenWidth >= screenHeight) {
            displayOrientation = landscapeName.intern();
        } else {
            displayOrientation = portrait;
        }
        data.put(orientationKey.intern(), displayOrientation);
    }
}
