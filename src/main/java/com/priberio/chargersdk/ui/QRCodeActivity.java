/*
 * Shows a charging cabinet's code page in an AgentWeb view built from the mobile and qrcodeStr
 * intent extras. Both extras must be non-empty; otherwise the activity shows a toast and finishes
 * without creating the web view. After loading starts it calls the page's getQrcode function with
 * the raw code and the mobile number. It also registers a bridge named android whose methods close
 * the activity.
 */
package com.priberio.chargersdk.ui;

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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quasaza.community.R;
import com.quasaza.community.bean.CallScan;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;

/**
 * 充电柜码展示界面
 */
public class QRCodeActivity extends FragmentActivity {

    /**
     * Stays null when the required extras are missing, which is why onDestroy checks it before
     * use.
     */
    public AgentWeb mAgentWeb;
    public LinearLayout mllLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qrcode);
        mllLayout = findViewById(R.id.ll_layout);

        String mobile = getIntent().getStringExtra("mobile");
        String qrcodeStr = getIntent().getStringExtra("qrcodeStr");

        if ((!TextUtils.isEmpty(mobile)) && (!TextUtils.isEmpty(qrcodeStr))){
            String url = null;

            // Only the part after the first question mark is sent. For "abc?id=7", index is 3 and
            // "id=7" is used; with no question mark, index is -1 and substring(0) sends the whole
            // string, Uri-encoded either way.
            int index = qrcodeStr.indexOf("?");
            // The timestamp changes every 6 seconds: 1,700,000,000,000 ms becomes 1,700,000,000 s,
            // and integer division by 6 yields 283,333,333.
            url = "https://charger.example/user_app/pages/over_package.html"+"?"+
                    "mobile="+mobile + "&qrcode="+ Uri.encode(qrcodeStr.substring(index+1)) +"&phoneType=Android" +
                    "&timestamp="+System.currentTimeMillis()/1000/6;

            //加载网页
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(mllLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .setWebViewClient(mWebViewClient)
                    .createAgentWeb()
                    .ready()
                    .go(url);

            //进行js调用,发送二维码
            mAgentWeb.getJsAccessEntrace().quickCallJs("getQrcode", qrcodeStr,mobile);

            //js交互: 页面回退
            mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, this));
        }else{
            Toast.makeText(getApplicationContext(),"缺少必传数据",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 处理js中的逻辑
     */
    private class AndroidInterface {
        Context mContext;
        AgentWeb mAgentWeb;

        public AndroidInterface(AgentWeb agentWeb, Context context) {
            this.mAgentWeb = agentWeb;
            this.mContext = context;
        }

        /**
         * 二维码界面点击返回主页
         */
        @JavascriptInterface
        public void callScan() {
            //回到扫码界面
            EventBus.getDefault().post(new CallScan());
            // Posts CallScan so a subscriber elsewhere can return to scanning, then closes this
            // page.
            QRCodeActivity.this.finish();
        }

        /**
         * 二维码界面点击返回用户端app
         */
        @JavascriptInterface
        public void backPressed() {
            QRCodeActivity.this.finish();
        }
    }

    /**
     * 证书校验失败时中止加载
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling refuses the connection whenever certificate validation fails, rather than
            // proceeding.
            sslErrorHandler.cancel();
        }
    };

    @Override
    protected void onResume() {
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
        if (mAgentWeb != null) {
            // Skips the web teardown when onCreate finished early for missing extras and never
            // built the view.
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 返回键先交给网页处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web view gets the key first, for example to go back in page history. The default
        // handling runs only when the view declines the key.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
