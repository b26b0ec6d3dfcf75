/*
 * Typed read and write access to the app's default SharedPreferences, looked up on each call
 * through the context from ClientApp. Reads return the given default when the key is missing. Each
 * write and clear opens its own editor and commits synchronously, so the value is stored by the
 * time the call returns.
 */
package com.quatetro.vehicleclient.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatetro.vehicleclient.ClientApp;

/**
 * 应用配置存取
 */
public class PreferenceUtils {

    /**
     * ClientApp.getCtx() must already return a context when any method here is called.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ClientApp.getCtx());
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit blocks until the write finishes, so each put does disk I/O on the calling thread.
        getPreferences().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public static void clear() {
        // Removes every key in the default preferences, including keys written elsewhere, not only
        // those written through this class.
        getPreferences().edit().clear().commit();
    }
}
