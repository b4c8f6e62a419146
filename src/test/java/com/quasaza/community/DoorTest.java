/*
 * Robolectric tests of door opening. toOpenDoor fetches the door rights from a MockWebServer and
 * stores only a reply whose result is "7". setCanOpenDoor controls the shake listener, and a shake
 * vibrates and scans for Bluetooth LE doors. The test then acts as the door device: it feeds scan
 * results, completes a GATT connection, and checks the 20-byte frame written after the server's
 * door reply. The server answers in queue order, so the reply list of each test follows its
 * request order. The last test binds DoorAdapter rows from the same rights JSON.
 */
package com.quasaza.community;

import static com.quasaza.community.TestSupport.awaitHttp;
import static com.quasaza.community.TestSupport.jsi;
import static com.quasaza.community.TestSupport.toasted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quasaza.community.activity.MainActivity;
import com.quasaza.community.adapter.DoorAdapter;
import com.quasaza.community.bean.DoorBean;
import com.quasaza.community.gloabe.JsInterface;
import com.quasaza.community.utils.AppMD5Util;
import com.quasaza.community.utils.sphelper.ConfigHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Door rights, shake to open a door over Bluetooth, door list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {
    /**
     * Three doors with result "7". Their powerType values are "0,1", "1" and "2", and their names
     * DOOR01 to DOOR03 match the scanned device names used below.
     */
    private static final String POWER = "{\"result\":\"7\",\"data\":["
            + "{\"powerType\":\"0,1\",\"card\":\"C001\",\"bluetoothName\":\"DOOR01\",\"building\":\"1幢\",\"unit\":\"1单元\",\"village\":\"阳光小区\",\"city\":\"杭州市\",\"area\":\"西湖区\"},"
            + "{\"powerType\":\"1\",\"card\":\"C002\",\"bluetoothName\":\"DOOR02\",\"building\":\"2幢\",\"unit\":\"2单元\",\"village\":\"阳光小区\",\"city\":\"杭州市\",\"area\":\"西湖区\"},"
            + "{\"powerType\":\"2\",\"card\":\"C003\",\"bluetoothName\":\"DOOR03\",\"building\":\"3幢\",\"unit\":\"3单元\",\"village\":\"阳光小区\",\"city\":\"杭州市\",\"area\":\"西湖区\"}]}";
    /**
     * A fresh server for each test, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    @Rule
    public final Screens screens = new Screens();
    private Application app;
    private ConfigHelper helper;
    private Sensor accelerometer;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server.start();
        TestSupport.routeTo(server);
        app = RuntimeEnvironment.getApplication();
        helper = ConfigHelper.getDefaultConfigHelper(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Declares the Bluetooth LE feature and enables the adapter, so a shake can reach the
        // scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The accelerometer is added to the sensor manager, so the main screen has a sensor to
        // register its shake listener on.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /** Logs in, gives the door user and lets doors open, then shakes the phone. */
    private MainActivity shakeToOpen() throws Exception {
        MainActivity main = screens.main();
        JsInterface jsi = jsi(main);
        jsi.jsiUserLogin();
        jsi.toOpenDoor("13800000000", "u1");
        awaitHttp();
        jsi.setCanOpenDoor(true);
        // The listener is registered only once door opening is enabled.
        assertTrue(shadowOf(app.getSystemService(SensorManager.class)).hasListener(main.listener, accelerometer));
        shake(main);
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        awaitHttp();
        return main;
    }

    /**
     * Sends two readings at least 120 ms apart, 0 and then 90 on every axis. The sleep lets real
     * time pass between the samples, and the jump between them counts as a shake.
     */
    private void shake(MainActivity main) throws InterruptedException {
        for (float value : new float[]{0, 90}) {
            Thread.sleep(120);
            main.listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{value, value, value}).build());
        }
    }

    private ScanCallback scanCallback() {
        // The first scan callback registered on the adapter's LE scanner, which the screen uses to
        // receive scan results.
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    /**
     * Reports the device to the screen's scan callback with the given name and signal strength; a
     * higher rssi means a stronger signal.
     */
    private BluetoothDevice near(String address, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
        return device;
    }

    /** Plays the door device: it connects and offers the door service with its characteristic. */
    private BluetoothGatt connect(BluetoothDevice device) {
        // Exactly one GATT connection must have been opened to this device.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        assertEquals(1, gatts.size());
        BluetoothGatt gatt = gatts.get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(Constant.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic door = new BluetoothGattCharacteristic(UUID.fromString(Constant.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // 00002902 is the standard client characteristic configuration descriptor, which lets the
        // screen enable notifications on the characteristic.
        door.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(door);
        // Reflection ties the service to the device and puts it into the GATT's service list, so
        // service lookups on the GATT find it.
        ReflectionHelpers.callInstanceMethod(service, "setDevice", ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, device));
        ReflectionHelpers.<List<BluetoothGattService>>getField(gatt, "mServices").add(service);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(door);
        // Reports the connection as made, which sets off the screen's service discovery and door
        // request.
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    @Test
    public void toOpenDoorSavesTheDoorRightsOfASevenReply() throws Exception {
        reply(POWER);
        reply("{\"result\":\"3\",\"data\":[]}");
        JsInterface jsi = jsi(screens.main());

        jsi.toOpenDoor("13800000000", "u1");
        // Waits up to 5 s for the rights request the call sends.
        HttpUrl url = server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl();
        awaitHttp();
        assertEquals("/qnsite/a/api_v3/getPower", url.encodedPath());
        assertEquals("u1", url.queryParameter("u"));
        assertEquals("13800000000", url.queryParameter("phone"));
        // token is the MD5 of the u value followed by the timeStamp parameter sent in the same
        // request.
        assertEquals(AppMD5Util.getMD5("u1" + url.queryParameter("timeStamp")), url.queryParameter("token"));
        // The raw reply body is stored under DOOR_POWER.
        assertEquals(POWER, helper.getString("DOOR_POWER", null));

        // The second reply has result "3", so the rights stored earlier stay as they were.
        jsi.toOpenDoor("13800000000", "u1");
        awaitHttp();
        assertEquals(POWER, helper.getString("DOOR_POWER", null));
    }

    @Test
    public void shakeOpensTheStrongestPermittedDoor() throws Exception {
        // toOpenDoor gets "3" here, so nothing is stored; the rights request during the shake gets
        // POWER, and the door request gets "OPEN12".
        reply("{\"result\":\"3\",\"data\":[]}");
        reply(POWER);
        reply("{\"result\":\"7\",\"data\":\"OPEN12\"}");
        MainActivity main = shakeToOpen();
        assertEquals(POWER, helper.getString("DOOR_POWER", null));

        // DOOR03 has the strongest signal and DOOR01 the weakest. Neither of them gets a
        // connection; only DOOR02 at -50 does.
        BluetoothDevice filtered = near("00:00:00:00:00:03", "DOOR03", -30);
        BluetoothDevice weak = near("00:00:00:00:00:01", "DOOR01", -80);
        BluetoothDevice strong = near("00:00:00:00:00:02", "DOOR02", -50);
        assertTrue(shadowOf(filtered).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(weak).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = connect(strong);
        awaitHttp();

        // Skips the two rights requests to reach the door request.
        server.takeRequest();
        server.takeRequest();
        HttpUrl ble = server.takeRequest().getRequestUrl();
        assertEquals("/qnsite/a/api_v3/ble", ble.encodedPath());
        assertEquals("DOOR02", ble.queryParameter("deviceId"));
        // The door request sends DOOR02 as deviceId but C001 as card.
        assertEquals("C001", ble.queryParameter("card"));
        // The expected frame has 0x02 at index 0, the six bytes of "OPEN12" at 1 to 6, zeros at 7
        // to 18, and 0x03 at 19.
        byte[] frame = new byte[20];
        frame[0] = 0x02;
        System.arraycopy("OPEN12".getBytes(), 0, frame, 1, 6);
        frame[19] = 0x03;
        assertArrayEquals(frame, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(toasted("写入数据成功"));

        SensorManager sensors = app.getSystemService(SensorManager.class);
        JsInterface jsi = jsi(main);
        // Disabling door opening unregisters the shake listener.
        jsi.setCanOpenDoor(false);
        assertFalse(shadowOf(sensors).hasListener(main.listener));
        jsi.setCanOpenDoor(true);
        // cleanLink also unregisters the listener after door opening was enabled again.
        jsi.cleanLink();
        assertFalse(shadowOf(sensors).hasListener(main.listener));
    }

    @Test
    public void noDoorNearIsToldAfterTheScan() throws Exception {
        reply(POWER);
        shakeToOpen();

        // Three seconds of main-looper time pass with no door reported, which ends the scan with
        // the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(toasted("附近未找到可开的蓝牙门禁"));
    }

    @Test
    public void emptyDoorRightsFindNoDoor() throws Exception {
        reply("{\"result\":\"3\",\"data\":[]}");
        // The rights request during the shake gets "7" with an empty list, so no door can match.
        reply("{\"result\":\"7\",\"data\":[]}");
        shakeToOpen();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(toasted("附近未找到可开的蓝牙门禁"));
    }

    @Test
    public void shakingAgainWhileConnectedClosesTheOldLink() throws Exception {
        reply(POWER);
        // POWER is already stored by toOpenDoor, so this refusal is the next queued reply the
        // screen receives.
        reply("{\"result\":\"3\",\"data\":\"无权限\"}");
        MainActivity main = shakeToOpen();
        near("00:00:00:00:00:01", "DOOR01", -80);
        BluetoothGatt gatt = connect(near("00:00:00:00:00:02", "DOOR02", -50));
        awaitHttp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // A new shake while the old GATT is still open must close it.
        shake(main);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void refusedOrTooLongDoorDataIsNotWritten() throws Exception {
        reply(POWER);
        // The first door request is refused with a message, which appears in the toast.
        reply("{\"result\":\"3\",\"data\":\"无权限\"}");
        // This data has 19 characters; with the start and end bytes, a frame for it would need 21
        // bytes, more than the 20-byte frame.
        reply("{\"result\":\"7\",\"data\":\"0123456789ABCDEFGHI\"}");
        shakeToOpen();
        near("00:00:00:00:00:01", "DOOR01", -80);
        BluetoothGatt gatt = connect(near("00:00:00:00:00:02", "DOOR02", -50));
        awaitHttp();
        assertTrue(toasted("开门失败：无权限"));

        // A second connection report makes a new door request, answered by the too-long data.
        shadowOf(gatt).notifyConnection("00:00:00:00:00:02");
        awaitHttp();
        assertTrue(toasted("开门失败"));
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void doorRowsShowTheDoorAndReportTheirButtons() {
        // The same JSON is parsed with Gson, as the screen stores it.
        List<DoorBean.DataBean> doors = new Gson().fromJson(POWER, DoorBean.class).getData();
        DoorAdapter doorAdapter = new DoorAdapter(app, doors);
        List<String> clicks = new ArrayList<>();
        doorAdapter.setOnItemClickListener(new DoorAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onOpenByQcClick(View view, int position) {
                clicks.add("1@" + position);
            }

            @Override
            public void onOpenByDisClick(View view, int position) {
                clicks.add("2@" + position);
            }
        });
        // A FrameLayout serves only as the parent for inflating the row.
        RecyclerView.ViewHolder holder = doorAdapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Position 1 is the second door: the unit becomes the name, the village and building are
        // joined by two spaces, and city and area are joined with no space.
        doorAdapter.onBindViewHolder((DoorAdapter.ViewHolder) holder, 1);
        View row = holder.itemView;

        assertEquals("2单元", ((TextView) row.findViewById(R.id.doorNameTv)).getText().toString());
        assertEquals("阳光小区  2幢", ((TextView) row.findViewById(R.id.buildingTv)).getText().toString());
        assertEquals("杭州市西湖区", ((TextView) row.findViewById(R.id.areaTv)).getText().toString());
        row.findViewById(R.id.openByQcTv).performClick();
        row.findViewById(R.id.openByDisTv).performClick();
        // Each button reports its own kind together with the bound position.
        assertEquals("[1@1, 2@1]", clicks.toString());
    }
}
