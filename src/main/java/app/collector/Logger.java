/*
 * Logging facade: the warn, info and error methods check whether the tag is loggable, fill
 * placeholders through formatMessage where needed, and hand the text to LogManager. initConfig
 * sets the text pieces: tag prefix, message prefix, placeholder regex and null replacement. The
 * static initializer calls it before placeholderPattern is compiled from placeholderRegex. warn,
 * info and reportLoggable also honour the loggingSuppressed switch, while error checks only
 * LogManager. The nested NoOpLogger offers a second set of logging methods whose bodies do
 * nothing.
 */
package app.collector;

import android.util.Log;

import com.lexisnexisrisk.threatmetrix.PktVZm;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Logging facade that fills placeholders in messages and forwards them to {@code LogManager}
 * when the tag and priority are loggable.
 */
public final class Logger {

    private static final int maxTagLength = 23;
    private static final boolean debugFlag = false;

    // When set, warn, info and verbose logging through isLoggable is suppressed.
    private static boolean loggingSuppressed = debugFlag;

    static String argMismatchMessage;
    static String tagPrefix;
    static String messagePrefix;
    static String classTagPrefix;
    static String nullText;
    static String placeholderRegex;
    private static String loggingTag;

    public static int stateA = 8834;
    public static int stateB = 1645;
    private final static Pattern placeholderPattern;

    // Debug logging through an instance; its members are those of NoOpLogger.
    static final NoOpLogger instance = new NoOpLogger();

    static {
        // initConfig must run first, because loggingTag and the compiled pattern both read strings
        // it sets, and calling intern on a null field would throw here.
        initConfig(false);
        loggingTag = tagPrefix;
        placeholderPattern = Pattern.compile(placeholderRegex.intern());
    }

    private Logger() {
    }

    static void warn(String warningTag, String warningMessage) {
        if (!isLoggable(warningTag, Log.WARN)) return;
        LogManager.logWarning(warningTag, warningMessage);
    }

    static void warn(String warningTag, String warningMessage, Throwable warningException) {
        if (!isLoggable(warningTag, Log.WARN)) return;
        LogManager.logWarning(warningTag, warningMessage, warningException);
    }

    /**
     * Formats first and then delegates to the two-argument warn, which does the loggability check.
     * A placeholder count mismatch therefore throws InvalidParameterException even when warnings
     * would not be logged.
     */
    static void warn(String warningTag, String formatString, String... replacementArgs) {
        warn(warningTag, formatMessage(formatString, (Object[]) replacementArgs));
    }

    public static void setEnabled(boolean enabledFlag) {
        loggingSuppressed = enabledFlag;
    }

    // Replaces each placeholder match in order with the matching argument; counts must agree.
    static String formatMessage(@Nullable String messageTemplate, @Nullable Object... placeholders) {
        // Returns at once, without matching, when either the template or the argument array is
        // null.
        if (messageTemplate == null || placeholders == null) return "".intern();
        final Matcher matcher = placeholderPattern.matcher(messageTemplate);
        final StringBuffer result = new StringBuffer();
        // Each argument consumes the next match, and appendReplacement copies the text before that
        // match followed by the replacement. For example, a template with two placeholders and the
        // arguments (a, null) gets a in the first placeholder and nullText in the second.
        for (Object placeholderValue : placeholders) {
            if (matcher.find()) {
                if (placeholderValue != null) {
                    matcher.appendReplacement(result,
                            String.valueOf(placeholderValue).replace("".intern(), "".intern()));
                } else {
                    matcher.appendReplacement(result, nullText.intern());
                }
            } else {
                // Reached when there are more arguments than placeholders.
                throw new InvalidParameterException(argMismatchMessage.intern());
            }
        }
        // Reached when there are more placeholders than arguments: a match is still left after
        // every argument is used.
        if (matcher.find()) {
            throw new InvalidParameterException(argMismatchMessage.intern());
        }
        // appendTail adds whatever text follows the last replaced match.
        return matcher.appendTail(result).toString();
    }

    static boolean isTraceEnabled() {
        return debugFlag;
    }

    /**
     * Both must hold: the local switch is not suppressing, and LogManager accepts the tag at this
     * priority.
     */
    private static boolean isLoggable(String tag, int priority) {
        return !loggingSuppressed && LogManager.isLoggable(tag, priority);
    }

    /**
     * Unlike warn, this skips isLoggable and always forwards, with messagePrefix in front.
     */
    static void warnWithPrefix(String warningTag, String warningMessage) {
        LogManager.logWarning(warningTag, messagePrefix.intern() + warningMessage);
    }

    /**
     * The prefix is added before formatting, so any placeholder inside messagePrefix would also be
     * matched and would need its own argument.
     */
    static void warnWithPrefix(String warningTag, String formatString, String... replacementArgs) {
        LogManager.logWarning(warningTag, formatMessage(messagePrefix.intern() + formatString, (Object[]) replacementArgs));
    }

    static boolean isActive() {
        return !loggingSuppressed;
    }

    /**
     * Sets every text field that the static initializer and formatMessage read. Calling it again
     * replaces the strings but does not recompile placeholderPattern.
     */
    static void initConfig(boolean flag) {
        argMismatchMessage = PktVZm.PrezZG("", 190);
        tagPrefix = PktVZm.AUnmdQ("", ConstantTable.constantSierra & 0xffff ^ 0x64a9);
        messagePrefix = PktVZm.ZUFfjx("", ConstantTable.constantAlpha >>> 16 & 0xffff ^ 0xc669);
        placeholderRegex = PktVZm.PTaTDm("", ConstantTable.constantYankee & 0xffff ^ 0x86ef);
        classTagPrefix = PktVZm.PrezZG("", 250);
        nullText = PktVZm.AUnmdQ("", ConstantTable.constantWhiskey >>> 16 & 0xffff ^ 0xb3c6);
    }

    /**
     * Only LogManager.isLoggable is checked, so loggingSuppressed never silences errors.
     */
    public static void error(String errorTag, String errorMessage) {
        if (!LogManager.isLoggable(errorTag, Log.ERROR)) return;
        LogManager.logError(errorTag, errorMessage);
    }

    public static void error(String errorTag, String errorMessage, Throwable errorException) {
        if (!LogManager.isLoggable(errorTag, Log.ERROR)) return;
        LogManager.logError(errorTag, errorMessage, errorException);
    }

    public static void error(String errorTag, String formatString, String... replacementArgs) {
        error(errorTag, formatMessage(formatString, (Object[]) replacementArgs));
    }

    public static void info(String infoTag, String infoMessage) {
        if (!isLoggable(infoTag, Log.INFO)) return;
        LogManager.logInfo(infoTag, infoMessage);
    }

    public static void info(String infoTag, String infoMessage, Throwable infoException) {
        if (!isLoggable(infoTag, Log.INFO)) return;
        LogManager.logInfo(infoTag, infoMessage, infoException);
    }

    /**
     * Loggability is checked before formatting, so a suppressed call skips formatMessage and
     * cannot throw on a count mismatch, unlike the varargs warn.
     */
    public static void info(String infoTag, String formatString, String... replacementArgs) {
        if (!isLoggable(infoTag, Log.INFO)) return;
        LogManager.logInfo(infoTag, formatMessage(formatString, (Object[]) replacementArgs));
    }

    /**
     * Sends the verbose loggability of the tagPrefix tag to the native side as 1 or 0 and also
     * returns it. Native info logging thus follows the Java setting as it stands at the time of
     * this call.
     */
    static boolean reportLoggable() {
        final boolean isLoggableVerbose = isLoggable(tagPrefix.intern(), Log.VERBOSE);
        NativeGathererBridge.getInstance().setInfoLogging(isLoggableVerbose ? 1 : 0);
        return isLoggableVerbose;
    }

    @Nonnull
    public static String tagFor(@Nonnull final Class sourceClass) {
        // The tag is classTagPrefix plus the simple class name. When it is longer than the limit
        // read from ConstantTable, it is cut to a length read from a second ConstantTable
        // expression.
        final String tag = classTagPrefix.intern() + sourceClass.getSimpleName();
        return tag.length() > (ConstantTable.constantQuebec & 0xff ^ 0x45) ? tag.substring(0, ConstantTable.constantGolf >>> 8 & 0xff ^ 0x3d) : tag;
    }

    @Nonnull
    static String describe(@Nullable final Object object) {
        return LogManager.describeObject(object);
    }

    /**
     * Every logging method here has an empty body, so calls routed through it, such as LogBuffer's
     * full-buffer debug call, produce no output. Only the static initializer does work, setting
     * suffix.
     */
    static class NoOpLogger {
        public static int stateC = 3812;
        public static int stateD = 6961;
        static String suffix;

        static {
            initSuffix(false);
        }

        private NoOpLogger() {
        }

        @Nonnull
        private static String withSuffix(final String baseTag) {
            return baseTag + suffix.intern();
        }

        static void debug(String debugTag, String debugMessage) {}
        static void error(String errorTag, String errorMessage) {}
        static void error(String errorTag, String errorMessage, Throwable errorCause) {}
        static void info(String infoTag, String infoMessage) {}
        static void info(String infoTag, String infoMessage, Throwable infoCause) {}
        static void warn(String warnTag, String warnMessage) {}
        static void warn(String warnTag, String warnMessage, Throwable warnCause) {}
        static void verbose(String verboseTag, String verboseMessage) {}

        static void warn(String warnTag, String format, Object arg) {}
        static void warn(String warnTag, String format, Object firstArg, Object secondArg) {}
        static void error(String errorTag, String format, Object arg) {}
        static void error(String errorTag, String format, Object firstArg, Object secondArg) {}
        static void info(String infoTag, String format, Object arg) {}
        static void info(String infoTag, String format, Object firstArg, Object secondArg) {}
        static void verbose(String verboseTag, String format, Object arg) {}
        static void verbose(String verboseTag, String format, Object firstArg, Object secondArg) {}
        static void verbose(String verboseTag, String verboseMessage, Throwable verboseCause) {}
        static void debug(String debugTag, String format, Object arg) {}
        static void debug(String debugTag, String format, Object firstArg, Object secondArg) {}
        static void debug(String debugTag, String debugMessage, Throwable debugCause) {}

        static void initSuffix(boolean flag) {
            int constantMikeHigh = ConstantTable.constantMike >>> 16;
            suffix = PktVZm.PTaTDm("", constantMikeHigh & 0xffff ^ 0x7296);
        }
    }
}
