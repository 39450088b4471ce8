/*
 * Wraps a private SharedPreferences file for string and boolean settings. getInstance stores the
 * preferences in a static field that save and the getters read, so it must be called first.
 * Missing keys read as null or false.
 */
package com.pellerix.quran;

import android.content.Context;
import android.content.SharedPreferences;

class Settings {
    final private static String SETTINGS = "SETTINGS";
    private static SharedPreferences sharedPreferences;
    private static Settings instance;

    static Settings getInstance(Context context) {
        sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return instance == null ? new Settings() : instance;
    }

    void save(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    void save(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }
}
