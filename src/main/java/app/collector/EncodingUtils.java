package app.collector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * String checks, encodings and digests shared by the collectors.
 */
final class EncodingUtils {

    private static final char[] hexDigits = "0123456789abcdef".toCharArray();
    private static final char[] base32Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();
    private static final SecureRandom random = new SecureRandom();

    private EncodingUtils() {
    }

    static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    static boolean hasText(@Nullable String value) {
        return !isNullOrEmpty(value);
    }

    // True if the value holds a character other than whitespace.
    static boolean isNonBlank(@Nullable String value) {
        return value != null && !value.trim().isEmpty();
    }

    // A stored field may only be overwritten while it is empty; clearing sets it to null.
    static boolean isReplaceable(@Nullable String value) {
        return isNullOrEmpty(value);
    }

    @Nonnull
    static String sanitize(@Nullable String value) {
        return value == null ? "" : value;
    }

    // URL-encodes a parameter value; null becomes an empty value.
    @Nullable
    static String encode(@Nullable String value) {
        return urlEncode(sanitize(value));
    }

    @Nullable
    static String urlEncode(@Nullable String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }

    // The entries as key=value pairs joined by '&', each part URL-encoded.
    @Nonnull
    static String toQueryString(@Nonnull Map<String, String> values) {
        final StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return query.toString();
    }

    @Nullable
    static String truncate(@Nullable String value, int maxLength) {
        return value == null || value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    @Nonnull
    static String joinNonEmpty(@Nonnull List<String> values, @Nonnull String separator, boolean skipEmpty) {
        final StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (skipEmpty && isNullOrEmpty(value)) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(value);
        }
        return joined.toString();
    }

    // Returns the text after start up to end (or to the end of the text if end is missing),
    // with the start marker kept when includeStart is set; null if start is missing.
    @Nullable
    static String substringBetween(@Nullable String text, @Nonnull String start, @Nonnull String end, boolean includeStart) {
        if (text == null) {
            return null;
        }
        final int startIndex = text.indexOf(start);
        if (startIndex < 0) {
            return null;
        }
        final int valueIndex = startIndex + start.length();
        int endIndex = text.indexOf(end, valueIndex);
        if (endIndex < 0) {
            endIndex = text.length();
        }
        return text.substring(includeStart ? startIndex : valueIndex, endIndex);
    }

    @Nullable
    static String toHex(@Nullable byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = hexDigits[(bytes[i] >> 4) & 0xf];
            hex[i * 2 + 1] = hexDigits[bytes[i] & 0xf];
        }
        return new String(hex);
    }

    @Nonnull
    static String randomHexString(int length) {
        final byte[] bytes = new byte[(length + 1) / 2];
        random.nextBytes(bytes);
        return toHex(bytes).substring(0, length);
    }

    // MD5 of the UTF-8 text as 32 hex digits.
    @Nullable
    static String digestToHex(@Nullable String value) {
        return value == null ? null : toHex(digest(DigestAlgorithm.MD5.algorithmName, value.getBytes(StandardCharsets.UTF_8)));
    }

    // SHA-256 of the data as hex digits.
    @Nullable
    static String hexBinaryDigest(@Nonnull byte[] data) {
        return toHex(digestBinary(data));
    }

    // SHA-1 of the data in base32 (RFC 4648 alphabet; 20 bytes give 32 characters without padding).
    @Nullable
    static String base32Digest(@Nonnull byte[] data) {
        final byte[] digest = digest("SHA-1", data);
        if (digest == null) {
            return null;
        }
        final StringBuilder encoded = new StringBuilder((digest.length * 8 + 4) / 5);
        int buffer = 0;
        int bits = 0;
        for (byte b : digest) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                encoded.append(base32Alphabet[(buffer >> (bits - 5)) & 0x1f]);
                bits -= 5;
            }
        }
        if (bits > 0) {
            encoded.append(base32Alphabet[(buffer << (5 - bits)) & 0x1f]);
        }
        return encoded.toString();
    }

    // SHA-256 of the data (32 bytes), or null if the digest is not available.
    @Nullable
    static byte[] digestBinary(@Nonnull byte[] data) {
        return digest(DigestAlgorithm.SHA256.algorithmName, data);
    }

    // MAC key of the signed request: MD5 of the UTF-8 credential text.
    @Nullable
    static byte[] deriveKey(@Nonnull String credentials) {
        return digest(DigestAlgorithm.MD5.algorithmName, credentials.getBytes(StandardCharsets.UTF_8));
    }

    static int stringHash(@Nullable String value) {
        return value == null ? 0 : value.hashCode();
    }

    // Sets the top byte of the value to the XOR of its seven lower bytes and the mode.
    static long setChecksumByte(long value, int mode) {
        int checksum = mode & 0xff;
        for (int shift = 0; shift < 56; shift += 8) {
            checksum ^= (int) (value >>> shift) & 0xff;
        }
        return (value & 0x00ffffffffffffffL) | ((long) checksum << 56);
    }

    @Nullable
    private static byte[] digest(@Nonnull String algorithm, @Nonnull byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
    }
}
