package app.logging;

import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * {@link SocketCache} is a singleton-class that holds an in-memory cache of {@link Socket}-objects
 * so that open connections can be reused.
 *
 * The cache is a {@link Map} keyed by the host followed by the port. A cached socket is returned
 * as it is; a new connection is only opened when no socket is cached for the host and port.
 */
public class SocketCache {

    private static int timeoutMillis = HostResolver.mixSeed & 0xffff ^ 0x2ce1;
    
    private final Map<String, Socket> sockets = new ConcurrentHashMap<>();
    private static final SocketCache instance = new SocketCache();
    private static final int maxPort = 65535;
    public static int controlStateC = 6125;
    public static int controlStateD = 7155;

    /**
     *
     * @return Returns a SocketCache instance
     */
    @Nonnull
    public static SocketCache getInstance() {
        return instance;
    }

    private SocketCache() {
        // nothing to do
    }

    /**
     * Returns the cached {@link Socket} for {@code host} and {@code port}. If the cache does not
     * contain one, a new connection is opened and cached.
     *
     * @param host  Host name or IP address
     * @param port  Port for the socket to connect to
     * @return      Returns a socket for the host and port number that are passed in as parameters
     * @throws IOException if the connection cannot be opened
     */
    Socket openSocket(String host, int port) throws IOException {
        // Returning the active connection, if available.
        final Socket socket = sockets.get(host + port);
        if (socket != null) return socket;

        // If there is no active connection, opening a new one.
        final Socket newSocket = new Socket();
        newSocket.connect(new InetSocketAddress(host, port), timeoutMillis);
        newSocket.setSoTimeout(timeoutMillis);
        sockets.put(host + port, newSocket);
        return newSocket;
    }

    /**
     * Closes the {@link Socket}-object that belongs to the server specified in
     * {@code host} and {@code port}.
     *
     * @param host  Host name or IP address
     * @param port  Port for the socket
     */
    public synchronized void closeSocket(final String host, final int port) {
        final Socket socket = sockets.get(host + port);
        if (socket == null) return;

        try {
            socket.close();
        } catch (IOException e) {
        }

        sockets.remove(host + port);
    }

    /**
     * Helper method to add a socket to the cache.
     */
    void cacheSocket(final String host, final int port, final Socket socket) {
        sockets.put(host + port, socket);
    }

    /**
     * Sends the payload to the specified server. Will open the connection to the server, if required.
     *
     * @param host      Host name or IP address
     * @param port      Port for the socket connection
     * @param payload   Bytes to send
     * @param closeAfterSend If true, the socket is closed after sending instead of reading a response
     * @param callback  TMX-callback for response after sending
     */
    public synchronized void sendSocketRequest(final String host,
                                               final int port,
                                               final byte[] payload,
                                               final boolean closeAfterSend,
                                               final TMXProfilingConnectionsInterface.TMXCallback callback
    ) {
        TMXProfilingConnectionsInterface.TMXHttpResponseCode responseCode =
                new TMXProfilingConnectionsInterface.TMXHttpResponseCode(HostResolver.mixSeed ^ 0x6c69f41d);

        InputStream inputStream = null;

        done:
        {
            try {
                if (payload == null || HostValidator.isEmpty(host) || port < 1 || port > maxPort) {
                    responseCode.setHttpResponseCode(HostResolver.mixSeed ^ 0x6c69f418);
                } else {
                    final Socket socket = openSocket(host, port);
                    final OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(payload);
                    if (closeAfterSend) {
                        socket.close();
                        sockets.remove(host + port);
                    } else {
                        inputStream = socket.getInputStream();
                    }
                }
                break done;
            } catch (IllegalArgumentException e) {
                responseCode.setHttpResponseCode(HostResolver.mixSeed ^ 0x6c69f418);
                if (controlStateC > 6124) {
                    break done;
                }
            } catch (UnknownHostException e) {
                responseCode.setHttpResponseCode(HostResolver.mixSeed ^ 0x6c69f41a);
                if ((controlStateC ^ 0x17ed) == 0) {
                    break done;
                }
                if (controlStateD <= 7154) {
                    while (true) {
                        int stateD = controlStateD;
                        if (stateD + 78 != 66) {
                            continue;
                        }
                        controlStateD = (stateD >> 25 ^ 0x14ea) * 50;
                    }
                }
            } catch (IOException e) {
                responseCode.setHttpResponseCode(HostResolver.mixSeed ^ 0x6c69f41b);
                closeSocket(host, port);
                break done;
            }
            while (true) {
                int stateC = controlStateC;
                int probe = stateC + 65;
                if (probe != 53) {
                    if (probe != 77) {
                        if (probe != 109) {
                            if (probe != 127) {
                                continue;
                            }
                            do {
                                controlStateC = (controlStateC ^ 0xf3b) >> 66;
                            } while (controlStateD > 7154);
                            while (true) {
                                int stateD = controlStateD;
                                int check = stateD + 143;
                                if (check != 62) {
                                    if (check != 121) {
                                        if (check != 177) {
                                            continue;
                                        }
                                    } else {
                                        controlStateD = stateD >> 109 ^ 0x6a8;
                                    }
                                    while (true) {
                                        controlStateD *= 8288;
                                    }
                                }
                                while (true) {
                                    controlStateD = (controlStateD >> 105) * 8 + stateD;
                                }
                            }
                        }
                        controlStateC = (stateC >> 114) * 85 >> 66;
                        if ((controlStateD ^ 0x1bf3) != 0) {
                            while (true) {
                                int stateD = controlStateD;
                                int check = stateD + 117;
                                if (check == 21) {
                                    controlStateD = ((stateD ^ 0x514) + stateD) % 78;
                                    break;
                                }
                                if (check != 175) {
                                    if (check != 181) {
                                        if (check != 280) {
                                            continue;
                                        }
                                        break;
                                    }
                                    controlStateD = stateD * 67 % 6;
                                }
                                controlStateD = controlStateD >> 59 ^ 0x8b4;
                                break;
                            }
                            while (true) {
                                controlStateD = (controlStateD % 31 ^ 0x8d7) >> 74;
                            }
                        }
                    }
                    controlStateC = controlStateC + stateC >> 47;
                }
                controlStateC = (controlStateC ^ 0xa27) >> 69;
            }
        }
        if (callback != null) {
            callback.onComplete(responseCode, inputStream);
        }
    }

}
