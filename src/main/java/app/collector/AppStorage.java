/*
 * Wraps an Android Context to expose the package name and private file output to other collector
 * code.
 */
package app.collector;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.annotation.Nonnull;

public class AppStorage {

    @Nonnull
    final Context context;

    public AppStorage(@Nonnull final Context context) {
        this.context = context;
    }

    String getPackageName() {
        return context.getPackageName();
    }

    /**
     * MODE_PRIVATE truncates an existing file of that name.
     */
    FileOutputStream openFile(@Nonnull String fileName) throws FileNotFoundException{
        return context.openFileOutput(fileName, Context.MODE_PRIVATE);
    }
}
