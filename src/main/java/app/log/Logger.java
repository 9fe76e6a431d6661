/*
 * Formats the arguments with Locale.ROOT, so a number prints the same on every device, and logs
 * the line at debug level.
 */
package app.log;

import android.util.Log;

import java.util.Locale;

/**
 * The app's debug log: one formatted line under the tag "brameza".
 */
public class Logger {

    public static void log(String format, Object... args) {
        Log.d("brameza", String.format(Locale.ROOT, format, args));
    }
}
