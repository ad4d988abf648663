/*
 * info and warn log only when the logger is not disabled and LogFacade reports the tag loggable;
 * error checks only LogFacade. warnPrefixed always logs, with messagePrefix in front. format fills
 * a message template by replacing placeholders, found by placeholderRegex, with the arguments in
 * order. The text constants and that regex are set during class initialization, before any method
 * can run. tagFor builds a tag from tagPrefix and a class's simple name.
 */
package app.logging;

import android.util.Log;

import com.lexisnexisrisk.threatmetrix.tmxprofilingconnections.XlUZdm;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class TaggedLogger {
    public static int counterA = 2123;
    public static int counterB = 5205;
    private static final boolean debugFlag = false;
    /**
     * Android's Log.isLoggable rejects tags longer than 23 characters on older platform levels,
     * hence the cap in tagFor.
     */
    private static final int maxTagLength = 23;
    /**
     * Set by setDisabled; silences info and warn only, since error and warnPrefixed never read it.
     */
    static boolean disabled = false;
    static String messagePrefix;
    static String nullPlaceholder;
    /**
     * Compiled once into placeholderRegex in the static initializer; assigning it later has no
     * effect on format.
     */
    static String placeholderPattern;
    static String tagPrefix;
    private static final Pattern placeholderRegex;
    static String tooFewArgsMessage;

    private TaggedLogger() {
        // Prevent instantiation.
    }

    public static void setDisabled(boolean isDisabled) {
        disabled = isDisabled;
    }

    static boolean isReleaseBuild() {
        return false;
    }

    private static boolean isLoggable(String tag, int logLevel) {
        // When disabled is true LogFacade is not consulted at all.
        return !disabled && LogFacade.isLoggable(tag, logLevel);
    }

    static void info(String tag, String message) {
        if (isLoggable(tag, Log.INFO)) {
            LogFacade.logInfo(tag, message);
        }
    }

    static void info(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, Log.INFO)) {
            LogFacade.logInfo(tag, message, throwable);
        }
    }

    /**
     * The message is formatted before the level check, so a mismatch between placeholders and
     * arguments throws even while logging is off.
     */
    static void info(String tag, String message, String... msgParams) {
        info(tag, format(message, msgParams));
    }

    static void warn(String tag, String message) {
        if (isLoggable(tag, Log.WARN)) {
            LogFacade.logWarn(tag, message);
        }
    }

    static void warn(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, Log.WARN)) {
            LogFacade.logWarn(tag, message, throwable);
        }
    }

    static void warn(String tag, String message, String... msgParams) {
        warn(tag, format(message, msgParams));
    }

    // Errors are not suppressed by setDisabled.
    public static void error(String tag, String message) {
        if (LogFacade.isLoggable(tag, Log.ERROR)) {
            LogFacade.logError(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (LogFacade.isLoggable(tag, Log.ERROR)) {
            LogFacade.logError(tag, message, throwable);
        }
    }

    public static void error(String tag, String message, String... msgParams) {
        error(tag, format(message, msgParams));
    }

    static void warnPrefixed(String tag, String message) {
        // Goes straight to LogFacade, bypassing both disabled and isLoggable.
        LogFacade.logWarn(tag, messagePrefix.intern() + message);
    }

    static void warnPrefixed(String tag, String message, String... msgParams) {
        LogFacade.logWarn(tag, format(messagePrefix.intern() + message, msgParams));
    }

    static String format(@Nullable String msg, @Nullable Object... params) {
        // A null template or null argument array gives an empty string without any placeholder
        // check.
        if (msg == null || params == null) {
            return "".intern();
        }
        Matcher placeholderMatcher = placeholderRegex.matcher(msg);
        StringBuffer stringBuffer = new StringBuffer();

        // Each argument takes the next placeholder in order; a null argument writes
        // nullPlaceholder instead.
        for (Object param : params) {
            if (placeholderMatcher.find()) {
                if (param != null) {
                    placeholderMatcher.appendReplacement(stringBuffer, String.valueOf(param).replace("".intern(), "".intern()));
                } else {
                    placeholderMatcher.appendReplacement(stringBuffer, nullPlaceholder.intern());
                }
            } else {
                // More arguments than placeholders ends here.
                throw new InvalidParameterException(tooFewArgsMessage.intern());
            }
        }

        // A placeholder left over after the last argument also throws, so counts must match
        // exactly; for example a template with two placeholders and one argument fails at this
        // point.
        if (placeholderMatcher.find()) {
            throw new InvalidParameterException(tooFewArgsMessage.intern());
        }
        // Copies the text after the last replaced placeholder.
        placeholderMatcher.appendTail(stringBuffer);

        return stringBuffer.toString();
    }

    static void initStrings(boolean forceLoad) {
        tooFewArgsMessage = XlUZdm.tNGCCO("",194);
        messagePrefix = XlUZdm.tNGCCO("",252);
        placeholderPattern = XlUZdm.tNGCCO("",277);
        tagPrefix = XlUZdm.tNGCCO("",282);
        nullPlaceholder = XlUZdm.tNGCCO("",295);
    }

    @Nonnull
    public static String tagFor(@Nonnull Class clazz) {
        // For an anonymous class the simple name is empty, so the tag is the prefix alone; a
        // combined tag of 30 characters is cut to its first 23.
        String fullTag = tagPrefix.intern() + clazz.getSimpleName();
        if (fullTag.length() > maxTagLength) {
            return fullTag.substring(0, maxTagLength);
        } else {
            return fullTag;
        }
    }

    @Nonnull
    static String toStringSafe(@Nullable Object object) {
        return LogFacade.describeObject(object);
    }

    /**
     * A logger whose methods do nothing.
     */
    public static class NoOpLogger {
        // Prevent instantiation.
        private NoOpLogger() {
        }

        /**
         * Concatenation turns a null argument into the text "null".
         */
        @Nonnull
        private static String copyString(String string) {
            return string + "".intern();
        }

        /**
         * Every method below has an empty body, so calls log nothing, though callers still build
         * their arguments.
         */
        static void debug(String tag, String message) {
        }

        static void debug(String tag, String messagePattern, Object arg) {
        }

        static void debug(String tag, String messagePattern, Object arg1, Object arg2) {
        }

        static void debug(String tag, String message, Throwable throwable) {
        }

        static void info(String tag, String message) {
        }

        static void info(String tag, String messagePattern, Object arg) {
        }

        static void info(String tag, String messagePattern, Object arg1, Object arg2) {
        }

        static void info(String tag, String message, Throwable throwable) {
        }

        static void warn(String tag, String message) {
        }

        static void warn(String tag, String messagePattern, Object arg) {
        }

        static void warn(String tag, String messagePattern, Object arg1, Object arg2) {
        }

        static void warn(String tag, String message, Throwable throwable) {
        }

        static void error(String tag, String message) {
        }

        static void error(String tag, String messagePattern, Object arg) {
        }

        static void error(String tag, String messagePattern, Object arg1, Object arg2) {
        }

        static void error(String tag, String message, Throwable throwable) {
        }

        public static void verbose(String tag, String message) {
        }

        public static void verbose(String tag, String messagePattern, Object arg) {
        }

        public static void verbose(String tag, String messagePattern, Object arg1, Object arg2) {
        }

        public static void verbose(String tag, String message, Throwable throwable) {
        }
    }

    static {
        // Must come first, because placeholderPattern is null until initStrings has run and the
        // final placeholderRegex can be assigned only here.
        initStrings(false);
        placeholderRegex = Pattern.compile(placeholderPattern.intern());
    }
}
