/*
 * assertSplitRestores interleaves data with a salt, splits the result back into buffers sized to
 * each part and compares both parts with the inputs. The refresh test seeds the legacy preferences
 * under the key that also names the preferences file, then checks that refresh leaves the entry
 * gone.
 */
package app.collector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The saved session's storage as far as hidden strings let it run: CipherUtil's byte layout (its AES names are
 * hidden, so encryption itself returns null) and SessionStore's migration of the legacy value.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

    /**
     * The buffers are exactly as long as data and salt, and array() returns each whole backing
     * array, so leftover or misplaced bytes show up in the comparisons.
     */
    private static void assertSplitRestores(byte[] data, byte[] salt) {
        ByteBuffer dataBuffer = ByteBuffer.allocate(data.length);
        ByteBuffer saltBuffer = ByteBuffer.allocate(salt.length);
        assertTrue(CipherUtil.splitInterleaved(CipherUtil.interleaveBytes(data, salt), salt.length, dataBuffer, saltBuffer));
        assertArrayEquals(data, dataBuffer.array());
        assertArrayEquals(salt, saltBuffer.array());
    }

    @Test
    public void interleavedCipherTextAndSaltSplitBackApart() {
        // A UUID's text form is 36 ASCII characters, so the salt is 36 bytes, the same length the
        // failing case below asks for.
        byte[] salt = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        assertSplitRestores(new byte[48], salt);
        assertSplitRestores(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, salt);
        // Eight bytes cannot hold a 36-byte salt, so the split reports failure.
        assertFalse(CipherUtil.splitInterleaved(new byte[8], 36, ByteBuffer.allocate(8), ByteBuffer.allocate(36)));
    }

    @Test
    public void refreshMovesTheLegacyValueOutOfTheLegacyPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences legacy = context.getSharedPreferences(SessionStore.legacyPrefsKey, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before refresh reads the
        // preferences.
        legacy.edit().putString(SessionStore.legacyPrefsKey, "legacy-value").commit();

        new SessionStore(new AppStorage(context), "org").refresh();

        assertFalse(legacy.contains(SessionStore.legacyPrefsKey));
    }
}
