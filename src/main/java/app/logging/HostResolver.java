/*
 * Resolves one host name on whatever thread runs it and reports the result through
 * TaggedLogger.NoOpLogger under a per-class tag. Class initialization first fetches four message
 * strings from XlUZdm.tNGCCO. It then derives mixSeed, which LogFacade reads to build its own keys
 * and characters, and only after that computes the tag. An instance holds just the host name given
 * to the constructor. run logs a start line, tries the lookup, and logs either the resolved
 * address or a failure line.
 */
package app.logging;

import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.XlUZdm;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostResolver implements Runnable {
    private static String logTag;
    private String hostName;

    static String resolveMessageSuffix;

    static String resolveMessagePrefix;
    static String resolveFailedMessage;
    static String startMessage;

    /**
     * Set once in the static block as -1818843223 - 39864 = -1818883087. LogFacade masks its bytes
     * and 16-bit halves to form lookup keys and characters, so changing it changes every value
     * derived there.
     */
    public static int mixSeed;

    public static int junkStateG = 3792;
    public static int junkStateH = 6586;

    // Decodes the resolver's message strings.
    static void initHostStrings(boolean ignored) {
        resolveMessageSuffix = XlUZdm.tNGCCO("", 82);

        resolveMessagePrefix = XlUZdm.tNGCCO("", 103);

        if (junkStateH <= 6585) {
            while (true) {
                int compilerJunk = junkStateH;

                if (compilerJunk + 13 != 91) {
                    if (compilerJunk + 13 != 234) {
                        if (compilerJunk + 13 != 321) {
                            continue;
                        }
                        junkStateH = compilerJunk + compilerJunk + (compilerJunk * 39);
                        continue;
                    }
                    junkStateH = (compilerJunk % 17) % 37;
                    break;
                }
                while (true) {
                    junkStateH = ((junkStateH ^ 4731) >> 46);
                }
            }
        }

        resolveFailedMessage = XlUZdm.tNGCCO("", 119);

        startMessage = XlUZdm.tNGCCO("", 138);
    }



    /**
     * Subtracts 39864 from the argument. With the static block's argument the result stays inside
     * int range, so no wraparound occurs.
     */
    static int offsetSeed(int base) {
        return base - 39864;
    }

    static {
        junkStateH = 6586;
        junkStateG = 3792;

        if ((0x19ba ^ 0x19ba) != 0) {
            while (true) {
                int compilerJunk = junkStateH;
                int shifted = compilerJunk + 26;
                if (shifted != 59) {
                    if (shifted == 240) {
                        while (true) {
                            junkStateH = junkStateH * 23 + compilerJunk;
                        }
                    }
                    if (shifted != 360) {
                        continue;
                    }
                    junkStateH = compilerJunk + compilerJunk >> 64;
                }
                while (true) {
                    junkStateH = (junkStateH ^ 0x81f) + compilerJunk;
                }
            }
        }
        // Fills the four message strings. Class initialization completes before any constructor
        // call, so run never sees them unset. initHostStrings does not read mixSeed, so calling it
        // before mixSeed is assigned is harmless.
        initHostStrings(false);

        // mixSeed is assigned before TaggedLogger.tagFor runs. If that call leads to LogFacade's
        // initialization, which reads mixSeed, it gets the final value rather than 0.
        mixSeed = offsetSeed(-1818843223);

        // Per-class logging tag.
        logTag = TaggedLogger.tagFor(HostResolver.class);
    }

    public HostResolver(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public void run() {
        try {
            TaggedLogger.NoOpLogger.info(logTag, startMessage.intern());

            // getByName may block on a network lookup until it times out. With a null or empty
            // hostName it returns the loopback address without any lookup.
            InetAddress address = InetAddress.getByName(hostName);

            // The address is concatenated through InetAddress.toString, which gives the host name
            // and the literal IP joined by a slash. The host name part is empty when none is
            // known.
            String resolvedMessage = resolveMessagePrefix.intern() + address + resolveMessageSuffix.intern();
            TaggedLogger.NoOpLogger.verbose(logTag, resolvedMessage);

        } catch (UnknownHostException e) {
            // Only UnknownHostException is caught. Any other runtime exception from the lookup or
            // the logger propagates out of run.
            TaggedLogger.NoOpLogger.info(logTag, resolveFailedMessage.intern());
        }
    }
}
