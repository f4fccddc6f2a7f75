package com.caltavel.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. initialize must run first; the
 * application does it on start.
 */
class Preferences {

    /**
     * The theme index used until the user picks one: 0, the basic theme.
     */
    static final int defaultThemeValue = 0;

    static void initialize(Context context) {
        preferences = open(context);
    }

    /**
     * Reads a number stored as text, as the theme picker stores it.
     */
    static int getIntFromString(String key, int defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    static void setDbCreatedPath(String path) {
        setString("dbCreatedPath", path);
    }

    static String getDbCreatedPath(Context context) {
        return open(context).getString("dbCreatedPath", null);
    }

    private static SharedPreferences open(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static SharedPreferences preferences;
}
