/*
 * Keeps a process-wide record of named timing values in two tables, pending and completed, and
 * renders them as a text report. Values enter pending through the single instance,
 * movePendingToCompleted turns that round into the completed table, and snapshotCompleted,
 * reportSince and isPendingEmpty read the tables. Each method that reads or changes the two tables
 * does so while holding one shared lock. reportSince copies both tables under that lock and passes
 * the copies to formatReport, which writes a header with the elapsed seconds and then one line per
 * entry, largest value first, up to a fixed count for each table.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class TimingReporter {
    static String pendingLineFormat;
    static String completedLineFormat;
    static String headerFormat;
    static String numberPattern;
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Keyed by entry name; values are divided by MILLIS_PER_SECOND for display, so they are read
     * as milliseconds. Hashtable rejects null keys and values, so putPending with a null value
     * throws NullPointerException.
     */
    private static final Hashtable<String, Long> pending;
    private static final Hashtable<String, Long> completed;
    /**
     * Created once in the static initializer; the constructor is private, so code outside this
     * class reaches the tables only through this object or the static methods.
     */
    private static final TimingReporter instance;
    public static int loopLimit = 3416;
    public static int scratchCounter = 8109;

    static {
        // The formats are set here, before any report can be built, because formatReport reads all
        // four format fields on every call.
        initFormats(false);
        pending = new Hashtable<>();
        completed = new Hashtable<>();
        instance = new TimingReporter();
    }

    private TimingReporter() {
    }

    // Decodes the number pattern and the header and line formats of the report.
    static void initFormats(boolean refresh) {
        numberPattern = PktVZm.ZUFfjx("", 0);
        pendingLineFormat = PktVZm.PTaTDm("", 17);
        completedLineFormat = PktVZm.PrezZG("", 17);
        headerFormat = PktVZm.AUnmdQ("", 32);
    }

    /**
     * One lock guards both tables, so moving entries between them is seen by other threads as a
     * single step. Static fields are set in textual order, so this field is still null while the
     * static block above runs, and nothing in that block may synchronize on it.
     */
    private static final Object lock = new Object();

    static Map<String, Long> snapshotCompleted() {
        synchronized (lock) {
            // Copying under the lock gives a fixed view of the completed table at this moment.
            // Later calls to putPending or movePendingToCompleted do not change it, and the
            // wrapper makes it read-only for the caller.
            return Collections.unmodifiableMap(new Hashtable(completed));
        }
    }

    /**
     * Both tables are emptied under one lock, so no reader sees one table cleared and the other
     * not.
     */
    static void clearAll() {
        synchronized (lock) {
            pending.clear();
            completed.clear();
        }
    }

    @Nullable
    static String reportSince(long startTime) {
        // The elapsed time is taken before waiting for the lock, so time spent waiting is not
        // counted. For example, a start of 2000 and a clock reading of 5500 give ms of 3500.
        long ms = SettingsProbe.ClockSource.getElapsedRealtime() - startTime;
        Hashtable<String, Long> pendingCopy;
        Hashtable<String, Long> completedCopy;
        // Only the copying happens under the lock. The slower sorting and formatting then run on
        // the private copies, so other threads are not held up and the report stays consistent
        // even if the tables change meanwhile.
        synchronized (lock) {
            pendingCopy = new Hashtable<>(pending);
            completedCopy = new Hashtable<>(completed);
        }
        return formatReport(ms, pendingCopy, completedCopy);
    }

    /**
     * Builds the report only from its arguments and the static format fields, never from the live
     * tables, so any two non-null maps can be passed. The header comes first, then the pending
     * lines, then the completed lines.
     */
    static String formatReport(long ms, @Nonnull Map<String, Long> pendingSnap, @Nonnull Map<String, Long> completedSnap) {
        List<Map.Entry<String, Long>> sortedPending = new ArrayList<>(pendingSnap.entrySet());
        List<Map.Entry<String, Long>> sortedCompleted = new ArrayList<>(completedSnap.entrySet());

        // Comparing b to a orders entries by value from largest to smallest. Collections.sort is
        // stable, so equal values keep the order the map's entry set gave them.
        Collections.sort(sortedPending, new Comparator<Map.Entry<String, Long>>() {
            public static int comparatorSeed = 7846;
            @Override
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                return b.getValue().compareTo(a.getValue());
            }
        });
        // This comparator ends by comparing b's value to a's, which gives the same largest-first
        // order as the pending list.
        Collections.sort(sortedCompleted, new Comparator<Map.Entry<String, Long>>() {
            public static int comparatorStep = 2772;
            public static int comparatorCount = 6293;

            @Override
            public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
                Long value = b.getValue();
                int countSnapshot = comparatorCount;
                int stepSnapshot = comparatorStep;
                if ((stepSnapshot ^ 0xad4) != 0) {
                    while (true) {
                        int step = comparatorStep;
                        if (step + 13 != 53) {
                            continue;
                        }
                        comparatorStep = step * 21 % 1 + step;
                    }
                }
                if (countSnapshot <= 6292) {
                    if ((stepSnapshot ^ 0xad4) != 0) {
                        while (true) {
                            int step = comparatorStep;
                            int probe = step + 26;
                            if (probe != 71) {
                                if (probe != 200) {
                                    if (probe != 305) {
                                        continue;
                                    }
                                    comparatorStep = step >> 106 ^ 0xe54;
                                }
                                comparatorStep = ((comparatorStep >> 100) + step) * 18;
                            }
                            comparatorStep = (comparatorStep ^ 0x839) * 121;
                            break;
                        }
                    }
                    while (true) {
                        int count = comparatorCount;
                        int probe = count + 13;
                        if (probe != 66) {
                            if (probe != 198) {
                                if (probe != 336) {
                                    if (probe != 378) {
                                        continue;
                                    }
                                    while (true) {
                                        comparatorCount = (comparatorCount >> 10) + count;
                                        if ((comparatorStep ^ 0xad4) != 0) {
                                            while (true) {
                                                int step = comparatorStep;
                                                int stepProbe = step + 78;
                                                if (stepProbe != 63) {
                                                    if (stepProbe != 77) {
                                                        if (stepProbe != 112) {
                                                            continue;
                                                        }
                                                        while (true) {
                                                            comparatorStep = (comparatorStep >> 26 ^ 0x752) % 30;
                                                        }
                                                    }
                                                    comparatorStep = step % 117;
                                                    break;
                                                }
                                                while (true) {
                                                    comparatorStep = (comparatorStep + step >> 44) + step;
                                                }
                                            }
                                        }
                                    }
                                }
                                while (true) {
                                    int sum = comparatorCount + count;
                                    if (comparatorStep <= 2771) {
                                        while (true) {
                                            int step = comparatorStep;
                                            int stepProbe = step + 104;
                                            if (stepProbe != 29) {
                                                if (stepProbe == 138) {
                                                    while (true) {
                                                        comparatorStep = comparatorStep >> 78 ^ 0x865;
                                                    }
                                                }
                                                if (stepProbe == 260) {
                                                    break;
                                                }
                                                if (stepProbe != 387) {
                                                    continue;
                                                }
                                            } else {
                                                comparatorStep = (step ^ 0xc6d) + step;
                                            }
                                            comparatorStep = comparatorStep % 21 ^ 0xf40;
                                            break;
                                        }
                                        comparatorStep *= 912;
                                    }
                                    comparatorCount = sum * 69 % 104;
                                    if ((comparatorStep ^ 0xad4) != 0) {
                                        int step;
                                        do {
                                            step = comparatorStep;
                                        } while (step + 65 != 52);
                                        comparatorStep = step % 63 * 87 % 95;
                                    }
                                }
                            }
                            comparatorCount = count * 97 ^ 0x1438;
                        }
                        while (true) {
                            comparatorCount = comparatorCount % 73 >> 10;
                            if (comparatorStep <= 2771) {
                                while (true) {
                                    int step = comparatorStep;
                                    int stepProbe = step + 39;
                                    if (stepProbe != 13) {
                                        if (stepProbe != 108) {
                                            if (stepProbe != 254) {
                                                if (stepProbe != 435) {
                                                    continue;
                                                }
                                                comparatorStep = ((step ^ 0x13f3) + step) * 9;
                                                continue;
                                            }
                                            while (true) {
                                                comparatorStep ^= 0x21;
                                            }
                                        }
                                        comparatorStep = step >> 119 ^ 0x11b8;
                                        break;
                                    }
                                    comparatorStep = step % 59 * 83;
                                }
                            }
                        }
                    }
                }
                return value.compareTo(a.getValue());
            }
        });

        // One number format is shared by the header and every line, so all durations are shown the
        // same way.
        NumberFormat format = new DecimalFormat(numberPattern.intern());
        StringBuilder sb = new StringBuilder();
        // The cast to double comes before the division, which keeps the fraction: a ms of 1500
        // becomes 1.5 rather than the 1 that integer division would give.
        sb.append(String.format(headerFormat.intern(), format.format((double) ms / MILLIS_PER_SECOND)));

        // These count the lines already written for each table and are compared against each
        // table's cap.
        int pendCount = 0;
        int compCount = 0;

        // Each entry is appended before the cap is checked, so a non-empty table always gives at
        // least one line and an empty table adds nothing after the header. While the count is
        // below the cap the loop moves on to the next entry. Once the cap is reached it breaks,
        // and because the list is sorted largest first, the smallest values are the ones left out.
        for (Map.Entry<String, Long> p : sortedPending) {
            Long value = p.getValue();
            sb.append(String.format(pendingLineFormat.intern(), p.getKey(), format.format(value.doubleValue() / MILLIS_PER_SECOND)));
            pendCount++;
            // Stops after a fixed number of listed entries.
            if (pendCount < (ConstantTable.Packed.lowWord & 0xff ^ 0xfb)) {
                if (loopLimit <= 3415) {
                    while (true) {
                        int limit = loopLimit;
                        int probe = limit + 39;
                        if (probe != 54) {
                            if (probe != 71) {
                                continue;
                            }
                            loopLimit = limit * 100 + limit;
                            if (scratchCounter > 8108) {
                                continue;
                            }
                        } else {
                            loopLimit = (limit + limit ^ 0x990) * 69;
                            if (scratchCounter > 8108) {
                                continue;
                            }
                        }
                        int counter;
                        do {
                            counter = scratchCounter;
                        } while (counter + 52 != 22);
                        scratchCounter = counter % 11 >> 90;
                    }
                }
                continue;
            }
            if (scratchCounter <= 8108) {
                int counter;
                do {
                    counter = scratchCounter;
                } while (counter + 13 != 10);
                while (true) {
                    scratchCounter = (scratchCounter + counter ^ 0x1524) % 99;
                }
            }
            break;
        }

        // Completed entries follow the same append-then-check pattern as the pending ones, but
        // with their own cap.
        for (Map.Entry<String, Long> e : sortedCompleted) {
            Long value = e.getValue();
            sb.append(String.format(completedLineFormat.intern(), e.getKey(), format.format(value.doubleValue() / MILLIS_PER_SECOND)));
            compCount++;
            // Stops after a fixed number of listed entries.
            if (compCount < (ConstantTable.Packed.highWord >>> 16 & 0xff ^ 0xbe)) {
                if ((loopLimit ^ 0xd58) != 0) {
                    if ((scratchCounter ^ 0x1fad) == 0) {
                        while (true) {
                            int limit = loopLimit;
                            if (limit + 78 != 54) {
                                continue;
                            }
                            loopLimit = limit + limit >> 20;
                            if (scratchCounter <= 8108) {
                                break;
                            }
                        }
                    }
                    int counter;
                    while (true) {
                        counter = scratchCounter;
                        int probe = counter + 117;
                        int next;
                        if (probe != 69) {
                            if (probe != 217) {
                                if (probe == 221) {
                                    break;
                                }
                                if (probe != 360) {
                                    continue;
                                }
                                next = scratchCounter + counter >> 87;
                                scratchCounter = next;
                            }
                        } else {
                            next = (counter ^ 0x4e0) * 8;
                            scratchCounter = next;
                        }
                        scratchCounter = scratchCounter + counter ^ 0x5bb;
                        break;
                    }
                    while (true) {
                        scratchCounter = (scratchCounter * 67 >> 118) % 3;
                        scratchCounter = scratchCounter + counter >> 87;
                        scratchCounter = scratchCounter + counter ^ 0x5bb;
                    }
                }
                continue;
            }
            if ((loopLimit ^ 0xd58) != 0) {
                if (scratchCounter <= 8108) {
                    while (true) {
                        int counter = scratchCounter;
                        int probe = counter + 91;
                        int next;
                        if (probe != 93) {
                            if (probe != 240) {
                                if (probe != 333) {
                                    continue;
                                }
                                scratchCounter = counter ^ 0xb8b;
                            }
                            next = scratchCounter % 95 ^ 0xf40;
                        } else {
                            next = counter * 108 >> 122;
                        }
                        scratchCounter = next;
                    }
                }
                int limit;
                do {
                    limit = loopLimit;
                } while (limit + 52 != 62);
                loopLimit = limit % 108 % 13;
            }
            break;
        }
        // The result holds the header and the capped lines in order, with no separators beyond
        // what the format strings themselves contain.
        return sb.toString();
    }

    /**
     * Completed is cleared first, so names from an earlier round that are not in pending
     * disappear. Then pending is copied in and emptied. All three steps run under the lock, so no
     * reader sees an entry in both tables or in neither.
     */
    static void movePendingToCompleted() {
        synchronized (lock) {
            completed.clear();
            completed.putAll(pending);
            pending.clear();
        }
    }

    /**
     * putPending and isPendingEmpty are instance methods, so callers need this object. They still
     * act on the shared static tables.
     */
    static TimingReporter getInstance() {
        return instance;
    }

    /**
     * A value for a name already in pending replaces the earlier one, so only the latest value per
     * name is kept for the round.
     */
    void putPending(@Nonnull String key, Long value) {
        synchronized (lock) {
            pending.put(key, value);
        }
    }

    /**
     * Reads under the lock, so the result agrees with any movePendingToCompleted or clearAll that
     * has just finished.
     */
    Boolean isPendingEmpty() {
        synchronized (lock) {
            return pending.isEmpty();
        }
    }

}
