/*
 * Hosts the community web app in an AgentWeb view and acts as the native side of its "jsi"
 * JavaScript bridge. Pages call the CommentInterface methods to log in or out, save the community
 * id, open native publish, image and scan screens, start the charging flow and turn shake-to-open
 * for Bluetooth doors on or off. Charging runs from toCharge to startLoc; the location listener
 * then posts the fix on EventBus, and toChargeMainView opens the charger screen. Login flags,
 * cookies and ids are kept in ConfigHelper, so the next launch can rebuild the session cookie and
 * home URL. Accelerometer listening depends on the login and door flags and also follows onResume
 * and onPause.
 */
package com.quasaza.community.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.quasaza.community.Constant;
import com.quasaza.community.R;
import com.quasaza.community.activity.charger.ChargerMainActivity;
import com.quasaza.community.activity.charger.QRCodeActivity;
import com.quasaza.community.bean.CallScan;
import com.quasaza.community.bean.DescriptionBean;
import com.quasaza.community.gloabe.App;
import com.quasaza.community.gloabe.JsInterface;
import com.quasaza.community.service.LocationService;
import com.quasaza.community.utils.AppMD5Util;
import com.quasaza.community.utils.BleManager;
import com.quasaza.community.utils.sphelper.ConfigHelper;
import com.quasaza.community.view.LoadingDialog;
import com.just.agentweb.AgentWeb;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 *
 */
public class MainActivity extends AppCompatActivity implements JsInterface.CommentInterface {


    /**
     * Created in onCreate. back, callJs, loadUrl and the lifecycle calls all assume it is already
     * set.
     */
    private AgentWeb mAgentWeb;



    /**
     * Taken from the App instance in startLoc, so it stays null until the charging flow has run
     * once.
     */
    private LocationService locationService;


    private Vibrator mVibrator;
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    /**
     * Preference store used across the class and across launches for IS_LOGIN, both cookies,
     * USER_ID, STORE_ID and DOOR_POWER.
     */
    private ConfigHelper helper;
    /**
     * Guard that makes registerSensor and unRegisterSensor safe to call repeatedly. It is set only
     * after the listener has actually been registered.
     */
    private boolean lastHasRegisterSensor;

    /**
     * Shake detector. It acts only while logged in, while a Bluetooth door is enabled and after
     * toOpenDoor has set u. A strong enough shake vibrates, blocks further shakes for 2.5 s and
     * starts a fresh BleManager with the stored mobile and u.
     */
    public SensorEventListener listener = new SensorEventListener() {

        //重力感应监听
        // 传感器信息改变时执行该方法
        public void onSensorChanged(SensorEvent event) {
            if (helper.getBoolean("IS_LOGIN", false)
                    &&hasBluetoothDoor
                    &&u!=null) {
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - mLastUpdateTime;
                // Readings closer than UPDATE_INTERVAL to the last accepted one are dropped. This
                // also keeps timeInterval at 100 ms or more, so the division below never divides
                // by zero.
                if (timeInterval < UPDATE_INTERVAL) {
                    return;
                }
                mLastUpdateTime = currentUpdateTime;
                // 获得x,y,z坐标
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // 获得x,y,z的变化值
                float deltaX = x - mLastX;
                float deltaY = y - mLastY;
                float deltaZ = z - mLastZ;
                mLastX = x;
                mLastY = y;
                mLastZ = z;

                // Speed is the length of the change vector per millisecond, scaled by 10000. A
                // change of (30, 20, 10) over 100 ms gives sqrt(1400) ≈ 37.4, then /100 ×10000 ≈
                // 3742, which is above 3200 and triggers. A change of (3, 4, 0) gives 500 and is
                // ignored. Because mLastUpdateTime starts at 0, the first interval is the whole
                // epoch time, so that first reading only seeds the last values.
                float speed = (float) (Math.sqrt(deltaX * deltaX
                        + deltaY * deltaY + deltaZ * deltaZ)
                        / timeInterval * 10000);
                if (speed > shakeThreshold) {
                    // While the 2.5 s timer from setAllowShake is pending this flag is false, so
                    // repeated shakes do nothing.
                    if (isAllowShake) {
                        // 摇动手机后，再伴随震动提示~~
                        mVibrator.vibrate(300);
                        isAllowShake = false;
                        setAllowShake();
                        // The earlier BleManager is torn down before a new one is built, so only
                        // one open attempt is kept.
                        if (bleManager != null) {
                            bleManager.destroyBle();
                        }
                        bleManager = new BleManager(MainActivity.this, mobile, u);
                        bleManager.startOpen();
                    }
                }
            }

        }

        // 当传感器精度改变时回调该方法，Do nothing.
        @Override
        public void onAccuracyChanged(Sensor arg0, int arg1) {
        }

        private int shakeThreshold = 3200; // 摇晃检测阈值，决定了对摇晃的敏感程度，越小越敏感
        private static final int UPDATE_INTERVAL = 100; // 两次检测的时间间隔
        float mLastX;
        float mLastY;
        float mLastZ;
        long mLastUpdateTime;
    };

    /**
     * Cleared after a triggered shake. Only the handler message sets it back to true.
     */
    boolean isAllowShake = true;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any message re-enables shaking. setAllowShake is its only sender here and uses what
            // 0.
            isAllowShake = true;
        }

    };

    public void setAllowShake() {
        // Removing the pending message first makes each new shake restart the 2.5 s window instead
        // of stacking timers.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 2500);//2.5秒以后才允许再次摇一摇
    }

    /**
     * Called from onResume, jsiUserLogin and setCanOpenDoor(true). The early return stops these
     * overlapping calls from registering the listener twice.
     */
    private void registerSensor() {
        if (lastHasRegisterSensor){
            return;
        }
        // All four must hold: sensor service, accelerometer, IS_LOGIN and the door flag. Otherwise
        // nothing is registered and the flag stays false.
        if (mSensorManager != null&&
                mAccelerometerSensor != null&&
                helper.getBoolean("IS_LOGIN", false)&&
                hasBluetoothDoor) {
            // The permission request runs asynchronously. On grant it switches Bluetooth on
            // through initBluetooth; on denial it only shows a toast. The sensor listener below is
            // registered either way.
            AndPermission
                    .with(this)
                    .runtime()
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .onGranted(permissions -> {
                        initBluetooth();
                    })
                    .onDenied(permissions -> {
                        Toast.makeText(this, "你必须允许定位权限，否则无法使用蓝牙打开门禁设备", Toast.LENGTH_SHORT).show();
                    })
                    .start();
            mSensorManager.registerListener(listener, mAccelerometerSensor,
                    SensorManager.SENSOR_DELAY_UI);
            lastHasRegisterSensor = true;
        }
    }

    private void unRegisterSensor() {
        if (!lastHasRegisterSensor){
            return;
        }
        // The flag is cleared only when there is a manager to unregister from.
        if (mSensorManager != null ) {
            mSensorManager.unregisterListener(listener);
            lastHasRegisterSensor = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // for the whole life of the activity.
        EventBus.getDefault().register(this);
        helper = ConfigHelper.getDefaultConfigHelper(this);

        id_toolbar = findViewById(R.id.id_toolbar);
        toolbar_left_iv = findViewById(R.id.toolbar_left_iv);
        // The toolbar button steps back through the web history directly and skips the special
        // rules in back().
        toolbar_left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgentWeb.back();
            }
        });

        RelativeLayout container = findViewById(R.id.container);
        // Values saved by onPageFinished and saveCommunityId on earlier runs. Both are null on
        // first launch.
        String cookie = helper.getString("COOKIE_AUTOLOGIN", null);
        String ouid = helper.getString("COOKIE_COMMUNITYID", null);
        String url = Constant.HOME_PAGE;
        setCookie(this, url, cookie, ouid);
        // saveCommunityId stores "communityId=<id>", so the prefix is stripped here. A saved
        // "communityId=42" makes the start URL HOME_PAGE + "42". With no saved id the plain home
        // page loads.
        if (!TextUtils.isEmpty(ouid)) {
            url = url + ouid.replace("communityId=", "");
        }
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container,
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebViewClient(webViewClient)
                .createAgentWeb()
                .ready()
                .go(url);

        // Exposes JsInterface to the page under the name "jsi". Both constructor arguments are
        // this activity.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("jsi", new JsInterface(this, this));

        // 获取传感器服务
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 获取加速度传感器，用于摇一摇检测
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Used only by the shake listener for a 300 ms pulse. The sensor objects above are fetched
        // here so that registerSensor, called from onResume, finds them.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Client shared by all page loads. It toggles the toolbar for certain URLs, rejects pages with
     * certificate errors, hands payment URLs to the payment SDK and saves the autoLogin cookie.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            // The toolbar shows only for URLs that start with CHECK_URL1 or CHECK_URL2 or that
            // contain CHECK_URL3_CONTAIN; every other page hides it. Both shouldOverrideUrlLoading
            // overloads repeat this test.
            if (url.startsWith(Constant.CHECK_URL1) ||
                    url.startsWith(Constant.CHECK_URL2) ||
                    url.contains(Constant.CHECK_URL3_CONTAIN)) {
                id_toolbar.setVisibility(View.VISIBLE);
            } else {
                id_toolbar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();// 证书无效时不加载页面
        }

        // Newer Android versions call this WebResourceRequest overload. The String overload below
        // keeps the same logic for older ones.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith(Constant.CHECK_URL1) ||
                    url.startsWith(Constant.CHECK_URL2) ||
                    url.contains(Constant.CHECK_URL3_CONTAIN)) {
                id_toolbar.setVisibility(View.VISIBLE);
            } else {
                id_toolbar.setVisibility(View.GONE);
            }
            final PayTask task = new PayTask(MainActivity.this);
            // The payment SDK inspects the URL. When it recognises a payment page it takes over
            // and the WebView skips the URL. Its callback later loads the return URL, or
            // MEMBER_PAGE when none is given, through runOnUiThread because WebView calls must run
            // on the UI thread.
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    // 支付结果返回
                    final String url = result.getReturnUrl();
                    if (!TextUtils.isEmpty(url)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(url);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(Constant.MEMBER_PAGE);
                            }
                        });
                    }
                }
            });
            if (isIntercepted) {
                return true;
            } else {
                // URLs the SDK does not take fall back to the default, which lets the WebView load
                // them itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        // Older signature, kept identical to the request version so behaviour does not depend on
        // the Android version.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(Constant.CHECK_URL1) ||
                    url.startsWith(Constant.CHECK_URL2) ||
                    url.contains(Constant.CHECK_URL3_CONTAIN)) {
                id_toolbar.setVisibility(View.VISIBLE);
            } else {
                id_toolbar.setVisibility(View.GONE);
            }
            final PayTask task = new PayTask(MainActivity.this);
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    // 支付结果返回
                    final String url = result.getReturnUrl();
                    if (!TextUtils.isEmpty(url)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(url);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(Constant.MEMBER_PAGE);
                            }
                        });
                    }
                }
            });
            if (isIntercepted) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CookieManager cookieManager = CookieManager.getInstance();
            // Refreshed after every page, so it holds the cookies of the most recent page URL. It
            // may be null.
            App.CookieStr = cookieManager.getCookie(url);
            // Only the member page's cookies are persisted. onCreate reads the saved autoLogin
            // cookie back on the next launch and passes it to setCookie.
            if (url.equals(Constant.MEMBER_PAGE)) {
                String cookie = cookieManager.getCookie(url);
                if (cookie != null && cookie.contains("autoLogin")) {
                    if (cookie.contains(";")) {
                        // Splits on ";" and keeps the pieces that contain autoLogin. With "a=1;
                        // autoLogin=x" the saved value is " autoLogin=x", leading space included.
                        // If several pieces match, the last one wins.
                        String[] lines = cookie.split(";");
                        for (int i = 0; i < lines.length; i++) {
                            String line = lines[i];
                            if (line.contains("autoLogin")) {
                                helper.putString("COOKIE_AUTOLOGIN", line);
                            }
                        }
                    } else {
                        // A cookie string with no ";" is stored whole.
                        helper.putString("COOKIE_AUTOLOGIN", cookie);
                    }
                }

            }
        }
    };
    /**
     * Looked up in onCreate and shown or hidden by the web client for each URL.
     */
    private RelativeLayout id_toolbar;
    private ImageView toolbar_left_iv;


    /**
     * 将本地Cookie同步到WebView
     *
     * @param url   WebView要加载的url
     * @param cookie 要同步的cookie
     * @Description 本地cookie格式必须为key=value格式，如ouid=123456
     */
    public void setCookie(Context context, String url, String cookie, String ouid) {
        // Writes the saved cookie only when the store has no cookie containing autoLogin for that
        // URL, so a session the page has already set is not replaced by an older saved one. A null
        // saved cookie writes nothing. Any exception is printed and ignored.
        try {
            // 同步cookie
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String nCookie = cookieManager.getCookie(url);
            if (cookie != null && (nCookie == null || !nCookie.contains("autoLogin"))) {
                cookieManager.setCookie(url, cookie);
            }

            // Flushes through the sync manager. CookieSyncManager.getInstance requires the
            // createInstance call above, so that call must stay before it.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by setCanOpenDoor. Together with IS_LOGIN it gates both sensor registration and shake
     * handling.
     */
    private boolean hasBluetoothDoor ;
    /**
     * Written by toOpenDoor, and also by toCharge. Read by the shake listener, getDoorPower and
     * openCharge.
     */
    private String mobile;
    private String u;
    private String nickName;
    /**
     * Kept so that a later shake or onDestroy can destroy the previous instance.
     */
    private BleManager bleManager;

    @Override
    public void toCharge(String mobile, String nickName, String baseUrl) {
        // The page calls this method, so the work moves to the UI thread to show the dialog and
        // ask for permission. Location starts whether or not permission is granted. The dialog
        // stays up until toChargeMainView receives a location.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.mobile = mobile;
                MainActivity.this.nickName = nickName;
                MainActivity.this.baseUrl = baseUrl;
                if (!LoadingDialog.isShowing()) {
                    LoadingDialog.showDialogForLoading(MainActivity.this);
                }
                AndPermission
                        .with(MainActivity.this)
                        .runtime()
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .onGranted(permissions -> {
                            startLoc();
                        })
                        .onDenied(permissions -> {
                            Toast.makeText(getApplicationContext(), "建议授与定位权限,否则部分功能无法使用", Toast.LENGTH_SHORT).show();
                            startLoc();
                        })
                        .start();
            }
        });
    }

    private String baseUrl;

    public void startLoc() {

        // -----------location config ------------
        locationService = ((App) getApplication()).locationService;
        //获取locationservice实例
        locationService.registerListener(mListener);
        // The "from" extra picks the options. 0, which is also the default when the extra is
        // absent, uses the default client option. 1 uses getOption. Any other value keeps the
        // option set before.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();
    }

    /**
     * Every callback, failed or not, is posted on EventBus, so toChargeMainView runs even after
     * the failure toast. A null location, a server error or a null district only adds the toast.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (null == bdLocation
                    || bdLocation.getLocType() == BDLocation.TypeServerError
                    || bdLocation.getDistrict() == null) {
                Toast.makeText(MainActivity.this, "定位失败,建议授与定位权限,否则部分功能无法使用", Toast.LENGTH_SHORT).show();
            }
            EventBus.getDefault().post(bdLocation);
        }
    };

    /**
     * EventBus runs this on the main thread. It stops location and removes the listener so further
     * fixes are not delivered, then bundles the charge values and address. An empty city code
     * falls back to "31": "" gives 31, while "289" gives 289. The charger screen's result comes
     * back with REQ_TO_JAR.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)

    public void toChargeMainView(BDLocation bdLocation) {
        LoadingDialog.cancelDialogForLoading();
        locationService.stop();
        locationService.unregisterListener(mListener);
        Bundle mBundle = new Bundle();
        mBundle.putString("mobile", mobile);
        mBundle.putString("nikeName", nickName);
        mBundle.putString("baseUrl", baseUrl);
        mBundle.putString("addrStr", bdLocation.getAddrStr());
        mBundle.putInt("cityCode", Integer.parseInt(TextUtils.isEmpty(bdLocation.getCityCode()) ? "31" : bdLocation.getCityCode()));
        mBundle.putString("province", bdLocation.getProvince());
        mBundle.putString("city", bdLocation.getCity());
        mBundle.putString("district", bdLocation.getDistrict());
        mBundle.putDouble("latitude", bdLocation.getLatitude());
        mBundle.putDouble("longitude", bdLocation.getLongitude());
        Intent groupIntent = new Intent(this, ChargerMainActivity.class);
        groupIntent.putExtras(mBundle);
        startActivityForResult(groupIntent, Constant.REQ_TO_JAR);
    }

    /**
     * A CallScan event opens the scanner with REQ_QR_CODE. onActivityResult then passes the text
     * to openCharge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallScanEvent(CallScan callScan) {
        router2QRCode(Constant.REQ_QR_CODE);

    }


    /**
     * Camera permission is requested on each call. The request code is passed through, so
     * onActivityResult can tell the charge scan from the open-page scan.
     */
    private void router2QRCode(final int request) {
        AndPermission
                .with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(permissions -> {
                    Intent intent = new Intent(MainActivity.this,
                            CaptureActivity.class);
                    startActivityForResult(intent, request);
                })
                .onDenied(permissions -> {
                    Toast.makeText(getApplicationContext(), "请授与照相机权限后重试", Toast.LENGTH_SHORT).show();
                })
                .start();
    }

    /**
     * Dispatches on the request code, and REQ_TO_JAR results do nothing. Scan text is read from
     * INTENT_EXTRA_KEY_QR_SCAN only on RESULT_OK, so cancelled scans are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQ_TO_JAR) {
            switch (resultCode) {
                case 0:
                    break;
            }
        } else if (requestCode == Constant.REQ_QR_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                String result = extras.getString(Constant.INTENT_EXTRA_KEY_QR_SCAN);
                //根据扫描结果打开充电页面
                openCharge(result);
            }
        } else if (requestCode == Constant.REQ_QR_CODE_AND_OPEN) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                String result = extras.getString(Constant.INTENT_EXTRA_KEY_QR_SCAN);
                // Only the community's own pages are opened here, since they get the jsi bridge.
                if (TextUtils.isEmpty(result) || !result.startsWith(Constant.BASE_URL)) {
                    Toast.makeText(this, "扫描结果未能识别", Toast.LENGTH_LONG).show();
                } else {
                    mAgentWeb.getWebCreator().getWebView().loadUrl(result);
                }
            }
        }
    }


    /**
     * Only codes containing "scan_qrcode/index.htm?qrcode" open QRCodeActivity, with baseUrl and
     * mobile from the last toCharge. Any other text shows a toast.
     */
    public void openCharge(String qrcodeStr) {
        if (qrcodeStr.contains("scan_qrcode/index.htm?qrcode")) {
            Intent mIntent = new Intent(this, QRCodeActivity.class);
            mIntent.putExtra("qrcodeStr", qrcodeStr);
            mIntent.putExtra("baseUrl", baseUrl);
            mIntent.putExtra("mobile", mobile);
            startActivity(mIntent);
        } else {
            Toast.makeText(this, "二维码有误", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns the description to the page by calling the JS function fileFun(text, imgs, audio).
     * imgs is "" when there are no images, otherwise a Gson JSON array. Each argument sits inside
     * single quotes, so each one passes through escapeJs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDescriptFileAdd(DescriptionBean mDescriptionBean) {
        Gson gson = new Gson();
        String imgs = "";
        if (mDescriptionBean.getSourceImg() != null
                && mDescriptionBean.getSourceImg().size() > 0) {
            imgs = gson.toJson(mDescriptionBean.getSourceImg());
        }
        mAgentWeb.getJsAccessEntrace().callJs("fileFun('" + escapeJs(mDescriptionBean.getTextDescribe()) + "','" + escapeJs(imgs) + "','"
                + escapeJs(mDescriptionBean.getAudio()) + "')");

    }

    // 转义后放入JS单引号字符串中
    private static String escapeJs(String value) {
        // Backslashes are escaped first so that the backslashes added for quotes and line breaks
        // are not doubled again. For example, it's becomes it\'s and a\b becomes a\\b. A null
        // value becomes the text "null" through String.valueOf.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }


    @Override
    public void toAppAddDetail(String token, String description, String imgStr, String audioStr) {
        // The four page values are passed through unchanged.
        Intent intent = new Intent(this, PublishRepairActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("description", description);
        intent.putExtra("imgStr", imgStr);
        intent.putExtra("audioStr", audioStr);
        startActivity(intent);
    }

    @Override
    public void saveCommunityId(String communityId) {
        // The prefix is stored so onCreate can hand the string to setCookie as ouid and strip the
        // prefix again to build the home URL.
        helper.putString("COOKIE_COMMUNITYID", "communityId=" + communityId);
    }

    public void getDoorPower() {

        long timeStamp = System.currentTimeMillis();

        // Signed with the MD5 of u followed by the millisecond timestamp. The same timestamp is
        // sent, so both halves of the check come from one clock read.
        String tk = AppMD5Util.getMD5(u + timeStamp);

        StringBuffer param = new StringBuffer();
        param.append("u=").append(u).
                append("&phone=").append(mobile).
                append("&token=").append(tk).
                append("&timeStamp=").append(timeStamp);


        OkGo.<String>get(Constant.BASE_FUNC_URL + "qnsite/a/api_v3/getPower?" + param.toString())
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Any successful response closes the loading dialog. The whole body is
                        // stored as DOOR_POWER only when "result" equals "7". Other values, or a
                        // missing field that raises JSONException, leave the previous value in
                        // place.
                        LoadingDialog.cancelDialogForLoading();
                        String result = response.body();
                        if (result != null) {
                            try {
                                JSONObject resultObject = new JSONObject(result);
                                String resultState = resultObject.getString("result");
                                if ("7".equals(resultState)) {
                                    helper.putString("DOOR_POWER", result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    @Override
    public void toAppPublishGoods(String token) {
        Intent intent = new Intent(this, PublishGoodsActivity.class);
        // The page's token is passed on unchanged.
        intent.putExtra("token", token);
        startActivity(intent);
    }

    @Override
    public void showImg(String[] images, int index) {
        Intent intent = new Intent(this, DeleImageActivity.class);
        // Copies the array into an ArrayList for the intent extra. index is the starting position,
        // and hasDelte false opens the viewer without deletion.
        ArrayList<String> urlsList = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            urlsList.add(images[i]);
        }
        intent.putExtra("positon", index);
        intent.putExtra("hasDelte", false);
        intent.putStringArrayListExtra("urls", urlsList);
        startActivity(intent);
    }

    @Override
    public void setCanOpenDoor(boolean hasBluetoothDoor) {
        // Stores the flag before registering, because registerSensor checks it. Registration still
        // also requires IS_LOGIN.
        this.hasBluetoothDoor = hasBluetoothDoor;
        if (hasBluetoothDoor) {
            registerSensor();
        } else {
            unRegisterSensor();
        }
    }

    @Override
    public void cleanLink() {
        // The alias and tag are removed using the stored ids before those ids are cleared;
        // reversing the order would lose them. The sensor is stopped last, so shaking no longer
        // opens doors after logout.
        helper.putString("COOKIE_AUTOLOGIN", null);
        helper.putBoolean("IS_LOGIN", false);
        App.getInstance().removeAlias(helper.getString("USER_ID", ""));
        App.getInstance().removeTag(helper.getString("STORE_ID", ""));
        helper.putString("USER_ID", null);
        helper.putString("STORE_ID", null);
        unRegisterSensor();
    }

    @Override
    public void jsiUserLogin() {
        // Marks the user as logged in and tries to start the sensor. This registers only if the
        // door flag is already set.
        helper.putBoolean("IS_LOGIN", true);
        registerSensor();
    }

    @Override
    public void jsiUserLoginWithId(String userId, String storeId) {
        // Compares against the stored ids first. The alias is set only when the user id changes,
        // as on a first login where the old value is "". The tag is swapped, old removed and new
        // set, only when the store id changes.
        String oldUserId = helper.getString("USER_ID", "");
        String oldStoreId = helper.getString("STORE_ID", "");
        helper.putString("USER_ID", userId);
        helper.putString("STORE_ID", storeId);
        if (oldUserId == null || !oldUserId.equals(userId)) {
            App.getInstance().setAlias(userId);
        }
        if (oldStoreId == null || !oldStoreId.equals(storeId)) {
            App.getInstance().removeTag(oldStoreId);
            App.getInstance().setTag(storeId);
        }
    }

    @Override
    public void router2ScanQRCode() {
        // Results of this scan are loaded into the web view through REQ_QR_CODE_AND_OPEN.
        router2QRCode(Constant.REQ_QR_CODE_AND_OPEN);
    }

    @Override
    public void toOpenDoor(String mobile, String u) {
        // Stores the values the shake listener needs, then fetches door power at once. Until this
        // runs, u is null and shakes are ignored.
        this.mobile = mobile;
        this.u = u;
        getDoorPower();
    }

    public void changeAppBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 hands brightness back to the system. Other values are scaled over 255: 128 gives
        // about 0.502. Zero or negative values are raised to 1, giving about 0.0039 instead of a
        // fully dark screen.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = brightness / 255f;
        }
        window.setAttributes(lp);
    }

    private BluetoothManager mBluetoothManager;

    /**
     * Caches the BluetoothManager lazily. It returns quietly when the device has no service or
     * adapter, and turns the adapter on only if it is off.
     */
    private void initBluetooth() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (mBluetoothManager == null) {
            return;
        }
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    /**
     * Returns true when it handled back. It does nothing when the history is empty, when the URL
     * matches the pattern or when the member page is showing. Order and payment pages load
     * MEMBER_PAGE instead of stepping back through them.
     */
    public boolean back() {
        WebView webView = mAgentWeb.getWebCreator().getWebView();
        if (webView.canGoBack()
                && !webView.getUrl().matches("https://community.example/\\d+?")
                && !Constant.MEMBER_PAGE.equals(webView.getUrl())
                ) {
            if (webView.getUrl().contains(Constant.MEMBER_ORDER)
                    || webView.getUrl().contains(Constant.ORDER_PAYMENT)
                    || webView.getUrl().contains(Constant.MEMBER_SERVICEORDERS)
                    || webView.getUrl().contains(Constant.POST_PAY)) {
                mAgentWeb.getUrlLoader().loadUrl(Constant.MEMBER_PAGE);
            } else {
                mAgentWeb.back();
            }
            return true;
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, with repeat count 0; held-key repeats go to super. An
        // unhandled back goes to exit and never to the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (back()) {
                return true;
            } else {
                exit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private long mPressedTime;

    public void exit() {
        long mNowTime = System.currentTimeMillis();
        // A second press within 2000 ms finishes the activity. Otherwise it shows a toast and
        // records the time. mPressedTime starts at 0, so the first press always toasts.
        if ((mNowTime - mPressedTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            mPressedTime = mNowTime;
        } else {                                                      //否则退出程序
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The web view resumes first, then the sensor is registered again so shaking works only
        // while the activity is in the foreground. onPause mirrors this.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
        registerSensor();
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
        unRegisterSensor();
    }

    @Override
    protected void onDestroy() {
        // All cleanup sits in one try, so an exception skips the remaining steps, but
        // super.onDestroy still runs.
        try {
            if (LoadingDialog.isShowing()) {
                LoadingDialog.cancelDialogForLoading();
            }
            if (bleManager != null) {
                bleManager.destroyBle();
            }
            EventBus.getDefault().unregister(this);
            mAgentWeb.getWebLifeCycle().onDestroy();
        } catch (Exception e) {

        }

        super.onDestroy();
    }
}
