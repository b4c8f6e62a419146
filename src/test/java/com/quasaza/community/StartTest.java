/*
 * Starts MainActivity through Robolectric without the Screens rule or an intent, and prints the
 * loaded url, whether the "jsi" object is a JsInterface, and whether the toolbar is shown. It
 * asserts only the home url and that a "jsi" interface exists.
 */
package com.quasaza.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.quasaza.community.activity.MainActivity;
import com.quasaza.community.gloabe.JsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (App, then the launcher activity) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnTheHomePageWithJsi() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = TestSupport.webView(activity);
        // The bridge is looked up on the WebView's shadow under the name the page uses.
        Object jsi = shadowOf(webView).getJavascriptInterface("jsi");
        View toolbar = activity.findViewById(R.id.id_toolbar);
        System.out.println("URL loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("jsi present: " + (jsi instanceof JsInterface));
        System.out.println("toolbar: " + (toolbar.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        // The url check is the one that fails if the start page changes.
        assertEquals("https://community.example/", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(jsi);
    }
}
