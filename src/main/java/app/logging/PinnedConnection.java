/*
 * Opens HTTPS connections and accepts a server only when the digest of its first certificate's
 * public key or of the whole certificate is among the configured pins. fetchResponseCode and
 * postData both call openConnection, which builds the URL, asks the default ProxySelector for
 * proxies and tries each one in turn: it configures the connection, connects, runs checkPins, and
 * on a match writes any body and returns the open connection. The caller then stores that
 * connection and its URL, so getInputStream, getCurrentHost, getCurrentUrlString and disconnect
 * act on the last successful request. Every outcome, whether a real HTTP status or a negative or
 * key-derived failure code, is written into the single shared httpResult object. Headers must be
 * added before a request to be sent with it.
 */
package app.logging;

import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface;
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.TMXProfilingConnections;
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.XlUZdm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Represents a single connection request to a specific URL.
 * Performs certificate pinning.
 */
public class PinnedConnection {
    /**
     * Message and request-method texts shared by all instances; each is filled by initStrings from
     * the static initializer, so none is null once the class is loaded.
     */
    static String notHttpsSuffix;
    static String responseErrorPrefix;
    static String noProxyText;
    static String certificatePinMismatchPrefix;
    static String noConnectionPrefix;
    static String illegalArgumentPrefix;
    static String schemePrefix;
    static String notHttpsPrefix;
    static String peerUnverifiedMessage;
    static String certificateEncodingMessage;
    static String noCertificateListMessage;
    static String hostMismatchSuffix;
    static String missingHashText;
    static String defaultRequestMethod;
    static String postResponseErrorMessage;
    static String urlSecurityMessage;
    static String proxyPrefix;
    static String connectionFailedPrefix;
    static String invalidUrlMessage;
    static String defaultSchemePrefix;
    static String noProxySelectorMessage;
    static String responseErrorSuffix;
    static String noCertificatesMessage;
    static String publicKeyPinMismatchPrefix;
    static String securityExceptionPrefix;
    static String outputRequestMethod;
    static String hostMismatchPrefix;
    static final int BUFFER_SIZE = 64;
    private static String tag;
    /**
     * Set once at class load, so every instance makes the same choice about building a
     * TlsSocketFactory.
     */
    private static final boolean useCustomSocketFactory;
    @Nonnull
    private final Map<String, String> requestHeaders = new HashMap<>();

    /**
     * The one result object for this instance, starting at -2; getHttpResult hands out this same
     * object, so callers see each later update to it.
     */
    private final TMXProfilingConnectionsInterface.TMXHttpResponseCode httpResult = new TMXProfilingConnectionsInterface.TMXHttpResponseCode(-2);

    @Nullable
    private byte[][] certificatePins;
    @Nullable
    private byte[][] publicKeyPins;
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private final int timeoutMillis;
    private URL currentUrl;
    private HttpsURLConnection activeConnection;
    /**
     * Null unless useCustomSocketFactory was true when the instance was built; when present it is
     * set on every HTTPS connection opened.
     */
    private final TlsSocketFactory pinnedSocketFactory;

    static {
        initStrings(false);
        // Runs after initStrings, so message fields are ready before any logging through this tag.
        tag = TaggedLogger.tagFor(PinnedConnection.class);
        // the pinned socket factory is only installed up to a key-derived SDK level
        useCustomSocketFactory = Build.VERSION.SDK_INT <= (Keys.mask >>> 24 & 0xff ^ 0x80);
    }

    /**
     * Creates a connection that pins against the given hashes.
     *
     * @param certificateHashes The certificate hashes to match against.
     * @param publicKeyHashes   The public key hashes to match against.
     * @param timeout       The timeout period, in milliseconds.
     */
    public PinnedConnection(@Nullable byte[][] certificateHashes, @Nullable byte[][] publicKeyHashes, final int timeout) {
        // The arrays are kept by reference, so later changes by the caller to their contents
        // affect later pin checks.
        certificatePins = certificateHashes;
        publicKeyPins = publicKeyHashes;

        timeoutMillis = timeout;

        TlsSocketFactory tlsSocketFactory = null;

        currentUrl = null;
        activeConnection = null;

        if (useCustomSocketFactory) {
            tlsSocketFactory = new TlsSocketFactory();
        }
        this.pinnedSocketFactory = tlsSocketFactory;
    }

    /**
     * Returns HTTP_OK or a key-derived failure code. For example, with only certificatePins set,
     * response starts at the failure code, the public key step is skipped, and the certificate
     * digest decides; with both set and a matching key, the certificate is never checked.
     */
    private int checkPins(boolean certsExist, @Nullable List<Certificate> certificates, @Nonnull URL url) {
        // nothing pinned: every connection is accepted
        if (certificatePins == null && publicKeyPins == null) {
            return HttpURLConnection.HTTP_OK;
        }

        // Reached when the caller reports no certificate list; this is a pin failure, not an
        // acceptance.
        if (!certsExist) {
            TaggedLogger.error(tag, noCertificateListMessage);
            return Keys.mask ^ 0x6c69f40b;
        }

        if (certificates != null && !certificates.isEmpty()) {
            String host = url.getHost();
            // pinning only applies to the configured host
            if (HostValidator.isNotEmpty(TMXProfilingConnections.pinnedHost) && HostValidator.isNotEmpty(host)
                    && !host.equalsIgnoreCase(TMXProfilingConnections.pinnedHost)) {
                // A host other than the configured pinned host passes without any digest check, so
                // pins only guard that one host.
                TaggedLogger.NoOpLogger.verbose(tag, hostMismatchPrefix + host + hostMismatchSuffix);
                return HttpURLConnection.HTTP_OK;
            }

            // Only the first certificate of the chain is compared; for HttpsURLConnection this is
            // the server's own certificate, not an intermediate or root.
            Certificate certificate = certificates.get(0);

            // Starts as a failure so that, when only certificate pins exist, the next check falls
            // through to matchCertificatePin.
            int response = Keys.mask ^ 0x6c69f40b;

            if (publicKeyPins != null) {
                response = matchPublicKeyPin(certificate);
            }

            // A certificate match is tried only after the key check failed or was skipped, and its
            // result replaces the key result.
            if (response != HttpURLConnection.HTTP_OK && certificatePins != null) {
                return matchCertificatePin(certificate);
            }
            return response;
        }

        // An empty or null list while pins are set is treated as a pin failure.
        TaggedLogger.error(tag, noCertificatesMessage);
        return Keys.mask ^ 0x6c69f40b;
    }

    /**
     * Walks the chain starting at throwable's cause, not throwable itself, and stops at the first
     * null cause; for example, a cause two levels down of the given type returns true, while
     * throwable alone matching returns false.
     */
    private static boolean hasCause(Throwable throwable, Class<?> causeType) {
        Throwable cause = throwable.getCause();
        while (cause != null) {
            if (causeType.isInstance(cause)) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Assigns every message field through XlUZdm.tNGCCO; some arguments are plain numbers and
     * others are derived from Keys.mask.
     */
    static void initStrings(boolean flag) {
        notHttpsSuffix = XlUZdm.tNGCCO("", Keys.mask & 0xffff ^ 0xab5);
        hostMismatchSuffix = XlUZdm.tNGCCO("",
                Keys.mask & 0xffff ^ 0xaa9);
        responseErrorSuffix = XlUZdm.tNGCCO("", Keys.mask >>> 16 & 0xffff ^ 0x92ed);
        noCertificatesMessage = XlUZdm.tNGCCO("",
                384);
        certificateEncodingMessage = XlUZdm.tNGCCO("",
                415);
        connectionFailedPrefix = XlUZdm.tNGCCO("",
                Keys.mask & 0xffff ^ 0xa4c);
        postResponseErrorMessage = XlUZdm.tNGCCO("", Keys.mask & 0xffff ^ 0xa2a);
        responseErrorPrefix = XlUZdm.tNGCCO("", 0);
        securityExceptionPrefix = XlUZdm.tNGCCO("",
                Keys.mask & 0xffff ^ 0xbe4);
        illegalArgumentPrefix = XlUZdm.tNGCCO("",
                Keys.mask & 0xffff ^ 0xba0);
        noConnectionPrefix = XlUZdm.tNGCCO("",
                Keys.mask >>> 16 & 0xffff ^ 0x93e3);
        noProxySelectorMessage = XlUZdm.tNGCCO("",
                Keys.mask >>> 16 & 0xffff ^ 0x933c);
        defaultRequestMethod = XlUZdm.tNGCCO("", 192);
        noCertificateListMessage = XlUZdm.tNGCCO("", 199);
        invalidUrlMessage = XlUZdm.tNGCCO("", 223);
        certificatePinMismatchPrefix = XlUZdm.tNGCCO("",
                236);
        notHttpsPrefix = XlUZdm.tNGCCO("",
                271);
        publicKeyPinMismatchPrefix = XlUZdm.tNGCCO("",
                Keys.mask & 0xffff ^ 0xad6);
        outputRequestMethod = XlUZdm.tNGCCO("", Keys.mask >>> 16 & 0xffff ^ 0x92d9);
        peerUnverifiedMessage = XlUZdm.tNGCCO("", Keys.mask & 0xffff ^ 0xaa9);
        urlSecurityMessage = XlUZdm.tNGCCO("",
                Keys.mask >>> 16 & 0xffff ^ 0x92fc);
        hostMismatchPrefix = XlUZdm.tNGCCO("", 392);
        schemePrefix = XlUZdm.tNGCCO("", Keys.mask >>> 16 & 0xffff ^ 0x9204);
        defaultSchemePrefix = XlUZdm.tNGCCO("", Keys.mask & 0xffff ^ 0xa67);
        missingHashText = XlUZdm.tNGCCO("", Keys.mask & 0xffff ^ 0xa55);
        noProxyText = XlUZdm.tNGCCO("",
                Keys.mask >>> 16 & 0xffff ^ 0x9238);
        proxyPrefix = XlUZdm.tNGCCO("", 448);
    }

    /**
     * Hashes the encoded public key with HostValidator.digest and looks it up in publicKeyPins; a
     * null digest counts as a mismatch and is logged with missingHashText instead of hex.
     */
    private int matchPublicKeyPin(@Nonnull final Certificate certificate) {
        byte[] hash = HostValidator.digest(certificate.getPublicKey().getEncoded());
        if ((hash != null) && (containsPin(publicKeyPins, hash))) {
            return HttpURLConnection.HTTP_OK;
        }

        String hashText = hash == null ? missingHashText : HostValidator.toHexString(hash);
        TaggedLogger.error(tag, new StringBuilder().append(publicKeyPinMismatchPrefix).append(hashText).toString());
        return Keys.mask ^ 0x6c69f40b;
    }

    /**
     * Returns an open, pin-checked connection or null; on null, httpResult holds the failure code
     * set here, by checkPins or by handleConnectionError, or is left unchanged when no proxy gave
     * an HTTPS connection.
     */
    private HttpsURLConnection openConnection(final String address, final byte[] body, final boolean sendData) {
        URL connectionUrl;
        final List<Proxy> proxies;
        String fullAddress = address;
        try {
            // prepend the default prefix when the address lacks it
            if (HostValidator.isNotEmpty(address) &&
                    !address.startsWith(schemePrefix.intern())) {
                // fullAddress, not address, is used for both the URL and the proxy lookup so they
                // agree.
                fullAddress = defaultSchemePrefix.intern() + address;
            }

            connectionUrl = new URL(fullAddress);

            // read the proxy details for that host
            final ProxySelector proxySelector = ProxySelector.getDefault();

            // The default selector can be unset, in which case one direct attempt is made.
            if (proxySelector == null) {
                TaggedLogger.NoOpLogger.verbose(tag, noProxySelectorMessage.intern());

                // no proxy selector: connect directly
                proxies = new ArrayList<>(1);
                proxies.add(Proxy.NO_PROXY);
            } else {
                // The selector returns proxies in its order of preference, and the loop below
                // keeps that order.
                proxies = proxySelector.select(new URI(fullAddress));
            }
        } catch (final MalformedURLException | URISyntaxException exception) {
            TaggedLogger.error(tag, invalidUrlMessage.intern(), exception);

            // A bad address or a security refusal ends the call before any network attempt.
            httpResult.setHttpResponseCode(-1);
            return null;
        } catch (final SecurityException securityException) {
            TaggedLogger.error(tag, urlSecurityMessage.intern(), securityException);

            httpResult.setHttpResponseCode(-1);
            return null;
        }

        // Only the first error is kept, so the reported cause is that of the earliest failed
        // proxy.
        Exception firstError = null;

        for (final Proxy proxy : proxies) {
            HttpsURLConnection connection = null;
            try {
                try {
                    // open the connection using the proxy details.
                    final URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(connectionUrl
                            .openConnection(proxy));

                    // A non-HTTPS connection is skipped without recording an error, because pins
                    // cannot be checked on it.
                    if (!(urlConnection instanceof HttpsURLConnection)) {
                        TaggedLogger.NoOpLogger.info(tag, new StringBuilder()
                                .append(notHttpsPrefix.intern())
                                .append(urlConnection.getClass().getName())
                                .append(notHttpsSuffix.intern()).toString());
                        continue;
                    }

                    final HttpsURLConnection httpsConnection = (HttpsURLConnection) urlConnection;
                    if (pinnedSocketFactory != null) {
                        httpsConnection.setSSLSocketFactory(pinnedSocketFactory);
                    }

                    httpsConnection.setConnectTimeout(this.timeoutMillis);

                    httpsConnection.setReadTimeout(this.timeoutMillis);

                    httpsConnection.setInstanceFollowRedirects(true);

                    httpsConnection.setUseCaches(false);

                    httpsConnection.setDoInput(true);

                    // sendData decides both the request method and whether output is enabled,
                    // which getOutputStream below needs.
                    if (sendData) {
                        httpsConnection.setRequestMethod(outputRequestMethod.intern());

                        httpsConnection.setDoOutput(true);
                    } else {
                        httpsConnection.setRequestMethod(defaultRequestMethod);

                        httpsConnection.setDoOutput(false);
                    }

                    // apply the configured request headers
                    for (final Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        httpsConnection.setRequestProperty(header.getKey(), header.getValue());
                    }

                    // The connection must be open before getServerCertificates can return the
                    // chain.
                    httpsConnection.connect();
                    connection = httpsConnection;

                    // check the certificate chain + public key for pinning
                    final List<Certificate> certificates = Arrays.asList(connection.getServerCertificates());

                    // The pin result is stored even on failure, so a mismatch is visible in
                    // httpResult after null is returned.
                    httpResult.setHttpResponseCode(this.checkPins(certificates != null, certificates, connection.getURL()));

                    // if the certificate matched, return the open connection
                    if (httpResult.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                        // write the request body when sending data
                        if ((sendData) && (body != null)) {
                            // The body is written only after the pins pass, so data is never sent
                            // to a server that failed the check.
                            OutputStream outputStream = connection.getOutputStream();
                            outputStream.write(body);
                            outputStream.flush();
                            outputStream.close();
                        }

                        // Ownership passes to the caller, which stores it in activeConnection and
                        // later disconnects it.
                        return connection;
                    }
                    // On a pin mismatch the connection is closed and the next proxy is tried, with
                    // httpResult still holding the failure code.
                    connection.disconnect();
                } catch (final SSLPeerUnverifiedException peerUnverifiedException) {
                    TaggedLogger.error(tag, peerUnverifiedMessage, peerUnverifiedException);
                    handleConnectionError(peerUnverifiedException);
                    if (connection != null) {
                        connection.disconnect();
                    }
                    return null;
                } catch (final IOException ioException) {
                    // I/O failures move on to the next proxy; only the first one is kept for the
                    // final report.
                    if (firstError == null) {
                        firstError = ioException;
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (final SecurityException securityException) {
                    TaggedLogger.NoOpLogger.info(tag, securityExceptionPrefix + proxy.toString());

                    if (firstError == null) {
                        firstError = securityException;
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (final IllegalArgumentException illegalArgumentException) {
                    TaggedLogger.NoOpLogger.info(tag, new StringBuilder()
                            .append(illegalArgumentPrefix)
                            .append(proxy != null ? proxyPrefix + proxy.toString() : noProxyText).toString());

                    if (firstError == null) {
                        firstError = illegalArgumentException;
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Throwable throwable) {
                if (connection != null) {
                    connection.disconnect();
                }
                throw throwable;
            }
        }
        // firstError is set only if some proxy failed with an exception; pin mismatches alone
        // leave it null and skip this report.
        if (firstError != null) {
            /* If we got here, we've only got errors to report. */
            TaggedLogger.error(tag, connectionFailedPrefix + address, firstError);
            handleConnectionError(firstError);
        }
        return null;
    }

    /**
     * Compares the digest to each pin by content with Arrays.equals; a null hash or null pin list
     * gives false.
     */
    private static boolean containsPin(final byte[][] pins, final byte[] hash) {
        if ((hash != null) && (pins != null)) {
            for (final byte[] pin : pins) {

                if (Arrays.equals(hash, pin)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An encoding failure returns -8, the same code handleConnectionError assigns when a
     * CertificateEncodingException is found in the cause chain.
     */
    private int matchCertificatePin(@Nonnull final Certificate certificate) {
        byte[] hash;

        try {
            hash = HostValidator.digest(certificate.getEncoded());
        } catch (CertificateEncodingException encodingException) {
            TaggedLogger.error(tag, certificateEncodingMessage, TaggedLogger.toStringSafe(encodingException));
            return -8;
        }
        if ((hash != null) && (containsPin(certificatePins, hash))) {
            return HttpURLConnection.HTTP_OK;
        }

        final String hashText = hash == null ? missingHashText : HostValidator.toHexString(hash);
        TaggedLogger.error(tag, new StringBuilder().append(certificatePinMismatchPrefix).append(hashText).toString());

        return Keys.mask ^ 0x6c69f40b;
    }

    /**
     * Maps an exception to a code in httpResult, testing the cause's type first and the
     * exception's own type after, so a certificate problem wrapped in an SSL exception gets its
     * specific code. Because hasCause searches below the CertificateException, a subtype placed
     * directly as the cause reaches the final certificate branch.
     */
    private void handleConnectionError(final Exception exception) {
        if (exception.getCause() instanceof CertificateException) {
            if (hasCause(exception.getCause(), CertificateNotYetValidException.class)) {
                httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f407);
            } else if (hasCause(exception.getCause(), CertificateExpiredException.class)) {
                httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f406);
            } else if (hasCause(exception.getCause(), CertificateEncodingException.class)) {
                httpResult.setHttpResponseCode(-8);
            } else {
                httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f408);
            }
        } else if (exception.getCause() instanceof CertPathBuilderException) {
            httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f405);
        } else if (exception.getCause() instanceof CertPathValidatorException) {
            httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f402);
        } else if (exception.getCause() instanceof CertStoreException) {
            httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f403);
        } else if (exception.getCause() instanceof CRLException) {
            httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f400);
        } else if (exception instanceof SSLPeerUnverifiedException) {
            httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f40a);
        } else if (exception instanceof UnknownHostException) {
            httpResult.setHttpResponseCode(Keys.mask ^ 0x6c69f40c);
        } else if (exception instanceof SocketTimeoutException) {

            // -4 marks a connect or read timeout.
            httpResult.setHttpResponseCode(-4);
        } else if (httpResult.getHttpResponseCode() == -2) // -2 is the initial value: no more specific error was recorded.
        {
            httpResult.setHttpResponseCode(-1);
        }
    }

    /**
     * Fetches the HTTP response code for a URL, if a connection can be established and certificate matches are found.
     *
     * @param url The URL to attempt to connect to.
     * @return The HTTP response code, or an error code, if one occurred
     */
    int fetchResponseCode(final String url) {
        // A plain request: no body, output disabled, default request method.
        final HttpsURLConnection connection = openConnection(url, null, false);

        if (connection != null) {
            // Stored before reading the status, so getInputStream and disconnect work even if
            // getResponseCode fails.
            currentUrl = connection.getURL();
            activeConnection = connection;

            try {
                // getResponseCode reads the server's reply; a failure here is mapped through
                // handleConnectionError like a connection error.
                final int responseCode = connection.getResponseCode();

                httpResult.setHttpResponseCode(responseCode);

                return responseCode;
            } catch (final IOException ioException) {
                TaggedLogger.error(tag, responseErrorPrefix.intern() + url + responseErrorSuffix.intern(), ioException);

                handleConnectionError(ioException);
            }
        } else {
            TaggedLogger.error(tag, noConnectionPrefix.intern() + url);

        }
        // Returns whatever code openConnection or handleConnectionError left, not a fresh status.
        return httpResult.getHttpResponseCode();
    }

    @Nullable
    InputStream getInputStream()
            throws IOException {
        // Read once into a local so a concurrent disconnect cannot null it between the check and
        // the call.
        final HttpsURLConnection connection = activeConnection;

        return connection != null ? connection.getInputStream() : null;
    }

    @Nullable
    String getCurrentHost() {
        // Null until a request has succeeded in opening a connection.
        return currentUrl == null ? null : currentUrl.getHost();
    }

    /**
     * Attempts to post data to a URL, if a connection can be established and certificate matches are found.
     *
     * @param url  The URL to attempt to connect to.
     * @param body The data to send.
     * @return The HTTP response code, or an error code, if one occurred
     */
    int postData(final String url, final byte[] body) {
        // The body has already been written inside openConnection by the time a connection is
        // returned.
        final HttpsURLConnection connection = openConnection(url, body, true);

        if (connection != null) {
            currentUrl = connection.getURL();
            activeConnection = connection;

            try {
                final int responseCode = connection.getResponseCode();

                httpResult.setHttpResponseCode(responseCode);

                return responseCode;
            } catch (final IOException ioException) {
                TaggedLogger.error(tag, postResponseErrorMessage.intern(), ioException);

                handleConnectionError(ioException);
            }
        }
        // Unlike fetchResponseCode, a failed open is not logged here; only the stored code is
        // returned.
        return httpResult.getHttpResponseCode();
    }

    TMXProfilingConnectionsInterface.TMXHttpResponseCode getHttpResult() {
        // Returns the live object, not a snapshot, so its value changes with later requests.
        return httpResult;
    }

    @Nullable
    String getCurrentUrlString() {
        // Gives the URL after any redirects the connection followed, since it comes from
        // connection.getURL().
        return currentUrl == null ? null : currentUrl.toString();
    }

    void addHeaders(@Nonnull final Map<String, String> headers) {
        // Only requests started after this call carry the new headers.
        requestHeaders.putAll(headers);
    }

    void disconnect() {
        // Clears activeConnection so getInputStream then returns null; currentUrl is kept, so the
        // host and URL getters still answer.
        final HttpsURLConnection activeConnection = this.activeConnection;
        if (activeConnection != null) {
            activeConnection.disconnect();
            this.activeConnection = null;
        }
    }
}
