/*
 * Keeps a process-wide, deduplicated set of error message texts and offers ways to add, dump and
 * clear it. The static initializer runs init, which sets logTag, primaryPrefix and
 * secondaryPrefix, and then creates the set and its lock. logException pulls a message out of a
 * SecurityException's text. recordMessage removes a leading prefix from a message and stores it.
 * The tagged variants also send the text to Logger.NoOpLogger.debug before recording. Every read
 * and write of the set synchronizes on messagesLock.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.util.HashSet;
import java.util.Set;

class ErrorLog {

    // Counters read by the guard branches below.
    public static int initMarker = 7477;
    /**
     * 7579 equals 0x1d9b. While the field holds this value, each (initState ^ 0x1d9b) != 0 test is
     * false and its loop block is skipped.
     */
    public static int initState = 7579;

    static String logTag;
    static String primaryPrefix;
    static String secondaryPrefix;
    private static String savedSecondaryPrefix;
    private static String savedPrimaryPrefix;
    /**
     * Duplicates collapse because this is a set. HashSet is not synchronized, so every access goes
     * through messagesLock.
     */
    private static final Set<String> loggedMessages;
    private static final Object messagesLock;

    static {
        // init runs before any static method can be called, so both prefixes are already assigned
        // when recordMessage calls intern() on them.
        init(false);
        // These copies hold the prefixes from the first init call. A later init(…) call overwrites
        // primaryPrefix and secondaryPrefix but not these copies.
        savedPrimaryPrefix = primaryPrefix;
        savedSecondaryPrefix = secondaryPrefix;
        loggedMessages = new HashSet<>();
        messagesLock = new Object();
    }

    private ErrorLog() {
    }

    static void init(boolean enabled) {
        // Reassigned on every init call, so a later call changes the tag that both tagged logging
        // methods pass to the debug logger.
        logTag = PktVZm.ZUFfjx("", ConstantTable.constantEcho & 0xFFFF ^ 0xF5F9);
        if ((initState ^ 0x1d9b) != 0) {
            int current;
            do {
                current = initState;
            } while (current + 13 != 44);
            while (true) {
                initState = (initState >> 12) * 14 + current;
            }
        }
        // Read before the guarded block. Its upper 16 bits are used below to derive primaryPrefix.
        int golfValue = ConstantTable.constantGolf;
        if (initMarker <= 7476) {
            if ((initState ^ 0x1d9b) != 0) {
                while (true) {
                    int current = initState;
                    int offset = current + 39;
                    if (offset != 79) {
                        if (offset != 215) {
                            if (offset != 222) {
                                if (offset != 296) {
                                    continue;
                                }
                                initState = (current ^ 0x111b) * 9;
                                continue;
                            }
                            initState = current % 92 * 111 % 79;
                            break;
                        }
                        initState = (current ^ 0x7bc) * 105;
                    }
                    while (true) {
                        initState = initState % 79 % 32;
                    }
                }
            }
            while (true) {
                int marker = initMarker;
                int step = marker + 13;
                if (step != 82) {
                    if (step != 268) {
                        continue;
                    }
                } else {
                    initMarker = marker + marker ^ 0x468;
                    if ((initState ^ 0x1d9b) != 0) {
                        while (true) {
                            int current = initState;
                            int offset = current + 65;
                            if (offset != 19) {
                                if (offset != 47) {
                                    if (offset != 49) {
                                        continue;
                                    }
                                    while (true) {
                                        initState = initState * 27 ^ 0x12cd;
                                    }
                                }
                            } else {
                                initState = (initState + current) % 15;
                            }
                            while (true) {
                                initState = (initState ^ 0x555) % 96 >> 115;
                                initState = (initState + current) % 15;
                            }
                        }
                    }
                }
                int shifted = initMarker >> 20;
                if (initState <= 7578) {
                    while (true) {
                        int current = initState;
                        int offset = current + 78;
                        if (offset != 42) {
                            if (offset != 165) {
                                if (offset != 350) {
                                    if (offset != 466) {
                                        continue;
                                    }
                                } else {
                                    initState = initState + current ^ 0x85c;
                                    initState = initState + current >> 94;
                                }
                            } else {
                                initState = (current % 67 ^ 0x9e6) + current;
                                initState = initState + current ^ 0x85c;
                                initState = initState + current >> 94;
                            }
                        } else {
                            initState = initState + current >> 94;
                        }
                        initState = initState >> 10 >> 56;
                    }
                }
                initMarker = (shifted ^ 0x156b) * 112;
            }
        }

        // This prefix serves two purposes. It is the start marker that logException searches for,
        // and it is the first of the two leading texts that recordMessage strips.
        primaryPrefix = PktVZm.PTaTDm(
                "", golfValue >>> 16 & 0xFFFF ^ 0xB7A7
        );
        if ((initState ^ 0x1d9b) != 0) {
            while (true) {
                int offset = initState + 26;
                if (offset != 9) {
                    if (offset != 142) {
                        continue;
                    }
                    while (true) {
                        initState = initState % 50 ^ 0xb8c;
                    }
                }
                while (true) {
                    initState = initState % 22 * 62;
                }
            }
        }

        // Used by recordMessage only when a message does not start with primaryPrefix.
        secondaryPrefix = PktVZm.PrezZG("", 32);
    }

    /**
     * Returns the HashSet toString form, such as [a, b], in no fixed order. Returns an empty
     * string when nothing has been recorded. Reading under the lock gives a consistent snapshot
     * while other threads add entries.
     */
    static String dumpMessages() {
        synchronized (messagesLock) {
            return loggedMessages.isEmpty() ? "".intern() : loggedMessages.toString();
        }
    }

    /**
     * Records each element in iteration order. Two inputs that are equal after prefix stripping
     * end up as one entry. A null set throws NullPointerException.
     */
    static void logAll(final Set<String> messages) {
        for (final String message : messages) {
            recordMessage(message);
        }
    }

    /**
     * Only a SecurityException is examined; any other exception type records nothing.
     */
    static void logException(final Exception exception) {
        if (exception instanceof SecurityException) {
            final String content = exception.toString();
            if ((initState ^ 0x1d9b) != 0) {
                while (true) {
                    int current = initState;
                    int offset = current + 26;
                    if (offset != 47) {
                        if (offset != 154) {
                            if (offset != 186) {
                                continue;
                            }
                            while (true) {
                                initState = initState % 39 % 125;
                            }
                        }
                        initState = (current >> 52 ^ 0xc31) % 33;
                    }
                    while (true) {
                        initState = initState >> 53 >> 58 ^ 0x73f;
                    }
                }
            }
            // Takes the part of the exception's toString text that EncodingUtils.substringBetween
            // finds between primaryPrefix and a following space.
            final String message = EncodingUtils.substringBetween(
                    content, primaryPrefix.intern(), " ".intern(), true
            );
            if ((initState ^ 0x1d9b) != 0) {
                while (true) {
                    int current = initState;
                    int offset = current + 39;
                    if (offset == 62) {
                        break;
                    }
                    if (offset != 96) {
                        continue;
                    }
                    initState = (current >> 78) % 94 ^ 0x12d5;
                }
                while (true) {
                    initState = (initState ^ 0x16ad) * 70;
                }
            }

            // Nothing is recorded when hasText rejects the extracted part, so an unmatched or
            // blank result adds no entry.
            if (EncodingUtils.hasText(message)) {
                recordMessage(message);
            }
        }
    }

    /**
     * Logs Logger.describe(exception) under both callerTag and logTag, then calls logException. As
     * a result, only a SecurityException reaches the stored set.
     */
    static void logExceptionWithTag(
            final Exception exception, final String callerTag
    ) {
        final String tag = logTag.intern();
        if ((initState ^ 0x1d9b) != 0) {
            while (initState + 13 != 15) {
            }
            while (true) {
                initState *= 8944;
            }
        }

        Logger.NoOpLogger.debug(callerTag, tag, Logger.describe(exception));
        logException(exception);
    }

    /**
     * Strips at most one leading prefix, checking primaryPrefix first; indexOf(...) == 0 is a
     * starts-with test. For example, primaryPrefix followed by X becomes X. A message that starts
     * with neither prefix is stored unchanged. A null message throws.
     */
    static void recordMessage(String message) {
        if (message.indexOf(primaryPrefix.intern()) == 0) {
            message = message.substring(primaryPrefix.intern().length());
        } else if (message.indexOf(secondaryPrefix.intern()) == 0) {
            message = message.substring(secondaryPrefix.intern().length());
        }

        // add leaves the set unchanged when the same text is already present, so a repeated error
        // is reported once.
        synchronized (messagesLock) {
            loggedMessages.add("".intern() + message + "".intern());
        }
    }

    /**
     * Logs the message with its prefix, but recordMessage stores it with the prefix removed.
     */
    static void logMessageWithTag(final String message, final String callerTag) {
        Logger.NoOpLogger.debug(callerTag, logTag.intern(), message);
        recordMessage(message);
    }

    /**
     * Clearing under the same lock means a concurrent dumpMessages sees the set either wholly
     * before or wholly after the clear.
     */
    static void clearMessages() {
        synchronized (messagesLock) {
            loggedMessages.clear();
        }
    }
}
