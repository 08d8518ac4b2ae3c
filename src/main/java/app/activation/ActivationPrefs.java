/*
 * Wraps the lazily opened "activation.pre" preferences in static typed getters and setters used by
 * the activation code. Each method first calls init, so callers need no setup step. Writes lock on
 * the shared preferences object and commit synchronously, returning whether the write succeeded.
 */
package app.activation;

import android.content.SharedPreferences;

import app.activation.state.Logger2;
import app.log.watch.SharedPreferencesUtils;

public class ActivationPrefs {
    public static SharedPreferences prefs;

    public static void init() {
        // This null check is not locked, so two first callers may both open the preferences. The
        // later assignment wins.
        if (null == prefs) {
            prefs = SharedPreferencesUtils.getSharedPreferences(Logger2.getContext(), "activation.pre");
        }
    }


    public static boolean saveString(String key, String value) {
        init();
        // The lock serializes edit-and-commit among these save methods. commit blocks until the
        // write reaches storage and returns false if it fails.
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }
    }


    public static boolean saveInt(String key, int value) {
        init();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            return editor.commit();
        }
    }


    public static boolean saveLong(String key, long value) {
        init();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            return editor.commit();
        }
    }


    public static boolean saveBoolean(String key, boolean value) {
        init();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }
    }


    public static void ensureInit() {
        init();
    }

    /**
     * dv is returned when the key is absent.
     */
    public static int getInt(String key, int dv) {
        init();
        return prefs.getInt(key, dv);
    }

    public static String getString(String key, String dv) {
        init();

        return prefs.getString(key, dv);
    }


    public static long getLong(String key, long dv) {
        init();
        return prefs.getLong(key, dv);
    }
}
