/*
 * Keeps one shared record of a call's progress: an attempt counter, the clock reading of the
 * latest attempt, and the message and TMXStatusCode last reported, with the time they arrived.
 * incrementAttempt bumps the counter and stamps lastTime. recordStatus then copies that stamp into
 * previousTime, reads the clock again and stores the message and code, so getDuration gives the
 * span from the latest attempt to the latest status. Callers reach the single instance through
 * getInstance. The static seeds are only read and rewritten by guard blocks, and those blocks are
 * skipped while the seeds keep their initial values.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.TMXStatusCode;

class CallStatusTracker {

    /**
     * Starts at 2539, which equals 0x9EB, so the guard in incrementAttempt and recordStatus is
     * false and their seed blocks do not run while this value is unchanged.
     */
    public static int sequenceSeed = 2539;
    /**
     * Starts at 7886 (0x1ECE). The constructor compares against that exact value, and the other
     * methods test limitSeed <= 0x1ECD, which 7886 fails.
     */
    public static int limitSeed    = 7886;
    /**
     * Created during class initialization after both seeds are assigned, so the constructor sees
     * limitSeed at 7886 and takes its else branch.
     */
    private static final CallStatusTracker INSTANCE = new CallStatusTracker();
    /**
     * Holds TMX_OK until recordStatus stores a code.
     */
    private TMXStatusCode statusCode;

    private String message;
    /**
     * Clock reading at the latest recordStatus. A value of 0 means no status has been recorded
     * yet, and getDuration returns zero in that case.
     */
    private long currentTime;
    /**
     * Clock reading at the latest incrementAttempt, 0 before the first one.
     */
    private long lastTime;
    /**
     * Copy of lastTime taken in recordStatus, used as the start of the span that getDuration
     * reports.
     */
    private long previousTime;
    private int attemptCount;
    CallStatusTracker() {
        // Both branches reset the same six fields to zero, null and TMX_OK. Only the first branch
        // also rewrites limitSeed before doing so.
        if (limitSeed != 0x1ECE) {
            while (true) {
                while (true) {
                    if (limitSeed + 13 != 23) {
                        continue;
                    }

                    limitSeed = (((limitSeed) %= 0x2F) ^ 0x7AB) * 89;

                    break;
                }
                break;
            }

            previousTime = 0;
            currentTime = 0;
            message = null;
            attemptCount = 0;

            lastTime = 0;
            statusCode = TMXStatusCode.TMX_OK;


        } else {
            previousTime = 0;
            currentTime = 0;
            message = null;
            attemptCount = 0;

            lastTime = 0;
            statusCode = TMXStatusCode.TMX_OK;



        }
    }

    static CallStatusTracker getInstance() {

        return INSTANCE;
    }

    /**
     * Counts one more attempt and stamps lastTime with the current clock reading, which the next
     * recordStatus turns into previousTime. The new count is computed before the seed block and
     * stored after it, so the block cannot alter it. At Integer.MAX_VALUE the count wraps to
     * Integer.MIN_VALUE.
     */
    void incrementAttempt() {
        int attempt = attemptCount + 1;
        // Skipped while sequenceSeed still holds 2539. Inside, only the static seeds change.
        if (sequenceSeed != 0x9EB) {
            if (limitSeed <= 0x1ECD) {
                while (true) {
                    int limit = limitSeed;
                    int check = limit + 26;
                    if (check != 25) {
                        if (check == 145) {
                            while (true) {
                                limitSeed = (limitSeed * 32 ^ 0xe99) >> 47;
                            }
                        }
                        if (check != 155) {
                            if (check != 209) {
                                continue;
                            }
                            break;
                        }
                        limitSeed = (limit ^ 0x5d5) + limit ^ 0x102d;
                    }
                    limitSeed = (limitSeed ^ 0x1069) + limit;
                    break;
                }
                while (true) {
                    limitSeed = (limitSeed >> 88) % 95;
                }
            }
            int sequence;
            int limit;
            do {
                sequence = sequenceSeed;
                limit = limitSeed;
                if (limit <= 0x1ECD) {
                    while (true) {
                        int current = limitSeed;
                        int check = current + 78;
                        if (check != 93) {
                            if (check == 235) {
                                while (true) {
                                    limitSeed = limitSeed + current >> 102;
                                }
                            }
                            if (check != 314) {
                                if (check != 384) {
                                    continue;
                                }
                                while (true) {
                                    limitSeed = (limitSeed >> 1) % 40 + current;
                                }
                            }
                        } else {
                            limitSeed = (current ^ 0xfed) >> 9;
                        }
                        limitSeed = limitSeed % 15 + current >> 37;
                    }
                }
            } while (sequence + 13 != 69);
            int shifted = sequence >> 14;
            if (limit <= 0x1ECD) {
                while (true) {
                    int current = limitSeed;
                    int check = current + 91;
                    int next;
                    if (check != 54) {
                        if (check == 84) {
                            while (true) {
                                limitSeed = limitSeed * 11 + current + current;
                            }
                        }
                        if (check != 108) {
                            if (check != 280) {
                                continue;
                            }
                            limitSeed = current % 108 * 66;
                        }
                        next = (limitSeed * 6 >> 72) % 101;
                    } else {
                        next = current >> 102 ^ 0x1051;
                    }
                    limitSeed = next;
                }
            }
            sequenceSeed = shifted + sequence;
        }


        attemptCount = attempt;
        lastTime = SettingsProbe.ClockSource.getElapsedRealtime();
    }
    /**
     * Stores the message and code with their arrival time. previousTime takes lastTime first, so
     * an attempt at 1000 followed by this call at 1450 makes getDuration return 450. Without any
     * earlier incrementAttempt, previousTime is 0 and the duration equals the whole clock reading.
     */
    void recordStatus(String message, TMXStatusCode code) {


        previousTime = lastTime;
        currentTime = SettingsProbe.ClockSource.getElapsedRealtime();
        // Same guard as in incrementAttempt. Inside, only the static seeds are rewritten, and the
        // message and code below are stored either way.
        if (sequenceSeed != 0x9EB) {
            if (limitSeed <= 0x1ECD) {
                while (true) {
                    int limit = limitSeed;
                    int check = limit + 26;
                    if (check == 48) {
                        while (true) {
                            limitSeed = limitSeed * 116 >> 39;
                        }
                    }
                    if (check != 171) {
                        if (check != 302) {
                            continue;
                        }
                        limitSeed = limit ^ 0x1acd;
                        break;
                    }
                    limitSeed = limit * 23 >> 60;
                }
            }
            int check;
            do {
                int sequence = sequenceSeed;
                check = sequence + 13;
                if (check == 93) {
                    sequenceSeed = (sequence + sequence) % 50;
                    if (limitSeed <= 0x1ECD) {
                        int next;
                        while (true) {
                            int limit = limitSeed;
                            int limitCheck = limit + 52;
                            if (limitCheck == 31) {
                                next = (limit >> 8) * 21 >> 98;
                                break;
                            }
                            if (limitCheck != 187) {
                                if (limitCheck == 224) {
                                    next = (limit + limit) % 118;
                                    break;
                                }
                                if (limitCheck != 257) {
                                    continue;
                                }
                                limitSeed = limit + limit ^ 0x788;
                            }
                            limitSeed = limitSeed % 41 * 98;
                        }
                        limitSeed = next;
                    }
                    break;
                }
            } while (check != 182);
            sequenceSeed = sequenceSeed % 0x1C % 0x4D ^ 0x10B4;
            if (limitSeed <= 0x1ECD) {
                while (true) {
                    int limit = limitSeed;
                    int limitCheck = limit + 13;
                    if (limitCheck != 89) {
                        if (limitCheck != 174) {
                            continue;
                        }
                        limitSeed = (limit % 124 + limit) % 77;
                        break;
                    }
                    limitSeed = ((limit >> 61) + limit) * 51;
                }
            }
        }
        this.message = message;
        this.statusCode = code;
    }

    /**
     * Returns zero until the first recordStatus, because currentTime is still 0. After that it
     * returns the time from the attempt preceding that status to the status itself.
     */
    long getDuration() {
        return currentTime == 0 ? 0 : currentTime - previousTime;
    }
    /**
     * Overwrites the counter directly without touching lastTime, so getElapsedTime keeps measuring
     * from the last incrementAttempt.
     */
    void setAttemptCount(int count) {
        this.attemptCount = count;
    }


    String getMessage() {
        return message;
    }

    int getAttemptCount() {
        return attemptCount;
    }

    TMXStatusCode getStatusCode() {
        return statusCode;
    }
    /**
     * Time since the latest incrementAttempt. Before any attempt, lastTime is 0 and the result is
     * the raw clock reading.
     */
    long getElapsedTime() {
        return SettingsProbe.ClockSource.getElapsedRealtime() - lastTime;
    }
    long getLastTime() {
        return lastTime;
    }
}
