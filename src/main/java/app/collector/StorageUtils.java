package app.collector;

import android.content.Context;
import android.content.SharedPreferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Access to the SharedPreferences the SDK keeps its saved data in.
     */
    static final class PrefsStore {

        // Settings switches; the core may clear them, reading and writing saved data is on by default.
        static volatile boolean syncEnabled = true;
        static volatile boolean editAllowed = true;

        private PrefsStore() {
        }

        /**
         * @return whether saved data may be read and kept.
         */
        static boolean isSyncEnabled() {
            return syncEnabled;
        }

        /**
         * @return whether saved data may be written.
         */
        static boolean isEditAllowed() {
            return editAllowed;
        }

        static boolean containsKey(@Nonnull SharedPreferences prefs, String key) {
            return prefs.contains(key);
        }

        /**
         * @throws ClassCastException if the stored value is not a String.
         */
        static String getStringFromPrefs(@Nonnull SharedPreferences prefs, String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        static long getLongFromPrefs(@Nonnull SharedPreferences prefs, String key, long defValue) {
            return prefs.getLong(key, defValue);
        }

        static int getIntFromPrefs(@Nonnull SharedPreferences prefs, String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        /**
         * @return an editor of the preferences, or null if writing is not allowed.
         */
        @Nullable
        static SharedPreferences.Editor getEditor(@Nonnull SharedPreferences prefs) {
            return isEditAllowed() ? prefs.edit() : null;
        }

        /**
         * Puts the value in the editor, or removes the key if the value is null; the caller commits.
         */
        static void putString(String key, @Nullable String value, @Nonnull SharedPreferences.Editor editor) {
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
        }

        /**
         * Writes the already encrypted value under the key into the named private preferences.
         */
        static void storeEncrypted(@Nonnull AppStorage owner, String prefsName, String key, String value) {
            SharedPreferences.Editor editor = getEditor(owner.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
            if (editor != null) {
                putString(key, value, editor);
                editor.apply();
            }
        }
    }
}
