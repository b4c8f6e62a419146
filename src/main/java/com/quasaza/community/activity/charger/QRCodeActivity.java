/*
 * Opens a web page for a scanned QR code and lets the page return control to native code. onCreate
 * reads the mobile number, the scanned string and the base URL from the intent. It then builds the
 * page URL, loads it through AgentWeb, passes the raw scan to the page's getQrcode function and
 * exposes AndroidInterface as "android". The lifecycle and key overrides reach the web view only
 * when it was created.
 */
package com.quasaza.community.activity.charger;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.quasaza.community.R;
import com.quasaza.community.bean.CallScan;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

public class QRCodeActivity extends FragmentActivity {
    public AgentWeb mAgentWeb;
    public LinearLayout mllLayout;
    public String baseUrl;

    /**
     * Cancels any page load that hits an SSL error instead of going on with it.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏title
        setContentView(R.layout.activity_qrcode);
        mllLayout = findViewById(R.id.ll_layout);
        String mobile = getIntent().getStringExtra("mobile");
        String qrcodeStr = getIntent().getStringExtra("qrcodeStr");
        baseUrl = getIntent().getStringExtra("baseUrl");
        // When data is missing the activity stays open with no web view, and mAgentWeb stays null.
        // The null checks in onPause, onResume, onKeyDown and onDestroy depend on this.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(qrcodeStr)) {
            ToastUtils.showLong("缺少必传数据");
        } else {
            // Keeps everything after the first '?'. When there is none, indexOf gives -1 and the
            // whole string is kept: "a?b=1?c" becomes "b=1?c".
            String qrcode = qrcodeStr.substring(qrcodeStr.indexOf("?") + 1);
            // The QR part is percent-encoded, mobile is not. The timestamp divides milliseconds by
            // 6000, so it changes every six seconds; for example, 59,999 ms gives 9.
            String url = baseUrl + "/user_app/pages/over_package.html?" + "mobile=" + mobile //mobile：手机号
                    + "&qrcode=" + Uri.encode(qrcode) +//qrcode：二维码
                    "&phoneType=Android" +//phoneType: 手机类型（Android/iOS）
                    "&timestamp=" + System.currentTimeMillis() / 6000L;//时间戳
            // After loading, the unmodified scan string and the mobile number are also sent to the
            // page's getQrcode JavaScript function.
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(mllLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .setWebViewClient(mWebViewClient)
                    .createAgentWeb()
                    .ready()
                    .go(url);

            //传递二维码给js
           mAgentWeb.getJsAccessEntrace().quickCallJs("getQrcode",qrcodeStr,mobile);

            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, QRCodeActivity.this));
        }
    }

    @Override
    protected void onPause() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause(); // 暂停应用内所有WebView ， 调用mWebView.resumeTimers();/mAgentWeb.getWebLifeCycle().onResume(); 恢复。
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();//恢复
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no web view, the key goes straight to the default handling.
        return (mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event);
    }


    /*
     * java给js提供接口
     */
    private class AndroidInterface {

        AgentWeb mAgentWeb;
        Context mContext;

        public AndroidInterface(AgentWeb mAgentWeb, Context mContext) {
            this.mAgentWeb = mAgentWeb;
            this.mContext = mContext;
        }

        /**
         * Posts a CallScan event to EventBus subscribers, then closes this screen.
         */
        @JavascriptInterface
        public void callScan() {
            EventBus.getDefault().post(new CallScan());
            finish();
        }

        @JavascriptInterface
        public void backPressed() {
            // Lets the page close this screen.
            finish();
        }

    }
}
