/*
 * Robolectric tests that open MainActivity and NotifyMsgActivity through the Screens rule, drive
 * their WebView client, bridge object and key handling directly, and check what lands in the
 * WebView shadow, the CookieManager, the ConfigHelper default preferences, App.CookieStr and
 * PushService. ConfigHelper, CookieManager and PushService outlive a single activity, so one test
 * can seed a value through one activity and read it through the next.
 */
package com.quasaza.community;

import static com.quasaza.community.TestSupport.idleUntil;
import static com.quasaza.community.TestSupport.jsi;
import static com.quasaza.community.TestSupport.toasted;
import static com.quasaza.community.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quasaza.community.activity.MainActivity;
import com.quasaza.community.activity.NotifyMsgActivity;
import com.quasaza.community.gloabe.App;
import com.quasaza.community.gloabe.JsInterface;
import com.quasaza.community.utils.sphelper.ConfigHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import push.PushService;

/**
 * Start, browsing, payment links, session cookie, community id, log in and out,
 * notification page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {
    /**
     * The first test shows that the start page is this base plus the saved community id.
     */
    private static final String HOME = "https://community.example/";
    /**
     * Order pages, payment pages and unpaid payment results all lead back to this page.
     */
    private static final String MEMBER = HOME + "member/index";
    /**
     * Used only through main() and open(), which hand back the activity a test drives.
     */
    @Rule
    public final Screens screens = new Screens();
    private ConfigHelper helper;

    @Before
    public void setUp() {
        // This is the same store the app reads and writes, so tests can seed keys such as
        // COOKIE_AUTOLOGIN and check IS_LOGIN or USER_ID afterwards.
        helper = ConfigHelper.getDefaultConfigHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedCommunityAndAutoLoginAreUsedAtTheNextStart() {
        // Both values are written through the first activity and only checked on the second, so
        // the cookie and the id must survive into a new MainActivity.
        helper.putString("COOKIE_AUTOLOGIN", "autoLogin=abc");
        jsi(screens.main()).saveCommunityId("42");

        MainActivity next = screens.main();

        assertEquals(HOME + "42", shadowOf(webView(next)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("autoLogin=abc"));
    }

    @Test
    public void toolbarShowsOnlyOnTheExternalSitesAndSslErrorsCancel() {
        MainActivity activity = screens.main();
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View toolbar = activity.findViewById(R.id.id_toolbar);
        for (String external : new String[]{"https://openapp.avicare.cn/a", "https://mall.zuifuli.com/b", "https://x.com/www.wenjuan.com/c"}) {
            client.onPageStarted(web, external, null);
            assertEquals(external, View.VISIBLE, toolbar.getVisibility());
            // A member page after each external one must hide the toolbar again, so visibility is
            // set on every page start and does not stay on.
            client.onPageStarted(web, MEMBER, null);
            assertEquals(View.GONE, toolbar.getVisibility());
        }
        // Two history entries make canGoBack true, so the toolbar arrow's click can be counted as
        // exactly one goBack.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory("https://mall.zuifuli.com/b");
        activity.findViewById(R.id.toolbar_left_iv).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // An array so that the anonymous handler below can record the call.
        boolean[] cancelled = {false};
        // The error is null and only cancel is overridden: cancelling must not depend on reading
        // the error.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void backKeyFollowsThePageRulesThenAsksBeforeLeaving() {
        MainActivity activity = screens.main();
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        // Two entries give a history to go back through, so the pages below prove they ignore it.
        shadow.pushEntryToHistory(HOME);
        shadow.pushEntryToHistory(HOME + "news/1");
        // Each of these order or payment pages must load MEMBER instead of going back in history.
        for (String page : new String[]{"member/order/3", "order/payment?id=1", "member/serviceOrders", "payment/post_pay_9"}) {
            web.loadUrl(HOME + page);
            assertTrue(activity.back());
            assertEquals(MEMBER, shadow.getLastLoadedUrl());
        }
        web.loadUrl(HOME + "news/1");
        assertTrue(activity.back());
        // The count is 1 after five back() calls, so the four pages above never called goBack.
        assertEquals(1, shadow.getGoBackInvocations());

        // On the community home back() returns false and leaves the decision to the key handler.
        web.loadUrl(HOME + "42");
        assertFalse(activity.back());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows this toast and keeps the activity open, while a second
        // press finishes it.
        assertTrue(toasted("再按一次退出"));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentLinksAreAnsweredUnpaidAndOtherLinksLoad() {
        WebView web = webView(screens.main());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An ordinary page is left to the WebView, but the payment link is consumed.
        assertFalse(client.shouldOverrideUrlLoading(web, HOME + "goods/1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://mclient.alipay.com/cashier/mobilepay.htm?id=1"));
        // The PayTask stub answers unpaid on its own thread, so the member page loads later and
        // the test waits for it.
        idleUntil(() -> MEMBER.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void finishedPagesKeepTheCookieAndMemberIndexSavesAutoLogin() {
        MainActivity activity = screens.main();
        WebView web = webView(activity);
        // Both cookies are set on the member URL that onPageFinished receives below.
        CookieManager.getInstance().setCookie(MEMBER, "sid=1");
        CookieManager.getInstance().setCookie(MEMBER, "autoLogin=tok");

        shadowOf(web).getWebViewClient().onPageFinished(web, MEMBER);

        // After a page finishes, App.CookieStr holds the full cookie string of that URL.
        assertEquals(CookieManager.getInstance().getCookie(MEMBER), App.CookieStr);
        // Only the autoLogin pair is saved, and possibly with spaces around it, hence trim.
        assertEquals("autoLogin=tok", helper.getString("COOKIE_AUTOLOGIN", null).trim());
    }

    @Test
    public void loginBindsAliasAndTagAndCleanLinkDropsThem() {
        // PushService tags are static, so they are cleared first to keep other tests from leaking
        // into this one.
        PushService.getTags().clear();
        JsInterface jsi = jsi(screens.main());

        jsi.jsiUserLogin();
        jsi.jsiUserLoginWithId("u1", "s1");
        // A second login with another tag leaves only s2, so the tag is replaced, not added.
        jsi.jsiUserLoginWithId("u1", "s2");

        assertTrue(helper.getBoolean("IS_LOGIN", false));
        assertEquals("u1", PushService.getAlias());
        assertEquals("[s2]", PushService.getTags().toString());

        helper.putString("COOKIE_AUTOLOGIN", "autoLogin=abc");
        // cleanLink must clear the login flag, the saved auto-login cookie, the user id, the alias
        // and all tags.
        jsi.cleanLink();

        assertFalse(helper.getBoolean("IS_LOGIN", true));
        assertNull(helper.getString("COOKIE_AUTOLOGIN", null));
        assertNull(helper.getString("USER_ID", null));
        assertNull(PushService.getAlias());
        assertTrue(PushService.getTags().isEmpty());
    }

    @Test
    public void notificationPageLoadsItsUrlAndHandsOnPaymentLinks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyMsgActivity.class)
                .putExtra("notifyUrl", "https://shop.example/notice/5");
        WebView web = webView(screens.open(NotifyMsgActivity.class, intent));
        assertEquals("https://shop.example/notice/5", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://openapi.alipay.com/gateway.do?x=1"));
        // The unpaid result leads to member/index on the notification page's own host,
        // shop.example, not on HOME.
        idleUntil(() -> "https://shop.example/member/index".equals(shadowOf(web).getLastLoadedUrl()));
    }
}
