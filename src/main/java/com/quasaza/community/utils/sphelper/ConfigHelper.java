package com.quasaza.community.utils.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class ConfigHelper {
    private static ConfigHelper defaultHelper;
    private final Context appContext;
    private final SharedPreferences preferences;

    private ConfigHelper(Context appContext) {
        this.appContext = appContext;
        preferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * One helper for the running application; a new application gets a new one.
     */
    public static synchronized ConfigHelper getDefaultConfigHelper(Context context) {
        if (defaultHelper == null || defaultHelper.appContext != context.getApplicationContext()) {
            defaultHelper = new ConfigHelper(context.getApplicationContext());
        }
        return defaultHelper;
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
