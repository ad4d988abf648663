/*
 * Reads Android Keystore metadata for a private key and creates sign/verify key pairs under a
 * named keystore alias. The static initializer fills every message and parameter string through
 * initStrings before logTag is set, and all methods read those strings. getKeyInfo asks a
 * KeyFactory for the key's KeyInfo, giving null when the keystore is reported unsupported, the SDK
 * gate or a null key stops it, or the lookup throws. isGeneratedKey and isInsideSecureHardware
 * both build on getKeyInfo but fall back in opposite directions on null: the first answers true,
 * the second false. generateKeyPair builds a KeyGenParameterSpec from the loaded digest and
 * padding strings and returns the pair, or null on failure.
 */
package app.collector;

import android.security.KeyChain;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Internal utility class for methods that interface keys.
 */
class HardwareKeyInspector {
    private static String logTag;
    static String keyInfoMissingMessage;
    static String secureHardwareFailMessage;
    static String throwableErrorMessage;
    static String keyErrorMessage;
    static String keyPairMissingMessage;
    static String secureHardwareLogPrefix;
    static String signaturePadding;
    static String paddedAlgorithm;
    static String digestName;
    static String keyFactoryErrorMessage;

    /**
     * Starts at 4767, which is 0x129f, the value that the many (hardwareCode ^ 0x129f) tests
     * compare against, so those tests read zero while the field keeps its starting value.
     */
    public static int hardwareCode = 4767;

    /**
     * Starts at 5860, which is 0x16e4, matching the (generatedFlagCode ^ 0x16e4) tests, and one
     * above the 5859 bound used in getKeyInfo.
     */
    public static int generatedFlagCode = 5860;

    static {
        // Must run before any method: every method calls intern() on these strings, which would
        // fail on a null field.
        initStrings(false);
        logTag = Logger.tagFor(HardwareKeyInspector.class);
    }

    /**
     * Only static members are used, so no instance is ever made.
     */
    private HardwareKeyInspector() {
    }

    /**
     * Loads the strings used by this class.
     */
    static void initStrings(boolean override) {
        // Each string comes from a PktVZm call with an empty first argument and a number; some
        // numbers are derived by taking the upper 16 bits of a ConstantTable field and XORing them
        // with a literal.
        keyInfoMissingMessage = PktVZm.AUnmdQ("", 476);
        secureHardwareFailMessage = PktVZm.ZUFfjx("", ConstantTable.constantUniform >>> 16 & 0xffff ^ 0xcb3b);
        throwableErrorMessage = PktVZm.PTaTDm("", 204);
        String message = PktVZm.PrezZG("", ConstantTable.constantKilo >>> 16 & 0xffff ^ 0x17ed);
        // With hardwareCode at its starting 4767 the XOR is zero, so this whole block is passed
        // over and keyErrorMessage takes message unchanged.
        if ((hardwareCode ^ 0x129f) != 0) {
            while (true) {
                int current = hardwareCode;
                int selector = current + 130;
                if (selector != 7) {
                    if (selector != 180) {
                        if (selector != 235) {
                            if (selector != 362) {
                                continue;
                            }
                            while (true) {
                                hardwareCode *= 54944;
                            }
                        }
                        while (true) {
                            hardwareCode = hardwareCode % 29 ^ 0x13dc;
                        }
                    }
                    while (true) {
                        hardwareCode = hardwareCode >> 63 ^ 0x47d;
                    }
                }
                hardwareCode = (current ^ 0x8ea) % 107 % 20;
                break;
            }
        }
        // keyErrorMessage is shared by the provider, spec and parameter failure logs in getKeyInfo
        // and generateKeyPair.
        keyErrorMessage = message;
        keyPairMissingMessage = PktVZm.AUnmdQ("", 0);
        // With generatedFlagCode at its starting 5860 the XOR is zero, so control goes straight on
        // to the remaining strings.
        if ((generatedFlagCode ^ 0x16e4) != 0) {
            if (hardwareCode <= 4766) {
                while (true) {
                    int current = hardwareCode;
                    int selector = current + 26;
                    if (selector != 35) {
                        if (selector != 160) {
                            if (selector != 196) {
                                continue;
                            }
                            break;
                        }
                        hardwareCode = (current >> 79) + current + current;
                    }
                    hardwareCode = hardwareCode * 18 ^ 0x156e;
                    break;
                }
                hardwareCode = (hardwareCode >> 13 ^ 0x891) % 72;
            }
            while (true) {
                int flag = generatedFlagCode;
                int code = hardwareCode;
                if (code <= 4766) {
                    while (true) {
                        int current = hardwareCode;
                        int selector = current + 104;
                        if (selector != 13) {
                            if (selector != 170) {
                                continue;
                            }
                        } else {
                            hardwareCode = current % 89 >> 101;
                        }
                        while (true) {
                            hardwareCode = (hardwareCode * 65 ^ 0xd10) >> 65;
                        }
                    }
                }
                int selector = flag + 13;
                shuffle: {
                    if (selector != 22) {
                        if (selector == 127) {
                            generatedFlagCode = (flag * 124 ^ 0x1169) >> 22;
                            break;
                        }
                        if (selector != 215) {
                            continue;
                        }
                        generatedFlagCode = (flag + flag) % 91 + flag;
                        if ((code ^ 0x129f) != 0) {
                            break shuffle;
                        }
                    }
                    do {
                        int currentFlag = generatedFlagCode;
                        int currentCode = hardwareCode;
                        if (currentCode <= 4766) {
                            while (true) {
                                int current = hardwareCode;
                                int step = current + 78;
                                if (step != 68) {
                                    if (step != 106) {
                                        if (step != 197) {
                                            continue;
                                        }
                                        hardwareCode = (current >> 73 ^ 0x893) >> 39;
                                    }
                                    while (true) {
                                        hardwareCode = (hardwareCode ^ 0x5ff) + current ^ 0xd33;
                                    }
                                }
                                while (true) {
                                    hardwareCode = hardwareCode % 111 % 18;
                                }
                            }
                        }
                        int mixed = currentFlag * 81 + flag;
                        if ((currentCode ^ 0x129f) != 0) {
                            int next;
                            while (true) {
                                int current = hardwareCode;
                                int step = current + 143;
                                if (step != 31) {
                                    if (step == 197) {
                                        next = current ^ 0xe6a;
                                        break;
                                    }
                                    if (step != 383) {
                                        if (step != 545) {
                                            continue;
                                        }
                                    } else {
                                        hardwareCode = current * 18 + current + current;
                                        hardwareCode = hardwareCode + current >> 1;
                                    }
                                } else {
                                    hardwareCode = hardwareCode + current >> 1;
                                }
                                next = hardwareCode % 31 >> 4 ^ 0xb8e;
                                break;
                            }
                            hardwareCode = next;
                        }
                        generatedFlagCode = mixed ^ 0xb0d;
                    } while ((hardwareCode ^ 0x129f) == 0);
                }
                while (hardwareCode + 39 != 43) {}
                while (true) {
                    hardwareCode = hardwareCode * 65 % 82 % 99;
                }
            }
        }
        // These last values feed generateKeyPair: digestName goes into setDigests, and
        // paddedAlgorithm decides whether signaturePadding is applied.
        keyFactoryErrorMessage = PktVZm.ZUFfjx("", ConstantTable.constantMike >>> 16 & 0xffff ^ 0x7211);
        secureHardwareLogPrefix = PktVZm.PTaTDm("", 249);
        signaturePadding = PktVZm.PrezZG("", 204);
        paddedAlgorithm = PktVZm.AUnmdQ("", 58);
        digestName = PktVZm.ZUFfjx("", ConstantTable.constantLima >>> 16 & 0xffff ^ 0xd7e9);
    }

    /**
     * Is the key generated internally?
     *
     * @param privateKey The private key
     * @param provider   The provider
     * @return {@code true} if the key was generated in the key store or its info can't be read; otherwise {@code false}
     */
    static boolean isGeneratedKey(@Nullable PrivateKey privateKey, String provider) {
        // A null KeyInfo covers unsupported keystore, low SDK, null key and failed lookup alike;
        // all of them are answered with true here.
        KeyInfo keyInfo = getKeyInfo(privateKey, provider);
        if (keyInfo == null) {
            // At the starting hardwareCode of 4767 this test is false, so the method just logs and
            // returns true.
            if ((hardwareCode ^ 0x129f) != 0) {
                int code;
                do {
                    code = hardwareCode;
                } while (code + 26 != 39);
                while (true) {
                    hardwareCode = hardwareCode * 114 + code + code;
                }
            }
            Logger.NoOpLogger.debug(logTag, keyInfoMissingMessage.intern());
            return true;
        }
        // ORIGIN_GENERATED marks key material created inside the keystore; any other origin, such
        // as imported, falls through to false.
        if (keyInfo.getOrigin() == KeyProperties.ORIGIN_GENERATED) {
            // At the starting generatedFlagCode of 5860 this test is false, so a generated key
            // returns true at once.
            if ((generatedFlagCode ^ 0x16e4) != 0) {
                int flag;
                do {
                    flag = generatedFlagCode;
                } while (flag + 39 != 20);
                while (true) {
                    int currentFlag = generatedFlagCode;
                    if (hardwareCode <= 4766) {
                        while (true) {
                            int code = hardwareCode;
                            int selector = code + 91;
                            if (selector != 95) {
                                if (selector != 134) {
                                    continue;
                                }
                                hardwareCode = (code % 26 >> 63) + code;
                                break;
                            }
                            hardwareCode = code + code ^ 0x1139;
                        }
                    }
                    int mixed = currentFlag ^ 0x11bc;
                    if ((hardwareCode ^ 0x129f) != 0) {
                        while (true) {
                            int code = hardwareCode;
                            int selector = code + 130;
                            if (selector != 68) {
                                if (selector != 192) {
                                    if (selector == 278) {
                                        while (true) {
                                            hardwareCode = hardwareCode * 93 % 31 % 25;
                                        }
                                    }
                                    if (selector != 283) {
                                        continue;
                                    }
                                    hardwareCode = code * 46 ^ 0x1360;
                                }
                                hardwareCode = (hardwareCode ^ 0x1330) % 92;
                                break;
                            }
                            hardwareCode = (code >> 109) * 4;
                        }
                    }
                    generatedFlagCode = mixed + flag;
                }
            }
            // Both the null-KeyInfo case and the generated-origin case give true, so false means
            // only that KeyInfo was read and showed a different origin.
            return true;
        }
        return false;
    }

    /**
     * Get the {@link KeyInfo} of the private key.
     *
     * @param privateKey The private key
     * @param provider   The provider
     * @return {@link KeyInfo} if possible; otherwise {@code null}
     */
    private static KeyInfo getKeyInfo(@Nullable PrivateKey privateKey, String provider) {

        // Each of the three gates returns null without creating a KeyFactory; the SDK threshold is
        // derived from ConstantTable.constantCharlie by masking and XOR.
        if (SettingsProbe.ConfigState.isKeyStoreSupported()) {
            if (SettingsProbe.BuildInfo.VersionProbe.sdkIntValue >= (ConstantTable.constantCharlie >>> 16 & 0xff ^ 0xf6) && (null != privateKey)) {
                Throwable failure;
                try {
                    // Key factory for the key's own algorithm
                    KeyFactory kf = KeyFactory.getInstance(privateKey.getAlgorithm(), provider);
                    // Requesting KeyInfo.class as the key spec is how the Android Keystore exposes
                    // a key's origin and hardware flag, which the two callers read.
                    return kf.getKeySpec(privateKey, KeyInfo.class);
                } catch (NoSuchAlgorithmException e) {
                    // The exception is kept in failure so the shared append after the try handles
                    // this branch and the Throwable branch with one call.
                    failure = e;
                    Logger.NoOpLogger.info(logTag, keyFactoryErrorMessage.intern(), e.toString());
                } catch (NoSuchProviderException | InvalidKeySpecException e) {
                    // Provider and key-spec failures are logged and buffered here and then return
                    // null directly, skipping the shared append below.
                    Logger.info(logTag, keyErrorMessage.intern(), e.toString());
                    LogBuffer.getInstance().appendThrowable(e);
                    // At the starting generatedFlagCode of 5860 this bound is not met, so the
                    // handler goes straight to return null.
                    if (generatedFlagCode <= 5859) {
                        if ((hardwareCode ^ 0x129f) == 0) {
                            while (true) {
                                int flag = generatedFlagCode;
                                int selector = flag + 39;
                                if (selector != 34) {
                                    if (selector != 117) {
                                        if (selector != 170) {
                                            if (selector != 334) {
                                                continue;
                                            }
                                            while (true) {
                                                generatedFlagCode = generatedFlagCode * 123 % 78;
                                            }
                                        }
                                        generatedFlagCode = (flag ^ 0xb7e) * 97;
                                        if ((hardwareCode ^ 0x129f) != 0) {
                                            int code;
                                            while (true) {
                                                code = hardwareCode;
                                                int step = code + 65;
                                                if (step == 98) {
                                                    break;
                                                }
                                                if (step != 295) {
                                                    if (step != 386) {
                                                        if (step != 461) {
                                                            continue;
                                                        }
                                                        hardwareCode = (code + code ^ 0xfab) * 2;
                                                    }
                                                    while (true) {
                                                        hardwareCode = (hardwareCode >> 117) * 84 % 54;
                                                    }
                                                }
                                                hardwareCode = (code + code) % 120;
                                            }
                                            while (true) {
                                                hardwareCode = hardwareCode * 59 % 20 + code;
                                            }
                                        }
                                        generatedFlagCode = (generatedFlagCode >> 107) + flag ^ 0xeda;
                                    }
                                } else {
                                    generatedFlagCode = (generatedFlagCode >> 107) + flag ^ 0xeda;
                                }
                                generatedFlagCode = generatedFlagCode >> 61 ^ 0x7fd;
                                if (hardwareCode <= 4766) {
                                    break;
                                }
                            }
                        }
                        while (hardwareCode + 52 != 63) {}
                        while (true) {
                            hardwareCode = (hardwareCode ^ 0x568) * 85 >> 49;
                        }
                    }
                    return null;
                } catch (Throwable e) {
                    // Catches anything else the factory raises, including runtime errors, so
                    // callers get null rather than an exception.
                    failure = e;
                    Logger.error(logTag, throwableErrorMessage.intern(), e.toString());
                }

                // Reached from the NoSuchAlgorithmException and Throwable branches; both record
                // the failure and return null.
                LogBuffer.getInstance().appendThrowable(failure);
                return null;
            }
        }

        return null;
    }

    /**
     * Generates a key pair with the specified {@code algorithm} under the given key name.
     *
     * @param algorithm The algorithm
     * @param provider  The provider to use
     * @param keyName   The name of the key
     * @return The generated {@link KeyPair} entry; otherwise {@code null}
     */
    static KeyPair generateKeyPair(@Nonnull String algorithm, String provider, @Nonnull String keyName) {
        // Without keystore support nothing is created and null is returned, so callers must handle
        // a null pair.
        if (SettingsProbe.ConfigState.isKeyStoreSupported() == false) {
            Logger.NoOpLogger.debug(logTag, keyPairMissingMessage.intern());
            return null;
        }

        // KeyChain.isKeyAlgorithmSupported rejects algorithm names the platform can't keep in a
        // key store, returning null before any provider lookup.
        if (KeyChain.isKeyAlgorithmSupported(algorithm) == false)
            return null;
        try {
            // The generator is bound to the named provider; keyName becomes the alias under which
            // the pair is stored.
            final KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);

            // The key is limited to signing and verifying, with the single digest loaded into
            // digestName.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setDigests(digestName.intern());

            // Signature padding is only set for the matching algorithm
            if (paddedAlgorithm.intern().equals(algorithm)) {
                // Only an algorithm equal to paddedAlgorithm gets a signature padding; any other
                // algorithm is built with digests alone.
                builder = builder.setSignaturePaddings(signaturePadding.intern());
            }

            // Use the built spec to generate and use the key pair
            KeyGenParameterSpec spec = builder
                .build();
            // initialize must receive the spec before generateKeyPair, otherwise the generator has
            // no alias or purposes to apply.
            generator.initialize(spec);

            // Generate the keys
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is logged and buffered; at the starting hardwareCode of 4767 the
            // test holds and null is returned.
            Logger.NoOpLogger.info(logTag, keyErrorMessage.intern(), e.toString());
            LogBuffer.getInstance().appendThrowable(e);
            if ((hardwareCode ^ 0x129f) == 0) {
                return null;
            }
        } catch (InvalidAlgorithmParameterException | NoSuchProviderException e) {
            // Bad parameters or an unknown provider take the same path: log, buffer, and return
            // null while hardwareCode is 4767.
            Logger.info(logTag, keyErrorMessage.intern(), e.toString());
            LogBuffer.getInstance().appendThrowable(e);
            if ((hardwareCode ^ 0x129f) == 0) {
                return null;
            }
        } catch (Throwable e) {
            // Any other failure returns null straight away, with no hardwareCode test.
            Logger.error(logTag, throwableErrorMessage.intern(), e.toString());
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }

        while (true) {
            int code = hardwareCode;
            if (code + 52 != 91) {
                continue;
            }
            hardwareCode = (code + code) * 89 ^ 0x7e1;
        }
    }

    /**
     * Is the key inside secure hardware?
     *
     * @param privateKey The private key
     * @param provider   The provider
     * @return {@code true} if the key is inside secure hardware; otherwise {@code false}.
     */
    static boolean isInsideSecureHardware(@Nullable PrivateKey privateKey, String provider) {
        // Unlike isGeneratedKey, a missing KeyInfo counts against the key here, so any lookup
        // failure reads as not in secure hardware.
        KeyInfo keyInfo = getKeyInfo(privateKey, provider);
        if (keyInfo == null) { // if the key information could not be determined then disqualify it
            Logger.NoOpLogger.debug(logTag, secureHardwareFailMessage.intern());
            return false;
        }

        // Is the key inside the secure hardware?
        boolean hardwareFlag = keyInfo.isInsideSecureHardware();
        // The boolean is appended to the loaded prefix, so the log line shows true or false after
        // it.
        Logger.NoOpLogger.debug(logTag, secureHardwareLogPrefix.intern() + hardwareFlag);
        return hardwareFlag;
    }

}
