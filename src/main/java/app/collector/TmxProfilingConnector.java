/*
 * Runs a two-step binary exchange over a TMXProfilingConnectionsInterface socket. doTurnConnection
 * checks its arguments, stores them on the instance and sends a first request from buildRequest.
 * That request is a header (type, running length, a 4-byte word and 12 random nonce bytes)
 * followed by type-length-value fields padded to four bytes. The ResponseCallback passed with it
 * reads the reply, checks its type and a text field, and copies account and session ids into this
 * connector. It then sends a second request from buildSignedRequest that ends in an HMAC field.
 * Header bytes 2 and 3 hold the running length, which putLength writes and readLength reads, so
 * every append depends on that slot being current.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;
import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Performs a socket exchange over a {@link TMXProfilingConnectionsInterface}: sends an initial request,
 * validates the response and then sends a signed follow-up request.
 */
class TmxProfilingConnector {

    static final short PROTOCOL_VERSION = 0x110;

    /**
     * Message type that writeHeader puts in bytes 0 and 1 for both the first request and the
     * signed request.
     */
    static final short MESSAGE_TYPE_INIT = 0x0003;
    static final short MESSAGE_TYPE_END = 0x0008;
    static final short MESSAGE_TYPE_ALT = 0x0004;

    static final short FIELD_ID_SIGNATURE = 0x0019;
    /**
     * Type of the field that carries the request string built in buildSignedRequest.
     */
    static final short FIELD_ID_REQUEST = 0x0006;
    static final short FIELD_ID_MESSAGE_TYPE = 0x0009;
    static final short FIELD_ID_TIMESTAMP = 0x0015;

    static final int TMX_SOCKET_MAGIC_COOKIE = 0x2112A442;

    static final int TMX_SOCKET_HEADER_LENGTH = 20;

    /** Length of HMAC digest */
    static final int TMX_HMAC_DIGEST_LENGTH = 20;

    static final short TMX_SOCKET_FIELD_LENGTH = 20;

    /**
     * Number of random bytes writeHeader places at offset 8. Together with the 2-byte type, 2-byte
     * length and 4-byte word before them, they end at byte 20.
     */
    static final int TMX_SOCKET_HEADER_NONCE_LENGTH = 12;

    /** The default buffer size to allocate for requests */
    static final int DEFAULT_BUFFER_SIZE = 1024;

    /** Socket id passed with every socket call. */
    int socketId;

    /** Interface for performing TMX web connections. */
    TMXProfilingConnectionsInterface connectionInterface = null;

    /** Account id read from the server response */
    String accountId;

    /** Session id read from the server response */
    String sessionId;

    /** Prepended to the request id in the signed request. */
    String targetHost;

    /** Host the socket requests are sent to. */
    String host;

    /** The unique request ID */
    String requestId;

    /** Extra data passed in from the client call, appended to the signed request */
    String extraData;

    /**
     * Set by initStrings from PktVZm calls. REQUEST_PREFIX starts the signed request string, and
     * MAC_ALGORITHM names both the key spec and the Mac in appendHmac.
     */
    static String REQUEST_PREFIX;
    static String MAC_ALGORITHM;
    static String EMPTY_READ_MESSAGE;
    static String START_MESSAGE;
    static String NO_DATA_MESSAGE;
    static String INVALID_ARGS_MESSAGE;

    /**
     * Tag passed to every Logger.instance.debug call here and in ResponseCallback.
     */
    static String LOG_TAG;

    // Opaque control-flow state; the guarded loops only run when these differ from their initial values.
    public static int controlState = 1925;
    /**
     * 1925 is 0x785 and 8568 is 0x2178, so with these starting values `controlState ^ 0x785` and
     * `controlCounter ^ 0x2178` are 0. Likewise `controlState <= 1924` and `controlCounter <=
     * 8567` are false.
     */
    public static int controlCounter = 8568;

    static {
        // Static initializers run in textual order, so controlState and controlCounter already
        // hold 1925 and 8568 when initStrings runs. Its guarded blocks are therefore skipped.
        initStrings(false);
        LOG_TAG = Logger.tagFor(TmxProfilingConnector.class);
    }

    /**
     * Assigns the six message and algorithm strings from PktVZm calls whose integer arguments come
     * from ConstantTable fields or literals. With the guard fields at their starting values, this
     * runs as a straight sequence of assignments.
     */
    static void initStrings(boolean flag) {
        // In Java & binds tighter than ^, so the low 16 bits are taken first and then XORed with
        // 0x39f6.
        int prefixKey = ConstantTable.requestPrefixKey & 0xffff ^ 0x39f6;
        // 1925 ^ 0x785 is 0, so this whole block, including the endless second loop, is skipped at
        // the starting value.
        if ((controlState ^ 0x785) != 0) {
            int state;
            while (true) {
                state = controlState;
                int selector = state + 91;
                if (selector == 57) {
                    break;
                }
                int next;
                if (selector != 160) {
                    if (selector == 221) {
                        next = (state ^ 0x1399) >> 26;
                    } else {
                        if (selector != 372) {
                            continue;
                        }
                        next = controlState % 77 * 28 % 44;
                    }
                } else {
                    controlState = state % 94 >> 86;
                    next = controlState % 77 * 28 % 44;
                }
                controlState = next;
            }
            while (true) {
                controlState = (controlState ^ 0xdc6) % 26 + state;
            }
        }
        // Each string comes from a PktVZm call with an empty first argument and a numeric key.
        // Callers read the results later through intern().
        REQUEST_PREFIX = PktVZm.PTaTDm("", prefixKey);
        EMPTY_READ_MESSAGE = PktVZm.PrezZG("", 78);
        MAC_ALGORITHM = PktVZm.AUnmdQ("", 460);
        // The key is read into a local before the guarded block, so later code uses the value read
        // here.
        int invalidArgsKey = ConstantTable.invalidArgsKey;
        // 8568 ^ 0x2178 is 0, so this block is skipped while controlCounter keeps its starting
        // value.
        if ((controlCounter ^ 0x2178) != 0) {
            while (true) {
                int counter = controlCounter;
                int selector = counter + 13;
                if (selector != 68) {
                    if (selector != 110) {
                        if (selector != 278) {
                            continue;
                        }
                        controlCounter = (counter ^ 0x234) % 25;
                        if ((controlState ^ 0x785) != 0) {
                            while (controlState + 26 != 12) {}
                            while (true) {
                                controlState = (controlState ^ 0x5aa) >> 34;
                            }
                        }
                        continue;
                    }
                    while (true) {
                        controlCounter = (controlCounter >> 39) % 98;
                    }
                }
                while (true) {
                    controlCounter = controlCounter * 91 + counter;
                    if ((controlState ^ 0x785) != 0) {
                        while (true) {
                            int state = controlState;
                            int innerSelector = state + 39;
                            if (innerSelector != 22) {
                                if (innerSelector == 101) {
                                    while (true) {
                                        controlState = (controlState >> 4) + state + state;
                                    }
                                }
                                if (innerSelector != 151) {
                                    if (innerSelector != 194) {
                                        continue;
                                    }
                                    controlState = state % 90 % 77 >> 114;
                                }
                                controlState = (controlState + state) % 22;
                            }
                            controlState = controlState * 660 + state;
                            break;
                        }
                    }
                }
            }
        }
        // Like the other keys, the mask is applied before the XOR because of operator precedence.
        INVALID_ARGS_MESSAGE = PktVZm.ZUFfjx("", invalidArgsKey & 0xffff ^ 0x4454);
        START_MESSAGE = PktVZm.PTaTDm("", ConstantTable.startMessageKey & 0xffff ^ 0xb47);
        NO_DATA_MESSAGE = PktVZm.PrezZG("", 98);
    }

    /**
     * Supplies fresh nonce bytes for every header writeHeader produces. The first request and the
     * signed request of one exchange therefore carry separate nonces.
     */
    private SecureRandom secureRandom = new SecureRandom();

    /**
     * Makes a single read of at most maxLength bytes into bytes starting at index 0, so a reply
     * that arrives in several chunks is only partly captured. The count is returned unchanged,
     * including the -1 that InputStream.read gives at end of stream. Only a count of 0 is logged.
     * An IOException propagates to onComplete, which logs it.
     */
    int readResponse(@Nonnull final InputStream inputStream, @Nonnull final byte[] bytes, int maxLength) throws IOException {
        // Skipped while controlState is 1925, because 1925 ^ 0x785 is 0.
        if ((controlState ^ 0x785) != 0) {
            int state;
            while (true) {
                state = controlState;
                int selector = state + 13;
                if (selector == 20) {
                    break;
                }
                if (selector != 54) {
                    continue;
                }
                controlState = (state * 14 >> 16) % 107;
            }
            while (true) {
                controlState = controlState + state ^ 0xa48;
            }
        }
        // Any bytes past bytesRead keep their previous contents; onComplete always passes a fresh
        // zero-filled array.
        int bytesRead = inputStream.read(bytes, 0, maxLength);
        // Same guard again, and also skipped at the starting value.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 39;
                if (selector != 99) {
                    if (selector != 270) {
                        if (selector != 332) {
                            continue;
                        }
                    } else {
                        controlState = (controlState * 43 >> 91) % 80;
                    }
                } else {
                    controlState = (state + state) * 6077;
                    controlState = (controlState * 43 >> 91) % 80;
                }
                controlState = controlState + state + state + state;
            }
        }
        // InputStream.read returns 0 when maxLength is 0. That case gets a debug log entry but
        // otherwise behaves like any other count.
        if (bytesRead == 0) {
            Logger.instance.debug(LOG_TAG, EMPTY_READ_MESSAGE.intern());
            return 0;
        }
        return bytesRead;
    }

    /**
     * Writes the given value into bytes 2 and 3 of the header, the slot that {@link #readLength(byte[])} reads.
     *
     * @param fullHeader byte array representing the full header, bytes 2 and 3 will be modified here
     * @param messageLength the value to write
     *
     * @return true if the header was large enough to be written
     */
    boolean putLength(@Nonnull byte[] fullHeader, short messageLength) {
        // Read before the guarded blocks; the minimum-size check below compares it with a value
        // derived from ConstantTable.headerSizeKey.
        int length = fullHeader.length;
        // The minimum is the second byte of headerSizeKey (shifted down by 8, masked to 0xff)
        // XORed with 0x75, so it lies in 0..255.
        int sizeKey = ConstantTable.headerSizeKey >>> 8;
        // Skipped at the starting value 1925.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 13;
                if (selector != 3) {
                    if (selector != 153) {
                        if (selector != 219) {
                            if (selector != 286) {
                                continue;
                            }
                            controlState = (state >> 12) % 68;
                        }
                        while (true) {
                            controlState = (controlState ^ 0xd52) * 43 >> 60;
                        }
                    }
                    controlState = (state ^ 0x41f) % 27 + state;
                    continue;
                }
                controlState = state * 27 >> 60 ^ 0x1378;
            }
        }
        // Skipped while controlCounter is 8568, since 8568 ^ 0x2178 is 0.
        if ((controlCounter ^ 0x2178) != 0) {
            int counter;
            while (true) {
                counter = controlCounter;
                int selector = counter + 26;
                if (selector == 31) {
                    break;
                }
                if (selector != 120) {
                    if (selector == 126) {
                        while (true) {
                            controlCounter = controlCounter * 51 + counter;
                        }
                    }
                    if (selector != 285) {
                        continue;
                    }
                } else {
                    controlCounter = counter % 9 * 91;
                }
                controlCounter = (controlCounter ^ 0xcd4) >> 125;
                if (controlState <= 1924) {
                    int state;
                    do {
                        state = controlState;
                    } while (state + 78 != 83);
                    controlState = state >> 29;
                }
            }
            if ((controlState ^ 0x785) != 0) {
                while (true) {
                    int state = controlState;
                    int selector = state + 221;
                    int next;
                    if (selector != 33) {
                        if (selector != 141) {
                            if (selector != 217) {
                                continue;
                            }
                            next = state + state >> 20;
                        } else {
                            next = state % 29 % 20 * 27;
                        }
                    } else {
                        next = state * 68 % 31;
                    }
                    controlState = next;
                    break;
                }
            }
            controlCounter = counter * 7392 + counter;
            if (controlState <= 1924) {
                while (true) {
                    int state = controlState;
                    int selector = state + 143;
                    if (selector != 32) {
                        if (selector != 189) {
                            if (selector != 328) {
                                continue;
                            }
                            controlState = state % 14 * 74;
                            break;
                        }
                        while (true) {
                            controlState = controlState + state >> 42;
                        }
                    }
                    while (true) {
                        controlState >>= 25;
                    }
                }
            }
        }
        // fail fast if the header contains too small of an array
        if (length < (sizeKey & 0xff ^ 0x75)) {
            // Returning before any write leaves the array untouched when it is too short.
            return false;
        }

        // ByteBuffer is big-endian by default, so a length of 264 (0x0108) becomes {0x01, 0x08}.
        final byte[] lengthArray = ByteBuffer.allocate(2).putShort(messageLength).array();
        // 8568 is not <= 8567, so this block is skipped at the starting counter value.
        if (controlCounter <= 8567) {
            while (true) {
                int counter = controlCounter;
                int selector = counter + 39;
                if (selector != 56) {
                    if (selector == 247) {
                        controlCounter *= 3960;
                        break;
                    }
                    if (selector == 380) {
                        break;
                    }
                    if (selector != 386) {
                        continue;
                    }
                    controlCounter = counter % 76 * 94;
                    if (controlState > 1924) {
                        break;
                    }
                } else {
                    controlCounter = (counter + counter) * 22;
                    if (controlState > 1924) {
                        break;
                    }
                }
                while (true) {
                    int state = controlState;
                    int innerSelector = state + 182;
                    if (innerSelector != 52) {
                        int next;
                        if (innerSelector != 115) {
                            if (innerSelector != 286) {
                                continue;
                            }
                            next = (state * 53 ^ 0x9dd) * 54;
                        } else {
                            next = (controlState + state) * 1512;
                        }
                        controlState = next;
                    }
                    while (true) {
                        controlState = (controlState * 62 >> 86) * 36;
                        controlState = (controlState + state) * 1512;
                    }
                }
            }
            while (true) {
                int remainder = controlCounter % 104;
                if ((controlState ^ 0x785) != 0) {
                    int state;
                    do {
                        state = controlState;
                    } while (state + 208 != 57);
                    controlState = state * 462;
                }
                controlCounter = remainder >> 12 ^ 0xaba;
                if ((controlState ^ 0x785) != 0) {
                    while (true) {
                        int state = controlState;
                        int selector = state + 169;
                        if (selector != 42) {
                            if (selector != 67) {
                                if (selector != 200) {
                                    continue;
                                }
                                controlState = (state + state) % 123 % 70;
                                continue;
                            }
                            controlState = (state ^ 0xb7a) % 51 >> 121;
                        }
                        while (true) {
                            controlState = controlState % 81 % 91 % 119;
                        }
                    }
                }
                controlCounter *= 3960;
            }
        }

        // Only bytes 2 and 3 change; the type, the 4-byte word and the nonce around them stay as
        // writeHeader wrote them.
        fullHeader[2] = lengthArray[0];
        fullHeader[3] = lengthArray[1];

        return true;
    }

    /**
     * Starts the exchange. It rejects bad arguments with a debug log and no socket call, stores
     * the connection state, builds the first request and sends it with a new ResponseCallback as
     * handler. It returns before any reply arrives. The callback later reads this instance's
     * fields, so another call on the same instance before the reply overwrites the state that
     * callback will use.
     */
    public void doTurnConnection(@Nonnull final TMXProfilingConnectionsInterface tmxProfilingConnectionsInterface,
                                 @Nonnull final String webServicesUrl, final int socketId, @Nonnull final String targetHost,
                                 @Nonnull final String requestId, @Nonnull final String extraData) {
        final boolean isBadInput;
        // EncodingUtils.isNullOrEmpty is applied to each string in turn. The interface is tested
        // for null last, after all four string tests.
        isBadInput = EncodingUtils.isNullOrEmpty(webServicesUrl)
                || EncodingUtils.isNullOrEmpty(targetHost)
                || EncodingUtils.isNullOrEmpty(requestId)
                || EncodingUtils.isNullOrEmpty(extraData)
                || tmxProfilingConnectionsInterface == null;

        // On bad input nothing is stored and no socket call is made, so fields from an earlier
        // call stay as they were.
        if (isBadInput) {
            Logger.instance.debug(LOG_TAG, INVALID_ARGS_MESSAGE.intern());
            return;
        }

        byte[] request;
        Logger.instance.debug(LOG_TAG, START_MESSAGE.intern());
        // 1925 is not <= 1924, so this wait loop is skipped.
        if (controlState <= 1924) {
            int state;
            do {
                state = controlState;
            } while (state + 156 != 92);
            controlState = state * 118 % 95;
        }
        // These must be set before sendSocketRequest. ResponseCallback reads connectionInterface,
        // host, socketId and targetHost from this instance when the reply comes.
        this.connectionInterface = tmxProfilingConnectionsInterface;
        this.host = webServicesUrl;
        this.socketId = socketId;
        this.targetHost = targetHost;
        // Skipped while controlCounter is 8568; the labelled blocks let the inner loops jump past
        // each other.
        if (controlCounter <= 8567) {
            int state;
            toXorLoop: {
                toShiftLoop: {
                    toAddLoop: {
                        if ((controlState ^ 0x785) != 0) {
                            while (true) {
                                state = controlState;
                                int selector = state + 78;
                                if (selector == 33) {
                                    break toXorLoop;
                                }
                                if (selector != 96) {
                                    if (selector != 266) {
                                        if (selector != 409) {
                                            continue;
                                        }
                                        break toAddLoop;
                                    }
                                    break toShiftLoop;
                                }
                                controlState = (state >> 11) % 93 + state;
                                break;
                            }
                        }
                        counterLoop: while (true) {
                            int counter = controlCounter;
                            int selector = counter + 65;
                            int next;
                            if (selector != 94) {
                                if (selector != 265) {
                                    if (selector != 451) {
                                        continue;
                                    }
                                    next = (counter * 33 ^ 0x1299) >> 7;
                                    controlCounter = next;
                                }
                            } else {
                                next = counter >> 18;
                                controlCounter = next;
                            }
                            controlCounter = controlCounter * 87 + counter ^ 0x64a;
                            if ((controlState ^ 0x785) != 0) {
                                while (true) {
                                    state = controlState;
                                    int innerSelector = state + 78;
                                    if (innerSelector == 33) {
                                        break toXorLoop;
                                    }
                                    if (innerSelector != 96) {
                                        if (innerSelector != 266) {
                                            if (innerSelector != 409) {
                                                continue;
                                            }
                                            break counterLoop;
                                        }
                                        break toShiftLoop;
                                    }
                                    controlState = (state >> 11) % 93 + state;
                                    break;
                                }
                            }
                        }
                    }
                    while (true) {
                        controlState = controlState + state + state;
                    }
                }
                while (true) {
                    controlState = controlState * 16 >> 119;
                }
            }
            while (true) {
                controlState = controlState + state ^ 0x4e3;
            }
        }
        // requestId and extraData are read only by the callback when it builds the signed request.
        this.requestId = requestId;
        this.extraData = extraData;

        // buildRequest reads none of the fields stored above; its content depends only on the
        // header, one empty field and the nonce.
        request = this.buildRequest();

        // A null or empty result means the header or length could not be handled. No socket
        // request is sent and the socket is not closed here.
        if (request == null || request.length == 0) {
            Logger.instance.debug(LOG_TAG, NO_DATA_MESSAGE.intern());
            return;
        }

        // The fourth argument is false here and true for the signed request that ResponseCallback
        // sends on the same host and socket id.
        connectionInterface.sendSocketRequest(host, this.socketId, request, false,
                new ResponseCallback());
    }

    /**
     * Writes the fixed header into destination and returns true. The layout is the message type
     * big-endian in bytes 0 and 1, a zero length in bytes 2 and 3, a 4-byte word from
     * ConstantTable.magicCookieKey in bytes 4 to 7, and 12 random bytes in bytes 8 to 19. It
     * returns false without writing when destination is shorter than a minimum derived from
     * ConstantTable.headerLengthKey. The zero length is what lets appendField start at the first
     * field position.
     */
    boolean writeHeader(@Nonnull final byte[] destination, final short messageType) {
        int length = destination.length;
        // The top byte of headerLengthKey feeds the minimum length below: masked to 0xff, then
        // XORed with 0xad.
        int lengthKey = ConstantTable.headerLengthKey >>> 24;
        // Skipped at the starting value, since 1925 ^ 0x785 is 0.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 13;
                int next;
                if (selector != 50) {
                    if (selector == 247) {
                        next = (state + state >> 33) % 88;
                    } else {
                        if (selector != 420) {
                            continue;
                        }
                        next = (controlState >> 115) * 90;
                    }
                } else {
                    controlState = (state + state ^ 0x1369) >> 52;
                    next = (controlState >> 115) * 90;
                }
                controlState = next;
            }
        }
        // Skipped while controlCounter is 8568.
        if ((controlCounter ^ 0x2178) != 0) {
            while (true) {
                int counter = controlCounter;
                int selector = counter + 26;
                if (selector != 19) {
                    if (selector != 149) {
                        continue;
                    }
                    int shifted = counter >> 43;
                    if ((controlState ^ 0x785) != 0) {
                        while (true) {
                            int state = controlState;
                            int innerSelector = state + 104;
                            if (innerSelector != 22) {
                                if (innerSelector != 148) {
                                    continue;
                                }
                                controlState = state >> 32 ^ 0x125;
                                break;
                            }
                            while (true) {
                                controlState = controlState * 99 + state + state;
                            }
                        }
                    }
                    controlCounter = shifted * 37 % 51;
                    break;
                }
                while (true) {
                    controlCounter = controlCounter * 122 + counter;
                }
            }
        }
        // Checked before any write, so a short array is left unchanged and the caller gets false.
        if (length < (lengthKey & 0xff ^ 0xad)) {
            return false;
        }
        // One 2-byte buffer is reused for type and length. The rewind before the second putShort
        // returns the position to 0; without it, putShort would throw BufferOverflowException.
        final ByteBuffer shortWrapper = ByteBuffer.allocate(2);
        final byte[] messageTypeArray = shortWrapper.putShort(messageType).array();
        // Big-endian: MESSAGE_TYPE_INIT (0x0003) gives byte 0 = 0x00 and byte 1 = 0x03.
        destination[0] = messageTypeArray[0];
        destination[1] = messageTypeArray[1];

        ((Buffer) shortWrapper).rewind();
        // Skipped at the starting value of controlState.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 26;
                int next;
                if (selector != 22) {
                    if (selector != 84) {
                        if (selector != 193) {
                            continue;
                        }
                        while (true) {
                            controlState = (controlState + state) * 58;
                        }
                    }
                    next = state + state;
                } else {
                    next = (state >> 86) * 100;
                }
                controlState = next + state;
            }
        }
        // array() returns the same backing array used for the type. That is safe only because the
        // type bytes were already copied into destination above.
        final byte[] lengthArray = shortWrapper.putShort((short) 0).array();
        byte lengthHigh = lengthArray[0];
        // Also skipped while controlState is 1925.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 169;
                if (selector != 58) {
                    if (selector != 157) {
                        if (selector != 284) {
                            continue;
                        }
                        while (true) {
                            controlState = (controlState % 107 >> 82) * 7;
                        }
                    }
                    while (true) {
                        controlState = (controlState ^ 0x4a5) * 6;
                    }
                }
                controlState = (state >> 30) * 7790;
            }
        }
        // The length starts at zero; putLength raises it as appendField adds fields.
        destination[2] = lengthHigh;
        destination[3] = lengthArray[1];

        // The int written is ConstantTable.magicCookieKey XOR 0x51f85332, stored big-endian in
        // bytes 4 to 7.
        final byte[] magicCookieArray = ByteBuffer.allocate(4).putInt(ConstantTable.magicCookieKey ^ 0x51f85332).array();
        destination[4] = magicCookieArray[0];
        destination[5] = magicCookieArray[1];
        destination[6] = magicCookieArray[2];
        destination[7] = magicCookieArray[3];

        final byte[] nonceArray = new byte[TMX_SOCKET_HEADER_NONCE_LENGTH];
        // Fills the 12-byte array with new random bytes on every header.
        secureRandom.nextBytes(nonceArray);

        // Copies to offset 8, so the nonce occupies indices 8 through 19.
        System.arraycopy(nonceArray, 0, destination, 8, nonceArray.length);

        return true;
    }

    /**
     * Builds the first request in a fresh 1024-byte buffer: a MESSAGE_TYPE_INIT header and one
     * empty field. It then returns a copy trimmed to the length in bytes 2 and 3 plus an offset
     * derived from ConstantTable.requestSizeKey. It returns null if the header cannot be written
     * or readLength reports -1.
     */
    byte[] buildRequest() {
        final byte[] headerAndMessage = new byte[DEFAULT_BUFFER_SIZE];

        // write out the header and ensure success before continuing
        if (!this.writeHeader(headerAndMessage, MESSAGE_TYPE_INIT)) {
            // A false result means the buffer was below writeHeader's minimum, so nothing was
            // written.
            return null;
        }

        // The method continues whatever this returns. If the append fails, the stored length stays
        // at zero and the copy below contains only the fixed part.
        this.writeEmptyField(headerAndMessage);

        // Both guard fields are copied here and the checks below use the copies.
        int counterSnapshot = controlCounter;
        // Skipped while controlState is 1925.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 26;
                if (selector != 39) {
                    if (selector == 42) {
                        while (true) {
                            controlState = controlState + state >> 19;
                        }
                    }
                    if (selector != 107) {
                        if (selector != 166) {
                            continue;
                        }
                        controlState = state % 25 % 64;
                        break;
                    }
                    controlState = state % 33 * 768;
                }
                while (true) {
                    controlState = (controlState + state) % 56;
                }
            }
        }
        int stateSnapshot = controlState;
        // The snapshot is 1925, which is not <= 1924, so this loop is skipped.
        if (stateSnapshot <= 1924) {
            while (true) {
                int state = controlState;
                if (state + 156 != 79) {
                    continue;
                }
                controlState = state % 107 >> 5;
            }
        }
        // The labelled block lets the nested loops leave it at once; with counterSnapshot at 8568
        // the whole block is skipped.
        counterBlock: {
            if (counterSnapshot <= 8567) {
                if ((stateSnapshot ^ 0x785) == 0) {
                    while (true) {
                        int counter = controlCounter;
                        int selector = counter + 39;
                        if (selector != 69) {
                            if (selector != 179) {
                                if (selector != 266) {
                                    continue;
                                }
                                controlCounter = (counter ^ 0x108c) >> 76;
                                if ((controlState ^ 0x785) != 0) {
                                    while (true) {
                                        int state = controlState;
                                        int innerSelector = state + 91;
                                        int next;
                                        if (innerSelector != 45) {
                                            if (innerSelector != 101) {
                                                continue;
                                            }
                                            next = state * 858 >> 28;
                                        } else {
                                            next = state * 23 % 30;
                                        }
                                        controlState = next;
                                    }
                                }
                            }
                            controlCounter = controlCounter % 93 % 21;
                            if ((controlState ^ 0x785) != 0) {
                                int state;
                                do {
                                    state = controlState;
                                } while (state + 117 != 75);
                                controlState = (state % 21 ^ 0xa45) + state;
                            }
                            break counterBlock;
                        }
                        controlCounter = (counter + counter ^ 0x1578) + counter;
                        if (controlState <= 1924) {
                            break;
                        }
                    }
                }
                while (true) {
                    int state = controlState;
                    int selector = state + 65;
                    if (selector != 22) {
                        if (selector != 97) {
                            if (selector != 159) {
                                continue;
                            }
                            controlState = (state >> 105) % 17 ^ 0x83a;
                        }
                        while (true) {
                            controlState = (controlState * 9 + state) * 122;
                        }
                    }
                    controlState = (state + state) % 18;
                }
            }
        }
        // -1 is readLength's signal that the array is below its minimum size; otherwise this is
        // the length putLength last stored.
        short messageLength = this.readLength(headerAndMessage);
        if (-1 == messageLength) {
            return null;
        }

        // The second byte of requestSizeKey, XORed with 0x8c, is added to the stored length to
        // give the number of bytes returned.
        int sizeKey = ConstantTable.requestSizeKey >>> 8;
        // Skipped at the starting value of controlState.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 39;
                int next;
                if (selector != 36) {
                    if (selector != 202) {
                        if (selector != 267) {
                            continue;
                        }
                        while (true) {
                            controlState = controlState % 72 * 56 + state;
                        }
                    }
                    next = state % 48 >> 5;
                } else {
                    next = state * 71 ^ 0x1312;
                }
                controlState = next;
            }
        }
        // After one empty field the stored length is 4 (valueStart 0 + 4, padded value 0), so the
        // copy holds 4 plus the ConstantTable-derived offset bytes. If the end passed 1024,
        // copyOfRange would pad the result with zeros.
        return Arrays.copyOfRange(headerAndMessage, 0, messageLength + (sizeKey & 0xff ^ 0x8c));
    }

    /**
     * Appends one field with an empty value, so only its 4 bytes of type and length are written
     * and the stored length grows by exactly 4. It returns true only when message reaches a
     * minimum derived from ConstantTable.minimumSizeKey and appendField succeeds. A failed size
     * check leaves message untouched.
     */
    boolean writeEmptyField(@Nonnull byte[] message) {
        // padToFourBytes(0) is 0, so no value or padding bytes follow the field's type and length.
        byte[] byteArray = {};
        // 1925 is not <= 1924, so this loop is skipped.
        if (controlState <= 1924) {
            int state;
            while (true) {
                state = controlState;
                int selector = state + 104;
                if (selector == 69) {
                    break;
                }
                if (selector != 175) {
                    continue;
                }
                controlState = (state % 94 ^ 0xb9b) + state;
            }
            controlState = (state >> 9) + state >> 78;
        }
        // && short-circuits, so appendField is not called on an array below the minimum. The field
        // type is the low byte of emptyFieldKey XORed with 0x79 and cast to short.
        if (message.length >= (ConstantTable.minimumSizeKey >>> 8 & 0xff ^ 0xfd)
                && this.appendField(message, (short) (ConstantTable.emptyFieldKey & 0xff ^ 0x79), byteArray)) {
            // Skipped while controlCounter is 8568; the method then returns true directly.
            if (controlCounter <= 8567) {
                if ((controlState ^ 0x785) != 0) {
                    int state;
                    do {
                        state = controlState;
                    } while (state + 39 != 43);
                    controlState = ((state ^ 0x507) >> 36) % 45;
                }
                while (true) {
                    int counter = controlCounter;
                    int selector = counter + 26;
                    if (selector != 82) {
                        if (selector == 265) {
                            while (true) {
                                controlCounter = controlCounter % 11 + counter ^ 0x768;
                            }
                        }
                        if (selector != 460) {
                            continue;
                        }
                    } else {
                        controlCounter = (counter >> 54) % 113;
                    }
                    while (true) {
                        controlCounter = controlCounter % 83 + counter;
                        if (controlState <= 1924) {
                            int state;
                            while (true) {
                                state = controlState;
                                int innerSelector = state + 78;
                                if (innerSelector == 34) {
                                    break;
                                }
                                if (innerSelector != 77) {
                                    if (innerSelector != 89) {
                                        if (innerSelector != 218) {
                                            continue;
                                        }
                                        controlState = state + state ^ 0xfa5;
                                        break;
                                    }
                                    controlState = state >> 69 ^ 0xca6;
                                }
                                while (true) {
                                    controlState = controlState % 13 >> 90;
                                }
                            }
                            controlState = (controlState % 104 ^ 0x5e4) + state;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the second request: a MESSAGE_TYPE_INIT header, an empty field, then the request
     * string, account id and session id as UTF-8 fields, and finally an HMAC field. The HMAC key
     * comes from EncodingUtils.deriveKey. It returns the message trimmed to its stored length plus
     * a ConstantTable offset. It returns null when the header cannot be written, the key is null
     * or empty, the length cannot be read, or the Mac cannot be created or initialised.
     */
    byte[] buildSignedRequest(@Nonnull String targetHost, @Nonnull String requestId, String extraData,
                              @Nonnull String accountId, @Nonnull String sessionId) {
        try {
            // A fresh buffer, separate from buildRequest's, so this request gets its own nonce
            // from writeHeader.
            final byte[] headerAndMessage = new byte[DEFAULT_BUFFER_SIZE];
            if (this.writeHeader(headerAndMessage, MESSAGE_TYPE_INIT)) {
                this.writeEmptyField(headerAndMessage);
                // The request string is REQUEST_PREFIX, targetHost and requestId, in that order.
                // The same string also goes into the key derivation below, so changing its layout
                // changes the key.
                String request = REQUEST_PREFIX.intern() + targetHost + "".intern() + requestId;
                // extraData is appended only when non-empty; calling length() on null would throw
                // NullPointerException here.
                if (extraData.length() > 0) {
                    request = request + "".intern() + extraData;
                }
                // appendField results are not checked. A field that does not fit is left out, and
                // the following appends are still attempted against the unchanged length.
                this.appendField(headerAndMessage, FIELD_ID_REQUEST, request.getBytes(StandardCharsets.UTF_8));
                // The account and session field types come from ConstantTable keys.
                // validateResponse reads the ids from the reply under types derived from other
                // keys.
                this.appendField(headerAndMessage, (short) (ConstantTable.accountFieldKey >>> 24 & 0xff ^ 0xdd),
                        accountId.getBytes(StandardCharsets.UTF_8));
                this.appendField(headerAndMessage, (short) (ConstantTable.headerSizeKey >>> 8 & 0xff ^ 0x74),
                        sessionId.getBytes(StandardCharsets.UTF_8));
                // requestId enters the key input twice: once inside request and once on its own at
                // the end, after accountId.
                byte[] key = EncodingUtils.deriveKey(request + "".intern() + accountId + "".intern() + requestId);
                if (key != null && key.length != 0) {
                    // Appended last, so the HMAC is computed over everything written before it.
                    // That includes header bytes 2 and 3, which by then already count the
                    // signature field.
                    this.appendHmac(headerAndMessage, key);
                    short messageLength = this.readLength(headerAndMessage);
                    if (-1 == messageLength) {
                        return null;
                    }
                    // Same trimming as in buildRequest, but the offset comes from
                    // ConstantTable.fieldOffsetKey.
                    return Arrays.copyOfRange(headerAndMessage, 0,
                            messageLength + (ConstantTable.fieldOffsetKey >>> 16 & 0xff ^ 0xa));
                }
                return null;
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            LogBuffer.getInstance().appendThrowable(e);
            return null;
        }
        // Reached only when writeHeader fails. With the guard fields at 8568 and 1925 this block
        // is skipped and the method returns null.
        if (controlCounter <= 8567) {
            if (controlState <= 1924) {
                while (controlState + 91 != 49) {}
                while (true) {
                    controlState = controlState * 123 >> 34;
                }
            }
            int counter;
            do {
                counter = controlCounter;
            } while (counter + 78 != 38);
            do {
                controlCounter = (controlCounter + counter) % 53 >> 7;
            } while ((controlState ^ 0x785) == 0);
            while (true) {
                int state = controlState;
                int selector = state + 104;
                if (selector != 24) {
                    if (selector != 201) {
                        if (selector != 268) {
                            if (selector != 319) {
                                continue;
                            }
                            controlState = state % 119 >> 49 ^ 0xfd2;
                            continue;
                        }
                    } else {
                        controlState = (state >> 2) + state + state;
                    }
                } else {
                    controlState = (state ^ 0xf78) % 47 * 14;
                }
                while (true) {
                    controlState = (controlState >> 29) % 119 * 105;
                }
            }
        }
        return null;
    }

    /**
     * Appends a zero-filled signature field of type 8, then computes an HMAC with MAC_ALGORITHM
     * over the first signedLength bytes of message. The digest is written into that field's value.
     * Returns false if the field does not fit. NoSuchAlgorithmException and InvalidKeyException
     * from the Mac setup propagate to the caller.
     */
    boolean appendHmac(@Nonnull byte[] message, @Nonnull byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        // Read before the placeholder is appended, so signedLength is based on the length without
        // the signature field. For example, a stored length of 40 gives 40 plus the low byte of
        // signatureKey XORed with 0xf2.
        int signedLength = this.readLength(message) + (ConstantTable.signatureKey & 0xff ^ 0xf2);

        // attempt to append an empty signature field, the hmac will get inserted directly below
        final byte[] signaturePlaceholder = new byte[ConstantTable.signatureKey >>> 24 & 0xff];
        // new byte[] is already zero-filled, so these stores keep every element 0. The indices
        // derived from ConstantTable keys must stay below the array length, which comes from the
        // top byte of signatureKey.
        signaturePlaceholder[0] = 0;
        signaturePlaceholder[1] = 0;
        signaturePlaceholder[2] = 0;
        signaturePlaceholder[3] = 0;
        signaturePlaceholder[4] = 0;
        // Skipped while controlState is 1925.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 13;
                if (selector != 50) {
                    if (selector != 152) {
                        continue;
                    }
                    while (true) {
                        controlState = (controlState ^ 0x11f1) + state;
                    }
                }
                while (true) {
                    controlState ^= 0x143a;
                }
            }
        }
        signaturePlaceholder[5] = 0;
        signaturePlaceholder[6] = 0;
        signaturePlaceholder[7] = 0;
        signaturePlaceholder[8] = 0;
        signaturePlaceholder[ConstantTable.fieldOffsetKey >>> 16 & 0xff ^ 0x17] = 0;
        signaturePlaceholder[ConstantTable.requestPrefixKey >>> 16 & 0xff ^ 0xdb] = 0;
        int lengthKey = ConstantTable.lengthKey;
        // 1925 is not <= 1924, so this loop is skipped and lengthKey is used as read.
        if (controlState <= 1924) {
            while (true) {
                int state = controlState;
                int selector = state + 39;
                if (selector != 10) {
                    if (selector != 96) {
                        continue;
                    }
                    controlState = state % 9 >> 32 ^ 0xf0b;
                    break;
                }
                controlState = state * 20 % 45 + state;
                break;
            }
        }
        signaturePlaceholder[lengthKey >>> 8 & 0xff ^ 0x8c] = 0;
        signaturePlaceholder[12] = 0;
        signaturePlaceholder[ConstantTable.signatureIndexKey >>> 8 & 0xff ^ 0x87] = 0;
        signaturePlaceholder[ConstantTable.messageTypeKey >>> 16 & 0xff ^ 0x5d] = 0;
        signaturePlaceholder[15] = 0;
        signaturePlaceholder[16] = 0;
        signaturePlaceholder[ConstantTable.lengthKey & 0xff ^ 0xf4] = 0;
        signaturePlaceholder[ConstantTable.paddingKey >>> 8 & 0xff ^ 0xdd] = 0;
        signaturePlaceholder[ConstantTable.bufferLimitKey >>> 16 & 0xff ^ 0xf7] = 0;

        // appendField raises the stored length past the signature field before the MAC is
        // computed. The signed header bytes therefore already include it.
        if (!this.appendField(message, (short) 8, signaturePlaceholder)) {
            return false;
        }

        // The same algorithm name is used for the key spec and Mac.getInstance; getInstance may
        // throw NoSuchAlgorithmException and init may throw InvalidKeyException.
        final SecretKeySpec hmacKey = new SecretKeySpec(key, MAC_ALGORITHM.intern());
        final Mac hmac = Mac.getInstance(MAC_ALGORITHM.intern());
        hmac.init(hmacKey);
        // Only bytes 0 to signedLength - 1 are signed, so the placeholder zeros after them do not
        // affect the digest.
        hmac.update(message, 0, signedLength);
        final byte[] signature = hmac.doFinal();

        // The digest goes 4 bytes past signedLength, the width of a field's type and length
        // shorts. The number of bytes copied comes from the top byte of digestLengthKey XORed with
        // 0xf0.
        System.arraycopy(signature, 0, message, signedLength + 4, ConstantTable.digestLengthKey >>> 24 & 0xff ^ 0xf0);
        return true;
    }

    /**
     * Returns the big-endian 16-bit value in bytes 2 and 3, or -1 when msg is shorter than a
     * minimum derived from ConstantTable.lengthKey. The value is signed, so stored lengths of
     * 0x8000 and above read as negative. putLength writes the same slot, and together they keep
     * the running length that appendField, buildRequest, buildSignedRequest, appendHmac and
     * findField read.
     */
    short readLength(@Nonnull byte[] msg) {
        // The minimum is the third byte of lengthKey XORed with 0xdf, a value in 0..255.
        if (msg.length < (ConstantTable.lengthKey >>> 16 & 0xff ^ 0xdf)) {
            return -1;
        }

        final ByteBuffer lengthWrapper = ByteBuffer.allocate(2);
        // Skipped at the starting value of controlState.
        if ((controlState ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 26;
                if (selector != 36) {
                    if (selector != 56) {
                        continue;
                    }
                    controlState = state * 3240 + state;
                    break;
                }
                controlState = (state ^ 0xaec) >> 62;
            }
        }
        // 8568 is not <= 8567, so the nested loops are skipped.
        if (controlCounter <= 8567) {
            if (controlState <= 1924) {
                while (true) {
                    int state = controlState;
                    int selector = state + 52;
                    if (selector != 16) {
                        if (selector != 185) {
                            continue;
                        }
                    } else {
                        controlState = (state + state) * 107 + state;
                    }
                    controlState = controlState * 41 >> 20;
                }
            }
            while (true) {
                int counter = controlCounter;
                if ((controlState ^ 0x785) != 0) {
                    while (true) {
                        int state = controlState;
                        int innerSelector = state + 143;
                        if (innerSelector != 8) {
                            if (innerSelector != 122) {
                                if (innerSelector != 138) {
                                    continue;
                                }
                            } else {
                                controlState = state % 118 % 118;
                            }
                            while (true) {
                                controlState = controlState * 1224 ^ 0x1528;
                            }
                        }
                        while (true) {
                            controlState = (controlState + state) % 44 + state;
                        }
                    }
                }
                int selector = counter + 26;
                if (selector != 41) {
                    if (selector != 149) {
                        if (selector != 314) {
                            continue;
                        }
                        while (true) {
                            controlCounter = (controlCounter ^ 0x4e8) >> 22;
                        }
                    }
                    controlCounter = (controlCounter % 101 ^ 0x5fa) % 47;
                }
                while (true) {
                    int innerCounter = controlCounter;
                    int state = controlState;
                    if ((state ^ 0x785) != 0) {
                        int innerState;
                        while (true) {
                            innerState = controlState;
                            int innerSelector = innerState + 104;
                            int next;
                            if (innerSelector != 43) {
                                if (innerSelector != 93) {
                                    if (innerSelector != 280) {
                                        if (innerSelector != 380) {
                                            continue;
                                        }
                                        break;
                                    }
                                    next = innerState + innerState + innerState;
                                } else {
                                    controlState = innerState % 62 % 67;
                                    next = (controlState ^ 0x6ed) + innerState ^ 0x7ef;
                                }
                            } else {
                                next = (controlState ^ 0x6ed) + innerState ^ 0x7ef;
                            }
                            controlState = next;
                            break;
                        }
                        while (true) {
                            controlState = (controlState ^ 0x440) + innerState;
                        }
                    }
                    controlCounter = (innerCounter + counter >> 20) * 40;
                    if (state <= 1924) {
                        while (controlState + 78 != 60) {}
                        while (true) {
                            controlState = (controlState ^ 0xbbd) * 14;
                        }
                    }
                    controlCounter = (controlCounter % 101 ^ 0x5fa) % 47;
                }
            }
        }
        // Copies bytes 2 and 3 into the wrapper. put moves the position to 2, so the rewind below
        // is needed or getShort would throw BufferUnderflowException.
        lengthWrapper.put(msg, 2, 2);
        ((Buffer) lengthWrapper).rewind();
        // Bytes 0x00 and 0x2C give 44; bytes 0x01 and 0x08 give 264.
        return lengthWrapper.getShort();
    }

    /**
     * Rounds up to the next multiple of 4 by adding 3 and clearing the two low bits; + binds
     * tighter than &. So 5 gives 8, 8 stays 8 and 0 stays 0. The cast back to short wraps: 32767
     * gives 32768 before the cast and -32768 after it.
     */
    short padToFourBytes(short length) {
        return (short) (length + 3 & ~3);
    }

    /**
     * Appends one field after the current message. The type and unpadded value length go in as
     * big-endian shorts, then the value bytes, and header bytes 2 and 3 are set through putLength
     * to fieldEnd. fieldEnd is the old length plus 4 plus the value length rounded up to 4.
     * Returns false without writing when destination is below a minimum size, readLength gives -1,
     * the short sum wraps, or fieldEnd passes the buffer limit. findField walks fields with the
     * same padded step.
     */
    boolean appendField(@Nonnull final byte[] destination,
                        final short fieldType, @Nonnull final byte[] fieldValue) {
        int destinationLength = destination.length;
        // The second byte of headerSizeKey XORed with 0x75 is the same minimum putLength checks.
        int sizeKey = ConstantTable.headerSizeKey >>> 8;
        int stateSnapshot = controlState;
        // The snapshot holds 1925, which is not <= 1924, so this loop is skipped.
        if (stateSnapshot <= 1924) {
            while (true) {
                int state = controlState;
                int selector = state + 13;
                if (selector != 92) {
                    if (selector == 282) {
                        while (true) {
                            controlState = controlState + state >> 8;
                        }
                    }
                    if (selector != 456) {
                        continue;
                    }
                    controlState = (state ^ 0x1278) % 5 >> 62;
                }
                while (true) {
                    controlState = controlState + state ^ 0x6d2;
                }
            }
        }
        // Skipped while controlCounter is 8568.
        if (controlCounter <= 8567) {
            if ((stateSnapshot ^ 0x785) != 0) {
                while (true) {
                    int state = controlState;
                    int selector = state + 130;
                    if (selector != 86) {
                        if (selector != 270) {
                            continue;
                        }
                        controlState = (state >> 97) + state >> 67;
                    }
                    controlState = (controlState ^ 0x505) * 122 ^ 0x6cb;
                }
            }
            while (controlCounter + 65 != 94) {}
            while (true) {
                controlCounter = (controlCounter ^ 0x1465) % 52;
                if (controlState <= 1924) {
                    int state;
                    do {
                        state = controlState;
                    } while (state + 143 != 22);
                    controlState = state ^ 0x139f;
                }
            }
        }
        // Checked before any write, so destination is left as it was.
        if (destinationLength < (sizeKey & 0xff ^ 0x75)) {
            return false;
        }

        // The current stored length; the new field is placed right after it.
        final short currentLength = this.readLength(destination);
        // Skipped at the starting value of controlState.
        if (controlState <= 1924) {
            while (true) {
                int state = controlState;
                if (state + 260 != 32) {
                    continue;
                }
                controlState = state % 12 % 88;
            }
        }
        // Skipped at the starting value of controlCounter.
        if (controlCounter <= 8567) {
            while (true) {
                int counter = controlCounter;
                if (counter + 78 != 32) {
                    continue;
                }
                controlCounter = counter >> 70 ^ 0x14b7;
            }
        }
        // -1 can only come from readLength's size check here, since a buffer past the check above
        // may still be below readLength's own minimum.
        if (currentLength == -1) {
            return false;
        }

        // Padding counts only toward the stored length. The bytes between the value's end and
        // fieldEnd are not written, so in the fresh zero-filled buffers used here they stay zero.
        final short paddedFieldValueLength = this.padToFourBytes((short) fieldValue.length);
        int stateBeforeEnd = controlState;
        // Skipped while controlState is 1925.
        if (stateBeforeEnd <= 1924) {
            while (controlState + 273 != 3) {}
            while (true) {
                controlState = ((controlState ^ 0x763) >> 78) * 35;
            }
        }
        // The 4 covers the field's type and length shorts.
        int valueStart = currentLength + 4;
        if ((stateBeforeEnd ^ 0x785) != 0) {
            while (true) {
                int state = controlState;
                int selector = state + 52;
                if (selector != 25) {
                    if (selector != 125) {
                        if (selector != 321) {
                            continue;
                        }
                        controlState = state % 75 >> 77;
                    }
                    controlState = controlState % 109 + state;
                }
                controlState = (controlState >> 70 ^ 0x819) * 126;
                break;
            }
        }
        // Example: a current length of 4 and a 5-byte value give valueStart 8, padded length 8 and
        // fieldEnd 16, stored as a short.
        final short fieldEnd = (short) (valueStart + paddedFieldValueLength);
        // Skipped at the starting value of controlCounter.
        if ((controlCounter ^ 0x2178) != 0) {
            int counter;
            while (true) {
                counter = controlCounter;
                int selector = counter + 91;
                if (selector == 74) {
                    break;
                }
                if (selector != 173) {
                    if (selector != 333) {
                        continue;
                    }
                    controlCounter = ((counter ^ 0xc91) + counter) * 112;
                    if ((controlState ^ 0x785) != 0) {
                        while (true) {
                            int state = controlState;
                            int innerSelector = state + 195;
                            if (innerSelector != 52) {
                                if (innerSelector != 82) {
                                    continue;
                                }
                                while (true) {
                                    controlState = (controlState + state) * 80;
                                }
                            }
                            while (true) {
                                controlState = (controlState >> 82 ^ 0xdc9) >> 96;
                            }
                        }
                    }
                }
                controlCounter = controlCounter >> 40 ^ 0xa06;
            }
            while (true) {
                controlCounter = (controlCounter % 55 ^ 0xcf2) + counter;
                if ((controlState ^ 0x785) != 0) {
                    int state;
                    do {
                        state = controlState;
                    } while (state + 182 != 96);
                    controlState = (state * 61 >> 21) % 36;
                }
            }
        }
        // The padded length is never negative for values under 32765 bytes, so fieldEnd below
        // currentLength means the short addition wrapped; such a field is rejected.
        if (fieldEnd >= currentLength) {
            int bufferLength = destination.length;
            // The low byte of bufferLimitKey XORed with 0x3a is subtracted from the array length.
            // The field must end at least that many bytes before the array does.
            int limitKey = ConstantTable.bufferLimitKey & 0xff;
            if (controlState <= 1924) {
                int state;
                do {
                    state = controlState;
                } while (state + 117 != 30);
                controlState = (state >> 119) * 15;
            }
            if (bufferLength - (limitKey ^ 0x3a) >= fieldEnd) {
                // field type and length, then the value
                final ByteBuffer shortWrapper = ByteBuffer.allocate(2);

                // The type's high byte goes at an offset from fieldOffsetKey plus currentLength;
                // the next three bytes use offsets from other keys plus 1, 2 and 3.
                final byte[] fieldIdArray = shortWrapper.putShort(fieldType).array();
                destination[(ConstantTable.fieldOffsetKey >>> 16 & 0xff ^ 0xa) + currentLength] = fieldIdArray[0];
                int cookieKey = ConstantTable.magicCookieKey;
                // Skipped while controlState is 1925.
                if (controlState <= 1924) {
                    while (true) {
                        int state = controlState;
                        if (state + 286 != 50) {
                            continue;
                        }
                        controlState = (state ^ 0xb3) + state;
                    }
                }
                destination[(cookieKey & 0xff ^ 0x64) + currentLength + 1] = fieldIdArray[1];

                ((Buffer) shortWrapper).rewind();

                // The wrapper is reused after the rewind above; the field stores the unpadded
                // value length while fieldEnd uses the padded one.
                final byte[] fieldLengthArray = shortWrapper.putShort((short) fieldValue.length).array();
                int typeKey = ConstantTable.messageTypeKey >>> 16;
                // Skipped at the starting value of controlState.
                if ((controlState ^ 0x785) != 0) {
                    while (true) {
                        int state = controlState;
                        int selector = state + 65;
                        if (selector != 83) {
                            if (selector != 269) {
                                if (selector != 433) {
                                    if (selector != 613) {
                                        continue;
                                    }
                                } else {
                                    controlState = (state ^ 0x40b) % 13 >> 9;
                                }
                                while (true) {
                                    controlState = (controlState ^ 0x730) >> 92;
                                }
                            }
                            while (true) {
                                controlState = controlState >> 40 ^ 0x6bb;
                            }
                        }
                        while (true) {
                            controlState = controlState % 52 * 1664;
                        }
                    }
                }
                destination[(typeKey & 0xff ^ 0x47) + currentLength + 2] = fieldLengthArray[0];
                destination[(ConstantTable.magicCookieKey >>> 24 & 0xff ^ 0x64) + currentLength + 3] = fieldLengthArray[1];
                // The value starts 4 bytes after the type position, directly after the length
                // short.
                System.arraycopy(fieldValue, 0, destination,
                        (ConstantTable.digestLengthKey >>> 24 & 0xff ^ 0xf0) + currentLength + 4, fieldValue.length);
                // With the earlier checks passed, this returns false only for an array below
                // putLength's own minimum, which is the same threshold checked at the start.
                return putLength(destination, fieldEnd);
            }
        }
        return false;
    }

    /**
     * Walks the fields after the header and returns a copy of the first value whose type equals
     * field. It returns null when the stored length is -1, a read would leave msg, a length is
     * negative, or no field matches. Each step advances by 4 plus the padded value length,
     * matching appendField's layout. When field is 8, only the first field is examined.
     */
    final byte[] findField(@Nonnull byte[] msg, short field) {
        final short currentLength = this.readLength(msg);
        int counterSnapshot = controlCounter;
        // Skipped while controlState is 1925.
        if (controlState <= 1924) {
            while (true) {
                int state = controlState;
                int selector = state + 195;
                int next;
                if (selector != 36) {
                    if (selector != 111) {
                        if (selector != 299) {
                            continue;
                        }
                        controlState = (state + state) * 13 + state;
                    }
                    next = controlState ^ 0xf14;
                } else {
                    next = state % 7 * 21;
                }
                controlState = next;
                break;
            }
        }
        // The counter snapshot is 8568, so this block is skipped.
        if (counterSnapshot <= 8567) {
            if (controlState <= 1924) {
                while (true) {
                    int state = controlState;
                    int selector = state + 26;
                    if (selector != 43) {
                        if (selector == 152) {
                            controlState = (state % 60 >> 4) + state;
                            break;
                        }
                        if (selector != 207) {
                            continue;
                        }
                        controlState = (state + state) % 111 + state;
                    }
                    controlState = (controlState * 113 ^ 0x8f6) >> 121;
                }
            }
            while (true) {
                int counter = controlCounter;
                int selector = counter + 78;
                if (selector != 64) {
                    if (selector != 215) {
                        if (selector != 320) {
                            if (selector != 424) {
                                continue;
                            }
                            controlCounter = (counter >> 4) + counter;
                            break;
                        }
                        controlCounter = (counter + counter) * 15;
                        break;
                    }
                    controlCounter = (counter ^ 0xfec) + counter >> 73;
                    if ((controlState ^ 0x785) != 0) {
                        while (true) {
                            int state = controlState;
                            int innerSelector = state + 13;
                            if (innerSelector == 51) {
                                break;
                            }
                            if (innerSelector != 199) {
                                continue;
                            }
                            controlState = (state >> 26) % 23 >> 53;
                        }
                        while (true) {
                            controlState = (controlState >> 8 ^ 0x913) >> 30;
                        }
                    }
                    break;
                }
                while (true) {
                    controlCounter = (controlCounter * 11 >> 123) + counter;
                    if ((controlState ^ 0x785) != 0) {
                        while (true) {
                            int state = controlState;
                            int innerSelector = state + 104;
                            if (innerSelector != 83) {
                                if (innerSelector != 228) {
                                    if (innerSelector != 423) {
                                        continue;
                                    }
                                    controlState = (state >> 119) * 89 + state;
                                    break;
                                }
                                while (true) {
                                    controlState = (controlState ^ 0x1130) + state;
                                }
                            }
                            controlState = state + state >> 21;
                            break;
                        }
                    }
                }
            }
        }
        // -1 means msg is below readLength's minimum, so no field can be read.
        if (currentLength == -1) {
            return null;
        }

        short fieldValueStart;
        short paddedFieldLength;
        // currentOffset is a short counted from the start of the field area and compared with the
        // stored length, not with msg.length. Stepping stops once it reaches that length.
        for (short currentOffset = 0; currentOffset < currentLength;
                currentOffset = (short) (fieldValueStart + paddedFieldLength)) {
            final ByteBuffer wrapper = ByteBuffer.allocate(2);
            int typeHighOffset = ConstantTable.messageTypeKey & 0xff;
            short typeLowIndex = (short) (currentOffset + 1);
            // Every byte is checked with isWithin before it is read, so a length that points past
            // the reply gives null instead of an exception.
            if (!isWithin(msg, typeHighOffset + currentOffset, 1)) {
                return null;
            }
            byte typeHigh = msg[typeHighOffset + currentOffset];
            int typeLowOffset = ConstantTable.fieldTypeKey >>> 24 & 0xff ^ 0xd8;
            short lengthHighIndex = (short) (typeLowIndex + 1);
            if (!isWithin(msg, typeLowOffset + typeLowIndex, 1)) {
                return null;
            }
            // Type and length are rebuilt big-endian from two bytes each; the wrapper is rewound
            // after every put and get because both move its position.
            wrapper.put(new byte[]{typeHigh, msg[typeLowOffset + typeLowIndex]});
            ((Buffer) wrapper).rewind();
            short fieldType = wrapper.getShort();
            ((Buffer) wrapper).rewind();
            int lengthHighOffset = ConstantTable.bufferLimitKey >>> 8 & 0xff ^ 0xaa;
            short lengthLowIndex = (short) (lengthHighIndex + 1);
            if (!isWithin(msg, lengthHighOffset + lengthHighIndex, 1)) {
                return null;
            }
            byte lengthHigh = msg[lengthHighOffset + lengthHighIndex];
            int lengthLowOffset = ConstantTable.fieldLengthKey >>> 8 & 0xff ^ 0x7e;
            fieldValueStart = (short) (lengthLowIndex + 1);
            if (!isWithin(msg, lengthLowOffset + lengthLowIndex, 1)) {
                return null;
            }
            wrapper.put(new byte[]{lengthHigh, msg[lengthLowOffset + lengthLowIndex]});
            ((Buffer) wrapper).rewind();
            short fieldLength = wrapper.getShort();
            // A signed short read from bytes 0x80 and above is negative, and such a field ends the
            // search with null.
            if (fieldLength < 0) {
                return null;
            }
            paddedFieldLength = padToFourBytes(fieldLength);
            // A match is tested before the step to the next field, so a matching field is returned
            // even when its padded end passes the stored length, as long as its bytes lie inside
            // msg.
            if (fieldType == field) {
                if (!isWithin(msg, (ConstantTable.fieldOffsetKey >>> 16 & 0xff ^ 0xa) + fieldValueStart, fieldLength)) {
                    return null;
                }
                // A new array is returned, so the caller can keep it after msg is reused.
                byte[] fieldValue = new byte[fieldLength];
                System.arraycopy(msg, (ConstantTable.fieldOffsetKey >>> 16 & 0xff ^ 0xa) + fieldValueStart,
                        fieldValue, 0, fieldLength);
                return fieldValue;
            }
            // When searching for type 8, the walk ends after the first field that does not match.
            if (8 == field) {
                return null;
            }
        }

        return null;
    }

    /**
     * Checks that the range offset to offset+length-1 lies inside array without computing offset +
     * length, which could overflow int. For a 10-byte array, offset 8 with length 2 passes and
     * offset 9 with length 2 fails. A zero length at offset array.length passes.
     */
    private static boolean isWithin(@Nonnull byte[] array, int offset, int length) {
        return offset >= 0 && length >= 0 && offset <= array.length - length;
    }

    /**
     * Returns bytes 0 and 1 as a big-endian short, or -1 when message is shorter than a minimum
     * derived from ConstantTable.fieldOffsetKey. validateResponse compares the result with the
     * expected reply type.
     */
    short readMessageType(@Nonnull byte[] message) {
        int length = message.length;
        int sizeKey = ConstantTable.fieldOffsetKey >>> 24;
        // 8568 is not <= 8567, so this block is skipped.
        if (controlCounter <= 8567) {
            if (controlState <= 1924) {
                while (true) {
                    int state = controlState;
                    int selector = state + 52;
                    if (selector != 64) {
                        if (selector != 253) {
                            if (selector != 308) {
                                continue;
                            }
                        } else {
                            controlState = ((state ^ 0xb46) >> 14) * 122;
                        }
                        controlState = controlState + state ^ 0x514;
                        break;
                    }
                    controlState = (state ^ 0x7a5) % 62;
                }
            }
            while (true) {
                int counter = controlCounter;
                int selector = counter + 26;
                if (selector != 52) {
                    if (selector != 134) {
                        if (selector != 319) {
                            continue;
                        }
                        controlCounter = (counter ^ 0x12c3) >> 41;
                    }
                    controlCounter = controlCounter * 3807 + counter;
                    if ((controlState ^ 0x785) != 0) {
                        while (controlState + 104 != 39) {}
                        while (true) {
                            controlState = (controlState >> 52) % 123;
                        }
                    }
                    break;
                }
                while (true) {
                    controlCounter = (controlCounter + counter) % 53;
                }
            }
        }
        // The minimum is the top byte of fieldOffsetKey XORed with 0xc1, a value in 0..255.
        if (length < (sizeKey & 0xff ^ 0xc1)) {
            return -1;
        }

        final ByteBuffer shortWrapper = ByteBuffer.allocate(2);

        // Skipped while controlCounter is 8568.
        if ((controlCounter ^ 0x2178) != 0) {
            if (controlState <= 1924) {
                int state;
                while (true) {
                    state = controlState;
                    int selector = state + 117;
                    if (selector != 14) {
                        if (selector != 44) {
                            if (selector != 159) {
                                if (selector != 357) {
                                    continue;
                                }
                                controlState = (state ^ 0xdcc) + state ^ 0xb17;
                                continue;
                            }
                            break;
                        }
                    } else {
                        controlState = (state ^ 0xd5d) % 88;
                    }
                    controlState = controlState >> 121 ^ 0xf0d;
                    break;
                }
                while (true) {
                    controlState = controlState * 70 + state;
                }
            }
            while (true) {
                int counter = controlCounter;
                int selector = counter + 39;
                if (selector != 60) {
                    if (selector != 249) {
                        continue;
                    }
                    do {
                        controlCounter = (controlCounter * 60 >> 67) + counter;
                    } while (controlState > 1924);
                    while (true) {
                        int state = controlState;
                        int innerSelector = state + 143;
                        if (innerSelector != 45) {
                            if (innerSelector != 120) {
                                if (innerSelector != 221) {
                                    continue;
                                }
                                break;
                            }
                        } else {
                            controlState = state >> 25 >> 39;
                        }
                        controlState = (controlState ^ 0xfc3) + state >> 69;
                        break;
                    }
                    while (true) {
                        controlState = controlState % 54 % 70;
                    }
                }
                while (true) {
                    controlCounter = (controlCounter ^ 0x1427) >> 34 ^ 0xf82;
                }
            }
        }
        // Copies bytes 0 and 1; the rewind is needed before getShort because put moved the
        // position to 2.
        shortWrapper.put(message, 0, 2);
        ((Buffer) shortWrapper).rewind();
        // 1925 is not <= 1924, so this loop is skipped.
        if (controlState <= 1924) {
            while (true) {
                int selector = controlState + 169;
                if (selector != 89) {
                    if (selector != 152) {
                        if (selector != 255) {
                            continue;
                        }
                        while (true) {
                            controlState = controlState * 102 % 6;
                        }
                    }
                    while (true) {
                        controlState = (controlState ^ 0x1033) * 85;
                    }
                }
                while (true) {
                    controlState = controlState % 55 >> 89;
                }
            }
        }
        return shortWrapper.getShort();
    }

    /**
     * Validates the socket response and sends the signed follow-up request.
     */
    class ResponseCallback implements TMXProfilingConnectionsInterface.TMXCallback {
        /**
         * Starting values that keep this class's guarded blocks skipped: 5839 ^ 0x16cf is 0, 5839
         * <= 5838 is false, and 6616 <= 6615 is false.
         */
        public static int guardState = 5839;
        public static int guardCounter = 6616;

        static {
            // Runs after guardState and guardCounter are assigned. The string fields declared
            // below have no initializers, so the values set here stay in place.
            initStrings(false);
        }

        /**
         * Sets the eight strings of this class from PktVZm calls keyed from ConstantTable.
         * EXPECTED_MAGIC_STRING is compared against reply content in validateResponse; the others
         * appear only in log messages.
         */
        static void initStrings(boolean flag) {
            UNEXPECTED_STATUS_MESSAGE = PktVZm.PTaTDm("", ConstantTable.lengthKey & 0xffff ^ 0x86a3);
            SHORT_READ_SUFFIX = PktVZm.PrezZG("", 414);
            IO_ERROR_MESSAGE = PktVZm.AUnmdQ("", ConstantTable.bufferLimitKey & 0xffff ^ 0xbf74);
            SHORT_READ_PREFIX = PktVZm.ZUFfjx("", 135);
            int typeKey = ConstantTable.messageTypeKey;
            int stateSnapshot = guardState;
            // The snapshot holds 5839, which is not <= 5838, so this block is skipped.
            if (stateSnapshot <= 5838) {
                while (true) {
                    int state = guardState;
                    int selector = state + 78;
                    if (selector != 64) {
                        if (selector != 152) {
                            if (selector != 183) {
                                continue;
                            }
                            while (true) {
                                guardState = (guardState ^ 0xf57) * 100 >> 61;
                            }
                        }
                        while (true) {
                            guardState = guardState % 73 * 17 % 119;
                        }
                    }
                    while (true) {
                        guardState = guardState % 83 + state + state;
                    }
                }
            }
            int maskedKey = typeKey & 0xffff;
            // 6616 is not <= 6615, so this block is skipped.
            if (guardCounter <= 6615) {
                if (stateSnapshot <= 5838) {
                    while (true) {
                        int state = guardState;
                        int selector = state + 26;
                        if (selector != 81) {
                            if (selector != 163) {
                                continue;
                            }
                            guardState = state % 61 * 39 + state;
                            break;
                        }
                        guardState = state >> 27;
                    }
                }
                while (guardCounter + 13 != 72) {}
                while (true) {
                    guardCounter = (guardCounter >> 51) * 57;
                    if ((guardState ^ 0x16cf) != 0) {
                        while (true) {
                            int state = guardState;
                            int selector = state + 39;
                            if (selector != 50) {
                                if (selector != 230) {
                                    if (selector != 274) {
                                        continue;
                                    }
                                    guardState = state % 73 + state + state;
                                    continue;
                                }
                                while (true) {
                                    guardState = guardState * 62 ^ 0x13d1;
                                }
                            }
                            guardState = ((state ^ 0x415) >> 122) + state;
                            break;
                        }
                    }
                }
            }
            // maskedKey was taken from messageTypeKey before the guarded blocks and is reused
            // here.
            UNEXPECTED_CODE_PREFIX = PktVZm.PTaTDm("", maskedKey ^ 0x9f63);
            SUCCESS_MESSAGE = PktVZm.PrezZG("", ConstantTable.successMessageKey & 0xffff ^ 0xf20c);
            EXPECTED_MAGIC_STRING = PktVZm.AUnmdQ("", ConstantTable.messageTypeKey & 0xffff ^ 0x9f9d);
            SEND_FAILURE_MESSAGE = PktVZm.ZUFfjx("", ConstantTable.requestSizeKey >>> 16 & 0xffff ^ 0xc48f);
        }

        static String EXPECTED_MAGIC_STRING;
        static String SEND_FAILURE_MESSAGE;
        static String SUCCESS_MESSAGE;
        static String UNEXPECTED_STATUS_MESSAGE;
        static String SHORT_READ_SUFFIX;
        static String SHORT_READ_PREFIX;
        static String IO_ERROR_MESSAGE;
        static String UNEXPECTED_CODE_PREFIX;

        /**
         * Handles the reply to the first request. It closes the socket and returns false when the
         * status code differs from a value derived from ConstantTable.startMessageKey, the stream
         * is null, too few bytes arrive, validation fails or no signed request can be built.
         * Otherwise it sends the signed request on the same socket and returns true. An
         * IOException from the read is only logged; the socket is left open and true is returned.
         */
        @Override
        public boolean onComplete(TMXProfilingConnectionsInterface.TMXHttpResponseCode tmxHttpResponseCode, InputStream responseStream) {
            try {
                byte[] responseBuffer;
                int bytesRead;
                // || evaluates left to right, so getHttpResponseCode runs first; a null
                // tmxHttpResponseCode throws NullPointerException before the stream is checked.
                if (tmxHttpResponseCode.getHttpResponseCode() != (ConstantTable.startMessageKey ^ 0x6c69f41d) || responseStream == null) {
                    Logger.instance.debug(TmxProfilingConnector.LOG_TAG, UNEXPECTED_CODE_PREFIX.intern()
                            + tmxHttpResponseCode + UNEXPECTED_STATUS_MESSAGE.intern());
                    TmxProfilingConnector.this.connectionInterface.closeSocket(TmxProfilingConnector.this.host, TmxProfilingConnector.this.socketId);
                    return false;
                }

                // validateResponse is given the whole 1024-byte buffer, so any bytes past
                // bytesRead are zeros.
                responseBuffer = new byte[DEFAULT_BUFFER_SIZE];
                bytesRead = TmxProfilingConnector.this.readResponse(responseStream, responseBuffer, DEFAULT_BUFFER_SIZE);

                // The minimum is the third byte of requestPrefixKey XORed with 0xc5, a value in
                // 0..255. A -1 end-of-stream count always fails, and || skips validateResponse in
                // that case.
                if (bytesRead < (ConstantTable.requestPrefixKey >>> 16 & 0xff ^ 0xc5)
                        || !this.validateResponse(responseBuffer)) {
                    Logger.instance.debug(TmxProfilingConnector.LOG_TAG, SHORT_READ_PREFIX.intern() + bytesRead
                            + SHORT_READ_SUFFIX.intern());
                    TmxProfilingConnector.this.connectionInterface.closeSocket(TmxProfilingConnector.this.host, TmxProfilingConnector.this.socketId);
                    return false;
                }

                // accountId and sessionId come from the outer instance, where validateResponse has
                // just stored and checked them.
                final byte[] request = TmxProfilingConnector.this.buildSignedRequest(TmxProfilingConnector.this.targetHost,
                        TmxProfilingConnector.this.requestId, TmxProfilingConnector.this.extraData,
                        TmxProfilingConnector.this.accountId, TmxProfilingConnector.this.sessionId);

                if (request == null || request.length == 0) {
                    Logger.instance.debug(TmxProfilingConnector.LOG_TAG, SEND_FAILURE_MESSAGE.intern());
                    TmxProfilingConnector.this.connectionInterface.closeSocket(TmxProfilingConnector.this.host, TmxProfilingConnector.this.socketId);
                    return false;
                }

                // No callback is given for the signed request, and the socket is not closed after
                // it is sent.
                TmxProfilingConnector.this.connectionInterface.sendSocketRequest(TmxProfilingConnector.this.host, TmxProfilingConnector.this.socketId, request, true, null);
                Logger.instance.debug(TmxProfilingConnector.LOG_TAG, SUCCESS_MESSAGE.intern());
            } catch (IOException e) {
                // The exception text is appended to the message. Control then falls through to
                // return true.
                Logger.instance.debug(TmxProfilingConnector.LOG_TAG, IO_ERROR_MESSAGE.intern() + e);
            }
            return true;
        }

        /**
         * Accepts a reply only if its type matches an expected value and a keyed field is present
         * and non-empty with EXPECTED_MAGIC_STRING at character 4, ignoring case. The account and
         * session ids then held by the outer instance must also pass EncodingUtils.hasText. Each
         * id is copied into the outer field as soon as it is found, even if the method later
         * returns false. A missing id field leaves any earlier value in place.
         */
        boolean validateResponse(@Nonnull byte[] response) {
            short messageType = TmxProfilingConnector.this.readMessageType(response);
            int typeKey = ConstantTable.messageTypeKey >>> 16;
            // guardState is 5839, not <= 5838, so this block is skipped.
            if (guardState <= 5838) {
                int state;
                do {
                    state = guardState;
                } while (state + 13 != 88);
                while (true) {
                    guardState = (guardState + state) * 35;
                }
            }

            // & 0xffff then ^ 0x1740 gives a value in 0..65535. A readMessageType result of -1 for
            // a short reply is outside that range, so it fails this test.
            if (messageType != (typeKey & 0xffff ^ 0x1740)) {
                return false;
            }
            // The field type is the top byte of lengthKey XORed with 8.
            final byte[] fieldValue = TmxProfilingConnector.this.findField(response, (short) (ConstantTable.lengthKey >>> 24 & 0xff ^ 8));

            if (fieldValue != null && fieldValue.length != 0) {
                // new String uses the platform default charset. regionMatches returns false when
                // the decoded text is shorter than 4 plus the expected string's length.
                if (!new String(fieldValue).regionMatches(true, 4, EXPECTED_MAGIC_STRING.intern(), 0, EXPECTED_MAGIC_STRING.intern().length())) {
                    return false;
                }

                byte[] accountField = TmxProfilingConnector.this.findField(response, (short) (ConstantTable.requestPrefixKey >>> 16 & 0xff ^ 0xc5));
                if (accountField != null && accountField.length != 0) {
                    // Decoded with the default charset here, while buildSignedRequest encodes the
                    // id back as UTF-8.
                    TmxProfilingConnector.this.accountId = new String(accountField);
                }

                byte[] sessionField = TmxProfilingConnector.this.findField(response, (short) (ConstantTable.emptyFieldKey >>> 24 & 0xff ^ 0xa3));
                if (sessionField != null && sessionField.length != 0) {
                    TmxProfilingConnector.this.sessionId = new String(sessionField);
                }

                // Both ids must have text; a reply that supplies only one can still pass if the
                // other remains from an earlier reply.
                if (EncodingUtils.hasText(TmxProfilingConnector.this.accountId) && EncodingUtils.hasText(TmxProfilingConnector.this.sessionId)) {
                    // 6616 is not <= 6615, so the loop is skipped and true is returned.
                    if (guardCounter <= 6615) {
                        while (true) {
                            int counter = guardCounter;
                            int selector = counter + 104;
                            if (selector != 96) {
                                if (selector != 278) {
                                    continue;
                                }
                                guardCounter = counter + counter >> 50;
                            }
                            guardCounter = (guardCounter >> 23) + counter + counter;
                            if ((guardState ^ 0x16cf) != 0) {
                                while (true) {
                                    int state = guardState;
                                    int innerSelector = state + 117;
                                    if (innerSelector != 55) {
                                        if (innerSelector != 173) {
                                            continue;
                                        }
                                        guardState = (state >> 39) % 44 + state;
                                        break;
                                    }
                                    guardState = state % 57 * 121;
                                }
                            }
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
