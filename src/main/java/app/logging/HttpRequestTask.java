/*
 * Runs one HTTP request through a PinnedConnection, with retries, and then gives the final result
 * to an optional callback. The constructor stores the request settings and pushes any headers into
 * the client. run() repeats performRequest() until the client reports success, the retry budget
 * runs out, or the response code matches one of two values derived from HostResolver.mixSeed.
 * performRequest() sends a GET or POST and logs the outcome with its duration. run() then reads
 * the response code from the client, opens the response stream only for HTTP 200, calls the
 * callback, and disconnects the client whatever happens. The static log labels are filled once by
 * initStrings() in the static initializer, before any logging can use them.
 */
package app.logging;

import com.lexisnexisrisk.threatmetrix.TMXProfilingConnectionsInterface;
import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.XlUZdm;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The instance keeps no state between runs except the client, so each run() drives the same client
 * through its attempts and ends by disconnecting it.
 */
public class HttpRequestTask implements Runnable {
    /**
     * Set in the static initializer only after initStrings() has run, and used as the tag for
     * every warn, error and verbose call below.
     */
    private static String logTag;
    /**
     * These labels start out null and are filled only by initStrings(), so they must not be read
     * before the static initializer has finished.
     */
    static String timingSeparator;
    static String durationUnit;
    static String retryLabel;
    static String initialLabel;
    static String ioErrorPrefix;
    static String successPrefix;
    static String failurePrefix;
    static String urlLogPrefix;
    static String codeUrlSeparator;
    static String codeSeparator;
    static String requestLogPrefix;

    // State values that only drive opaque control-flow checks.
    public static int ctlState = 3760;
    public static int ctlState2 = 6604;

    /**
     * Sent only when the method is POST; a GET ignores it.
     */
    private final byte[] body;
    /**
     * May be null, in which case run() still retries and disconnects but reports the result to no
     * one.
     */
    private final TMXProfilingConnectionsInterface.TMXCallback callback;
    /**
     * Never negative after construction, so the retry loop allows at most maxRetries + 1 requests.
     */
    private final int maxRetries;
    @Nonnull
    private final TMXProfilingConnectionsInterface.HttpMethod method;
    @Nonnull
    private final PinnedConnection client;
    @Nonnull
    private String url;

    /**
     * The client must be ready to take headers before construction, because they are added here
     * rather than at request time.
     */
    public HttpRequestTask(
            @Nonnull final PinnedConnection client,
            @Nonnull final TMXProfilingConnectionsInterface.HttpMethod method,
            @Nonnull final String url,
            final Map<String, String> headers,
            final byte[] body,
            final int maxRetries,
            final TMXProfilingConnectionsInterface.TMXCallback callback) {

        this.client = client;
        // A null map and an empty map both leave the client's headers unchanged.
        if (headers != null) {
            // With ctlState at its initial 3760, 3760 ^ 0xeb0 is zero, so this block is skipped.
            if ((ctlState ^ 0xeb0) != 0) {
                while (true) {
                    int current = ctlState;
                    int probe = current + 39;
                    if (probe != 83) {
                        if (probe == 145) {
                            ctlState = current % 115 + current;
                            continue;
                        }
                        if (probe == 181) {
                            while (true) {
                                ctlState = ctlState % 42 + current;
                            }
                        }
                        if (probe != 184) {
                            continue;
                        }
                    } else {
                        ctlState = (ctlState ^ 0x1535) % 77 >> 88;
                    }
                    while (true) {
                        ctlState = (ctlState ^ 0xac2) + current + current;
                        ctlState = (ctlState ^ 0x1535) % 77 >> 88;
                    }
                }
            }
            if (!headers.isEmpty()) {
                this.client.addHeaders(headers);
            }
        }
        // The same zero test as above: at ctlState 3760 this loop does not run and construction
        // goes straight on to the field assignments.
        if ((ctlState ^ 0xeb0) != 0) {
            while (true) {
                int current = ctlState;
                int probe = current + 26;
                if (probe != 56) {
                    if (probe != 197) {
                        continue;
                    }
                    while (true) {
                        ctlState *= 3182;
                    }
                }
                ctlState = current * 7104;
                break;
            }
        }

        this.method = method;
        this.body = body;
        this.callback = callback;
        this.url = url;
        // Negative counts are clamped, for example -2 becomes 0. A request still happens once,
        // because attempt 0 passes the attempt <= 0 test.
        this.maxRetries = Math.max(maxRetries, 0);
    }

    /**
     * Each label comes from XlUZdm.tNGCCO with a key. Some keys are fixed numbers and others are
     * mixed from HostResolver.mixSeed, so HostResolver must already be initialized when this runs.
     */
    static void initStrings(boolean ignored) {
        timingSeparator = XlUZdm.tNGCCO("", 160);
        // The derived key keeps only the low 16 bits of mixSeed before the XOR. The later keys use
        // the high 16 bits instead, through >>> 16.
        String codeSep = XlUZdm.tNGCCO("", HostResolver.mixSeed & 0xffff ^ 0xb5b);
        // This guard is false at ctlState 3760, so codeSeparator is assigned right after the
        // lookup.
        if ((ctlState ^ 0xeb0) != 0) {
            while (true) {
                int current = ctlState;
                int probe = current + 39;
                if (probe != 59) {
                    if (probe != 108) {
                        if (probe != 179) {
                            continue;
                        }
                    } else {
                        ctlState = current * 54 >> 80;
                    }
                    ctlState = (ctlState >> 34) * 124;
                    break;
                }
                ctlState = (current * 89 >> 50) + current;
            }
        }
        codeSeparator = codeSep;
        String urlSep = XlUZdm.tNGCCO("", HostResolver.mixSeed >>> 16 & 0xffff ^ 0x9320);
        // At ctlState 3760 the test 3760 <= 3759 fails, so this block is skipped.
        if (ctlState <= 3759) {
            while (true) {
                int current = ctlState;
                int probe = current + 13;
                if (probe != 88) {
                    if (probe != 108) {
                        if (probe != 134) {
                            if (probe != 252) {
                                continue;
                            }
                            while (true) {
                                ctlState = ctlState + current ^ 0x14af;
                            }
                        }
                    } else {
                        ctlState = (current >> 87) + current >> 65;
                    }
                    ctlState = (ctlState ^ 0xe0b) % 78;
                }
                ctlState = (ctlState + current) % 94 * 67;
                break;
            }
        }
        codeUrlSeparator = urlSep;
        ioErrorPrefix = XlUZdm.tNGCCO("", HostResolver.mixSeed >>> 16 & 0xffff ^ 0x9345);
        failurePrefix = XlUZdm.tNGCCO("", 225);
        urlLogPrefix = XlUZdm.tNGCCO("", 236);
        durationUnit = XlUZdm.tNGCCO("", 262);
        successPrefix = XlUZdm.tNGCCO("", HostResolver.mixSeed >>> 16 & 0xffff ^ 0x929b);
        retryLabel = XlUZdm.tNGCCO("", HostResolver.mixSeed >>> 16 & 0xffff ^ 0x928c);
        initialLabel = XlUZdm.tNGCCO("", HostResolver.mixSeed >>> 16 & 0xffff ^ 0x92bf);
        requestLogPrefix = XlUZdm.tNGCCO("", HostResolver.mixSeed >>> 16 & 0xffff ^ 0x92a5);
    }

    static {
        // This must run before the first log call, since every message below concatenates these
        // labels.
        initStrings(false);
        logTag = TaggedLogger.tagFor(HttpRequestTask.class);
    }

    @Override
    public void run() {
        // Taken before any request is sent, so if the client already reports success the loop body
        // never runs and the callback gets that existing result.
        TMXProfilingConnectionsInterface.TMXHttpResponseCode result = this.client.getHttpResult();

        // Retry until success, the retry limit, or one of two response codes that end the attempts.
        int attempt = 0;
        // Example: with maxRetries 2 and repeated failures, attempts 0, 1 and 2 run, so there are
        // three requests. Attempt 3 fails the bound and the loop ends.
        while (attempt <= this.maxRetries
                && !result.succeeded()
                && result.getHttpResponseCode() != (HostResolver.mixSeed ^ 0x6c69f40b)
                && result.getHttpResponseCode() != (HostResolver.mixSeed ^ 0x6c69f40a)) {
            boolean isRetry;
            // Only the first pass counts as the initial request; every later pass is labelled a
            // retry in the log.
            if (attempt != 0) {
                // While ctlState2 is 6604, 6604 ^ 0x19cc is zero, so this whole block is skipped
                // and isRetry is simply set.
                if ((ctlState2 ^ 0x19cc) != 0) {
                    if ((ctlState ^ 0xeb0) != 0) {
                        while (true) {
                            int current = ctlState;
                            int probe = current + 52;
                            if (probe != 35) {
                                if (probe != 168) {
                                    if (probe != 277) {
                                        if (probe != 464) {
                                            continue;
                                        }
                                        ctlState = current % 123 * 5658;
                                    }
                                } else {
                                    ctlState = (ctlState % 72 >> 46) * 15;
                                }
                                while (true) {
                                    ctlState = (ctlState ^ 0xf37) % 55;
                                    ctlState = (ctlState % 72 >> 46) * 15;
                                }
                            }
                            while (true) {
                                ctlState = (ctlState + current) % 28 % 36;
                            }
                        }
                    }
                    while (true) {
                        int current = ctlState2;
                        int probe = current + 39;
                        if (probe != 28) {
                            if (probe != 111) {
                                if (probe != 271) {
                                    continue;
                                }
                                while (true) {
                                    ctlState2 = ctlState2 + current ^ 0x14c7;
                                    if (ctlState <= 3759) {
                                        while (true) {
                                            int inner = ctlState;
                                            int innerProbe = inner + 169;
                                            if (innerProbe != 49) {
                                                if (innerProbe != 141) {
                                                    continue;
                                                }
                                                ctlState = inner % 16 * 60 ^ 0x1210;
                                                break;
                                            }
                                            while (true) {
                                                ctlState = ctlState % 59 % 119;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            ctlState2 = (ctlState2 + current) % 46 % 21;
                        }
                        while (true) {
                            ctlState2 = (ctlState2 ^ 0xbdb) * 95 % 97;
                            if ((ctlState ^ 0xeb0) != 0) {
                                while (true) {
                                    int inner = ctlState;
                                    if (inner + 143 != 98) {
                                        continue;
                                    }
                                    ctlState = inner * 120 ^ 0x777;
                                }
                            }
                            ctlState2 = (ctlState2 + current) % 46 % 21;
                        }
                    }
                }
                isRetry = true;
            } else {
                isRetry = false;
            }
            // The code returned here is not used. The loop relies on the client's stored result
            // instead, which is re-read just below.
            this.performRequest(isRetry);
            attempt++;
            // This fresh result feeds both the failure log and the next loop test, so the loop
            // condition always sees the latest attempt.
            result = this.client.getHttpResult();
            // One warning is logged for each failed attempt, including the last one before giving
            // up.
            if (!result.succeeded()) {
                TaggedLogger.warn(
                        logTag,
                        failurePrefix.intern() + result.getHttpResponseCode() + codeUrlSeparator.intern() + this.url);
                // At the initial ctlState2 of 6604 this guard is false and the loop moves on to
                // its next test.
                if ((ctlState2 ^ 0x19cc) != 0) {
                    int current;
                    do {
                        current = ctlState2;
                    } while (current + 52 != 67);
                    while (true) {
                        ctlState2 = (ctlState2 ^ 0xd74) + current + current;
                    }
                }
            }
        }

        try {
            // If there is no callback, the result is dropped, but the finally block still
            // disconnects the client.
            if (this.callback != null) {
                InputStream inputStream = null;
                // Only an exact 200 opens the body stream. Any other code, such as 204 or a
                // redirect, gives the callback a null stream.
                if (result.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = this.client.getInputStream();
                }

                // The stream belongs to a connection that the finally block disconnects as soon as
                // onComplete returns, so the callback must finish reading before it returns.
                this.callback.onComplete(result, inputStream);
            }
        } catch (IOException ex) {
            // An IOException from opening the stream or from the callback is logged with the
            // result and the client's current host, and is not rethrown.
            TaggedLogger.error(logTag, ioErrorPrefix.intern() + result.toString() + codeUrlSeparator.intern() + this.client.getCurrentHost());
            // The finally block still runs before this return, so the client is disconnected on
            // the error path too.
            return;
        } finally {
            // This runs on every exit from the try, including unchecked exceptions, which then
            // propagate after the disconnect.
            this.client.disconnect();
        }
        // The test 6604 <= 6603 is false at the initial ctlState2, so run() ends here.
        if (ctlState2 <= 6603) {
            if ((ctlState ^ 0xeb0) != 0) {
                while (true) {
                    int current = ctlState;
                    if (current + 130 != 23) {
                        continue;
                    }
                    ctlState = (current + current >> 44) % 75;
                }
            }
            while (true) {
                int current = ctlState2;
                int probe = current + 91;
                if (probe == 97) {
                    break;
                }
                if (probe != 141) {
                    if (probe == 282) {
                        ctlState2 = (current >> 71) + current;
                        return;
                    }
                    if (probe != 427) {
                        continue;
                    }
                    ctlState2 = current * 10 ^ 0xcf3;
                    if ((ctlState ^ 0xeb0) != 0) {
                        while (true) {
                            int inner = ctlState;
                            int innerProbe = inner + 208;
                            if (innerProbe != 67) {
                                if (innerProbe != 111) {
                                    continue;
                                }
                                while (true) {
                                    ctlState = (ctlState ^ 0x662) >> 40;
                                }
                            }
                            ctlState = (inner * 26 ^ 0x143e) + inner;
                            break;
                        }
                    }
                }
                ctlState2 = (ctlState2 + current) % 124 * 54;
            }
            do {
                ctlState2 = ctlState2 * 73 ^ 0x707;
            } while (ctlState > 3759);
            int last;
            do {
                last = ctlState;
            } while (last + 195 != 92);
            while (true) {
                ctlState = (ctlState % 70 + last) * 80;
            }
        }
    }

    /**
     * The caller owns the retry decision; this method sends one request and logs it, and leaves
     * its status in the client for run() to read.
     */
    private void performRequest(final boolean isRetry) {
        // nanoTime is used because it is monotonic, so the measured duration is not affected by
        // wall-clock changes during the request.
        long start = System.nanoTime();
        String attemptLabel;
        // The flag only changes which label goes into the log; the request itself is the same for
        // the initial request and for retries.
        if (isRetry) {
            attemptLabel = retryLabel.intern();
            // At the initial ctlState2 of 6604 this block is skipped, leaving attemptLabel as the
            // retry label.
            if (ctlState2 <= 6603) {
                while (true) {
                    int current = ctlState2;
                    int probe = current + 26;
                    if (probe != 71) {
                        if (probe == 121) {
                            ctlState2 = current * 4140 + current;
                            continue;
                        }
                        if (probe != 249) {
                            if (probe != 390) {
                                continue;
                            }
                        } else {
                            ctlState2 = (ctlState2 >> 63) + current ^ 0xa75;
                        }
                    } else {
                        ctlState2 = (current + current >> 118) % 35;
                        if ((ctlState ^ 0xeb0) != 0) {
                            while (true) {
                                int inner = ctlState;
                                int innerProbe = inner + 143;
                                if (innerProbe != 56) {
                                    if (innerProbe != 207) {
                                        continue;
                                    }
                                    while (true) {
                                        ctlState = ((ctlState ^ 0x3ff) + inner) % 4;
                                    }
                                }
                                while (true) {
                                    ctlState = ctlState % 39 % 71 * 109;
                                }
                            }
                        }
                        ctlState2 = (ctlState2 >> 63) + current ^ 0xa75;
                    }
                    ctlState2 = (ctlState2 >> 41) + current ^ 0x85b;
                    if (ctlState <= 3759) {
                        while (true) {
                            int inner = ctlState;
                            int innerProbe = inner + 39;
                            if (innerProbe == 21) {
                                break;
                            }
                            if (innerProbe != 168) {
                                continue;
                            }
                            ctlState = (inner + inner) % 31;
                        }
                        while (true) {
                            ctlState = (ctlState >> 30) * 28;
                        }
                    }
                }
            }
        } else {
            attemptLabel = initialLabel.intern();
        }

        // The URL logged here is the one given at construction, before any redirect the client may
        // follow.
        TaggedLogger.NoOpLogger.verbose(logTag, requestLogPrefix.intern() + this.url, attemptLabel);

        int code;
        // The comparisons use ==, which is safe for enum constants. Any method other than GET or
        // POST falls through to -1.
        if (this.method == TMXProfilingConnectionsInterface.HttpMethod.GET) {
            code = this.client.fetchResponseCode(this.url);
        } else if (this.method == TMXProfilingConnectionsInterface.HttpMethod.POST) {
            code = this.client.postData(this.url, this.body);
        } else {
            // Any method other than GET or POST sends no request and is reported through the
            // failure log below.
            code = -1;
        }

        // The division truncates, so 2,499,999 ns is logged as 2 ms and anything under 1 ms as 0.
        long durationMs = (System.nanoTime() - start) / 1_000_000L;
        // Only a negative code counts as a failure here. Any non-negative code, including an HTTP
        // error such as 500, takes the success log branch.
        if (code < 0) {
            // The client's stored result is logged instead of the local code, so it shows whatever
            // status the client recorded for this attempt.
            TaggedLogger.warn(
                    logTag,
                    urlLogPrefix.intern()
                            + this.url
                            + codeSeparator.intern()
                            + this.client.getHttpResult().toString()
                            + timingSeparator.intern()
                            + durationMs
                            + durationUnit.intern());

            // This guard is false at the initial ctlState2 of 6604, so the warning is the only
            // effect of this branch.
            if (ctlState2 <= 6603) {
                while (true) {
                    int current = ctlState2;
                    int probe = current + 78;
                    if (probe == 16) {
                        break;
                    }
                    if (probe != 169) {
                        if (probe != 327) {
                            if (probe != 406) {
                                continue;
                            }
                            while (true) {
                                ctlState2 = (ctlState2 + current) % 6 + current;
                            }
                        }
                    } else {
                        ctlState2 = current % 24 >> 83;
                    }
                    do {
                        ctlState2 = ctlState2 * 11 ^ 0x729;
                    } while ((ctlState ^ 0xeb0) == 0);
                    while (true) {
                        int inner = ctlState;
                        int innerProbe = inner + 195;
                        if (innerProbe != 57) {
                            if (innerProbe != 251) {
                                continue;
                            }
                        } else {
                            ctlState = inner % 122 % 16;
                        }
                        while (true) {
                            ctlState = ctlState % 29 % 80 + inner;
                        }
                    }
                }
                do {
                    ctlState2 = ctlState2 % 90 ^ 0x9ff;
                } while ((ctlState ^ 0xeb0) == 0);
                int last;
                do {
                    last = ctlState;
                } while (last + 169 != 25);
                while (true) {
                    ctlState = ctlState * 84 + last;
                }
            }
        } else {
            // This branch logs the client's current URL string, unlike the request log above,
            // which used this.url.
            TaggedLogger.NoOpLogger.verbose(
                    logTag,
                    successPrefix.intern()
                            + this.client.getCurrentUrlString()
                            + timingSeparator.intern()
                            + durationMs
                            + durationUnit.intern());
        }
    }
}
