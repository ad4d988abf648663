/*
 * Works out the SELinux mode of the running system from files. detectSelinuxMode first scans the
 * file at mountsPath for a line whose third space-separated field equals selinuxFsType. When no
 * line matches, it scans the file at markerSearchPath for that text and answers UNKNOWN if the
 * text is found and NONE if not. When a mount point is found, it appends enforceSuffix and reads
 * that file: a match against a fixed string gives ENFORCING, other short content gives PERMISSIVE,
 * and failures fall back to UNKNOWN or, if the file exists, to ENFORCING. All paths and messages
 * are static strings that initValues sets in the static initializer, so they are ready before any
 * method runs.
 */
package app.collector;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * This class is responsible for detecting SElinux.
 */
class SelinuxChecker {

    /**
     * Path, suffix and message strings filled by initValues from PktVZm calls; every reader in
     * this class uses them after the static initializer has run.
     */
    static String enforceSuffix;
    static String markerSearchPath;
    static String mountsPath;
    static String notEnforcingLog;
    static String readErrorLog;
    static String selinuxFsType;
    /**
     * Starts at 2200 (0x898). At that value the static block skips its loop because initState <=
     * 2199 fails, and detectSelinuxMode skips its loop because initState ^ 0x898 is zero.
     */
    public static int initState = 2200;
    /**
     * Starts at 6203 (0x183b), so the test in the IOException handler of readEnforceFile is false
     * and the handler falls through to return UNKNOWN.
     */
    public static int errorState = 6203;
    /**
     * Copy of selinuxFsType taken once in the static block; later calls to initValues do not
     * change it.
     */
    private static String selinuxMarker;
    private static String logTag;
    private static final int lineFieldCount = 10;

    static {
        // Has to run before selinuxMarker is copied, because selinuxFsType stays null until
        // initValues assigns it.
        initValues(false);
        selinuxMarker = selinuxFsType;
        if (initState <= 2199) {
            while (true) {
                int initStateCurrent = initState;
                int initStateNext = initStateCurrent + 13;
                if (initStateNext != 22) {
                    if (initStateNext != 132) {
                        if (initStateNext != 182) {
                            continue;
                        }
                    } else {
                        initState = (initStateCurrent % 96 + initStateCurrent) * 30;
                    }
                    while (true) {
                        initState = (initState ^ 0x10f8) % 99;
                    }
                }
                while (true) {
                    initState = (initState >> 122) + initStateCurrent ^ 0xb2b;
                }
            }
        }
        // Tag passed to every log call in this class.
        logTag = Logger.tagFor(SelinuxChecker.class);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private SelinuxChecker() {
    }

    /**
     * Assigns all six static strings from PktVZm calls, each with its own integer argument.
     */
    static void initValues(boolean isDex) {
        enforceSuffix = PktVZm.AUnmdQ("", 386);
        markerSearchPath = PktVZm.ZUFfjx("", 524);
        mountsPath = PktVZm.PTaTDm("", 134);
        notEnforcingLog = PktVZm.PrezZG("",
                14);

        // By Java precedence the argument is ((readErrorKeySeed >>> 16) & 0xffff) ^ 0xb316: the
        // shift binds first, then &, then ^.
        readErrorLog = PktVZm.AUnmdQ("",
                ConstantTable.readErrorKeySeed >>> 16 & 0xffff ^ 0xb316);
        // Evaluated the same way: (fsTypeKeySeed & 0xffff) ^ 0x9d5.
        selinuxFsType = PktVZm.ZUFfjx("", ConstantTable.fsTypeKeySeed & 0xffff ^ 0x9d5);
    }

    /**
     * This method detects SELinux status on Linux based OS.
     *
     * @return SelinuxMode determined, UNKNOWN if detection failed.
     */
    @Nullable
    static SelinuxMode detectSelinuxMode() {
        String mountPoint;
        try {
            // An IOException from either scan lands in the catch below and yields UNKNOWN.
            mountPoint = findSelinuxMountPoint();
            if (mountPoint == null) {
                // No matching mount: UNKNOWN if the marker file's text mentions selinuxFsType,
                // otherwise NONE.
                if (hasSelinuxMarker()) {
                    return SelinuxMode.UNKNOWN;
                } else {
                    return SelinuxMode.NONE;
                }
            }
            // Skipped while initState is 2200 (0x898).
            if ((initState ^ 0x898) != 0) {
                while (true) {
                    int initStateCurrent = initState;
                    int initStateNext = initStateCurrent + 39;
                    if (initStateNext != 74) {
                        if (initStateNext != 220) {
                            continue;
                        }
                        while (true) {
                            initState = initState + initStateCurrent + initStateCurrent;
                        }
                    }
                    while (true) {
                        initState = (initState >> 116) + initStateCurrent ^ 0x14cb;
                    }
                }
            }
            // Plain concatenation, so any separator between mount point and file name has to come
            // from the two strings themselves.
            String enforceFileName = mountPoint + enforceSuffix.intern();

            File enforceFile = new File(enforceFileName);
            SelinuxMode mode = readEnforceFile(enforceFile);
            // UNKNOWN from the read is logged. If the enforce file exists anyway the mode is
            // reported as ENFORCING; if it does not exist, UNKNOWN is returned.
            if (mode == SelinuxMode.UNKNOWN) {
                Logger.NoOpLogger.error(logTag, notEnforcingLog.intern());
                if (enforceFile.exists()) {
                    return SelinuxMode.ENFORCING;
                }
            }
            return mode;
        } catch (IOException e) {
            // The exception is recorded in the LogBuffer instead of being thrown, and execution
            // falls through to return UNKNOWN.
            LogBuffer.getInstance().appendThrowable(e);
        }
        return SelinuxMode.UNKNOWN;
    }

    /**
     * This method reads the enforce file
     *
     * @param enforceFile The enforce file
     * @return SelinuxMode determined, UNKNOWN if detection failed.
     */
    private static SelinuxMode readEnforceFile(File enforceFile) {
        // Buffer length and read limit both come from ConstantTable seeds, each as the top byte
        // xored with its own constant.
        byte[] buffer = new byte[ConstantTable.bufferSizeSeed >>> 24 & 0xff ^ 0xbc];
        try (FileInputStream inputStream = new FileInputStream(enforceFile)) {
            // One read call only; whatever does not fit in the buffer is not looked at.
            int numBytesRead = inputStream.read(buffer);
            // A count of -1 means the stream ended before any byte, and a count at or above the
            // limit is also treated as unrecognised; both give UNKNOWN.
            if (numBytesRead < 0 || numBytesRead >= (ConstantTable.readLimitSeed >>> 24 & 0xff ^ 0xc3)) {
                return SelinuxMode.UNKNOWN;
            }
            // The bytes read are decoded with the platform charset and compared case-insensitively
            // with a fixed interned string: a match gives ENFORCING, any other content gives
            // PERMISSIVE.
            return "".intern()
                    .equalsIgnoreCase(new String(Arrays.copyOf(buffer, numBytesRead))) ?
                    SelinuxMode.ENFORCING :
                    SelinuxMode.PERMISSIVE;
        } catch (IOException e) {
            // Read failures are logged and buffered. With errorState at 6203 the branch after them
            // is skipped and the method returns UNKNOWN.
            Logger.NoOpLogger.error(logTag, readErrorLog.intern(), Logger.describe(e));
            LogBuffer.getInstance().appendThrowable(e);
            if ((errorState ^ 0x183b) != 0) {
                while (true) {
                    int errorStateCurrent = errorState;
                    // Dispatches on errorState + 52: 62, 186 and 193 select a branch, and any
                    // other sum continues.
                    int errorStateNext = errorStateCurrent + 52;
                    if (errorStateNext != 62) {
                        if (errorStateNext != 186) {
                            if (errorStateNext != 193) {
                                continue;
                            }
                            do {
                                errorState = errorState + errorStateCurrent >> 118;
                            } while ((initState ^ 0x898) == 0);
                            while (true) {
                                int initStateCurrent = initState;
                                int initStateNext = initStateCurrent + 104;
                                int initStateResult;
                                if (initStateNext != 60) {
                                    if (initStateNext != 141) {
                                        if (initStateNext != 151) {
                                            continue;
                                        }
                                        initState = initStateCurrent % 45 + initStateCurrent;
                                        continue;
                                    }
                                    initStateResult = ((initStateCurrent ^ 0xa1a) >> 76) % 88;
                                } else {
                                    initStateResult = initStateCurrent + initStateCurrent >> 7;
                                }
                                initState = initStateResult;
                            }
                        }
                        do {
                            errorState ^= 0xa6d;
                        } while (initState > 2199);
                        while (true) {
                            int initStateCurrent = initState;
                            int initStateNext = initStateCurrent + 91;
                            if (initStateNext != 72) {
                                if (initStateNext != 230) {
                                    continue;
                                }
                                initState = (initStateCurrent ^ 0x53d) >> 13;
                                continue;
                            }
                            initState = initStateCurrent * 88 + initStateCurrent + initStateCurrent;
                        }
                    }
                    errorState = errorStateCurrent % 37 + errorStateCurrent;
                }
            }
        } catch (SecurityException e) {
            // A SecurityException, for example from opening the file, is logged and buffered the
            // same way and also gives UNKNOWN.
            Logger.NoOpLogger.error(logTag, null, e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        return SelinuxMode.UNKNOWN;
    }

    /**
     * Returns the second field of the first line whose third field equals selinuxFsType. For
     * example, a line "dev /mnt/a T rw", with T equal to selinuxFsType, gives "/mnt/a". An
     * IOException, such as a missing file, goes to the caller.
     */
    private static String findSelinuxMountPoint() throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(mountsPath.intern());
             BufferedReader bufferedReader =
                     new BufferedReader(new InputStreamReader(fileInputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Splits on a single space, so two adjacent spaces produce an empty field and
                // shift the later positions.
                String[] split = line.split(" ".intern());
                // Lines with fewer than three fields are skipped rather than failing on the index.
                if (split.length >= 3 && selinuxFsType.intern()
                        .equals(split[2])) {
                    return split[1];
                }
            }
        } catch (SecurityException e) {
            // A denied read is logged and treated like no match, giving null.
            Logger.NoOpLogger.error(logTag, null, e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        return null;
    }

    /**
     * Returns true at the first line that contains selinuxFsType anywhere as a substring, and
     * false at end of file or when access is denied. An IOException goes to detectSelinuxMode,
     * which then answers UNKNOWN.
     */
    private static boolean hasSelinuxMarker() throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(markerSearchPath.intern());
             BufferedReader bufferedReader =
                     new BufferedReader(new InputStreamReader(fileInputStream))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains(selinuxFsType.intern())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            Logger.NoOpLogger.error(logTag, null, e);
            LogBuffer.getInstance().appendThrowable(e);
        }
        return false;
    }

}
