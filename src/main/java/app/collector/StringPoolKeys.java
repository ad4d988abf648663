/*
 * Thirteen int keys, each copied from a ConstantTable constant. Several of those constants also
 * back StringSeeds fields: for example constantUniform feeds both limitAdTrackingKey and
 * StringSeeds.sharedSeed. Editing such a constant therefore changes keys in both classes.
 */
package app.collector;

// String-key seeds of AdvertisingIdProvider: aliases of ConstantTable's constants.
class StringPoolKeys {
    static final int errorMessageKey = ConstantTable.constantRomeo;
    static final int warningMessageKey = ConstantTable.constantTango;
    static final int limitAdTrackingKey = ConstantTable.constantUniform;
    static final int gmsServiceKey = ConstantTable.constantNovember;
    static final int adIdMethodKey = ConstantTable.constantOscar;
    static final int reflectedAdIdFieldKey = ConstantTable.constantSierra;
    static final int playServicesPackageKey = ConstantTable.constantBravo;
    static final int bindServiceKey = ConstantTable.constantAlpha;
    static final int connectMethodKey = ConstantTable.constantLima;
    static final int isConnectedKey = ConstantTable.constantIndia;
    static final int isAvailableKey = ConstantTable.constantDelta;
    static final int handlerMethodKey = ConstantTable.constantYankee;
    static final int resultCallbackKey = ConstantTable.constantKilo;
}
