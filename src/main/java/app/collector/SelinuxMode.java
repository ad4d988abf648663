package app.collector;

import java.util.Locale;

/**
 * SELinux modes reported by {@link SelinuxChecker} and the native library.
 * <p>
 * The order is an assumption: NativeGathererBridge.readSelinuxMode maps the native codes 0..4 to
 * {@code values()[code]}, and the native library that defines those codes is not in the source.
 * </p>
 */
enum SelinuxMode {
    UNKNOWN,
    NONE,
    ENFORCING,
    PERMISSIVE,
    NOT_CHECKED;

    // The value published under the SELINUX_MODE parameter key.
    String identifier() {
        return name().toLowerCase(Locale.US);
    }
}
