/*
 * Opens doors over Bluetooth LE. It loads the user's door permissions, either cached in config
 * under "DOOR_POWER" or fetched from the server, then scans for devices whose names match
 * permitted doors. It connects over GATT to the strongest match, asks the server for a frame and
 * writes that frame to a fixed characteristic. Control passes between a Handler (codes 2 and 12
 * drive the scan and its timeout; 3, 4 and 6 track connection state), the scan callback and the
 * GATT callback, which share the device lists, mBluetoothGatt and several flags. Callers construct
 * it with an Activity, call startOpen, and call destroyBle when done; static reflection helpers
 * re-register the app's BLE use with the system adapter.
 */
package com.quasaza.community.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quasaza.community.Constant;
import com.quasaza.community.bean.DoorBean;
import com.quasaza.community.utils.sphelper.ConfigHelper;
import com.quasaza.community.view.LoadingDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BleManager {

    /**
     * True while this class has a scan running; it is checked before stopScan so a stop is only
     * issued for a scan that was started here.
     */
    private boolean mScanning = false;
    private BluetoothAdapter btAdapt;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothLeScanner scanner;
    private Activity mContext;
    /**
     * Set true when services are discovered (message 3), and set false on the disconnect messages
     * 4 and 6 or when service discovery fails.
     */
    public boolean bIsConnected ;

    private String phone;
    private String u;
    private ConfigHelper helper;
    /**
     * listDevices and rssiList are parallel lists: the RSSI at index i belongs to device i. The
     * scan callback adds to both together, and message 2 clears both together.
     */
    List<BluetoothDevice> listDevices=new ArrayList<>();
    List<Integer> rssiList=new ArrayList<>();

    /**
     * Doors the user may open, filled by setDoors; scan results and connection toasts are matched
     * against their Bluetooth names.
     */
    private List<DoorBean.DataBean> doorBeanList=new ArrayList<>();
    /**
     * Card of the first door in the server data, sent to the server by getInfo; stays null until
     * setDoors sees at least one door.
     */
    private String card;
    /**
     * Counts GATT reconnects after status 133; message 2 resets it to 0, so each scan allows at
     * most one retry.
     */
    private int reConnectTime=0;
    /**
     * Set once the scan callback starts a connection, so later scan results and the timeout in
     * message 12 do not start a second one.
     */
    private boolean hasConnected=false;
    /**
     * Extra one-second waits granted by message 12 when nothing has been found; after one, the
     * scan gives up.
     */
    private int reSearchTime=0;
    /**
     * The adapter and scanner are read once here and reused by every later scan. If the system
     * location setting is off, the user gets a toast and the location settings screen; the
     * constructor still finishes either way.
     */
    public BleManager(Activity mContext, String phone, String u) {
        this.mContext=mContext;
        this.phone=phone;
        this.u=u;
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapt = bluetoothManager.getAdapter();
        scanner=btAdapt.getBluetoothLeScanner();
        helper=ConfigHelper.getDefaultConfigHelper(mContext);
        if(!hasLocationEnablePermission(mContext)){
            Toast.makeText(mContext,"请开启定位服务",Toast.LENGTH_SHORT).show();
            Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
    /**
     * Returns true when either the GPS or the network provider is enabled, so network-only
     * location counts as on.
     */
    public static final boolean isGpsEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing on devices without FEATURE_BLUETOOTH_LE. Cached door data is used as is; the
     * server is asked only when nothing is cached yet.
     */
    public void startOpen(){
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            String bleData=helper.getString("DOOR_POWER",null);
            if(bleData==null)
                getDoorPower();
            else{
                setDoors(bleData);
            }
        }
    }
    /**
     * Keeps the doors this user may open (power types 0 and 1), takes the card of the first door,
     * and starts the scan.
     */
    private void setDoors(String bleData){
        // A door is kept when its power type string contains "0" or "1" anywhere; for example "10"
        // and "2,1" pass, while "2" is dropped.
        DoorBean doorBean= new Gson().fromJson(bleData,DoorBean.class);
        doorBeanList.clear();
        for(int x=0;x<doorBean.getData().size();x++){
            if(doorBean.getData().get(x).getPowerType().contains("0")||
                    doorBean.getData().get(x).getPowerType().contains("1")){
                doorBeanList.add(doorBean.getData().get(x));
            }
        }
        // The card is taken from the first entry of the unfiltered list; an empty list leaves the
        // previous card in place.
        if(doorBean.getData().size()>0)
            card=doorBean.getData().get(0).getCard();
        // Posting message 2 makes the scan start on the handler's thread, even when setDoors runs
        // inside the network callback.
        handler.sendEmptyMessage(2);
    }
    /**
     * Below API 23 this returns true without checking. If reading LOCATION_MODE throws,
     * locationMode stays 0, which equals LOCATION_MODE_OFF, so a failed read counts as off.
     */
    public static boolean hasLocationEnablePermission(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {} return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }




    /**
     * Returns the bluetooth adapter to a clean state by re-registering the app's BLE usage
     * @param context                       The application context
     */
    public static void refreshBleAppFromSystem(Context context, String packageName) {
        // only Marshmallow and above
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // can't run fix if there's no adapter
        if(bluetoothAdapter == null){
            return;
        }

        // check enabled state
        if(!bluetoothAdapter.isEnabled()){
            return;
        }

        try {
            // If the hidden getBluetoothManager call failed, this is null; the getClass call below
            // then throws, and the outer catch ends the method.
            Object iBluetoothManager = getIBluetoothManager(bluetoothAdapter);

            // stop execution, if ble is active
            Method isBleAppPresent = iBluetoothManager.getClass().getDeclaredMethod("isBleAppPresent");
            isBleAppPresent.setAccessible(true);
            boolean bAppPresent = (boolean) isBleAppPresent.invoke(iBluetoothManager);
            if(bAppPresent){
                return;
            }

            // The adapter's private mToken is read reflectively and passed as the IBinder argument
            // of updateBleAppCount.
            Field mToken = BluetoothAdapter.class.getDeclaredField("mToken");
            mToken.setAccessible(true);

            Object sToken = mToken.get(bluetoothAdapter);

            // Each branch first calls updateBleAppCount with false, then with true, so the
            // registration is dropped and added back once. From O on, only the three-argument form
            // with the package name is tried; on M and N, the two-argument form is tried first,
            // with the three-argument form as fallback.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Method updateBleAppCount = iBluetoothManager.getClass().getDeclaredMethod("updateBleAppCount", IBinder.class,boolean.class,String.class);
                updateBleAppCount.setAccessible(true);

                //remove BluetoothAdapter
                updateBleAppCount.invoke(iBluetoothManager, sToken, false, packageName);

                //add BluetoothAdapter
                updateBleAppCount.invoke(iBluetoothManager, sToken, true, packageName);
            }else
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                try {
                    Method updateBleAppCount = iBluetoothManager.getClass().getDeclaredMethod("updateBleAppCount", IBinder.class, boolean.class);
                    updateBleAppCount.setAccessible(true);

                    //remove BluetoothAdapter
                    updateBleAppCount.invoke(iBluetoothManager, sToken, false);

                    //add BluetoothAdapter
                    updateBleAppCount.invoke(iBluetoothManager, sToken, true);
                }catch (NoSuchMethodException e) {
                    try {
                        Method updateBleAppCount = iBluetoothManager.getClass().getDeclaredMethod("updateBleAppCount", IBinder.class,boolean.class,String.class);
                        updateBleAppCount.setAccessible(true);

                        //remove BluetoothAdapter
                        updateBleAppCount.invoke(iBluetoothManager, sToken, false, packageName);

                        //add BluetoothAdapter
                        updateBleAppCount.invoke(iBluetoothManager, sToken, true, packageName);
                    } catch (NoSuchMethodException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the hidden getBluetoothManager method itself throws. If that method does
     * not exist, NoSuchMethodException reaches the caller.
     */
    public static Object getIBluetoothManager(BluetoothAdapter bluetoothAdapter) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getBluetoothManager = getDeclaredMethod(BluetoothAdapter.class, "getBluetoothManager");
        try {
            return getBluetoothManager.invoke(bluetoothAdapter);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Field getDeclaredField(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Both helper pairs make the member accessible before returning it. getDeclared* only finds
     * members declared on that exact class, not inherited ones.
     */
    public static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method = clazz.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    /**
     * This overload and the one below look in the object's runtime class, which may be a subclass
     * of the type the caller expects.
     */
    public static Field getDeclaredField(Object object, String name) throws NoSuchFieldException {

        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Method getDeclaredMethod(Object object, String name, Class<?>... parameterTypes) throws NoSuchMethodException {

        Method method = object.getClass().getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
    }
    /**
     * Stops the scan, drops any previous GATT, then connects to the strongest device. For example,
     * rssiList [-78, -60, -71] has its max -60 at index 1, so the second device is chosen; on a
     * tie the earliest found wins, because indexOf returns the first match.
     */
    public void connectDoorBLE(){
        if(mScanning){
            mScanning = false;
            scanner.stopScan(scanCallback);
        }
        if(mBluetoothGatt!=null){
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt=null;
        }
        if(listDevices.size()>0){
            // connect to the device with the strongest signal
            int maxRssi =Collections.max(rssiList);
            BluetoothDevice device=listDevices.get(rssiList.indexOf(maxRssi));
            // This loop only picks the text of the toast; the connection below is made whether or
            // not a door name matches.
            for(int x=0;x<doorBeanList.size();x++){
                if(device.getName().equals(doorBeanList.get(x).getBluetoothName())){
                    showMsg("开始连接"+doorBeanList.get(x).getBuilding()+doorBeanList.get(x).getUnit());
                    break;
                }
            }
            // The device obtained by address is kept in mBluetoothDevice, because getInfo reads
            // its name and the status-133 retry reconnects to it; autoConnect false makes this a
            // direct connection attempt.
            mBluetoothDevice = btAdapt.getRemoteDevice(device.getAddress());
            mBluetoothGatt = mBluetoothDevice.connectGatt(mContext,false,mGattCallback);
        }
    }
    /**
     * Posts to the UI thread, so GATT binder threads and network callbacks can call it safely.
     */
    public void showMsg(String msg){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds BleManager. Message
     * codes: 1 closes the GATT, 2 starts a scan, 3 marks connected, 4 and 6 mark disconnected, 12
     * checks the scan timeout.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                }
            }else if(msg.what==2){
                // With Bluetooth off, the system enable dialog is shown with request code 0, and
                // no scan starts.
                if (btAdapt == null || !btAdapt.isEnabled() ||btAdapt.getState()==BluetoothAdapter.STATE_OFF) {
                    //未打开蓝牙适配器
                    Toast.makeText(mContext,"请先打开蓝牙",Toast.LENGTH_SHORT).show();
                    Intent openBtIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    mContext.startActivityForResult(openBtIntent,0);
                }else{
                    if(mScanning)
                        scanner.stopScan(scanCallback);
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                    }
                    // Each scan starts from a clean state: lists, retry counters and flags are
                    // reset, and the first timeout check is posted for 1800 ms later.
                    listDevices.clear();
                    rssiList.clear();
                    reConnectTime=0;
                    mScanning=true;
                    hasConnected=false;
                    scanner.startScan(scanCallback);
                    reSearchTime=0;
                    handler.sendEmptyMessageDelayed(12,1800);
                }
            }else if(msg.what==3){
                LogUtil.e("断开蓝牙");
                bIsConnected=true;

            }else if(msg.what==4||msg.what==6) {
                LogUtil.e("连接蓝牙");
                bIsConnected=false;
                // The GATT is closed and set to null, so a later connectDoorBLE or destroyBle does
                // not close it again.
                if (mBluetoothGatt != null)
                    mBluetoothGatt.close();
                mBluetoothGatt = null;
            }else if(msg.what==12){
                handler.removeMessages(12);
                if(listDevices.size()>0){
                    if(!hasConnected)
                        connectDoorBLE();
                }else{
                    if(reSearchTime<1){
                        reSearchTime++;
                        handler.sendEmptyMessageDelayed(12,1000);
                    }else{
                        mScanning=false;
                        scanner.stopScan(scanCallback);
                        showMsg("附近未找到可开的蓝牙门禁");
                    }
                }
            }
        }
    };
    /**
     * Results are handled on the UI thread, so listDevices and rssiList are only changed on one
     * thread.
     */
    ScanCallback scanCallback=new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            final BluetoothDevice bluetoothDevice = result.getDevice();
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only devices whose name has exactly six characters are considered;
                        // devices without a name are skipped.
                        if(bluetoothDevice==null||bluetoothDevice.getName()==null||bluetoothDevice.getName().length()!=6)
                            return;
                        // isExist stays true until a device with the same address, compared
                        // without case, is found in listDevices; repeated adverts from a listed
                        // device are then ignored.
                        boolean isExist=true;

                        for (BluetoothDevice device : listDevices) {
                            if (device.getAddress() == null) {
                                continue;
                            }
                            if (device.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                                isExist=false;
                            }
                        }
                        if(isExist){
                            // A device is added only when its name equals a permitted door's
                            // Bluetooth name. The return after the first match adds it once, even
                            // if several door entries share that name.
                            for(int x=0;x<doorBeanList.size();x++){
                                if(doorBeanList.get(x).getBluetoothName().equals(bluetoothDevice.getName())){
                                    showMsg("发现："+doorBeanList.get(x).getBuilding()+doorBeanList.get(x).getUnit());
                                    listDevices.add(bluetoothDevice);
                                    rssiList.add(result.getRssi());
                                    // Once two permitted devices are known, the connection starts
                                    // at once; with a single device, message 12 makes the
                                    // connection at the 1800 ms check.
                                    if(listDevices.size()>=2&&!hasConnected){
                                        hasConnected=true;
                                        connectDoorBLE();
                                    }
                                    return;
                                }
                            }
                        }
                    }catch (Exception e){
                        showMsg(e.toString());
                    }
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("扫描onBatchScanResults=="+results.size());
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtil.e("扫描失败onScanFailed， errorCode=="+errorCode);
        }
    };
    /**
     * GATT events arrive on a binder thread; state changes are passed to the handler as messages,
     * and toasts go through showMsg.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.e("StateChange,status=" + status +",newState=="+newState+ ",Services=");
            // The new connection state is acted on only when status is GATT_SUCCESS; a connected
            // state leads to service discovery and then to onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // 可以开始发现services
                    gatt.discoverServices();
                    LogUtil.e("去连接GATT server");

                } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                    LogUtil.e("连接中");
                    showMsg("连接中");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // 已经断开
                    LogUtil.e("已断开蓝牙Disconnected");
                    Message disMessage=new Message();
                    disMessage.what=4;
                    handler.sendMessage(disMessage);
                }else if (newState == BluetoothProfile.STATE_DISCONNECTING) {

                    LogUtil.e("断开中");
                }

            } else if (status == 133){
                LogUtil.e("出现133");
                Message reconnect=new Message();
                reconnect.what=5;
                handler.sendMessage(reconnect);
                if(reConnectTime<1){
                    reConnectTime++;
                    mBluetoothGatt.close();
                    mBluetoothGatt =  mBluetoothDevice.connectGatt(mContext,false, mGattCallback);
                }
            }else if(status==8){

                LogUtil.e("自动断开了");
                Message autoDisconnect=new Message();
                autoDisconnect.what=6;
                handler.sendMessage(autoDisconnect);

            }else if(status==40){
                Message tooFarMsg=new Message();
                tooFarMsg.what=7;
                handler.sendMessage(tooFarMsg);
                showMsg("距离门禁太远，请靠近再试");
            }
            Message connectMsg=new Message();
            connectMsg.what=8;
            handler.sendMessage(connectMsg);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.e("ServicesDiscovered状态status=="+status+",Services=="+gatt.getServices());
            // On success, message 3 marks the link as connected, and displayGattServices continues
            // the open flow on this callback thread.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message discoveredMsg=new Message();
                discoveredMsg.what=3;
                handler.sendMessage(discoveredMsg);
                displayGattServices(gatt.getServices());
                LogUtil.e("Discovered获取GATT_SUCCESS");
            } else {
                LogUtil.e("onServicesDiscovered received: " + status);
                 bIsConnected=false;
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        // The connection is closed after every write result, so each open needs a new scan and
        // connect. Success is reported only when status is GATT_SUCCESS and the characteristic's
        // UUID string equals Constant.CHARACTERISTIC_UUID.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            if(status!=BluetoothGatt.GATT_SUCCESS){
                showMsg("开门失败");
            }else if(Constant.CHARACTERISTIC_UUID.equals(characteristic.getUuid().toString())){
                showMsg("写入数据成功");
            }else{
                showMsg("未匹配");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // the data waits for the descriptor write, as only one GATT operation may be pending
            writeCharacteristicWrite(descriptor.getCharacteristic());
        }
    };
    /**
     * Service UUIDs are compared as strings, and UUID.toString gives lowercase hex, so
     * Constant.SERVICE_UUID has to be lowercase to match. For a matching service, the
     * characteristic is checked before getInfo runs; if it is missing, the method returns without
     * disconnecting. If no service matches, the GATT is closed.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;

        boolean serviceFound=false;
        for (BluetoothGattService gattService : gattServices) {
            if(gattService.getUuid().toString().equals(Constant.SERVICE_UUID)){
                serviceFound=true;
                BluetoothGattCharacteristic characteristic_write = getCharacteristic(Constant.SERVICE_UUID,Constant.CHARACTERISTIC_UUID);
                if (characteristic_write == null) {
                    LogUtil.e("Write failed. GattCharacteristic is null.");
                    showMsg("GattCharacteristic is null");
                    return;
                }
                getInfo();
            }
        }
        if(!serviceFound){
            if(mBluetoothGatt!=null){
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
            }
            showMsg("未匹配uuid");
        }
    }
    /**
     * The token is the getMD5 hash of u followed by the millisecond timestamp; for example, u
     * "abc" at time 1000 hashes "abc1000". Parameters are joined into the URL without encoding.
     */
    public void getDoorPower(){
        long timestamp=System.currentTimeMillis();
        String token= AppMD5Util.getMD5(u+timestamp);
        String params="u="+u+"&phone="+phone+"&token="+token+"&timeStamp="+timestamp;
        OkGo.get(Constant.BASE_FUNC_URL+"qnsite/a/api_v3/getPower?"+params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> data) {
                LoadingDialog.cancelDialogForLoading();
                if(data.body()!=null){
                    String bodyData=data.body();
                    try {
                        JSONObject jsonObject=new JSONObject(bodyData);
                        // A result of "7" is treated as success: the raw body is cached under
                        // DOOR_POWER and applied. Any other result shows a toast, and malformed
                        // JSON is only printed.
                        if("7".equals(jsonObject.getString("result"))){
                            helper.putString("DOOR_POWER",bodyData);
                            setDoors(bodyData);
                        }else{
                            showMsg("获取开门权限数据失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * Needs mBluetoothDevice from connectDoorBLE, because its name is sent as deviceId; the card
     * comes from setDoors.
     */
    public void getInfo(){
        String deviceId=mBluetoothDevice.getName();
        long timestamp=System.currentTimeMillis();
        String token= AppMD5Util.getMD5(u+timestamp);
        String params="u="+u+"&deviceId="+deviceId+"&card="+card+"&token="+token+"&timeStamp="+timestamp;
        OkGo.get(Constant.BASE_FUNC_URL+"qnsite/a/api_v3/ble?"+params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> data) {
                LoadingDialog.cancelDialogForLoading();
                if(data.body()!=null){
                    LogUtil.e(data.body());
                    try {
                        JSONObject jsonObject=new JSONObject(data.body());
                        if("7".equals(jsonObject.getString("result"))){
                            String bodyData=jsonObject.getString("data");
                            // frame: 0x02, data bytes, ..., 0x03
                            char[] data_chars=bodyData.toCharArray();
                            // The frame is always 20 bytes, so the data can hold at most 18 chars;
                            // bytes between the data and the final 0x03 stay 0. For example,
                            // "A1B2" becomes 0x02,'A','1','B','2', then fourteen zeros, then 0x03.
                            // Casting a char to byte keeps only its low 8 bits.
                            byte[] payload=new byte[20];
                            if(data_chars.length>payload.length-2){
                                LogUtil.e("frame data too long: "+data_chars.length);
                                showMsg("开门失败");
                                return;
                            }
                            payload[0]=0x02;
                            payload[payload.length-1]=0x03;
                            for(int x=0;x<data_chars.length;x++){
                                payload[x+1]=(byte)data_chars[x];
                            }
                            write(payload);
                        }else{
                            showMsg("开门失败："+jsonObject.getString("data"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * The value is set first, then notification is enabled. If any descriptor write started, the
     * characteristic write waits for onDescriptorWrite; otherwise it is written at once. This
     * requires a connected mBluetoothGatt.
     */
    public void write(byte[] data) {

        BluetoothGattCharacteristic characteristic_write = getCharacteristic(Constant.SERVICE_UUID,Constant.CHARACTERISTIC_UUID);

        if (characteristic_write == null) {
            LogUtil.e("Write failed. GattCharacteristic is null.");
            return;
        }
        characteristic_write.setValue(data);
        boolean descriptorWritten = false;
        if (mBluetoothGatt.setCharacteristicNotification(characteristic_write, true)) {
            List<BluetoothGattDescriptor> descriptorList = characteristic_write.getDescriptors();
            if (descriptorList != null && descriptorList.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    descriptorWritten |= mBluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
        if (!descriptorWritten)
            writeCharacteristicWrite(characteristic_write);
    }

    /**
     * Looks up the services already discovered on mBluetoothGatt. It returns null for a missing
     * service (with a toast) or a missing characteristic (log only); UUID.fromString throws on a
     * malformed string.
     */
    private BluetoothGattCharacteristic getCharacteristic(String serviceUUID, String characteristicUUID) {
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(serviceUUID));
        if (service == null) {
            LogUtil.e("Can not find 'BluetoothGattService'");
            showMsg("Can not find 'BluetoothGattService'");
            return null;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUUID));
        if (characteristic == null) {
            LogUtil.e("Can not find 'BluetoothGattCharacteristic'");
            return null;
        }
        return characteristic;
    }
    /**
     * writeCharacteristic returns false when the write could not be queued; the outcome of a
     * queued write arrives in onCharacteristicWrite.
     */
    public void writeCharacteristicWrite(BluetoothGattCharacteristic characteristic){
        LogUtil.e("BluetoothAdapter_writeCharacteristic = "+mBluetoothGatt.writeCharacteristic(characteristic));
    }
    /**
     * Stops a running scan and releases the GATT; meant for the owning Activity's teardown.
     */
    public void destroyBle(){
        if (mScanning)
            scanner.stopScan(scanCallback);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
}
