/*
 * Robolectric tests of the charging flow. They cover the charger page opened through toCharge and
 * the bridge methods that page calls on the "android" object. They also cover scanning from that
 * page into the QR page, and the main page's own scan, which loads only some URLs. The Geocoder
 * shadow returns one fixed address, and setUp grants both the location and camera permissions.
 * Each test starts from the Screens rule's main screen, and nextStarted consumes one started
 * intent per call.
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

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.activity.CaptureActivity;
import com.quasaza.community.activity.MainActivity;
import com.quasaza.community.activity.charger.ChargerMainActivity;
import com.quasaza.community.activity.charger.QRCodeActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The charger page from toCharge, its scan, the QR page, and scanning from the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChargeTest.AddressGeocoder.class)
public class ChargeTest {
    /**
     * A code with the query qrcode=ABC; the QR page tests expect the part after "?" as its qrcode
     * parameter, encoded as qrcode%3DABC.
     */
    private static final String QR = "https://c.example/scan_qrcode/index.htm?qrcode=ABC";
    @Rule
    public final Screens screens = new Screens();
    private Application app;

    /** Android's geocoder, answering one address for any place. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "文一西路1号");
            address.setAdminArea("浙江省");
            address.setLocality("杭州市");
            address.setSubLocality("西湖区");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, so any failure to locate comes only from the missing fix
        // in a test that sets none.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * Runs the main looper until a start is recorded, then pops that intent, so two calls return
     * two different starts.
     */
    private static Intent nextStarted(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** Calls a method of the object that the page reaches as "android". */
    private static Object callAndroid(Activity page, String name) throws Exception {
        // Fetches the object registered under "android" on the page's WebView and calls a
        // no-argument method by name. setAccessible lets the call reach the method even if it is
        // not public.
        Object android = shadowOf(webView(page)).getJavascriptInterface("android");
        Method method = android.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(android);
    }

    /** Types the code into the stand-in scanner and hands its answer back to the main screen. */
    private static void scan(MainActivity main, Intent scanner, String code) {
        // The scanner is built from the very intent the main screen started, so it sees the same
        // extras.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
        TestSupport.find(capture.getWindow().getDecorView(), EditText.class).setText(code);
        TestSupport.find(capture.getWindow().getDecorView(), Button.class).performClick();
        // Hands the capture result back as RESULT_OK for the original scanner intent, as if the
        // scanner had returned to the main screen.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    private Intent charge(MainActivity main) {
        // The nickname has a space, "&" and "#", so the page URL must encode it; the first test
        // checks Tom%20%26%20Jerry%231.
        jsi(main).toCharge("13800000000", "Tom & Jerry#1", "https://charge.example");
        Intent charger = nextStarted(main);
        assertEquals(ChargerMainActivity.class.getName(), charger.getComponent().getClassName());
        return charger;
    }

    @Test
    public void toChargeOpensTheChargerPageWithTheLocation() throws Exception {
        // This fix becomes the last known GPS location. The shadowed geocoder turns it into the
        // fixed address, and lat and lng pass through unchanged.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Intent charger = charge(screens.main());
        assertEquals("西湖区", charger.getStringExtra("district"));
        ChargerMainActivity page = screens.open(ChargerMainActivity.class, charger);

        // The timestamp changes on every run, so only the prefix up to "timestamp=" is compared.
        // headURL appears as the literal null.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith("https://charge.example/user_app/index.html"
                + "?nickname=Tom%20%26%20Jerry%231&headURL=null&phoneType=Android&mobile=13800000000&timestamp="));
        // getLocation returns a JSON string built from the fix and the geocoded address.
        JSONObject location = new JSONObject((String) callAndroid(page, "getLocation"));
        assertEquals("文一西路1号", location.getString("address"));
        assertEquals("浙江省", location.getString("province"));
        assertEquals("杭州市", location.getString("city"));
        assertEquals("西湖区", location.getString("district"));
        assertEquals(30.27, location.getDouble("lat"), 1e-9);
        assertEquals(120.15, location.getDouble("lng"), 1e-9);
        // backPressed from the page finishes the charger activity.
        callAndroid(page, "backPressed");
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedLocationStillOpensTheChargerPage() {
        // No last known location is set here, yet the charger page still opens.
        Intent charger = charge(screens.main());

        assertTrue(toasted("定位失败,建议授与定位权限,否则部分功能无法使用"));
        // Without a fix, cityCode comes out as 31, not the 0 this test supplies as the default.
        assertEquals(31, charger.getIntExtra("cityCode", 0));
    }

    @Test
    public void callScanOpensTheScannerAndAQrCodeOpensTheQrPage() throws Exception {
        MainActivity main = screens.main();
        ChargerMainActivity page = screens.open(ChargerMainActivity.class, charge(main));
        // callScan closes the charger page, and the main screen, not the page, starts the scanner.
        callAndroid(page, "callScan");
        assertTrue(page.isFinishing());
        Intent scanner = nextStarted(main);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());

        scan(main, scanner, QR);
        // A code in the expected form makes the main screen open the QR page.
        QRCodeActivity qr = screens.open(QRCodeActivity.class, nextStarted(main));

        assertTrue(shadowOf(webView(qr)).getLastLoadedUrl().startsWith("https://charge.example/user_app/pages/over_package.html"
                + "?mobile=13800000000&qrcode=qrcode%3DABC&phoneType=Android&timestamp="));
        // The QR page passes the whole scanned code and the mobile number to the page's getQrcode.
        assertEquals("getQrcode('" + QR + "','13800000000')", shadowOf(webView(qr)).getLastEvaluatedJavascript());
        callAndroid(qr, "backPressed");
        assertTrue(qr.isFinishing());

        // The same scanner intent is reused; a code in another form only shows a toast.
        scan(main, scanner, "https://c.example/other");
        assertTrue(toasted("二维码有误"));
    }

    @Test
    public void qrPageWithoutItsDataStaysOpenWithNoPage() {
        // Only mobile is supplied, so the page lacks required data; it shows a toast, stays open
        // and builds no WebView.
        QRCodeActivity qr = screens.open(QRCodeActivity.class, new Intent(app, QRCodeActivity.class).putExtra("mobile", "1"));

        assertTrue(toasted("缺少必传数据"));
        assertFalse(qr.isFinishing());
        assertNull(webView(qr));
    }

    @Test
    public void scanFromThePageLoadsTheScannedUrl() {
        MainActivity main = screens.main();
        jsi(main).router2ScanQRCode();
        Intent scanner = nextStarted(main);

        scan(main, scanner, "https://community.example/goods/9");
        // The scanned address is loaded into the main page's WebView.
        assertEquals("https://community.example/goods/9", shadowOf(webView(main)).getLastLoadedUrl());

        // Neither a javascript: URL nor an address on another host is loaded; the last loaded URL
        // stays the earlier one.
        scan(main, scanner, "javascript:jsi.cleanLink()");
        scan(main, scanner, "https://elsewhere.example/");
        assertEquals("https://community.example/goods/9", shadowOf(webView(main)).getLastLoadedUrl());
        // An empty scan result gives a toast instead of a load.
        scan(main, scanner, "");
        assertTrue(toasted("扫描结果未能识别"));
    }

    @Test
    public void otherVersionScreensOpenWithTheSameExtras() throws Exception {
        MainActivity main = screens.main();
        // The extra keys are used exactly as the SDK screens read them: mobile, nikeName and
        // qrcodeStr.
        Intent extras = new Intent().putExtra("mobile", "13800000000").putExtra("nikeName", "Tom").putExtra("qrcodeStr", QR);
        com.priberio.chargersdk.ui.ChargerMainActivity page = screens.open(com.priberio.chargersdk.ui.ChargerMainActivity.class,
                new Intent(extras).setClass(app, com.priberio.chargersdk.ui.ChargerMainActivity.class));
        com.priberio.chargersdk.ui.QRCodeActivity qr = screens.open(com.priberio.chargersdk.ui.QRCodeActivity.class,
                new Intent(extras).setClass(app, com.priberio.chargersdk.ui.QRCodeActivity.class));

        // The SDK screens load from their own host, yet keep the same paths and the first query
        // parameters.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith("https://charger.example/user_app/index.html?nickname=Tom"));
        assertTrue(shadowOf(webView(qr)).getLastLoadedUrl().startsWith(
                "https://charger.example/user_app/pages/over_package.html?mobile=13800000000&qrcode=qrcode%3DABC"));
        // callScan from the SDK page also makes the main screen start the scanner.
        callAndroid(page, "callScan");
        assertEquals(CaptureActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
