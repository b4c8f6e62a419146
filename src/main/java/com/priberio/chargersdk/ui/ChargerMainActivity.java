/*
 * Hosts a charging web page inside an AgentWeb view, passing the caller's user details in its URL
 * and exposing a JavaScript bridge named android. Intent extras seed the user and location fields
 * in onCreate; EventBus location events later overwrite them on a background thread, and the page
 * reads them back as JSON through getLocation. The activity registers with EventBus before
 * building the page and unregisters in onDestroy. The page's callScan and backPressed calls close
 * the activity, with callScan first posting a CallScan event.
 */
package com.priberio.chargersdk.ui;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.quasaza.community.R;
import com.quasaza.community.bean.CallScan;
import com.quasaza.community.bean.LocationBean;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargerMainActivity extends AppCompatActivity {

    /**
     * Built in onCreate; the lifecycle and key handlers below all go through it.
     */
    public AgentWeb mAgentWeb;
    public LinearLayout mllLayout;
    /**
     * 0.根据前一项目传参
     */
    public String mobile;
    public String nickName;
    public String portraitUrl;

    /**
     * 3.当前地理位置信息
     */
    public String addrStr;
    /**
     * Defaults to 0 when the extra is absent, and every location event replaces it, even one whose
     * text fields are empty.
     */
    public int cityCode;
    public String city;
    public String district;
    public String province;
    /**
     * When the intent lacks coordinates, initData falls back to 29.544565 for latitude and
     * 119.44564 for longitude.
     */
    public double latitude;
    public double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charger_main);
        mllLayout = findViewById(R.id.ll_layout);

        //获取挂载的页面传递过来的参数
        initData();

        //注册事件总线,监听定位返回
        EventBus.getDefault().register(this);

        String url = null;
        try {
            // Nickname and avatar are encoded; a missing extra still appears as the text
            // "null". Dividing by 5 makes the timestamp change every 5 seconds, e.g.
            // 1,700,000,000,000 ms gives 340,000,000.
            url = "https://charger.example/user_app/index.html" + "?" +
                    "nickname=" + Uri.encode(nickName) + "&headURL=" + Uri.encode(portraitUrl) + "&phoneType=" + "Android" +
                    "&mobile=" + mobile +
                    "&timestamp=" + System.currentTimeMillis() / 1000 / 5;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attaches the web view to mllLayout, filling it in both directions, with a progress
        // indicator and the client that cancels SSL errors, then starts loading the URL at once.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mllLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);

        // Registered under the name android, so page scripts reach these methods as
        // window.android.callScan(), backPressed() and getLocation().
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, this));
    }

    /**
     * Reads the caller's extras into the fields. The nickname comes from the key nikeName, so
     * callers must use that spelling. With no extras at all it shows a toast and finishes.
     */
    private void initData() {
        //获取参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.mobile = bundle.getString("mobile");
            this.nickName = bundle.getString("nikeName");
            this.portraitUrl = bundle.getString("portraitUrl");
            this.addrStr = bundle.getString("addrStr");
            this.cityCode = bundle.getInt("cityCode", 0);
            this.province = bundle.getString("province");
            this.city = bundle.getString("city");
            this.district = bundle.getString("district");
            this.latitude = bundle.getDouble("latitude", 29.544565);
            this.longitude = bundle.getDouble("longitude", 119.44564);
        } else {
            Toast.makeText(getApplicationContext(), "缺少必传数据", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the page's web view together with the activity; onResume below resumes it the
        // same way before super.onResume.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }


    /**
     * 地理位置监听
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocationBeanEvent(LocationBean locationBean) {

        // Text fields keep their previous value when the event carries an empty or null string,
        // but cityCode, latitude and longitude are replaced every time. An event with an empty
        // city still updates the coordinates. EventBus delivers this off the main thread.
        if (!TextUtils.isEmpty(locationBean.getAddress())){
            this.addrStr = locationBean.getAddress();
        }

        this.cityCode = locationBean.getBaiduCityCode();

        if (!TextUtils.isEmpty(locationBean.getCity())){
            this.city = locationBean.getCity();
        }

        if (!TextUtils.isEmpty(locationBean.getDistrict())){
            this.district = locationBean.getDistrict();
        }

        if (!TextUtils.isEmpty(locationBean.getProvince())){
            this.province= locationBean.getProvince();
        }

        this.latitude = locationBean.getLat();
        this.longitude = locationBean.getLng();

        Log.d("charger","接收到结果："+new Gson().toJson(locationBean));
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
         * 充电界面点击返回主页
         */
        @JavascriptInterface
        public void callScan() {
            // Posting before finishing lets whichever subscriber handles CallScan show the scan
            // screen as this page closes.
            EventBus.getDefault().post(new CallScan());       //回到扫码界面
            ChargerMainActivity.this.finish();
        }

        /**
         * 充电界面点击返回
         */
        @JavascriptInterface
        public void backPressed() {
            // Closes the activity directly, whatever web history the view holds; the back key
            // instead walks that history first through onKeyDown.
            ChargerMainActivity.this.finish();
        }

        /**
         * js回调中获取地理位置信息
         */
        @JavascriptInterface
        public String getLocation() {
            // Builds a fresh bean from the current fields on each call, so the page sees whatever
            // initData or the latest location event stored. The JSON string is the value
            // JavaScript receives.
            LocationBean locationBean = new LocationBean();
            locationBean.setAddress(addrStr);
            locationBean.setBaiduCityCode(cityCode);
            locationBean.setCity(city);
            locationBean.setDistrict(district);
            locationBean.setProvince(province);
            locationBean.setLat(latitude);
            locationBean.setLng(longitude);

            Log.d("charger","js调用获取的地址："+new Gson().toJson(locationBean));
            return new Gson().toJson(locationBean);
        }
    }

    /**
     * 证书校验失败时中止加载
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling refuses the connection, so a page whose certificate fails validation is
            // not shown instead of being loaded anyway.
            sslErrorHandler.cancel();
        }
    };

    /**
     * 返回键先交给网页处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleKeyEvent returns true when the web view consumed the key, for example by going
        // back one page in its history. Only otherwise does the default behaviour apply, which
        // finishes the activity on back.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Tears down the web view first. Unregistering afterwards stops EventBus from delivering
        // location events to the destroyed activity.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
        //反注册
        EventBus.getDefault().unregister(this);
    }
}
