/*
 * Shows a charging web page on this screen and connects it to native code. initData copies user
 * and location values from the launch extras. onCreate builds the page URL from them, loads it
 * through AgentWeb and exposes AndroidInterface to the page as "android". The location fields are
 * shared state: onLocationBeanEvent updates them from EventBus posts, and getLocation turns them
 * into JSON when the page asks. Pause, resume, destroy and key events are forwarded to the web
 * view, and EventBus registration lasts from onCreate to onDestroy.
 */
package com.quasaza.community.activity.charger;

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

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.quasaza.community.R;
import com.quasaza.community.bean.CallScan;
import com.quasaza.community.bean.LocationBean;
import com.just.agentweb.AgentWeb;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargerMainActivity extends AppCompatActivity {
    public AgentWeb mAgentWeb;
    public LinearLayout mllLayout;
    public String baseUrl;
    public String mobile;
    public String nickName;
    public String portraitUrl;
    public String addrStr;
    public String province;//省
    public String city;//市
    public String district;//区
    public int cityCode;//城市码
    public double latitude;//纬度
    public double longitude;//经度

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
        setContentView(R.layout.activity_charger_main);
        mllLayout = findViewById(R.id.ll_layout);
        // initData must run before the URL is built because it fills baseUrl, nickName,
        // portraitUrl and mobile; its finish() call does not stop the rest of onCreate.
        initData();
        // This registration lets onLocationBeanEvent receive LocationBean posts; onDestroy removes
        // it.
        EventBus.getDefault().register(this);

        String url = null;
        try {
            // Nickname and avatar URL are percent-encoded, mobile is not. The timestamp is
            // milliseconds divided by 5000, so it steps every five seconds: 12,000 ms and 14,999
            // ms both give 2.
            url = baseUrl + "/user_app/index.html" + "?nickname=" + Uri.encode(nickName) + "&headURL=" + Uri.encode(portraitUrl) //nickname: 用户昵称
                    + "&phoneType=Android" +//phoneType: 手机类型(Android / iOS)
                    "&mobile=" + mobile +//mobile:手机号
                    "&timestamp=" + System.currentTimeMillis() / 5000L;//时间戳
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The web view fills ll_layout in both directions.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mllLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url);

        // The page calls the AndroidInterface methods through the JavaScript name "android".
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, ChargerMainActivity.this));


    }

    /**
     * The nickname is read under the extras key "nikeName". A missing city code defaults to 0 and
     * missing coordinates to the given defaults, while missing strings stay null.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("mobile");//手机号
            nickName = bundle.getString("nikeName");//用户名
            baseUrl = bundle.getString("baseUrl");//域名
            portraitUrl = bundle.getString("portraitUrl");//用户头像
            addrStr = bundle.getString("addrStr");//地址
            cityCode = bundle.getInt("cityCode", 0);//城市码
            province = bundle.getString("province");
            city = bundle.getString("city");
            district = bundle.getString("district");
            latitude = bundle.getDouble("latitude", 29.544565);//纬度
            longitude = bundle.getDouble("longitude", 119.44564);//经度

        } else {
            // Without extras the screen shows a toast and finishes, and every field keeps its Java
            // default.
            ToastUtils.showLong("缺少必传数据");
            finish();
        }
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause(); // 暂停应用内所有WebView ， 调用mWebView.resumeTimers();/mAgentWeb.getWebLifeCycle().onResume(); 恢复。
        super.onPause();

    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();//恢复
        super.onResume();
    }


    /**
     * Merges a location update into the shared fields. Address, city, district and province keep
     * their old value when the update's value is empty, but city code and coordinates are always
     * overwritten. With ThreadMode.BACKGROUND this runs off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocationBeanEvent(LocationBean locationBean) {
        addrStr = TextUtils.isEmpty(locationBean.getAddress()) ? addrStr : locationBean.getAddress();//地址
        cityCode = locationBean.getBaiduCityCode();//城市码
        city = TextUtils.isEmpty(locationBean.getCity()) ? city : locationBean.getCity();
        district = TextUtils.isEmpty(locationBean.getDistrict()) ? district : locationBean.getDistrict();
        province = TextUtils.isEmpty(locationBean.getProvince()) ? province : locationBean.getProvince();
        latitude = locationBean.getLat();//纬度
        longitude = locationBean.getLng();//经度
        Log.d("devlog", "接收到结果：" + new Gson().toJson(locationBean));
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

        @JavascriptInterface
        public void callScan() {
            EventBus.getDefault().post(new CallScan());
            finish();
        }

        @JavascriptInterface
        public void backPressed() {
            finish();
        }

        /**
         * Builds a LocationBean from the current field values and returns it to the page as JSON;
         * with Gson's default settings, null strings are left out.
         */
        @JavascriptInterface
        public String getLocation() {
            LocationBean locationBean = new LocationBean();
            locationBean.setAddress(addrStr);
            locationBean.setBaiduCityCode(cityCode);
            locationBean.setCity(city);
            locationBean.setDistrict(district);
            locationBean.setProvince(province);
            locationBean.setLat(latitude);
            locationBean.setLng(longitude);

            Log.d("devlog", "js调用获取的地址：" + new Gson().toJson(locationBean));
            return new Gson().toJson(locationBean);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first, and the default handling runs only when it returns false.
        return mAgentWeb.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
