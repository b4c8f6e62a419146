/*
 * Stores itself in a static field on start so getInstance can return it, initialises the utility
 * library, and creates the single LocationService. The alias and tag methods only forward to
 * PushService.
 */
package com.quasaza.community.gloabe;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.quasaza.community.service.LocationService;

import push.PushService;

/**
 * The application: holds the location service, the last page cookie, and binds this device's
 * push alias and tag.
 */
public class App extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null if it is called earlier.
     */
    private static App instance;
    /**
     * Public, static and writable, so any code in the process can read or replace it.
     */
    public static String CookieStr;
    public LocationService locationService;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        // Uses the application context, so the service keeps no reference to an activity.
        locationService = new LocationService(getApplicationContext());
    }

    public void setAlias(String alias) {
        PushService.bindAlias(alias);
    }

    public void removeAlias(String alias) {
        PushService.unbindAlias(alias);
    }

    public void setTag(String tag) {
        PushService.addTag(tag);
    }

    public void removeTag(String tag) {
        PushService.deleteTag(tag);
    }
}
