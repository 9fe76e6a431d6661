/*
 * Reads and writes the private preference file brameza_prefs through the application context,
 * which XuePayApplication sets in onCreate. A missing key reads as "" or 0, so callers test for
 * empty values rather than null.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.content.SharedPreferences;

import brameza.commerce.application.XuePayApplication;

/**
 * The app's one preference store.
 */
public class PrefsUtil {

    private static SharedPreferences prefs() {
        return XuePayApplication.getAppContext().getSharedPreferences("brameza_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
