package com.quasaza.community.utils.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class ConfigHelper {
    private final SharedPreferences preferences;

    private ConfigHelper(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Android hands every caller the same preferences object for the file, so helpers need no
     * sharing of their own.
     */
    public static ConfigHelper getDefaultConfigHelper(Context context) {
        return new ConfigHelper(context.getApplicationContext());
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
