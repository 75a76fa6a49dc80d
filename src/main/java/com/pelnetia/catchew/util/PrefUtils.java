/*
 * Typed reads and writes on the app's default SharedPreferences, where DateUtils reads its
 * timestamps. Every call logs the key at info level, and writes also log the value. Each call
 * catches any exception and logs it: a failed read returns the given default, and a failed write
 * is dropped. Writes use commit, which stores the change before returning.
 */
package com.pelnetia.catchew.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefUtils {
    public static int getInt(Context context, String key, int defaultValue) {
        int value = defaultValue;
        try {
            LogUtils.logInfo("PrefUtils", "PrefUtils : getInt : key = " + key);
            // A key that holds another type throws ClassCastException, which is caught here as in
            // every getter, so the default comes back.
            value = getPrefs(context).getInt(key, defaultValue);
        } catch (Exception e) {
            LogUtils.logError("PrefUtils", e.toString());
        }

        return value;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        long value = defaultValue;
        try {
            LogUtils.logInfo("PrefUtils", "PrefUtils : getLong : key = " + key);
            value = getPrefs(context).getLong(key, defaultValue);
        } catch (Exception e) {
            LogUtils.logError("PrefUtils", e.toString());
        }

        return value;
    }

    private static SharedPreferences getPrefs(Context context) {
    	// Each call looks up the default preferences again, so every caller of this class shares
    	// one set of keys.
    	return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        String value = defaultValue;
        try {
            LogUtils.logInfo("PrefUtils", "PrefUtils : getString : key = " + key);
            value = getPrefs(context).getString(key, defaultValue);
        } catch (Exception e) {
            LogUtils.logError("PrefUtils", e.toString());
        }
        return value;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            LogUtils.logInfo("PrefUtils", "PrefUtils : getBoolean : key = " + key);
            value = getPrefs(context).getBoolean(key, defaultValue);
        } catch (Exception e) {
            LogUtils.logError("PrefUtils", e.toString());
        }
        return value;
    }

    public static void putInt(Context context, String key, int value) {
        try {
            LogUtils.logInfo("PrefUtils", "PrefUtils : writeInt : key = " + key + ", value = " + value);
            // commit returns whether the write succeeded, but the result is ignored, so a false
            // return is neither logged nor reported.
            getPrefs(context).edit().putInt(key, value).commit();
        } catch (Exception e) {
            LogUtils.logError("PrefUtils", e.toString());
        }

    }

    public static void putLong(Context context, String key, long value) {
        try {
            LogUtils.logInfo("PrefUtils", "PrefUtils : writeLong : key = " + key + ", value = " + value);
            getPrefs(context).edit().putLong(key, value).commit();
        } catch (Exception e) {
            LogUtils.logError("PrefUtils", e.toString());
        }
    }

    public static void putString(Context context, String key, String value) {
        try {
            LogUtils.logInfo("PrefUtils", "PrefUtils : writeString : key = " + key + ", value = " + value);
            // A null value removes the key, so getString then returns its default.
            getPrefs(context).edit().putString(key, value).commit();
        } catch (Exception e) {
            LogUtils.logError("PrefUtils", e.toString());
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            LogUtils.logInfo("PrefUtils", "PrefUtils : writeBoolean : key = " + key + ", value = " + value);
            getPrefs(context).edit().putBoolean(key, value).commit();
        } catch (Exception e) {
            LogUtils.logError("PrefUtils", e.toString());
        }
    }
}
