/*
 * Encrypts and decrypts text with a javax.crypto block cipher and carries the salt or IV inside
 * the Base64 result. The encrypt path hashes salt plus secret with EncodingUtils.digestBinary and
 * splits the digest into a 16-byte key and an IV. It then encrypts, interleaves the ciphertext
 * with the salt bytes and encodes the result. decryptString reverses this through
 * splitInterleaved, while decryptBytes splits out a 16-byte IV and builds its key from four CRC32
 * checksums in deriveKey. Every string these methods need comes from static fields that
 * initStrings fills once at class load.
 */
package app.collector;

import android.util.Base64;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherUtil {

    public static int flowState = 5432;
    public static int flowCounter = 1345;
    private static final int blockSize = 16;
    private static final int uuidLength = 36;
    /**
     * Number of IV bytes that decryptBytes splits out of its decoded input and hands to the cipher
     * as its IV.
     */
    private static final int ivSize = 16;

    /**
     * The message and algorithm fields below are not final and are set only by initStrings, so
     * calling it again reassigns each field it sets.
     */
    static String messageContextSuffix;

    /**
     * One of the two transformation names that encryptAes and decryptAes accept; they return null
     * for any other name.
     */
    static String cipherTransform;

    static String primaryTransform;

    /**
     * Transformation used by decryptBytes and encryptWithDefaultTransform, and the second name the
     * cipher methods accept.
     */
    static String defaultCipherTransform;

    /**
     * Algorithm name given to every SecretKeySpec built here.
     */
    static String keyAlgorithm;

    static String messageEncryptNull;

    static String messageEncodeNull;

    static String messageSplitFailed;

    static String defaultCipherAlias;

    static String messageDecryptSuccess;

    static String messageDecryptException;

    static String messageDecodeSuccess;

    static String messageDecodeError;

    static String messageParseFailed;

    static String messageNullInput;

    static String messageBufferError;

    static String messageCipherError;

    static String messageInvalidInput;

    static String messageDecryptFailed;

    static String messageHashFailed;

    static String messageDecryptNull;

    static String messageDecryptError;

    private static String logTag;

    static {
        // initStrings must run before the two copies below, which would otherwise copy null from
        // the still-unset fields.
        initStrings(false);
        // These aliases are copied once, so a later initStrings call changes the originals but not
        // the copies.
        defaultCipherAlias = defaultCipherTransform;
        primaryTransform = cipherTransform;
        logTag = Logger.tagFor(CipherUtil.class);
    }

    static void initStrings(boolean flag) {
        messageContextSuffix = PktVZm.AUnmdQ("", 135);
        keyAlgorithm = PktVZm.ZUFfjx("", ConstantTable.constantEcho & 0xffff ^ 0xf6da);
        defaultCipherTransform = PktVZm.PTaTDm("", 134);
        cipherTransform = PktVZm.PrezZG("", ConstantTable.constantIndia & 0xffff ^ 0x258c);
        messageDecodeError = PktVZm.AUnmdQ("", ConstantTable.constantQuebec & 0xffff ^ 0xcddb);
        messageDecodeSuccess = PktVZm.ZUFfjx("", ConstantTable.constantCharlie & 0xffff ^ 0x7cef);
        messageDecryptException = PktVZm.PTaTDm("", ConstantTable.constantRomeo & 0xffff ^ 0xf75f);
        messageEncodeNull = PktVZm.PrezZG("", ConstantTable.constantRomeo >>> 16 & 0xffff ^ 0x5a1c);
        messageInvalidInput = PktVZm.AUnmdQ("", ConstantTable.constantKilo >>> 16 & 0xffff ^ 0x16f9);
        messageDecryptFailed = PktVZm.ZUFfjx("", 454);
        messageSplitFailed = PktVZm.PTaTDm("", ConstantTable.constantEcho & 0xffff ^ 0xf7dd);
        messageParseFailed = PktVZm.PrezZG("", ConstantTable.constantOscar & 0xffff ^ 0x380c);
        messageEncryptNull = PktVZm.AUnmdQ("", ConstantTable.constantIndia >>> 16 & 0xffff ^ 0xcca8);
        messageHashFailed = PktVZm.ZUFfjx("", 499);
        messageNullInput = PktVZm.PTaTDm("", ConstantTable.constantSierra >>> 16 & 0xffff ^ 0x14d5);
        messageCipherError = PktVZm.PrezZG("", 386);
        messageDecryptSuccess = PktVZm.AUnmdQ("", 255);
        messageDecryptError = PktVZm.ZUFfjx("", ConstantTable.constantLima & 0xffff ^ 0xcdf5);
        messageDecryptNull = PktVZm.PTaTDm("", 262);
        messageBufferError = PktVZm.PrezZG("", ConstantTable.constantCharlie & 0xffff ^ 0x7cd1);
    }

    // Alternates bytes of both arrays while both have data, then appends the rest of the longer one.
    static byte[] interleaveBytes(@Nonnull byte[] first, @Nonnull byte[] second) {
        int firstLength = first.length;
        int secondLength = second.length;
        boolean firstNotShorter = firstLength >= secondLength;
        // Example: first = [a,b,c] and second = [x] gives pairedEnd = 2 and totalEnd = 3, so the
        // first loop writes a,x and the tail writes b,c, producing [a,x,b,c]. The buffer is sized
        // to the sum of both lengths, so it is exactly filled.
        int pairedEnd = firstNotShorter ? secondLength * 2 : firstLength * 2;
        int totalEnd = firstNotShorter ? firstLength : secondLength;
        ByteBuffer byteBuffer = ByteBuffer.allocate(firstLength + secondLength);
        int written = 0;
        int index = 0;
        // written counts two bytes per pass, so this loop runs once for each byte of the shorter
        // array.
        while (written < pairedEnd) {
            byteBuffer.put(first[index]);
            byteBuffer.put(second[index]);
            ++index;
            written += 2;
        }
        // Only the longer array still has bytes at this index; with equal lengths index already
        // equals totalEnd and nothing is appended.
        while (index < totalEnd) {
            byteBuffer.put(firstNotShorter ? first[index] : second[index]);
            ++index;
        }
        return byteBuffer.array();
    }

    /**
     * Returns the CRC32 of first followed by second, so swapping the arguments changes the result.
     * The cast keeps the low 32 bits of getValue, which can make the int negative.
     */
    static int crcChecksum(@Nullable byte[] first, @Nullable byte[] second) throws IllegalArgumentException, IOException {
        if (first == null || second == null) {
            throw new IllegalArgumentException(messageNullInput.intern());
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(first);
        byteArrayOutputStream.write(second);
        CRC32 crc = new CRC32();
        crc.update(byteArrayOutputStream.toByteArray());
        return (int)crc.getValue();
    }

    // Reverses interleaveBytes: secondLength bytes go to secondBuffer, the rest to firstBuffer.
    static boolean splitInterleaved(@Nonnull byte[] data, int secondLength, @Nonnull ByteBuffer firstBuffer, @Nonnull ByteBuffer secondBuffer) {
        if (data == null) {
            return false;
        }
        // Data shorter than the second part cannot hold it, so the split is refused before any
        // buffer is written.
        if (data.length < secondLength) {
            return false;
        }
        try {
            int current;
            int position;
            int pairedEnd = secondLength * 2;
            // Example with secondLength 16: 40 data bytes give pairedEnd 32, with 16 even-position
            // bytes to first and 16 odd ones to second, and the last 8 go to first. 20 data bytes
            // give pairedEnd 8, with 4 bytes to each buffer, and the remaining 12 go to second, so
            // second still ends with 16.
            boolean secondTakesRest = data.length < pairedEnd;
            if (secondTakesRest) {
                pairedEnd = (data.length - secondLength) * 2;
            }
            for (position = 0; position < pairedEnd; position += 2) {
                firstBuffer.put(data[position]);
                secondBuffer.put(data[position + 1]);
            }
            position = pairedEnd;
            while (position < data.length) {
                current = position++;
                if (secondTakesRest) {
                    secondBuffer.put(data[current]);
                    continue;
                }
                firstBuffer.put(data[current]);
            }
            return true;
        }
        catch (BufferOverflowException | ReadOnlyBufferException runtimeException) {
            Logger.info(logTag, messageBufferError.intern() + Logger.describe(runtimeException));
            LogBuffer.getInstance().appendThrowable(runtimeException);
            return false;
        }
    }

    @Nullable
    static String decryptBytes(@Nullable byte[] encoded, @Nullable String firstKey, @Nullable String secondKey) {
        if (encoded == null || EncodingUtils.isNullOrEmpty(firstKey) || EncodingUtils.isNullOrEmpty(secondKey)) {
            return null;
        }
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            // 32 bytes leave room for the 16 IV bytes plus at least 16 bytes of ciphertext.
            if (decoded == null || decoded.length < 32) {
                return null;
            }
            // With at least 32 bytes, splitInterleaved gives the data side 16 paired bytes plus
            // every byte past position 32, which is exactly length minus 16, so both buffers end
            // full.
            ByteBuffer dataBuffer = ByteBuffer.allocate(decoded.length - ivSize);
            ByteBuffer ivBuffer = ByteBuffer.allocate(ivSize);
            if (!CipherUtil.splitInterleaved(decoded, ivSize, dataBuffer, ivBuffer) || !dataBuffer.hasArray() || !ivBuffer.hasArray()) {
                Logger.NoOpLogger.error(logTag, messageSplitFailed.intern());
                return null;
            }
            // The same IV bytes serve both as input to the key checksums and as the cipher IV.
            byte[] key = CipherUtil.deriveKey(ivBuffer.array(), firstKey, secondKey);
            byte[] plain = CipherUtil.decryptAes(dataBuffer.array(), key, ivBuffer.array(), defaultCipherTransform.intern());
            if (plain == null) {
                Logger.NoOpLogger.error(logTag, messageDecryptNull.intern());
                return null;
            }
            String result = new String(plain, StandardCharsets.UTF_8);
            Logger.NoOpLogger.debug(logTag, messageDecryptSuccess.intern() + result);
            return result;
        }
        catch (IllegalArgumentException | IOException exception) {
            Logger.NoOpLogger.error(logTag, messageDecryptException.intern(), exception);
            LogBuffer.getInstance().appendThrowable(exception);
            return null;
        }
    }

    @Nullable
    static String encryptRandomized(@Nullable String plainText, @Nullable String secret, @Nullable String transformation) {
        return CipherUtil.encrypt(plainText, secret, UUID.randomUUID().toString(), transformation);
    }

    @Nullable
    static String encrypt(@Nullable String plainText, @Nullable String secret, @Nullable String salt, @Nullable String transformation) {
        if (EncodingUtils.isNullOrEmpty(plainText) || EncodingUtils.isNullOrEmpty(secret) || EncodingUtils.isNullOrEmpty(salt)) {
            return null;
        }
        try {
            // Salt comes before secret in the hashed bytes. Reversing that order gives a different
            // digest, and with it a different key and IV.
            byte[] digest = EncodingUtils.digestBinary((salt + secret).getBytes(StandardCharsets.UTF_8));
            if (digest == null) {
                return null;
            }
            byte[] saltBytes = salt.getBytes(StandardCharsets.UTF_8);
            // The first 16 digest bytes become the key and every remaining byte becomes the IV, so
            // the IV length depends on the digest length.
            byte[] key = Arrays.copyOfRange(digest, 0, 16);
            byte[] iv = Arrays.copyOfRange(digest, 16, digest.length);
            // encryptAes returns null for a null transformation or for any name other than the two
            // it accepts, and that null is logged below.
            byte[] encrypted = CipherUtil.encryptAes(plainText.getBytes(StandardCharsets.UTF_8), key, iv, transformation);
            if (encrypted == null) {
                Logger.NoOpLogger.error(logTag, messageEncryptNull.intern());
                return null;
            }
            // Ciphertext goes first and salt second, the order splitInterleaved's firstBuffer and
            // secondBuffer expect. A 16-byte ciphertext with a 36-character UUID salt gives 32
            // paired bytes plus 20 trailing salt bytes, 52 in all.
            byte[] interleaved = CipherUtil.interleaveBytes(encrypted, saltBytes);
            // NO_WRAP keeps the Base64 output on one line with no newline characters.
            byte[] encoded = Base64.encode(interleaved, Base64.NO_WRAP);
            if (encoded == null) {
                Logger.NoOpLogger.error(logTag, messageEncodeNull.intern());
                return null;
            }
            return new String(encoded, StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException | BufferOverflowException | ReadOnlyBufferException | NullPointerException | ArrayIndexOutOfBoundsException runtimeException) {
            Logger.NoOpLogger.error(logTag, messageCipherError.intern(), runtimeException);
            LogBuffer.getInstance().appendThrowable(runtimeException);
            return null;
        }
    }

    /**
     * Builds a 16-byte key from four big-endian CRC32 values: IV+secondKey, IV+firstKey,
     * secondKey+IV and firstKey+IV. Swapping the two key strings or the IV yields a different key.
     * Callers must pass non-null keys, because getBytes is called on them directly.
     */
    static byte[] deriveKey(byte[] iv, String firstKey, String secondKey) throws IllegalArgumentException, IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);
        int secondChecksum = CipherUtil.crcChecksum(iv, secondKey.getBytes(StandardCharsets.UTF_8));
        byteBuffer.putInt(secondChecksum);
        int firstChecksum = CipherUtil.crcChecksum(iv, firstKey.getBytes(StandardCharsets.UTF_8));
        byteBuffer.putInt(firstChecksum);
        secondChecksum = CipherUtil.crcChecksum(secondKey.getBytes(StandardCharsets.UTF_8), iv);
        byteBuffer.putInt(secondChecksum);
        firstChecksum = CipherUtil.crcChecksum(firstKey.getBytes(StandardCharsets.UTF_8), iv);
        byteBuffer.putInt(firstChecksum);
        return byteBuffer.array();
    }

    /**
     * Reverses encrypt: decodes with NO_WRAP, splits the bytes into ciphertext and salt, hashes
     * salt followed by secret, and uses the digest's first 16 bytes as key and the rest as IV.
     * Returns null on any failure.
     */
    static String decryptString(@Nullable String encoded, @Nullable String secret, @Nullable String transformation) {
        if (encoded == null || EncodingUtils.isNullOrEmpty(secret)) {
            return null;
        }
        try {
            byte[] decoded = Base64.decode(encoded, Base64.NO_WRAP);
            if (decoded == null || decoded.length < (ConstantTable.constantYankee >>> 16 & 0xff ^ 0xef)) {
                Logger.NoOpLogger.error(logTag, messageInvalidInput);
                return null;
            }
            ByteBuffer dataBuffer = ByteBuffer.allocate(decoded.length - (ConstantTable.constantCharlie >>> 16 & 0xff ^ 0xc5));
            ByteBuffer saltBuffer = ByteBuffer.allocate(ConstantTable.constantCharlie & 0xff ^ 0x66);
            if (!CipherUtil.splitInterleaved(decoded, ConstantTable.constantFoxtrot >>> 16 & 0xff ^ 0xdf, dataBuffer, saltBuffer) || !dataBuffer.hasArray() || !saltBuffer.hasArray()) {
                Logger.NoOpLogger.error(logTag, messageParseFailed);
                return null;
            }
            // Salt bytes come first and the secret after them. For an ASCII secret this matches
            // the salt + secret bytes that encrypt hashes.
            byte[] keyMaterial = new byte[(ConstantTable.constantZulu & 0xff ^ 0xd5) + secret.length()];
            System.arraycopy(saltBuffer.array(), 0, keyMaterial, 0, ConstantTable.constantWhiskey >>> 16 & 0xff ^ 0xbf);
            System.arraycopy(secret.getBytes(StandardCharsets.UTF_8), 0, keyMaterial, ConstantTable.constantYankee >>> 16 & 0xff ^ 0xef, secret.length());
            byte[] digest = EncodingUtils.digestBinary(keyMaterial);
            if (digest == null) {
                Logger.NoOpLogger.error(logTag, messageHashFailed);
                return null;
            }
            byte[] key = Arrays.copyOfRange(digest, 0, 16);
            byte[] iv = Arrays.copyOfRange(digest, 16, digest.length);
            byte[] plain = CipherUtil.decryptAes(dataBuffer.array(), key, iv, transformation);
            if (plain == null) {
                Logger.NoOpLogger.error(logTag, messageDecryptFailed);
                return null;
            }
            String result = new String(plain, StandardCharsets.UTF_8);
            Logger.NoOpLogger.debug(logTag, messageDecodeSuccess + result);
            return result;
        }
        catch (IllegalArgumentException | ArrayStoreException | IndexOutOfBoundsException | NullPointerException exception) {
            // The logged message includes the whole encoded input string.
            Logger.NoOpLogger.error(logTag, messageDecodeError + encoded + messageContextSuffix, exception);
            LogBuffer.getInstance().appendThrowable(exception);
            return null;
        }
    }

    @Nullable
    static byte[] decryptAes(@Nullable byte[] data, @Nullable byte[] key, @Nullable byte[] iv, @Nullable String transformation) {
        if (data == null || key == null || iv == null || transformation == null) {
            return null;
        }
        // The transformation must match one of the two accepted names before Cipher.getInstance is
        // ever reached.
        if (!transformation.equals(cipherTransform.intern()) && !transformation.equals(defaultCipherTransform.intern())) {
            return null;
        }
        try {
            // A key length that keyAlgorithm rejects raises InvalidKeyException in init, which is
            // caught below.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, keyAlgorithm.intern());
            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(data);
        }
        catch (IllegalArgumentException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException exception) {
            Logger.error(logTag, messageDecryptError.intern(), exception);
            LogBuffer.getInstance().appendThrowable(exception);
            return null;
        }
    }

    @Nullable
    static byte[] encryptAes(@Nullable byte[] data, @Nullable byte[] key, @Nullable byte[] iv, @Nullable String transformation) {
        if (data == null || key == null || iv == null || transformation == null) {
            return null;
        }
        if (!transformation.equals(cipherTransform.intern()) && !transformation.equals(defaultCipherTransform.intern())) {
            return null;
        }
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, keyAlgorithm.intern());
            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(data);
        }
        catch (IllegalArgumentException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | InvalidAlgorithmParameterException | IllegalStateException | UnsupportedOperationException exception) {
            Logger.NoOpLogger.error(logTag, messageCipherError.intern(), exception);
            LogBuffer.getInstance().appendThrowable(exception);
            return null;
        }
    }

    @Nullable
    static String encryptWithRandomUuid(@Nullable String plainText, @Nullable String secret) {
        return CipherUtil.encryptWithDefaultTransform(plainText, secret, UUID.randomUUID().toString());
    }

    @Nullable
    static String encryptWithDefaultTransform(@Nullable String plainText, @Nullable String secret, @Nullable String salt) {
        return CipherUtil.encrypt(plainText, secret, salt, defaultCipherTransform.intern());
    }

    /**
     * Only static members exist, so instances are prevented.
     */
    private CipherUtil() {
    }
}
