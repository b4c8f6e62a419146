package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the AgentWeb library (not served by any registry): a WebView with JavaScript on,
 * put into the given parent, with an optional progress bar. The builder, the JavaScript object
 * holder, the lifecycle, the URL loader and the JavaScript caller are all this one object.
 */
public class AgentWeb {
    private final Activity activity;
    private ViewGroup parent;
    private ViewGroup.LayoutParams layoutParams;
    private WebViewClient webViewClient;
    private boolean indicator;
    private WebView webView;

    private AgentWeb(Activity activity) {
        this.activity = activity;
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
        this.parent = parent;
        this.layoutParams = layoutParams;
        return this;
    }

    public AgentWeb useDefaultIndicator() {
        indicator = true;
        return this;
    }

    public AgentWeb setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
        return this;
    }

    public AgentWeb createAgentWeb() {
        FrameLayout frame = new FrameLayout(activity);
        webView = new WebView(activity);
        // Only JavaScript and DOM storage are set here, unlike AgentWeb, which applies a fuller
        // set of default WebSettings.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (indicator) {
            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            frame.addView(progressBar, new FrameLayout.LayoutParams(-1, 6));
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress < 100 ? ProgressBar.VISIBLE : ProgressBar.GONE);
                }
            });
        }
        parent.addView(frame, layoutParams);
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        loadUrl(url);
        return this;
    }

    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    public AgentWeb addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
        return this;
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void onResume() {
        webView.onResume();
        webView.resumeTimers();
    }

    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
    }

    public void onDestroy() {
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public AgentWeb getJsAccessEntrace() {
        return this;
    }

    public void callJs(String js) {
        webView.evaluateJavascript(js, null);
    }

    /**
     * Calls method('param1','param2',...) in the page, each parameter as a quoted string.
     */
    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        for (int i = 0; i < params.length; i++) {
            js.append(i == 0 ? "'" : ",'").append(params[i].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
        }
        callJs(js.append(')').toString());
    }

    /**
     * Goes back in the page history; false when there is nothing to go back to.
     */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }
}
