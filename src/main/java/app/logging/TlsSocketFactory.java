/*
 * Builds SSL sockets with a default-initialised SSLContext and limits each socket it returns to
 * one protocol. The static initialiser fills the string fields through initStrings before any
 * instance exists, and the constructor then uses sslContextAlgorithm to build the context whose
 * socket factory becomes the delegate. Each createSocket overload asks the delegate for a socket
 * and passes the result through applyProtocols, which sets the enabled protocols to tlsProtocol
 * alone. The public counters controlStateA and controlStateB are shared by all overloads and
 * initStrings, which compare them against their starting values to choose branches.
 */
package app.logging;

import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.XlUZdm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the socket factory of a freshly initialised {@link SSLContext} and restricts every
 * {@link SSLSocket} it creates to a single protocol.
 */
class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Set only by the constructor; if building the context fails it stays null, and every
     * delegating method below dereferences it.
     */
    private SSLSocketFactory delegate;

    /**
     * These four strings are assigned only in initStrings and read by the constructor and
     * applyProtocols, so the static block must run initStrings before either is used.
     */
    static String initErrorLog;
    static String sslContextAlgorithm;
    static String protocolErrorLog;
    static String tlsProtocol;
    private static String logTag;
    /**
     * Public and mutable, so any code can change them; every branch test in this class reads the
     * current values, not the initial ones.
     */
    public static int controlStateA = 8310;
    public static int controlStateB = 5118;

    static {
        // initStrings comes first because logTag is independent of it but the constructor needs
        // sslContextAlgorithm and initErrorLog already set.
        initStrings(false);
        logTag = TaggedLogger.tagFor(TlsSocketFactory.class);
    }

    public TlsSocketFactory() {
        try {
            // SSLContext.getInstance throws NoSuchAlgorithmException for an unknown name, and init
            // can throw KeyManagementException; both are GeneralSecurityException subclasses, so
            // one catch covers both.
            SSLContext sslContext = SSLContext.getInstance(sslContextAlgorithm.intern());
            // Passing null for key managers, trust managers and the random source makes JSSE use
            // its installed defaults for each.
            sslContext.init(null, null, null);
            delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException exception) {
            // The failure is logged and not rethrown, so construction still succeeds with a null
            // delegate.
            TaggedLogger.error(logTag, initErrorLog.intern());
        }
    }

    /**
     * Returns the same object it was given, so callers get the delegate's socket back with only
     * its enabled protocols changed.
     */
    @Nullable
    private Socket applyProtocols(@Nullable Socket socket) {
        // A null socket or a plain Socket fails instanceof and is returned untouched.
        if (socket instanceof SSLSocket) {
            try {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{tlsProtocol.intern()});
            } catch (IllegalArgumentException exception) {
                TaggedLogger.warn(logTag, protocolErrorLog.intern());
            }
        }
        return socket;
    }

    /**
     * Cipher suites are reported straight from the delegate; applyProtocols restricts protocols
     * only, not suites.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    @Nullable
    public Socket createSocket(String host, int port) throws IOException {
        SSLSocketFactory factory = this.delegate;
        // stateB is captured once here and also reused by the later test on stateB.
        int stateB = controlStateB;
        // The guarded block runs only when controlStateB is at most 5117; with its initial value
        // 5118 control skips it.
        if (stateB <= 5117) {
            int state;
            while (true) {
                state = controlStateB;
                int probe = state + 13;
                if (probe != 54) {
                    if (probe == 89) {
                        break;
                    }
                    if (probe != 225) {
                        if (probe != 288) {
                            continue;
                        }
                        controlStateB = (controlStateB ^ 0x10f2) + state;
                    }
                } else {
                    controlStateB = (state >> 44) % 107 * 81;
                    controlStateB = (controlStateB ^ 0x10f2) + state;
                }
                controlStateB = (controlStateB >> 113) * 73;
                break;
            }
            while (true) {
                controlStateB = (controlStateB + state ^ 0x14a4) >> 7;
                controlStateB = (controlStateB >> 113) * 73;
            }
        }
        // 0x2076 equals 8310, the initial controlStateA, so this XOR is zero and the branch is
        // skipped until controlStateA changes.
        if ((controlStateA ^ 0x2076) != 0) {
            if (stateB <= 5117) {
                int state;
                while (true) {
                    state = controlStateB;
                    int probe = state + 26;
                    if (probe == 27) {
                        break;
                    }
                    if (probe != 212) {
                        continue;
                    }
                    controlStateB = state >> 115 ^ 0x44c;
                }
                while (true) {
                    controlStateB = (controlStateB + state ^ 0x1218) >> 117;
                }
            }
            while (true) {
                int stateA = controlStateA;
                if (controlStateB <= 5117) {
                    while (true) {
                        int state = controlStateB;
                        int probe = state + 91;
                        if (probe != 42) {
                            if (probe != 179) {
                                if (probe != 250) {
                                    continue;
                                }
                                controlStateB = state + state >> 102 ^ 0x1446;
                            } else {
                                controlStateB = state % 18 >> 60;
                            }
                        }
                        controlStateB = controlStateB + state + state;
                        break;
                    }
                }
                // Only stateA values 19 and 79 give probe values 32 and 92; any other value
                // repeats the loop with controlStateA unchanged.
                int probe = stateA + 13;
                if (probe != 32) {
                    if (probe != 92) {
                        continue;
                    }
                    controlStateA = (controlStateA + stateA) % 55 >> 79;
                    if ((controlStateB ^ 0x13fe) != 0) {
                        while (true) {
                            int state = controlStateB;
                            int check = state + 78;
                            if (check != 93) {
                                if (check != 237) {
                                    continue;
                                }
                            } else {
                                controlStateB = state * 12096 >> 77;
                            }
                            controlStateB ^= 0x51;
                            break;
                        }
                    }
                    break;
                }
                do {
                    controlStateA = (controlStateA % 65 ^ 0xaec) * 53;
                } while (controlStateB > 5117);
                while (true) {
                    int state = controlStateB;
                    if (state + 39 != 83) {
                        continue;
                    }
                    controlStateB = state * 93 % 10;
                }
            }
        }
        // Creates the socket through the delegate with the given host and port, then limits its
        // protocols before returning it.
        return applyProtocols(factory.createSocket(host, port));
    }

    @Override
    @Nullable
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocketFactory factory = this.delegate;
        // Same threshold as the other overloads: 5117 or below enters the loops, the initial 5118
        // goes straight to delegation.
        if (controlStateB <= 5117) {
            int state;
            do {
                state = controlStateB;
            } while (state + 13 != 6);
            while (true) {
                controlStateB = (controlStateB ^ 0x12c8) + state;
            }
        }
        // The layered socket gets the same single-protocol restriction as freshly opened ones.
        return applyProtocols(factory.createSocket(socket, host, port, autoClose));
    }

    @Override
    @Nullable
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        SSLSocketFactory factory = this.delegate;
        // At the initial controlStateB of 5118 this test is false and the local-address overload
        // delegates directly.
        if (controlStateB <= 5117) {
            while (true) {
                int state = controlStateB;
                int probe = state + 13;
                if (probe != 74) {
                    if (probe != 260) {
                        if (probe != 457) {
                            if (probe != 521) {
                                continue;
                            }
                            while (true) {
                                controlStateB = (controlStateB ^ 0xf44) * 125 ^ 0x756;
                            }
                        }
                        break;
                    }
                } else {
                    controlStateB = (state >> 91) * 102;
                }
                controlStateB = controlStateB % 87 >> 84;
                break;
            }
            while (true) {
                controlStateB = controlStateB * 40 ^ 0x14c5;
            }
        }
        // localHost and localPort bind the client side before connecting; both are passed to the
        // delegate unchanged.
        return applyProtocols(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    @Nullable
    public Socket createSocket(InetAddress host, int port) throws IOException {
        SSLSocketFactory factory = this.delegate;
        // 0x13fe equals 5118, so this test is false while controlStateB keeps its initial value
        // and the method delegates at once.
        if ((controlStateB ^ 0x13fe) != 0) {
            while (controlStateB + 13 != 22) {}
            while (true) {
                controlStateB = controlStateB % 10 % 55 >> 22;
            }
        }
        // Resolving is not needed here because the caller already supplies an InetAddress.
        return applyProtocols(factory.createSocket(host, port));
    }

    @Override
    @Nullable
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        SSLSocketFactory factory = this.delegate;
        // Uses the same 0x13fe comparison as the single-address InetAddress overload, so both
        // depend on controlStateB still being 5118.
        if ((controlStateB ^ 0x13fe) != 0) {
            while (true) {
                int state = controlStateB;
                int probe = state + 13;
                if (probe != 50) {
                    if (probe != 169) {
                        continue;
                    }
                    while (true) {
                        controlStateB = (controlStateB % 69 + state) % 78;
                    }
                }
                controlStateB = (state ^ 0xc33) * 117;
            }
        }
        // Delegates with both the remote and local endpoints, then restricts protocols as every
        // other overload does.
        return applyProtocols(factory.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Called from the static initialiser; it assigns all four string fields, each from
     * XlUZdm.tNGCCO with a different integer argument, and also reads and may update the shared
     * counters.
     */
    static void initStrings(boolean force) {
        // initErrorLog and sslContextAlgorithm are assigned before the counter checks so they are
        // set whichever branch is taken.
        initErrorLog = XlUZdm.tNGCCO("", 0);
        sslContextAlgorithm = XlUZdm.tNGCCO("", 26);
        // With controlStateA at 8310, equal to 0x2076, the whole block is skipped.
        if ((controlStateA ^ 0x2076) != 0) {
            if (controlStateB <= 5117) {
                int state;
                while (true) {
                    state = controlStateB;
                    int probe = state + 26;
                    if (probe == 21) {
                        break;
                    }
                    if (probe != 37) {
                        if (probe != 132) {
                            if (probe != 167) {
                                continue;
                            }
                        } else {
                            controlStateB = (state ^ 0x10ba) + state;
                        }
                    } else {
                        controlStateB = state >> 121 ^ 0xd6b;
                    }
                    controlStateB = controlStateB + state ^ 0x14f0;
                }
                while (true) {
                    controlStateB = (controlStateB + state >> 32) * 72;
                }
            }
            while (true) {
                int state = controlStateA;
                // Only controlStateA values 23 and 62 leave this loop; other values keep it
                // repeating.
                int probe = state + 13;
                if (probe != 36) {
                    if (probe != 75) {
                        continue;
                    }
                    controlStateA = state % 79 * 2 % 107;
                    if (controlStateB <= 5117) {
                        int inner;
                        do {
                            inner = controlStateB;
                        } while (inner + 13 != 31);
                        while (true) {
                            controlStateB = (controlStateB ^ 0x55a) + inner + inner;
                        }
                    }
                    break;
                }
                controlStateA = state + state >> 119;
                break;
            }
        }
        // protocolErrorLog is assigned between the two counter checks, after the first block ends.
        protocolErrorLog = XlUZdm.tNGCCO("", 33);
        // Skipped while controlStateB equals 5118, the value of 0x13fe.
        if ((controlStateB ^ 0x13fe) != 0) {
            while (true) {
                int state = controlStateB;
                int probe = state + 39;
                int next;
                if (probe != 23) {
                    if (probe != 188) {
                        if (probe == 348) {
                            controlStateB = (state ^ 0x406) >> 68;
                            break;
                        }
                        if (probe != 414) {
                            continue;
                        }
                        controlStateB = (state ^ 0xf42) % 60 * 61;
                    }
                    next = (controlStateB % 113 + state) % 78;
                } else {
                    next = state % 56 + state;
                }
                controlStateB = next;
            }
        }
        // tlsProtocol is set last; applyProtocols reads it for every socket, so it must be
        // assigned before the first createSocket call, which the static block ensures.
        tlsProtocol = XlUZdm.tNGCCO("", 70);
    }
}
