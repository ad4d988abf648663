package app.collector;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.security.auth.x500.X500Principal;

/**
 * Manages a key pair held in the platform key store and signs device payloads with it.
 * When the primary key algorithm cannot be used, a fallback algorithm is tried.
 */
class KeyStoreSigner {

    /** Log tag of this class. */
    private static String logTag;

    static String signLogSuffix;

    static String readyMsg;

    static String keyFoundMsg;

    static String unsupportedFeatureMsg;

    /** Key store type, also used as provider for key generation. */
    static String keyStoreType;

    /** X.500 subject of the generated key's certificate. */
    static String certificateSubject;

    static String boundCheckErrorMsg;

    static String initFailMsg;

    static String keyGenErrorMsg;

    static String keyGenUnsupportedMsg;

    static String keyGenFailMsg;

    static String keyFallbackMsg;

    static String deleteErrorMsg;

    static String initErrorMsg;

    static String ioErrorMsg;

    static String keyStoreErrorMsg;

    static String signThrowableMsg;

    static String signErrorMsg;

    static String unavailableStatus;

    static String generatingKeyMsg;

    /** Upper bound applied to the key creation time. */
    private static final long cutoffTimeMillis = 1656633600000L;

    /** Key algorithm tried first. */
    static String primaryKeyAlgorithm;

    static String featureDisabledMsg;

    static String invalidKeyRemovedMsg;

    static String unrecoverableEntryMsg;

    static String notReadyMsg;

    /** Key algorithm tried when the primary one cannot be used. */
    static String fallbackKeyAlgorithm;

    /** Signature algorithm for keys of the primary algorithm. */
    static String primarySignAlgorithm;

    /** Signature algorithm for all other keys. */
    static String fallbackSignAlgorithm;

    static String signLogPrefix;

    static String keyNotBoundMsg;

    /** Alias of the signing key in the key store. */
    static String keyAlias;

    /** Identifier suffix used for keys of the primary algorithm. */
    static String algorithmSuffix;

    static String defaultKeyAlias;

    static String keyUnavailableStatus;

    static String keyMissingStatus;

    static String defaultStatus;

    static String unsignedStatus;

    /** Prefix of the key identifier. */
    static String aliasPrefix;

    /** Marker reported when an invalid key was removed. */
    static String keyRecreatedMarker;

    private static String keyAliasRef;

    private static String defaultAliasRef;

    private static String keyStoreTypeRef;

    /**
     * The creation time (epoch millis) of the signing key, capped at {@link #cutoffTimeMillis}.
     */
    static long keyCreationTime = 0L;

    /**
     * Cached key identifier: alias prefix + algorithm suffix.
     */
    @Nullable
    private static String keyIdentifier = null;

    @Nullable
    private static PublicKey publicKey = null;

    @Nullable
    static PrivateKey privateKey = null;

    private static boolean keyUnavailable = false;

    private static boolean keyRecreated = false;

    public static int controlStateA = 9230;

    public static int controlStateB = 7358;

    static {
        initConstants(false);
        keyAliasRef = keyAlias;
        defaultAliasRef = defaultKeyAlias;
        keyStoreTypeRef = keyStoreType;
        logTag = Logger.tagFor(KeyStoreSigner.class);
    }

    private KeyStoreSigner() {
    }

    static void initConstants(boolean cleanup) {

        signLogSuffix = PktVZm.PrezZG("", ConstantTable.constantPapa >>> 16 & 65535 ^ 58653);

        readyMsg = PktVZm.AUnmdQ("", ConstantTable.constantRomeo & 65535 ^ 63176);

        keyFoundMsg = PktVZm.ZUFfjx("", 0);

        unsupportedFeatureMsg = PktVZm.PTaTDm("", 242);

        keyStoreType = PktVZm.PrezZG("", ConstantTable.constantTango & 65535 ^ 49039);

        certificateSubject = PktVZm.AUnmdQ("", 312);

        boundCheckErrorMsg = PktVZm.ZUFfjx("", ConstantTable.constantLima & 65535 ^ 27760);

        initFailMsg = PktVZm.PTaTDm("", ConstantTable.constantTango >>> 16 & 65535 ^ 5577);

        keyGenErrorMsg = PktVZm.PrezZG("", 432);

        keyGenUnsupportedMsg = PktVZm.AUnmdQ("", (ConstantTable.constantFoxtrot & 65535) ^ 52916);

        keyGenFailMsg = PktVZm.ZUFfjx("", 97);

        keyFallbackMsg = PktVZm.PTaTDm("", ConstantTable.constantLima >>> 16 & 65535 ^ 54341);

        deleteErrorMsg = PktVZm.PrezZG("", 0);

        initErrorMsg = PktVZm.AUnmdQ("", ConstantTable.constantEcho >>> 16 & 65535 ^ 28995);

        ioErrorMsg = PktVZm.ZUFfjx("", 127);

        keyStoreErrorMsg = PktVZm.PTaTDm("", ConstantTable.constantKilo >>> 16 & 65535 ^ 5883);

        signThrowableMsg = PktVZm.PrezZG("", 47);

        signErrorMsg = PktVZm.AUnmdQ("", 472);

        unavailableStatus = PktVZm.ZUFfjx("", ConstantTable.constantMike >>> 16 & 65535 ^ 28759);

        generatingKeyMsg = PktVZm.PTaTDm("", 479);

        primaryKeyAlgorithm = PktVZm.PrezZG("", 99);

        featureDisabledMsg = PktVZm.AUnmdQ("", 498);

        invalidKeyRemovedMsg = PktVZm.ZUFfjx("", 207);

        unrecoverableEntryMsg = PktVZm.PTaTDm("", 507);

        notReadyMsg = PktVZm.PrezZG("", ConstantTable.constantEcho >>> 16 & 65535 ^ 28807);

        fallbackKeyAlgorithm = PktVZm.AUnmdQ("", ConstantTable.constantHotel >>> 16 & 65535 ^ 5188);

        primarySignAlgorithm = PktVZm.ZUFfjx("", 271);

        fallbackSignAlgorithm = PktVZm.PTaTDm("", ConstantTable.constantCharlie >>> 16 & 65535 ^ 60666);

        signLogPrefix = PktVZm.PrezZG("", 142);

        keyNotBoundMsg = PktVZm.AUnmdQ("", 0);

        keyAlias = PktVZm.ZUFfjx("", ConstantTable.constantTango & 65535 ^ 48909);

        algorithmSuffix = PktVZm.PTaTDm("", 560);

        defaultKeyAlias = PktVZm.PrezZG("", ConstantTable.constantEcho >>> 16 & 65535 ^ 28799);

        keyUnavailableStatus = PktVZm.AUnmdQ("", 49);

        keyMissingStatus = PktVZm.ZUFfjx("", ConstantTable.constantVictor >>> 16 & 65535 ^ 32016);

        defaultStatus = PktVZm.PTaTDm("", (ConstantTable.constantUniform & 65535) ^ 19712);

        unsignedStatus = PktVZm.PrezZG("", (ConstantTable.constantXray & 65535) ^ 54572);

        aliasPrefix = PktVZm.AUnmdQ("", (ConstantTable.constantUniform >>> 16 & 65535) ^ 51708);

        keyRecreatedMarker = PktVZm.ZUFfjx("", (ConstantTable.constantNovember & 65535) ^ 14356);
    }

    /**
     * Returns whether the key store signing key is available, initializing it if needed.
     *
     * @param context Used when a new key pair has to be generated.
     * @return true if the key is available for signing; false if unsupported or initialization failed.
     */
    public static boolean isAvailable(@Nonnull Context context) {
        return !keyUnavailable && initKeyPair(context);
    }

    /**
     * Lets {@link HardwareKeyInspector} check the key when that check is enabled.
     *
     * @return the inspector's result, or {@code true} if the check is disabled.
     */
    static boolean checkKeyAccess(@Nullable PrivateKey key, String keyStoreType) {
        if (SettingsProbe.ConfigState.isHardwareBacked()) {
            return HardwareKeyInspector.isGeneratedKey(key, keyStoreType);
        }
        return true;
    }

    /**
     * Removes the entry of the signing key alias from the specified {@link KeyStore}.
     *
     * @param keyStore The keyStore to remove the entry from. Can be null, in which case the method returns immediately.
     */
    private static void deleteKeyEntry(KeyStore keyStore) {
        if (keyStore == null) {
            return;
        }
        try {
            keyStore.deleteEntry(keyAlias.intern());
        } catch (KeyStoreException e) {
            Logger.NoOpLogger.error(logTag, deleteErrorMsg, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        }
    }

    /**
     * Generates a new key pair with a {@link KeyPairGenerator} of the given provider under the given alias.
     *
     * @param algorithm The key algorithm.
     * @param context   The Android Context used for the key pair specification.
     * @param type      The provider of the {@link KeyPairGenerator}.
     * @param alias     The alias to use in the {@link KeyStore}.
     * @return The generated {@link KeyPair}, or null if the algorithm is unsupported or generation failed.
     */
    static KeyPair generateKeyPair(@Nonnull String algorithm, @Nonnull Context context, String type, String alias) {
        if (!KeyChain.isKeyAlgorithmSupported(algorithm)) {
            return null;
        }
        try {
            if (SettingsProbe.ConfigState.isHardwareBacked()) {
                return HardwareKeyInspector.generateKeyPair(algorithm, type, alias);
            }
            if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.versionThreshold && SettingsProbe.ConfigState.isKeyPairGeneratorSpecSupported()) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, ConstantTable.constantIndia >>> 16 & 255 ^ 31);
                KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal(certificateSubject))
                        .setSerialNumber(BigInteger.TEN)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .setKeyType(algorithm);
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance(algorithm, type);
                keyGen.initialize(builder.build());
                return keyGen.generateKeyPair();
            }
        } catch (InvalidAlgorithmParameterException | NoSuchProviderException e) {
            Logger.info(logTag, keyGenFailMsg, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        } catch (NoSuchAlgorithmException e) {
            Logger.NoOpLogger.info(logTag, keyGenFailMsg, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        } catch (Throwable e) {
            Logger.error(logTag, keyGenErrorMsg, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        }
        return null;
    }

    /**
     * Signs a string made of a random value, the handshake token, the key creation time,
     * the key identifier and the binding payload.
     *
     * @param handshakeToken The handshake token.
     * @param storage        Provides the context for key initialization.
     * @param bindingPayload The session-specific component of the signed payload.
     * @return The signed payload fields, or an object whose {@code sourceInfo} holds a status
     * if the key is unavailable or signing fails.
     */
    static DeviceParams createSignedPayload(@Nonnull String handshakeToken, @Nullable AppStorage storage, @Nonnull String bindingPayload) {
        DeviceParams deviceParams = new DeviceParams();
        String sourceInfo;
        if (storage == null || EncodingUtils.isNullOrEmpty(handshakeToken)) {
            sourceInfo = defaultStatus;
        } else if (keyUnavailable || !initKeyPair(storage.context)) {
            Logger.NoOpLogger.debug(logTag, initFailMsg.intern());
            sourceInfo = keyUnavailableStatus;
        } else if (privateKey == null || publicKey == null || keyIdentifier == null) {
            Logger.NoOpLogger.debug(logTag, notReadyMsg.intern());
            sourceInfo = keyMissingStatus;
        } else {
            String randomHex = EncodingUtils.randomHexString((ConstantTable.constantZulu >>> 24 & 255) ^ 153);
            final String stringToSign = randomHex.concat(handshakeToken)
                    .concat(String.valueOf(keyCreationTime))
                    .concat(keyIdentifier)
                    .concat(bindingPayload);
            byte[] signature = signWithKey(stringToSign);
            if (signature == null) {
                sourceInfo = unsignedStatus;
            } else {
                String signatureHex = EncodingUtils.toHex(signature);
                Logger.NoOpLogger.debug(logTag, signLogPrefix.intern() + stringToSign + signLogSuffix.intern() + signatureHex);
                deviceParams.model = signatureHex;
                deviceParams.sdkVersion = EncodingUtils.urlEncode(randomHex);
                deviceParams.osName = EncodingUtils.urlEncode(String.valueOf(keyCreationTime));
                deviceParams.packageName = EncodingUtils.urlEncode(keyIdentifier);
                deviceParams.brand = EncodingUtils.toHex(publicKey.getEncoded());
                deviceParams.appVersion = (keyRecreated ? keyRecreatedMarker : "").intern();
                deviceParams.sourceInfo = null;
                return deviceParams;
            }
        }
        deviceParams.sourceInfo = sourceInfo.intern();
        return deviceParams;
    }

    /**
     * Checks whether the key is bound, either through {@link HardwareKeyInspector} or
     * through {@link KeyChain#isBoundKeyAlgorithm(String)}.
     *
     * @param prvKey The key store {@link PrivateKey} to check.
     * @return {@code true} if the key is bound; {@code false} otherwise.
     */
    static boolean isKeyBound(@Nullable final PrivateKey prvKey, String keyStoreType) {
        if (prvKey == null) {
            return false;
        }
        try {
            if (SettingsProbe.ConfigState.isHardwareBacked()) {
                return HardwareKeyInspector.isInsideSecureHardware(prvKey, keyStoreType);
            }
            if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue < SettingsProbe.BuildInfo.BuildStrings.versionThreshold && SettingsProbe.ConfigState.isKeyPairGeneratorSpecSupported()) {
                return KeyChain.isBoundKeyAlgorithm(prvKey.getAlgorithm());
            }
        } catch (Throwable e) {
            Logger.error(logTag, boundCheckErrorMsg, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
            return false;
        }
        return false;
    }

    /**
     * Signs the given payload using the private key from the key store.
     * The signature algorithm depends on the algorithm of the key.
     *
     * @param payload The string to sign.
     * @return The signature bytes, or null if signing fails.
     */
    @Nullable
    private static byte[] signWithKey(@Nonnull final String payload) {
        try {
            if (!SettingsProbe.ConfigState.isKeyStoreSigningSupported()) {
                Logger.NoOpLogger.debug(logTag, unavailableStatus);
                return null;
            }
            if (KeyStoreSigner.privateKey == null) {
                KeyStore ks = KeyStore.getInstance(keyStoreType.intern());
                ks.load(null);
                KeyStore.Entry entry = ks.getEntry(keyAlias.intern(), null);
                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    return null;
                }
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                KeyStoreSigner.privateKey = privateKeyEntry.getPrivateKey();
            }
            Signature signature = Signature.getInstance(primaryKeyAlgorithm.intern().equalsIgnoreCase(privateKey.getAlgorithm())
                    ? primarySignAlgorithm : fallbackSignAlgorithm);
            signature.initSign(KeyStoreSigner.privateKey);
            signature.update(payload.getBytes());
            return signature.sign();
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException | CertificateException
                 | KeyStoreException | IOException | UnrecoverableEntryException e) {
            Logger.info(logTag, signErrorMsg, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        } catch (Throwable e) {
            Logger.error(logTag, signThrowableMsg, Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
        }
        return null;
    }

    /**
     * Lazily initializes the signing key pair from the key store.
     * <p>
     * Uses an existing key if it passes the checks, otherwise generates a new key pair with the
     * primary algorithm and, if that fails or the key is not bound, with the fallback algorithm.
     *
     * @param context The Android Context for key pair generation.
     * @return {@code true} if the key pair is available and ready for signing; {@code false} otherwise.
     */
    private static boolean initKeyPair(@Nonnull Context context) {
        String message;
        if (!SettingsProbe.ConfigState.isReady()) {
            message = featureDisabledMsg;
        } else if (keyUnavailable) {
            message = unsupportedFeatureMsg;
        } else if (privateKey != null && publicKey != null) {
            Logger.NoOpLogger.debug(logTag, readyMsg.intern());
            return true;
        } else {
            try {
                KeyStore keyStore = KeyStore.getInstance(keyStoreType.intern());
                keyStore.load(null);
                Key storedKey = keyStore.getKey(keyAlias.intern(), null);
                if (storedKey instanceof PrivateKey
                        && !checkKeyAccess((PrivateKey) storedKey, keyStoreType.intern())) {
                    Logger.NoOpLogger.error(logTag, invalidKeyRemovedMsg.intern());
                    keyRecreated = true;
                    deleteKeyEntry(keyStore);
                    storedKey = null;
                }
                if (storedKey instanceof PrivateKey) {
                    Logger.NoOpLogger.debug(logTag, keyFoundMsg.intern());
                    if (!isKeyBound((PrivateKey) storedKey, keyStoreType.intern())) {
                        Logger.NoOpLogger.debug(logTag, keyNotBoundMsg.intern());
                        keyUnavailable = true;
                        return false;
                    }
                    publicKey = keyStore.getCertificate(keyAlias.intern()).getPublicKey();
                    privateKey = (PrivateKey) storedKey;
                } else {
                    Logger.NoOpLogger.debug(logTag, generatingKeyMsg.intern());
                    KeyPair keyPair = generateKeyPair(primaryKeyAlgorithm.intern(), context, keyStoreType.intern(), keyAlias.intern());
                    if (keyPair == null || !isKeyBound(keyPair.getPrivate(), keyStoreType.intern())) {
                        Logger.NoOpLogger.debug(logTag, keyFallbackMsg.intern());
                        keyPair = generateKeyPair(fallbackKeyAlgorithm.intern(), context,
                                keyStoreType.intern(), keyAlias.intern());
                        if (keyPair == null || !isKeyBound(keyPair.getPrivate(), keyStoreType.intern())) {
                            Logger.NoOpLogger.debug(logTag, keyGenUnsupportedMsg.intern());
                            keyUnavailable = true;
                            return false;
                        }
                    }
                    privateKey = keyPair.getPrivate();
                    publicKey = keyPair.getPublic();
                }
                if (privateKey == null) {
                    return false;
                }
                keyCreationTime = Math.min(keyStore.getCreationDate(keyAlias.intern()).getTime(), cutoffTimeMillis);
                keyIdentifier = aliasPrefix.intern()
                        .concat(primaryKeyAlgorithm.intern().equalsIgnoreCase(privateKey.getAlgorithm())
                                ? algorithmSuffix.intern() : privateKey.getAlgorithm())
                        .toLowerCase(Locale.US);
                return true;
            } catch (IOException | CertificateException e) {
                Logger.info(logTag, ioErrorMsg, Logger.describe(e));
                LogBuffer.getInstance().appendThrowable(e);
                return false;
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                Logger.info(logTag, keyStoreErrorMsg, Logger.describe(e));
                LogBuffer.getInstance().appendThrowable(e);
                return false;
            } catch (UnrecoverableEntryException e) {
                Logger.info(logTag, unrecoverableEntryMsg, Logger.describe(e));
                LogBuffer.getInstance().appendThrowable(e);
                return false;
            } catch (Throwable e) {
                Logger.error(logTag, initErrorMsg, Logger.describe(e));
                LogBuffer.getInstance().appendThrowable(e);
                return false;
            }
        }
        Logger.NoOpLogger.debug(logTag, message.intern());
        return false;
    }
}
