/*
 * Eleven int seeds, each copied from a ConstantTable constant. sdkPrefixSeed and headerSeed both
 * take constantSierra, so they always hold the same value.
 */
package app.collector;

// String-key seeds of DeviceInfoBuilder and MockLocationDetector: aliases of ConstantTable's constants.
class StringSeeds {
    static final int sharedSeed = ConstantTable.constantUniform;
    static final int appTokenSeed = ConstantTable.constantXray;
    static final int sdkPrefixSeed = ConstantTable.constantSierra;
    /**
     * Same constant as sdkPrefixSeed above, and as StringPoolKeys.reflectedAdIdFieldKey.
     */
    static final int headerSeed = ConstantTable.constantSierra;
    static final int tagSeed = ConstantTable.constantRomeo;
    static final int kindTagSeed = ConstantTable.constantYankee;
    static final int altPrefixSeed = ConstantTable.constantEcho;
    static final int prefixSeed = ConstantTable.constantMike;
    static final int sourcePathSeed = ConstantTable.constantBravo;
    static final int logMessageSeed = ConstantTable.constantIndia;
    static final int mockMethodSeed = ConstantTable.constantDelta;
}
