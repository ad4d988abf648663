package app.collector;

public class ConstantTable {

    // Decodes a stored constant by removing its fixed offset
    static int computeConstant(int input) {
        return input - 39864;
    }

    public static int constantAlpha = computeConstant(-1004063702);

    public static int constantBravo = computeConstant(-1493269283);

    public static int constantCharlie = computeConstant(-287172358);

    public static int constantDelta = computeConstant(-2130779681);

    public static int constantEcho = computeConstant(1894486824);

    public static int constantFoxtrot = computeConstant(-1292080224);

    public static int constantGolf = computeConstant(-1229666792);

    public static int constantHotel = computeConstant(374618572);

    public static int constantIndia = computeConstant(-864239539);

    public static int constantJuliet = computeConstant(793648633);

    public static int constantKilo = computeConstant(390303633);

    public static int constantLima = computeConstant(-719386606);

    public static int constantMike = computeConstant(1892552042);

    public static int constantNovember = computeConstant(-1630415619);

    public static int constantOscar = computeConstant(338755998);

    public static int constantPapa = computeConstant(-460260049);

    public static int constantQuebec = computeConstant(-1176147702);

    public static int constantRomeo = computeConstant(1529779069);

    public static int constantSierra = computeConstant(742784187);

    public static int constantTango = computeConstant(350575078);

    public static int constantUniform = computeConstant(-912135437);

    public static int constantVictor = computeConstant(2083006103);

    public static int constantWhiskey = computeConstant(-1298397533);

    public static int constantXray = computeConstant(2128572736);

    public static int constantYankee = computeConstant(30155677);

    public static int constantZulu = computeConstant(-1818843223);

    // The names below are aliases of the constants above, under the names their users read them by. Where a size,
    // index or protocol value is derived from one, the alias is the constant that yields it; the others only feed
    // string keys (or, where noted, a free limit) and alias a constant that puts the key in the decoders' key range.

    // TmxProfilingConnector: magicCookieKey ^ 0x51f85332 = TMX_SOCKET_MAGIC_COOKIE; startMessageKey ^ 0x6c69f41d =
    // SocketCache's success code (HostResolver.mixSeed = constantZulu); reply type 0x0113, attribute types 9, 0x14,
    // 0x15, 0x19, the 20-byte header/HMAC lengths and offsets, and indices 9..19 of the 20-byte signature field.
    public static final int magicCookieKey = constantEcho;

    public static final int startMessageKey = constantZulu;

    public static final int messageTypeKey = constantHotel;

    public static final int lengthKey = constantYankee;

    public static final int requestPrefixKey = constantNovember;

    public static final int accountFieldKey = constantUniform;

    public static final int emptyFieldKey = constantGolf;

    public static final int headerSizeKey = constantSierra;

    public static final int fieldOffsetKey = constantLima;

    public static final int headerLengthKey = constantQuebec;

    public static final int requestSizeKey = constantAlpha;

    public static final int minimumSizeKey = constantBravo;

    public static final int signatureKey = constantOscar;

    public static final int digestLengthKey = constantPapa;

    public static final int fieldTypeKey = constantIndia;

    public static final int fieldLengthKey = constantWhiskey;

    public static final int bufferLimitKey = constantTango;

    public static final int signatureIndexKey = constantVictor;

    public static final int paddingKey = constantFoxtrot;

    public static final int invalidArgsKey = constantDelta;

    public static final int successMessageKey = constantKilo;

    // SessionStore: a blob of 9 fields (markerSeed, fieldCountSeed), 10 with the marker (fieldCountSeed,
    // userIdKeySeed), the last one at index 9 (migrateErrorSeed).
    public static final int markerSeed = constantAlpha;

    public static final int fieldCountSeed = constantOscar;

    public static final int userIdKeySeed = constantSierra;

    public static final int migrateErrorSeed = constantKilo;

    public static final int tokenSuffixSeed = constantFoxtrot;

    public static final int cipherKeySeed = constantPapa;

    public static final int migrateLogSeed = constantYankee;

    public static final int disabledLogSeed = constantVictor;

    public static final int slotBKeySeed = constantXray;

    public static final int slotCKeySeed = constantZulu;

    public static final int slotDKeySeed = constantBravo;

    public static final int storageKeySeed = constantDelta;

    public static final int versionKeySeed = constantOscar;

    public static final int parseErrorSeed = constantMike;

    // StrongAuthBridge: authKeyMask sizes the argument array of 11.
    public static final int authKeyMask = constantAlpha;

    public static final int parserKeyMask = constantUniform;

    public static final int codeKeyMask = constantIndia;

    public static final int extraKeyMask = constantFoxtrot;

    public static final int detailKeyMask = constantDelta;

    public static final int versionKeyMask = constantOscar;

    public static final int secondaryKeyMask = constantQuebec;

    // NativeGathererBridge
    public static final int readySeed = constantLima;

    public static final int loadSuccessSeed = constantSierra;

    public static final int linkErrorSeed = constantRomeo;

    public static final int notReadySeed = constantOscar;

    // LogManager: separatorSeed gives the line feed between trace lines, prefixSeed the printable prefix char 'T'.
    public static final int defaultTagSeed = constantZulu;

    public static final int prefixSeed = constantCharlie;

    public static final int keyFactorySeed = constantOscar;

    public static final int lineFormatSeed = constantQuebec;

    public static final int logTagSeed = constantSierra;

    public static final int frameMarkerSeed = constantHotel;

    public static final int debugNameSeed = constantPapa;

    public static final int errorNameSeed = constantVictor;

    public static final int mgfNameSeed = constantEcho;

    public static final int rsaTransformSeed = constantJuliet;

    public static final int verboseNameSeed = constantIndia;

    public static final int separatorSeed = constantDelta;

    // SelinuxChecker: a 10-byte buffer; a read that fills it gives UNKNOWN.
    public static final int readErrorKeySeed = constantWhiskey;

    public static final int fsTypeKeySeed = constantZulu;

    public static final int bufferSizeSeed = constantGolf;

    public static final int readLimitSeed = constantUniform;

    // TamperCodeCollector: slot modulus and slot bound both 11 (its modeLimit); neither is fixed by the code.
    public static final int slotSeed = constantAlpha;

    public static final int slotModulusSeed = constantYankee;

    public static final int tamperBoundSeed = constantIndia;

    // EmulatorCollector, DisplayCollector, SharedLibCollector
    public static final int binaryArchPrefixKey = constantQuebec;

    public static final int abiPrefixKey = constantPapa;

    public static final int knownAbi2Key = constantGolf;

    public static final int knownAbi1Key = constantBravo;

    public static final int displayKeySeed = constantVictor;

    public static final int stringKeySeed = constantNovember;

    // NetworkInfoCollector: missingTypeKey gives the -99 of an unknown network type, ssidTrailKey the '"' that
    // closes a quoted SSID (as constantJuliet gives the opening one); scanEntrySizeKey a per-entry capacity of 62.
    public static final int missingTypeKey = constantMike;

    public static final int ssidTrailKey = constantNovember;

    public static final int hiddenSsidKey = constantDelta;

    public static final int scanEntrySizeKey = constantAlpha;

    // TimingReporter: lists at most 10 pending and 10 completed entries.
    public static class Packed {

        public static final int lowWord = constantZulu;

        public static final int highWord = constantGolf;

    }

}
