package app.collector;

import android.content.ContentResolver;
import android.provider.Settings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reads device-wide settings; the developer options and ADB switches live in {@link Settings.Global}.
 */
class SettingsReader {

    private SettingsReader() {
    }

    static final class Default {
        @Nullable
        static String getString(@Nonnull ContentResolver resolver, String name) {
            return Settings.Global.getString(resolver, name);
        }
    }
}
