/*
 * Shows one page in an embedded web view and lets the Alipay SDK take over payment links. onCreate
 * reads the "notifyUrl" extra and starts AgentWeb on it with the custom client below. The resume,
 * pause and destroy hooks forward to AgentWeb's web lifecycle. After each finished page the client
 * stores that page's cookies in App.CookieStr, which PublishGoodsActivity sends as its Cookie
 * header. After a payment the client reloads the view on the main thread. setCookie writes a
 * cookie through CookieManager only when the host's existing cookie lacks autoLogin.
 */
package com.quasaza.community.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.quasaza.community.R;
import com.quasaza.community.gloabe.App;
import com.quasaza.community.view.LoadingDialog;
import com.just.agentweb.AgentWeb;

public class NotifyMsgActivity extends AppCompatActivity {
    private String notifyUrl;
    private AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RelativeLayout container = findViewById(R.id.container);
        // A missing extra leaves notifyUrl null, and that null is handed to go() as is.
        notifyUrl = getIntent().getStringExtra("notifyUrl");
        // The web view fills the container and starts loading notifyUrl straight away.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebViewClient(webViewClient)
                .createAgentWeb()
                .ready()
                .go(notifyUrl);
    }
    @Override
    protected void onResume() {
        // AgentWeb's web view is resumed before the activity's own onResume runs, and paused
        // before super.onPause below.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any exception from closing the loading dialog or tearing down the web view is swallowed,
        // so super.onDestroy still runs; Android requires every onDestroy override to call it.
        try {
            if (LoadingDialog.isShowing()) {
                LoadingDialog.cancelDialogForLoading();
            }
            mAgentWeb.getWebLifeCycle().onDestroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    
    /**
     * As a field initialiser this runs when the activity is constructed, before onCreate, so the
     * client already exists when AgentWeb is built.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the page load on any certificate error instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // For each navigation the SDK checks whether the URL is an Alipay H5 payment. If it
            // is, the SDK starts the payment and reports back through the callback.
            PayTask alipay = new PayTask(NotifyMsgActivity.this);
            boolean isIntercepted = alipay.payInterceptorWithUrl(url, true,
                    new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付结果返回
                            final String returnUrl = result.getReturnUrl();
                            // After payment the view goes to the return URL the SDK hands back, or
                            // to the fixed member index page when there is none. runOnUiThread
                            // keeps loadUrl on the main thread whatever thread the callback
                            // arrives on, since WebView calls belong there.
                            if (!TextUtils.isEmpty(returnUrl)) {
                                NotifyMsgActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        view.loadUrl(returnUrl);
                                    }
                                });
                            }else{
                                NotifyMsgActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        view.loadUrl("https://shop.example/member/index");
                                    }
                                });
                            }
                        }
                    });

            // 支付宝拦截成功，开始支付
            if (isIntercepted) {
                // Returning true stops the web view from loading the payment URL itself; any other
                // URL gets default handling.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            CookieManager cookieManager = CookieManager.getInstance();
            // This is overwritten after every finished page, so it holds the cookie of the latest
            // URL, or null when CookieManager has none for it.
            App.CookieStr=cookieManager.getCookie(url);

            // The comparison is exact, so a query string or a trailing slash on the member index
            // URL skips this block.
            if (url.equals("https://shop.example/member/index")) {
                String cookie = cookieManager.getCookie(url);
                if (cookie != null) {
                    if (cookie.contains("autoLogin")) {
                        if (cookie.contains(";")) {
                            String[] split = cookie.split(";");
                            for (String line : split) {
                                if (line.contains("autoLogin")) {

                                }
                            }
                        }
                    }
                }
            }
        }

    };


    public void setCookie(Context context, String host, String cookie, String src) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String oldCookie = cookieManager.getCookie(host);
            // A write happens only when both the new cookie and the host's existing cookie are
            // non-null and the existing one lacks autoLogin. A host with no cookie yet gets
            // nothing, and src is not read.
            if (cookie != null && oldCookie != null) {

                if (!oldCookie.contains("autoLogin")) {
                    cookieManager.setCookie(host, cookie);
                }


            }
            // Sync runs even when nothing was written. Errors are printed, not rethrown.
            CookieSyncManager.getInstance().sync();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
